/*
 * Tracks one SMS dispatch being sent: contacts still to send, contacts already sent, a numeric
 * state, an error text and a start time. It is stored as an ActiveAndroid row, turned into JSON by
 * its generated mapper and passed as a Parcelable; getProgressPercent derives completion from the
 * two list sizes.
 */
package ru.dalvetix.model.smsdispatch;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.Date;

import com.activeandroid.Model;

/**
 * Модель смс рассылки, которая находится в процессе отправки клиентам.
 */

@Table(name = "SmsDispatchInProgress")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class SmsDispatchInProgress extends Model implements Parcelable {

    /**
     * These numbers are what the State column and the JSON state key hold, so changing a value
     * changes the meaning of rows already stored.
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_IN_PROGRESS = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_CANCELLED = 3;
    public static final int STATE_ERROR = 4;

    /**
     * Unique with REPLACE: saving a row whose smsDispatchId already exists replaces that row, so
     * each value has at most one row.
     */
    @Column(index = true , name = "SmsDispatch", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int smsDispatchId;

    @Column(name = "State")
    public int state = STATE_WAITING;

    @Column(name = "ErrorMessage")
    public String errorMessage;

    // список контактов, которым нужно отправить смс
    @Column(name = "ContactIdsToSend")
    public ArrayList<Integer> contactIdsToSend = new ArrayList<Integer>();

    // список контактов, которым уже отправили смс
    @Column(name = "ContactIdsSent")
    public ArrayList<Integer> contactIdsSent = new ArrayList<Integer>();

    /**
     * Starts at the epoch rather than null, so the mapper writes a startTime key even when it was
     * never assigned.
     */
    @Column(name = "StartTime")
    public Date startTime = new Date(0);


    public static final Creator<SmsDispatchInProgress> CREATOR = new Creator<SmsDispatchInProgress>() {

        @Override
        public SmsDispatchInProgress createFromParcel(Parcel source) {
            return new SmsDispatchInProgress(source);
        }

        @Override
        public SmsDispatchInProgress[] newArray(int size) {
            return new SmsDispatchInProgress[size];
        }
    };

    public SmsDispatchInProgress() {
    }

    public SmsDispatchInProgress(Parcel in) {
        this.smsDispatchId = in.readInt();
        this.state = in.readInt();
        this.errorMessage = in.readString();
        // writeToParcel writes the lists and the Date with writeSerializable in this same order,
        // so they are read back as Serializable and cast.
        this.contactIdsToSend = (ArrayList<Integer>)in.readSerializable();
        this.contactIdsSent = (ArrayList<Integer>)in.readSerializable();
        this.startTime = (Date)in.readSerializable();

    }

    public int getProgressPercent() {
        // Float division: 3 sent of 8 gives 0.375, and 37.5 rounds up to 38. An empty
        // contactIdsToSend gives NaN for 0 sent, which rounds to 0, or Infinity otherwise, which
        // rounds to Integer.MAX_VALUE; a null list throws NullPointerException.
        float ratio = (float)contactIdsSent.size() / (float)contactIdsToSend.size();
        return Math.round(ratio * 100);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.smsDispatchId);
        dest.writeInt(this.state);
        dest.writeString(this.errorMessage);
        dest.writeSerializable(this.contactIdsToSend);
        dest.writeSerializable(this.contactIdsSent);
        dest.writeSerializable(this.startTime);
    }
}
