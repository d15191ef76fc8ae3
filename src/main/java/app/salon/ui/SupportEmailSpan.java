package app.salon.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.leeloostore.R;

import ru.dalvetix.screens.ArticleActivity;

/**
 * The support address inside a FAQ article: a tap opens an email chooser addressed to support,
 * as the help link on the phone login screen does.
 */
public class SupportEmailSpan extends ClickableSpan {
    public final ArticleActivity activity;

    public SupportEmailSpan(ArticleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@company.example", null));
        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send_email_with)));
    }
}
