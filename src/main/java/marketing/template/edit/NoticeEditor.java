/*
 * Edits one notice of a template set. bindView wires the text fields, validate checks the message
 * and the required lists, applyFields copies message, timing and channel choices into the notice,
 * and save runs validate and applyFields before sending the whole template set to the server. The
 * activity, template and noticeIndex inherited from TemplateEditorBase are set in bindView, so
 * bindView must run before the other methods. On success, the returned template set is put into
 * the result intent as JSON and the activity finishes.
 */
package marketing.template.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.leeloostore.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.api.callbacks.RequestManager;
import app.marketing.dispatch.time.DispatchTimeEditor;
import app.net.convert.GsonFactory;
import app.sms2.SmsTemplateRenderer;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.MarketingTemplate;
import ru.dalvetix.model.MarketingTemplates;
import ru.dalvetix.screens.marketing.template_edit.MarketingTemplateEditActivity;

public class NoticeEditor extends TemplateEditorBase {

    public DispatchTimeEditor timing;
    public EditText messageText;
    public EditText nameInput;
    public TextView nameHeader;
    public TextView dispatchDateHeader;
    public TextView dispatchDate;
    /**
     * Supplies the current channel selection that applyFields merges into the notice.
     */
    public ChannelEditor channelEditor;

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS zzz", Locale.US);

    /**
     * Stores the shared state before looking up views. The name field is prefilled only when the
     * date event has both a name and an id, so a new event starts with an empty name.
     */
    public void bindView(Activity activity, View view, MarketingTemplates.TemplateSet template, int noticeIndex) {
        this.template = template;
        this.activity = activity;
        this.noticeIndex = noticeIndex;
        messageText = (EditText) view.findViewById(R.id.notification_text);
        nameInput = (EditText) view.findViewById(R.id.notification_name);
        nameHeader = (TextView) view.findViewById(R.id.notification_name_header);
        if (!TextUtils.isEmpty(template.date_event.name)
                && !TextUtils.isEmpty(template.date_event.id)) {
            nameInput.setText(template.date_event.name);
        }
        dispatchDate = (TextView) view.findViewById(R.id.dispatch_date);
        dispatchDateHeader = (TextView) view.findViewById(R.id.dispatch_date_header);
    }

    public NoticeEditor(DispatchTimeEditor timing, ChannelEditor channelEditor) {
        this.timing = timing;
        this.channelEditor = channelEditor;
    }

    /**
     * Reads the notice at noticeIndex of the date event; an index outside the list makes List.get
     * throw.
     */
    public MarketingTemplate.Notice getNotice() {
        return template.date_event.notices.get(noticeIndex);
    }

    /**
     * Renders the message with empty values for client_name, name and link; a TemplateException
     * shows its message in an alert and fails validation. It then requires non-empty text, at
     * least one contact id and at least one channel key on the notice as currently stored.
     */
    public boolean validate() {
        SmsTemplateRenderer renderer = new SmsTemplateRenderer();
        SmsTemplateRenderer.TemplateParams params = new SmsTemplateRenderer.TemplateParams();

        params.values.put("client_name", "");
        params.values.put("name", "");
        params.values.put("link", "");

        // Validate message text
        try {
            renderer.renderTemplate(activity, messageText.getText().toString(), params);
        } catch (SmsTemplateRenderer.TemplateException e) {
            Context context = activity;
            String error = e.message;
            if (context != null) {
                AppUtils.showAlert(context, context.getResources().getText(R.string.error_title), error);
            }
            return false;
        }

        // These checks run after the render, so a template error is reported in an alert before
        // the generic empty-field toast.
        if (messageText.getText().toString().length() == 0
                || getNotice().contact_ids.isEmpty() || getNotice().channels.isEmpty()) {
            AppUtils.showToast(activity, R.string.registration_toast_text_empty);
            return false;
        }

        return true;
    }

    public void applyFields() {
        final MarketingTemplate.Notice notice = getNotice();
        notice.template = messageText.getText().toString();
        // Only the first duration entry is written; the notice needs at least one entry or get(0)
        // throws.
        notice.durations.get(0).at = timing.period.noticeAt.toString();
        notice.durations.get(0).interval = timing.period.noticeInterval.toString();
        Date today = new Date();
        String currentDateTime = AppUtils.formatDateTime(today);
        // The recurrence start is reset to the current date and time on every apply, and
        // restrictions are cleared.
        template.date_event.recurrence.starts = currentDateTime;
        template.restrictions = null;
        template.date_event.active = true;

        // The channel map is rebuilt. Each key already on the notice stays, set true if selected
        // and false otherwise, and selected keys not yet present are added as true. Example: old
        // {email, sms_server} with selection {sms_server, notification} gives email=false,
        // sms_server=true, notification=true.
        final MarketingTemplate.Channels channels = new MarketingTemplate.Channels();

        for (String channel:notice.channels.keySet()) {
            channels.put(channel, channelEditor.getSelectedChannels().contains(channel)
                    ? Boolean.valueOf(true) : Boolean.valueOf(false));
        }
        for (String channel:channelEditor.getSelectedChannels()) {
            if (!channels.keySet().contains(channel))
                channels.put(channel, true);
        }

        notice.channels = channels;
    }

    public void save() {
        // Validation runs before applyFields, so the channel check sees the notice's previous
        // channel map, not the current selection.
        if (!validate()) return;
        applyFields();
        // A new template is saved with the edited notice only
        if (TextUtils.isEmpty(template.date_event.id)) {
            // applyFields must run before this step, because it reads the notice through
            // noticeIndex. Once the list is cut down to one entry, the index points to that entry.
            final MarketingTemplate.Notice notice = template.date_event.notices.get(noticeIndex);
            template.date_event.notices.clear();
            template.date_event.notices.add(notice);
            noticeIndex = 0;
        }
        // On success, the body is cast to a TemplateSet, stored as JSON under EXTRA_TEMPLATE_SET
        // with RESULT_OK, and the activity is closed.
        RequestManager.getInstance().saveMarketingTemplate(template, new Callback() {
            @Override public void success(Object o, Response response) {
                MarketingTemplates.TemplateSet body = (MarketingTemplates.TemplateSet) o;
                Intent data = new Intent();
                data.putExtra(MarketingTemplateEditActivity.EXTRA_TEMPLATE_SET, GsonFactory.getGson().toJson(body));
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }
}
