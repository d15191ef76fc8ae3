/*
 * Shows a fallback screen when the server refuses to open a chat with a recipient. The title names
 * the recipient, and a call button opens the dialer only if the recipient's stored contact has a
 * phone number.
 */
package ru.dalvetix.screens.chat;

import androidx.appcompat.app.AppCompatActivity;
import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.leeloostore.R;

import ru.dalvetix.model.Contact;

public class ChatErrorActivity extends AppCompatActivity {

    public Contact contact;

    /**
     * Reuses ChatActivity's extra keys, so the recipient name and id arrive exactly as
     * openChatWith received them.
     */
    public static void start(Activity activity, String recipientName, String recipientId) {
        Intent intent = new Intent(activity, ChatErrorActivity.class);
        intent.putExtra(ChatActivity.EXTRA_RECIPIENT_NAME, recipientName);
        intent.putExtra(ChatActivity.EXTRA_RECIPIENT_ID, recipientId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_error);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        CharSequence title;
        if (getIntent().hasExtra(ChatActivity.EXTRA_RECIPIENT_NAME))
            title = getString(R.string.chat_title_with, getIntent().getStringExtra(ChatActivity.EXTRA_RECIPIENT_NAME));
        else
            title = getString(R.string.chat_title);
        setTitle(title);
        // The recipient id is split on underscores and the second piece is parsed as the contact
        // number, e.g. "c_42" looks up contact 42.
        contact = SalonUtils.getContact(Integer.parseInt(getIntent().getStringExtra(ChatActivity.EXTRA_RECIPIENT_ID).split("_")[1]));

        View call_button = findViewById(R.id.call);
        if (contact != null && !TextUtils.isEmpty(contact.phone)) {
            call_button.setVisibility(View.VISIBLE);
            findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + contact.phone));

                    // Opens the dialer only when some app handles ACTION_DIAL, so a device without
                    // one does not get a launch error.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            });
        } else {
            call_button.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow simply closes this screen and returns to the one that opened it.
            case android.R.id.home:

                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
