/*
 * Edits a date event rather than a plain template. It shows the name and dispatch-date views,
 * requires a name and a start date, derives the notice name from its timing, and saves through the
 * date-event API instead of the template save in NoticeEditor. Whether the event is created or
 * updated depends on whether it has an id. On success, the returned event replaces the template's
 * date event and the template set goes back to the caller as JSON.
 */
package marketing.template.edit.event;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.leeloostore.R;

import app.api.ApiProvider;
import app.api.callbacks.DateEventCallback;
import app.api.callbacks.RequestManager;
import app.marketing.dispatch.time.DispatchTimeEditor;
import app.net.convert.GsonFactory;
import app.util.AppUtils;
import marketing.template.edit.ChannelEditor;
import marketing.template.edit.NoticeEditor;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.DateEvent;
import ru.dalvetix.model.MarketingTemplate;
import ru.dalvetix.model.MarketingTemplates;
import ru.dalvetix.screens.marketing.template_edit.MarketingTemplateEditActivity;

public class EventEditor extends NoticeEditor {

    public EventEditor(DispatchTimeEditor timing, ChannelEditor channelEditor) {
        super(timing, channelEditor);
    }

    @Override
    public void bindView(Activity activity, View view, MarketingTemplates.TemplateSet template, int noticeIndex) {
        super.bindView(activity, view, template, noticeIndex);
        nameHeader.setVisibility(View.VISIBLE);
        nameInput.setVisibility(View.VISIBLE);
        dispatchDateHeader.setVisibility(View.VISIBLE);
        dispatchDate.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyFields() {
        final MarketingTemplate.Notice notice = getNotice();
        notice.template = messageText.getText().toString();

        notice.durations.get(0).at = timing.period.noticeAt.toString();
        notice.durations.get(0).interval = timing.period.noticeInterval.toString();
        template.restrictions = null;
        template.date_event.active = true;

        // A zero-day interval takes the exact-time text whatever its sign. An interval of 3 days
        // with isNegative set takes the "after" text with the plural for 3, and without isNegative
        // it takes the "before" text. Hours are multiplied by 4 before formatting in all three
        // branches.
        if (timing.period.noticeInterval.getDays() == 0) {
            notice.name = activity.getString(R.string.marketing_time_before_time_exact,
                    AppUtils.formatTime(timing.period.noticeAt.hours * 4));
        } else if (timing.period.noticeInterval.isNegative) {
            notice.name = activity.getString(R.string.marketing_time_after_time,
                    activity.getResources().getQuantityString(R.plurals.days_plural,
                            timing.period.noticeInterval.getDays(), timing.period.noticeInterval.getDays()),
                    AppUtils.formatTime(timing.period.noticeAt.hours * 4));
        } else {
            notice.name = activity.getString(R.string.marketing_time_before_time,
                    activity.getResources().getQuantityString(R.plurals.days_plural,
                            timing.period.noticeInterval.getDays(), timing.period.noticeInterval.getDays()),
                    AppUtils.formatTime(timing.period.noticeAt.hours * 4));
        }

        template.date_event.name = nameInput.getText().toString();

        // Same merge as the base: old keys are kept as true or false by selection, and new
        // selected keys are added as true.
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

    @Override
    public void save() {
        if (!validate()) return;
        applyFields();

        // A new event is saved with the edited notice only
        if (TextUtils.isEmpty(template.date_event.id)) {
            final MarketingTemplate.Notice notice = template.date_event.notices.get(noticeIndex);
            template.date_event.notices.clear();
            template.date_event.notices.add(notice);
            noticeIndex = 0;
        }

        RequestManager requestManager = RequestManager.getInstance();
        // Captured before the callback runs; the request sends this object, while success later
        // replaces template.date_event.
        MarketingTemplate event = template.date_event;
        Callback callback = new Callback() {
            @Override public void success(Object body, Response response) {
                final DateEvent dateEvent = (DateEvent) body;
                // save is called on the returned event before it replaces the template's date
                // event.
                dateEvent.save();
                final Intent data = new Intent();
                // The date event is rebuilt from the response, so the JSON returned to the caller
                // reflects what the server sent back rather than the local edits.
                template.date_event = new MarketingTemplate(dateEvent);
                data.putExtra(MarketingTemplateEditActivity.EXTRA_TEMPLATE_SET, GsonFactory.getGson().toJson(template));
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
            @Override
            public void failure(RetrofitError retrofitError) {

            }
        };
        SalonsAPI api = ApiProvider.getApi();
        DateEventCallback apiCallback = new DateEventCallback(requestManager, callback);
        // Events without an id are created, others are updated
        if (TextUtils.isEmpty(event.id)) {
            // Both requests send a new DateEvent built from the edited event, together with the
            // request manager's current token.
            api.postDateEvent(new DateEvent(event), requestManager.getToken(), apiCallback);
        } else {
            api.putDateEvent(event.id, new DateEvent(event), requestManager.getToken(), apiCallback);
        }

    }

    @Override
    public boolean validate() {
        if (nameInput.getText().toString().length() == 0 ||
                TextUtils.isEmpty(template.date_event.recurrence.starts)) {
            AppUtils.showToast(activity, R.string.registration_toast_text_empty);
            return false;
        }

        return super.validate();
    }
}
