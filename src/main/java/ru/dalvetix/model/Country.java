/*
 * Carries a currency's country between JSON, through LoganSquare's public-field mapping, and
 * Android Parcels. The Parcel constructor reads the five strings in the order writeToParcel writes
 * them, so the two must change together.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A country of a currency. id is the country code the server takes; two countries with the same id
 * are equal.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Country implements Parcelable {

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    public String id;
    public String iso2;
    public String iso3;
    public String name;
    public String image_url;

    public Country() {
    }

    /**
     * A Parcel stores no field names. If two reads are swapped, values land silently in the wrong
     * fields, for example iso2 read into iso3.
     */
    public Country(Parcel in) {
        this.id = in.readString();
        this.iso2 = in.readString();
        this.iso3 = in.readString();
        this.name = in.readString();
        this.image_url = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Country country = (Country) o;
        // Two countries whose ids are both null also count as equal.
        return id != null ? id.equals(country.id) : country.id == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0. This keeps hashCode consistent with equals, which treats all
        // null-id countries as one.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.iso2);
        dest.writeString(this.iso3);
        dest.writeString(this.name);
        dest.writeString(this.image_url);
    }
}
