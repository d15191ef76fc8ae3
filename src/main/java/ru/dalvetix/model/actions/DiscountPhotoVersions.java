/*
 * Holds the string variants of a discount photo, under the keys rct, original and sqr, and can be
 * parsed from JSON or written to a Parcel.
 */
package ru.dalvetix.model.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class DiscountPhotoVersions implements Parcelable {
    public String rct;
    public String original;
    public String sqr;

    public DiscountPhotoVersions(){}

    public DiscountPhotoVersions(Parcel in) {
        // Reads in the same rct, original, sqr order that writeToParcel writes. Changing only one
        // of the two orders swaps the values.
        rct = in.readString();
        original = in.readString();
        sqr = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(rct);
        parcel.writeString(original);
        parcel.writeString(sqr);
    }

    public static final Creator<DiscountPhotoVersions> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new DiscountPhotoVersions(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new DiscountPhotoVersions[i];
        }
    };
}
