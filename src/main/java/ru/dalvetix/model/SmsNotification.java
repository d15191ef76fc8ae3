/*
 * Holds one SMS reminder for an event. ActiveAndroid stores it in the SMSNotification table, and
 * it is passed between components as a Parcelable. firingTime derives the send moment from
 * eventDate, the fractional eventHour, and period, the number of hours before the event. equals
 * and hashCode rest only on eventId and period, so reminders for the same event and lead time
 * count as one whatever their text or sent state.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Calendar;
import java.util.Date;

import app.util.AppUtils;

@Table(name = "SMSNotification")
public class SmsNotification extends Model implements Parcelable {

    public final static int TIME_BEFORE_EXPIRE = 3600000; // 60*60*1000

    @Column(index = true, name = "EventId")
    public int eventId;

    @Column(index = true, name = "MasterId")
    public int masterId;

    @Column(name = "SMSText")
    public String smsText;

    /**
     * The number of hours before the event at which the reminder fires. firingTime subtracts it
     * from the event time.
     */
    @Column(index = true, name = "Period")
    public int period;

    @Column(index = true, name = "EventDate")
    public Date eventDate;

    /**
     * Hour of day with the minutes as a fraction, so 14.5 means 14:30.
     */
    @Column(index = true, name = "EventHour")
    public float eventHour;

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

    @Column(name = "Error")
    public String error;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SmsNotification{");
        sb.append("eventId=").append(eventId);
        sb.append(", masterId=").append(masterId);
        // A null smsText prints as a single space and the other null strings as empty text. error
        // is appended as it is and prints as null.
        sb.append(", smsText='").append(smsText == null ? " " : smsText).append('\'');
        sb.append(", period=").append(period);
        sb.append(", eventDate=").append(eventDate == null ? "" : eventDate);
        sb.append(", eventHour=").append(eventHour);
        // Calls firingTime only when eventDate is set.
        sb.append(", firingTime=").append(eventDate == null ? "" : firingTime());
        sb.append(", masterName='").append(masterName == null ? "" : masterName).append('\'');
        sb.append(", customerName='").append(customerName == null ? "" : customerName).append('\'');
        sb.append(", hostMasterName='").append(hostMasterName == null ? "" : hostMasterName).append('\'');
        sb.append(", customerPhone='").append(customerPhone == null ? "" : customerPhone).append('\'');
        sb.append(", sent=").append(sent);
        sb.append(", error=").append(error);
        sb.append('}');
        // Line breaks, for example inside the SMS text, are removed so the whole description stays
        // on one line.
        return sb.toString().replaceAll("[\n\r]", "");
    }

    /**
     * Получить точное время, в которое уведомление будет отслежано
     * @return точное время, в которое уведомление будет отслежано
     */
    Date firingTime() {
        Calendar eventTime = Calendar.getInstance();
        eventTime.setTime(eventDate);
        eventTime = AppUtils.copyCalendar(eventTime);
        // The integer part sets the hour. With eventHour 14.75 this gives hour 14, and the next
        // line gives minute (int)(60*0.75) = 45, with fractional minutes truncated rather than
        // rounded.
        eventTime.set(Calendar.HOUR_OF_DAY, (int)eventHour);
        // крайне неоднозначный расчет минут из часов
        eventTime.set(Calendar.MINUTE, (int)(60*(eventHour-(int)eventHour)));
        eventTime.set(Calendar.SECOND, 0);
        eventTime.set(Calendar.MILLISECOND, 0);
        // Calendar rolls over days here, in the default time zone: an event at 01:00 with period 3
        // fires at 22:00 on the day before.
        eventTime.add(Calendar.HOUR_OF_DAY, -period);
        return eventTime.getTime();
    }

    public SmsNotification() {
    }

    /**
     * Reads fields in the order writeToParcel writes them, which differs from the declaration
     * order: eventDate comes after sent.
     */
    public SmsNotification(Parcel in) {
        this.eventId = in.readInt();
        this.masterId = in.readInt();
        this.smsText = in.readString();
        this.period = in.readInt();
        this.eventHour = in.readFloat();
        this.masterName = in.readString();
        this.customerName = in.readString();
        this.hostMasterName = in.readString();
        this.customerPhone = in.readString();
        this.sent = in.readByte() != 0;
        this.eventDate = new Date(in.readLong());
        this.error = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        final SmsNotification cNotif = this;
        SmsNotification rNotif = (SmsNotification) o;

        if (cNotif.eventId != rNotif.eventId) return false;
        if (cNotif.period != rNotif.period) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. eventId 5 and period 24 give (961+5)*31+24 = 29970.
        int result = 961 + eventId;
        result = 31 * result + period;

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.eventId);
        dest.writeInt(this.masterId);
        dest.writeString(this.smsText);
        dest.writeInt(this.period);
        dest.writeFloat(this.eventHour);
        dest.writeString(this.masterName);
        dest.writeString(this.customerName);
        dest.writeString(this.hostMasterName);
        dest.writeString(this.customerPhone);
        dest.writeByte((byte) (this.sent ? 1 : 0));
        // eventDate must be set before parceling. Its millisecond value is what the Parcel
        // constructor turns back into a Date.
        dest.writeLong(this.eventDate.getTime());
        dest.writeString(this.error);
    }

    public static final Parcelable.Creator<SmsNotification> CREATOR = new Parcelable.Creator<SmsNotification>() {
        @Override
        public SmsNotification createFromParcel(Parcel source) {
            return new SmsNotification(source);
        }

        @Override
        public SmsNotification[] newArray(int size) {
            return new SmsNotification[size];
        }
    };
}
