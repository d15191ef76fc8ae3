/*
 * Metro station value carried in Parcels and mapped to JSON by its public fields. The Parcel
 * constructor must read id and then name, the order writeToParcel writes them.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A metro station near the master.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Metro implements Parcelable {

    public static final Creator<Metro> CREATOR = new Creator<Metro>() {
        @Override
        public Metro createFromParcel(Parcel in) {
            return new Metro(in);
        }

        @Override
        public Metro[] newArray(int size) {
            return new Metro[size];
        }
    };

    public int id;
    public String name;

    public Metro() {
    }

    public Metro(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    /**
     * 0 because the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }
}
