/*
 * Stores one SMS dispatch as an ActiveAndroid table row, is turned into JSON by its generated
 * LoganSquare mapper, and passes between Android components as a Parcelable through CREATOR and
 * the Parcel constructor.
 */
package ru.dalvetix.model.smsdispatch;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import com.activeandroid.Model;

/**
 * Модель смс рассылки
 */

@Table(name = "SmsDispatch")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class SmsDispatch extends Model implements Parcelable {

    /**
     * Unique with REPLACE, so saving a second row with the same id overwrites the stored row
     * rather than failing.
     */
    @Column(name = "SmsDispatchId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public int id;
    @Column(name = "Name")
    public String name;
    @Column(name = "MasterId")
    public int masterId;
    @Column(name = "Body")
    public String body;

    /**
     * Android finds this field by name to rebuild instances from a Parcel; newArray only
     * allocates, so every slot starts null.
     */
    public static final Creator<SmsDispatch> CREATOR = new Creator<SmsDispatch>() {

        @Override
        public SmsDispatch createFromParcel(Parcel source) {
            return new SmsDispatch(source);
        }

        @Override
        public SmsDispatch[] newArray(int size) {
            return new SmsDispatch[size];
        }
    };

    /**
     * The JSON mapper creates instances through this constructor before filling their fields.
     */
    public SmsDispatch() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, body, masterId. A change to one side must
     * be mirrored in the other.
     */
    public SmsDispatch(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.body = in.readString();
        this.masterId = in.readInt();
    }

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.body);
        dest.writeInt(this.masterId);
    }
}
