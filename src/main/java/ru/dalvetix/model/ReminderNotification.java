/*
 * Stores, through ActiveAndroid, one scheduled reminder for an event: the event and master it
 * belongs to, how many hours before the event it fires, the channel to send it on, and the texts
 * and names for the message. The event moment is built from a date plus a fractional hour, and the
 * firing moment is that moment moved back by period hours. Equality and hashing use only event id,
 * channel and period, so one event can carry several reminders that differ in channel or lead
 * time.
 */
package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Calendar;
import java.util.Date;

import app.util.AppUtils;

/**
 * Модель записи о задании отправки оповещения-напоминания.
 */
@Table(name = "ReminderNotification")
public class ReminderNotification extends Model {

    /**
     * The three CHANNEL constants are the values the Channel column holds.
     */
    public static final String CHANNEL_PUSH = "push";

    public static final String CHANNEL_SMS = "sms";

    public static final String CHANNEL_WHATSAPP = "whatsapp";

    /**
     * Evaluates to 3,600,000, which is one hour counted in milliseconds.
     */
    public static final int TIME_BEFORE_EXPIRE = 1 * 60 * 60 * 1000;

    @Column(index = true, name = "EventId")
    public int eventId;

    @Column(index = true, name = "MasterId")
    public int masterId;

    /**
     * Number of hours before the event at which the reminder fires, as applied in getFiringTime.
     */
    @Column(index = true, name = "Period")
    public int period;

    @Column(index = true, name = "EventDate")
    public Date eventDate;

    /**
     * Hour of day as a fraction, so 14.5 means 14:30; getEventCalendar splits it into hours and
     * minutes.
     */
    @Column(index = true, name = "EventHour")
    public float eventHour;

    @Column(name = "Text")
    public String text;

    @Column(name = "Channel")
    public String channel = CHANNEL_PUSH; // канал для отправки, по-умолчанию push уведомление

    @Column(name = "MasterName")
    public String masterName;

    @Column(name = "CustomerName")
    public String customerName;

    @Column(name = "HostMasterName")
    public String hostMasterName;

    @Column(name = "CustomerPhone")
    public String customerPhone;

    @Column(name = "Sent")
    public boolean sent;

    @Column(name = "Used")
    public boolean used;

    @Column(name = "Closed")
    public boolean closed;

    /**
     * Two records with the same eventId, channel and period are equal even when their dates, texts
     * or flags differ. The exact class check also keeps subclasses unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || ReminderNotification.class != o.getClass()) return false;
        final ReminderNotification that = (ReminderNotification) o;
        return eventId == that.eventId
                && (channel == null ? that.channel == null : channel.equals(that.channel))
                && period == that.period;
    }

    /**
     * Example: an event at 14:30 with period 2 fires at 12:30. With period 15, Calendar.add
     * crosses midnight and gives 23:30 on the previous day.
     */
    public Date getFiringTime() {
        final Calendar eventTime = getEventCalendar();
        eventTime.add(Calendar.HOUR_OF_DAY, -period);
        return eventTime.getTime();
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal records hash alike.
        int result = 961 + eventId;
        result = result * 31 + this.period;
        result = result * 31 + this.channel.hashCode();
        return result;
    }

    /**
     * Starts from eventDate passed through AppUtils.startOfDay. It sets the hour from the whole
     * part of eventHour and the minutes from its fraction times 60, truncated, so 9.25 becomes
     * 09:15; seconds and milliseconds are zeroed. A new Calendar is returned on each call, so
     * callers may change it.
     */
    public Calendar getEventCalendar() {
        final Calendar eventTime = Calendar.getInstance();
        eventTime.setTime(eventDate);
        final Calendar calendar = AppUtils.startOfDay(eventTime);
        calendar.set(Calendar.HOUR_OF_DAY, (int) eventHour);
        final float decimalHour = eventHour - (int) eventHour;
        calendar.set(Calendar.MINUTE, (int) (decimalHour * 60));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    @Override
    public String toString() {
        // Null strings print as empty text, with the message text printed as a single space
        // instead. All carriage returns and line feeds are stripped so the result stays on one
        // line, and the output also computes the firing time.
        return ("SmsNotification{" +
                "eventId=" + eventId +
                ", masterId=" + masterId +
                ", smsText='" + (text == null ? " " : text) + '\'' +
                ", period=" + period +
                ", eventDate=" + (eventDate == null ? "" : eventDate) +
                ", eventHour=" + eventHour +
                ", firingTime=" + getFiringTime() +
                ", masterName='" + (masterName == null ? "" : masterName) + '\'' +
                ", customerName='" + (customerName == null ? "" : customerName) + '\'' +
                ", hostMasterName='" + (hostMasterName == null ? "" : hostMasterName) + '\'' +
                ", customerPhone='" + (customerPhone == null ? "" : customerPhone) + '\'' +
                ", sent=" + sent +
                ", used=" + used +
                ", closed=" + closed +
                ", channel=" + channel +
                '}').replaceAll("[\n\r]", "");
    }
}
