/*
 * Notice editor whose applyFields keeps the base behavior and then sets the notice name to a
 * relative-time text. Its validate also accepts master_name as a placeholder besides the base
 * three. Binding and saving come from NoticeEditor.
 */
package marketing.template.edit.event;

import android.content.Context;

import com.leeloostore.R;

import app.marketing.dispatch.time.DispatchTimeEditor;
import app.sms2.SmsTemplateRenderer;
import app.util.AppUtils;
import marketing.template.edit.ChannelEditor;
import marketing.template.edit.NoticeEditor;

import ru.dalvetix.model.MarketingTemplate;

public class RelativeTimeNoticeEditor extends NoticeEditor {
    public RelativeTimeNoticeEditor(DispatchTimeEditor timing, ChannelEditor channelEditor) {
        super(timing, channelEditor);
    }

    @Override
    public void applyFields() {
        super.applyFields();

        final MarketingTemplate.Notice notice = getNotice();
        // Days and the raw hours value are passed to the format, whereas the other editors
        // multiply hours by 4 before formatting.
        notice.name = AppUtils.formatString(activity, R.string.marketing_time_after_string_full,
                timing.period.noticeInterval.getDays(), timing.period.noticeAt.hours);
    }

    @Override
    public boolean validate() {
        // Same steps as NoticeEditor.validate, but master_name also gets a value, so a message
        // using that placeholder is rendered with it here.
        SmsTemplateRenderer renderer = new SmsTemplateRenderer();
        SmsTemplateRenderer.TemplateParams params = new SmsTemplateRenderer.TemplateParams();

        params.values.put("master_name", "");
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

        if (messageText.getText().toString().length() == 0
                || getNotice().contact_ids.isEmpty() || getNotice().channels.isEmpty()) {
            AppUtils.showToast(activity, R.string.registration_toast_text_empty);
            return false;
        }

        return true;
    }
}
