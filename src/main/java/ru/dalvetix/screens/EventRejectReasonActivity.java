/*
 * Lets the user give a reason for rejecting an event and saves that reason into the event's
 * comment. onCreate takes the event from local storage by the "event_id" extra, or requests it
 * from the server when it is not stored locally. It then picks a hint text, and for
 * paid-conversion events it turns a label inside the hint into a tappable link. Tapping save in
 * the options menu appends the typed reason to the event comment and sends the event through
 * RequestManager.putEvent. Other screens open this one through openForResult, which sets the same
 * "event_id" extra that onCreate reads.
 */
package ru.dalvetix.screens;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.salon.ui.EventRejectReasonCallback;
import app.util.AppUtils;
import app.util.ClickableLinkSpan;
import app.util.LinkSpanBuilder;
import app.storage.SalonUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;

public class EventRejectReasonActivity extends BaseActivity
{
    /**
     * Holds the typed reason. It is read only when the save action is chosen.
     */
    public EditText commentField;
    /**
     * Stays null while the server request started in onCreate is still pending. The success
     * callback sets it later.
     */
    public Event event;
    public TextView hintView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A missing extra gives id -1, which is looked up like any other id.
        event = SalonUtils.getEventById(
            getIntent().getIntExtra("event_id", -1));

        if (event == null)
        {
            AppUtils.showProgress(false);
            // The request is asynchronous, so onCreate goes on with a null event. The hint chosen
            // below is not redone when the event arrives.
            RequestManager.getInstance().getEvent(
                getIntent().getIntExtra("event_id", -1),
                new RequestManager.ErrorCallback()
                {
                    @Override
                    public void success(Object result, Response response) {
                        Event loadedEvent = (Event) result;
                        AppUtils.hideProgress(false);
                        EventRejectReasonActivity.this.event = loadedEvent;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        super.failure(error);
                        // After the base failure handling the screen closes, because there is no
                        // event to reject.
                        EventRejectReasonActivity.this.finish();
                    }
                });
        }

        initActionBar();
        setContentView(R.layout.activity_reject_session);

        commentField = (EditText)findViewById(R.id.session_reject_comment);
        hintView = (TextView)findViewById(R.id.reject_hint);

        // A null event takes this branch too, so the screen shows the no-commission hint until a
        // loaded event would say otherwise.
        if (event == null || !event.is_paid_conversion)
        {
            hintView.setText(R.string.reject_reason_rating_info_no_commission);
        } else
        {
            hintView.setText(R.string.reject_reason_rating_info);

            LinkSpanBuilder linkSpanBuilder = new LinkSpanBuilder(this);
            String linkLabel = getString(R.string.reject_reason_link_label);
            Runnable onLinkClick = new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(EventRejectReasonActivity.this, WebViewActivity.class);
                    intent.putExtra("url_extra", "https://salon-shop.example/catalog");
                    startActivity(intent);
                }
            };
            // turn the link label inside the hint into a clickable, colored link
            SpannableString spannable = new SpannableString(hintView.getText());
            // Only the hint text is lower-cased, not the label. A match therefore needs the label
            // resource to be written in lower case already.
            int start = hintView.getText().toString().toLowerCase().indexOf(linkLabel);
            // The link spans are added only when the label is found after the first character of
            // the hint.
            if (start > 0)
            {
                int end = linkLabel.length() + start;
                // SPAN_EXCLUSIVE_EXCLUSIVE: text inserted at either edge stays
                // outside the link.
                spannable.setSpan(new ClickableLinkSpan(linkSpanBuilder, onLinkClick), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(
                    linkSpanBuilder.context.getResources().getColor(R.color.main_green)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod the TextView does not pass taps on to the
                // ClickableLinkSpan.
                hintView.setMovementMethod(LinkMovementMethod.getInstance());
                hintView.setText(spannable);
            }
        }

        setActionBarTitle(getString(R.string.reject_reason));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.edit_session, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            onBackPressed();
            break;

        case R.id.action_save:
            // An empty field shows a toast and leaves the screen open with nothing sent.
            if (TextUtils.isEmpty(commentField.getText()))
            {
                AppUtils.showToast(this, R.string.reject_reason_empty);
            } else
            {
                String reason = commentField.getText().toString();
                if (TextUtils.isEmpty(reason))
                {
                    setResult(RESULT_OK);
                    finish();
                } else
                {
                    // The reason goes on a new line after the existing comment as returned by
                    // getTrimmedComment. For example, "Haircut" plus the reason "Client ill" gives
                    // "Haircut\nClient ill".
                    event.comment = (new StringBuilder())
                        .append(event.getTrimmedComment())
                        .append("\n")
                        .append(reason)
                        .toString();
                    // Completion of the request is handled by EventRejectReasonCallback, which is
                    // given this activity.
                    RequestManager.getInstance().putEvent(event, false, false, null, null,
                        new EventRejectReasonCallback(this));
                }
            }
            break;

        default:
            break;
        }
        // Every item, home and save included, is also passed to the base class, and its result is
        // what gets returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The id is stored under "event_id", the key onCreate reads. The result comes back to the
     * fragment under requestcode.
     */
    public static void openForResult(Fragment fragment, int scheduleId, int requestcode)
    {
        Intent intent = new Intent(fragment.getActivity(), EventRejectReasonActivity.class);
        intent.putExtra("event_id", scheduleId);
        fragment.startActivityForResult(intent, requestcode);
    }
}
