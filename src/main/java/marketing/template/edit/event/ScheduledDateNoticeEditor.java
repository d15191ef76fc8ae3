/*
 * Notice editor for an event tied to a fixed date given as yyyy-MM-dd. applyFields stores that
 * date as the recurrence start instead of the current time, records timing into the first
 * duration, names the notice from its interval and time, and merges channel choices as the base
 * editor does. Binding and saving are inherited from NoticeEditor.
 */
package marketing.template.edit.event;

import android.app.Activity;
import android.view.View;

import com.leeloostore.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.marketing.dispatch.time.DispatchTimeEditor;
import app.util.AppUtils;
import marketing.template.edit.ChannelEditor;
import marketing.template.edit.NoticeEditor;

import ru.dalvetix.model.MarketingTemplate;
import ru.dalvetix.model.MarketingTemplates;

public class ScheduledDateNoticeEditor extends NoticeEditor {

    /**
     * The event date as text; applyFields writes it unchanged into recurrence.starts and parses it
     * with the yyyy-MM-dd pattern.
     */
    public String date;

    public ScheduledDateNoticeEditor(String date, DispatchTimeEditor timing, ChannelEditor channelEditor) {
        super(timing, channelEditor);
        this.date = date;
    }

    @Override
    public void bindView(Activity activity, View view, MarketingTemplates.TemplateSet template, int noticeIndex) {
        // Only delegates, so the base view lookups and name prefill apply unchanged.
        super.bindView(activity, view, template, noticeIndex);
    }

    @Override
    public void applyFields() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date eventDate = null;
        try {
            eventDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendarEventDate = AppUtils.startOfDay(Calendar.getInstance());
        calendarEventDate.setTime(eventDate);

        int dateOffset = timing.period.noticeInterval.getSignedDays();
        calendarEventDate.add(Calendar.DAY_OF_YEAR, dateOffset);

        int hourOffset = timing.period.noticeAt.isNegative
                ? timing.period.noticeAt.hours : -timing.period.noticeAt.hours;
        calendarEventDate.set(Calendar.HOUR_OF_DAY, hourOffset);

        if (calendarEventDate.getTime().compareTo(new Date()) < 0) {
            calendarEventDate.add(Calendar.YEAR, 1);
            calendarEventDate.getTime();
        }

        final MarketingTemplate.Notice notice = getNotice();
        notice.template = messageText.getText().toString();

        notice.durations.get(0).at = timing.period.noticeAt.toString();
        notice.durations.get(0).interval = timing.period.noticeInterval.toString();
        // The stored start is the fixed event date, not the moment of editing.
        template.date_event.recurrence.starts = date;
        template.restrictions = null;
        template.date_event.active = true;

        // Zero days gives the exact-time name. A positive interval reads as "after" and any other
        // as "before", with hours multiplied by 4 before formatting.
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

        // Unselected keys already on the notice stay as false, so the saved map still holds every
        // earlier channel.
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
        // NoticeEditor.save calls validate and applyFields through dynamic dispatch, so this
        // class's fixed-date applyFields runs before the template set is sent.
        super.save();
    }
}
