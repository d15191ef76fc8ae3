/*
 * City or locality value that moves between screens in a Parcel and to and from JSON. equals and
 * hashCode both use id, name and region_name, so two places with the same id but different names
 * count as different and can sit side by side in a HashSet.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

/**
 * A city or locality from the places search. Two places are equal when id, name and region match.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Place implements Parcelable {

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public int id;
    public String name;
    public String region_name;

    public Place() {
    }

    /**
     * Order must match writeToParcel: id, name, region_name.
     */
    public Place(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.region_name = in.readString();
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass, not instanceof, so an instance of a subclass never equals a plain Place.
        if (o == null || getClass() != o.getClass()) return false;
        Place place = (Place) o;
        // Objects.equals treats two null names or two null regions as equal.
        return id == place.id && Objects.equals(name, place.name) && Objects.equals(region_name, place.region_name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, region_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.region_name);
    }
}
