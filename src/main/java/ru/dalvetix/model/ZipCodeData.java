/*
 * Carries postal code data, a code and info string and a nested Street with its Place, both as
 * LoganSquare JSON objects and as Android Parcelables. Each Parcel constructor reads fields in
 * exactly the order writeToParcel writes them; changing one order without the other shifts every
 * later field. The no-argument constructors are what the JSON mappers call before filling fields.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ZipCodeData implements Parcelable{

    public String code;
    public String info;
    public Street street;

    public ZipCodeData(Parcel in) {
        code = in.readString();
        info = in.readString();
        // The class loader lets the Parcel find Street's CREATOR when rebuilding the nested
        // object; a street written as null reads back as null.
        street = in.readParcelable(Street.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(info);
        dest.writeParcelable(street, flags);
    }

    public static final Creator<ZipCodeData> CREATOR = new Creator<ZipCodeData>() {
        @Override
        public ZipCodeData createFromParcel(Parcel in) {
            return new ZipCodeData(in);
        }

        @Override
        public ZipCodeData[] newArray(int size) {
            return new ZipCodeData[size];
        }
    };

    public ZipCodeData() {

    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Street implements Parcelable {


        public int id;
        public String name;
        public String number;
        public String district;
        public Place place;

        /**
         * Reads id, name, number, district and place, the same order writeToParcel below uses.
         */
        public Street(Parcel in) {
            id = in.readInt();
            name = in.readString();
            number = in.readString();
            district = in.readString();
            place = in.readParcelable(Place.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(number);
            dest.writeString(district);
            dest.writeParcelable(place, flags);
        }

        public static final Creator<Street> CREATOR = new Creator<Street>() {
            @Override
            public Street createFromParcel(Parcel in) {
                return new Street(in);
            }

            @Override
            public Street[] newArray(int size) {
                return new Street[size];
            }
        };

        public Street() {
        }
    }


}
