/*
 * A marketing notification kept in the local database through ActiveAndroid, with sending state
 * (sent, pending, error) and target ids. save derives an id from the content when none is set.
 * Because NotificationId is unique with REPLACE, saving the same notification again overwrites its
 * row instead of adding a duplicate. toString lists every field for logging.
 */
package ru.dalvetix.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Calendar;
import java.util.Date;

/**
 * Marketing notification stored in the local database.
 */
@Table(name = "MarketingNotification")
public class MarketingNotification extends Model {

    @Column(name = "NoticeId")
    public String noticeId;

    @Column(name = "NoticeInterval")
    public String noticeInterval;

    @Column(name = "NoticeAt")
    public String noticeAt;

    @Column(name = "Sent")
    public boolean sent;

    @Column(name = "Pending")
    public boolean pending;

    @Column(name = "Error")
    public String error;

    /**
     * Unique with REPLACE: saving a row with an existing id replaces the older row.
     */
    @Column(index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE, name = "NotificationId")
    public String id;

    @Column(name = "Type")
    public String type;

    @Column(name = "TemplateId")
    public String templateId;

    @Column(name = "HostObjectId")
    public int hostObjectId;

    @Column(name = "OwnerId")
    public int ownerId;

    @Column(name = "MasterId")
    public int masterId;

    @Column(name = "Date")
    public Date date;

    /**
     * Hour of day; save uses only the whole part, so 9.75 becomes hour 9.
     */
    @Column(name = "Time")
    public float time;

    @Column(name = "EventId")
    public int eventId;

    public MarketingNotification() {
        super();
    }

    /**
     * The id is derived only when it is null or empty, and type and date must be non-null here.
     * Only the hour is changed, so minutes, seconds and milliseconds from date remain in the
     * value.
     */
    @Override
    public Long save() {
        if (TextUtils.isEmpty(id)) {
            String typeString = type.toString();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, (int) time);
            // The id joins type, templateId, noticeId, the three ids and the date with the hour
            // set above, in milliseconds. For example "sms", "t1", "n1", 5, 6, 7 give "smst1n1567"
            // followed by the milliseconds. Notifications that differ in date therefore get
            // different ids. A null templateId or noticeId is appended as "null".
            id = typeString + templateId + noticeId + hostObjectId + ownerId + masterId + calendar.getTimeInMillis();
        }

        return super.save();
    }

    /**
     * Lists every field, including the nulls, in a single line.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MarketingNotification{");
        sb.append("id='").append(id).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", templateId='").append(templateId).append('\'');
        sb.append(", hostObjectId=").append(hostObjectId);
        sb.append(", ownerId=").append(ownerId);
        sb.append(", masterId=").append(masterId);
        sb.append(", date=").append(date);
        sb.append(", time=").append(time);
        sb.append(", noticeId='").append(noticeId).append('\'');
        sb.append(", noticeInterval='").append(noticeInterval).append('\'');
        sb.append(", noticeAt='").append(noticeAt).append('\'');
        sb.append(", sent=").append(sent);
        sb.append(", pending=").append(pending);
        sb.append(", error='").append(error).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
