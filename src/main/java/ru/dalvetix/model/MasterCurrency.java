/*
 * Currency value that crosses Android component boundaries in a Parcel and is mapped to and from
 * JSON by its public fields. CREATOR rebuilds it through the Parcel constructor, which must read
 * id, iso3 and name in the same order writeToParcel writes them.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The master's own copy of the currency chosen from the Currency catalogue; it is stored inside
 * the master row through CurrencySerializer.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MasterCurrency implements Parcelable {

    public static final Creator<MasterCurrency> CREATOR = new Creator<MasterCurrency>() {
        @Override
        public MasterCurrency createFromParcel(Parcel in) {
            return new MasterCurrency(in);
        }

        @Override
        public MasterCurrency[] newArray(int size) {
            return new MasterCurrency[size];
        }
    };

    public int id;
    public String iso3;
    public String name;

    public MasterCurrency() {
    }

    /**
     * Reads in the order writeToParcel writes: an int, then two strings that may be null.
     */
    public MasterCurrency(Parcel in) {
        this.id = in.readInt();
        this.iso3 = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.iso3);
        dest.writeString(this.name);
    }
}
