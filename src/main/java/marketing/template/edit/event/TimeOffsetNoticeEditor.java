/*
 * Notice editor for offsets from the time of editing. applyFields resets the recurrence start to
 * the current date and time, records timing into the first duration, names the notice from the
 * interval and time of day, and merges channel choices. Validation and binding come from
 * NoticeEditor, and saving goes through the base template request.
 */
package marketing.template.edit.event;

import android.app.Activity;
import android.view.View;

import com.leeloostore.R;

import java.util.Date;

import app.marketing.dispatch.time.DispatchTimeEditor;
import app.util.AppUtils;
import marketing.template.edit.ChannelEditor;
import marketing.template.edit.NoticeEditor;

import ru.dalvetix.model.MarketingTemplate;
import ru.dalvetix.model.MarketingTemplates;

public class TimeOffsetNoticeEditor extends NoticeEditor {

    public TimeOffsetNoticeEditor(DispatchTimeEditor timing, ChannelEditor channelEditor) {
        super(timing, channelEditor);
    }

    @Override
    public void bindView(Activity activity, View view, MarketingTemplates.TemplateSet template, int noticeIndex) {
        // Only delegates, so the base view lookups and name prefill apply unchanged.
        super.bindView(activity, view, template, noticeIndex);
    }

    @Override
    public void applyFields() {
        final MarketingTemplate.Notice notice = getNotice();
        notice.template = messageText.getText().toString();

        notice.durations.get(0).at = timing.period.noticeAt.toString();
        notice.durations.get(0).interval = timing.period.noticeInterval.toString();
        Date today = new Date();
        String currentDateTime = AppUtils.formatDateTime(today);
        // Reset to now on every apply, so saving again moves the start forward to the new edit
        // time.
        template.date_event.recurrence.starts = currentDateTime;
        template.restrictions = null;
        template.date_event.active = true;

        // Zero days gives the exact-time name. A positive interval gives the "after" name, and any
        // other interval gives the "before" name.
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

        // Old keys stay, as true if selected and false otherwise, and newly selected keys are
        // appended as true.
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
        // The base save calls this class's applyFields through the override, then sends the whole
        // template set through the template save request.
        super.save();
    }
}
