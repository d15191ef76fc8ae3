/*
 * Holds one marketplace record: identity, names, address and coordinates, rating figures, flags,
 * nested version holders, a Metro and lists of MarketService and MarketSlot. LoganSquare maps its
 * non-private fields to JSON through the companion mapper classes. Parcelable lets Android copy it
 * between components. writeToParcel and the Parcel constructor must handle the same values in the
 * same order. MarketService and MarketSlot carry their own parcel code, which writeTypedList and
 * readTypedList call through their CREATORs.
 */
package ru.dalvetix.model.marketplace;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import ru.dalvetix.model.Metro;

/**
 * NONPRIVATE_FIELDS makes each non-private field a JSON key spelled exactly as the field name.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MarketMaster implements Parcelable {
    public int id;
    public String moiprofi_nickname;
    public String address;
    public Metro metro_station;
    public float distance_km;
    public float reviews_average_rating;
    public int reviews_count;
    public String first_name;
    public String last_name;
    public String lat_lon;
    public boolean has_actual_schedule;
    public boolean is_lifted;
    public AvatarVersions avatar_versions;
    public PhotoVersions photo_versions;
    /**
     * Both lists start empty, so a new instance never has null lists. JSON parsing sets them to
     * null only when the key holds something other than an array.
     */
    public ArrayList<MarketService> services = new ArrayList<>();
    public ArrayList<MarketSlot> free_slots = new ArrayList<>();
    public String currency_name;

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class AvatarVersions {
        public String medium;
        public String thumb;
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class PhotoVersions {
        public String large;
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class MarketService implements Parcelable {
        public int id;
        public String name;
        public float duration;
        public BigDecimal price_kopeks;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeFloat(duration);
            dest.writeString(price_kopeks.toString());
        }

        public MarketService() {
        }

        /**
         * Reads back in the order writeToParcel wrote: int, string, float, then the price string.
         */
        public MarketService(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.duration = in.readFloat();
            this.price_kopeks = new BigDecimal(in.readString());
        }

        public static final Creator<MarketService> CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new MarketService(source);
            }
            @Override
            public Object[] newArray(int size) {
                return new MarketService[size];
            }
        };
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class MarketSlot implements Parcelable {
        public String time;
        /**
         * Defaults to the construction time, so JSON without a "date" key keeps that value.
         */
        public Date date = new Date();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.time);
            dest.writeLong(this.date.getTime());
        }

        public MarketSlot() {
        }

        public MarketSlot(Parcel in) {
            this.time = in.readString();
            this.date = new Date(in.readLong());
        }

        public static final Creator<MarketSlot> CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new MarketSlot(source);
            }
            @Override
            public Object[] newArray(int size) {
                return new MarketSlot[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.moiprofi_nickname);
        dest.writeString(this.address);
        dest.writeFloat(this.distance_km);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.avatar_versions == null ? null : this.avatar_versions.medium);
        dest.writeString(this.avatar_versions == null ? null : this.avatar_versions.thumb);
        dest.writeString(this.photo_versions == null ? null : this.photo_versions.large);
        dest.writeInt(this.reviews_count);
        dest.writeFloat(this.reviews_average_rating);
        dest.writeString(this.lat_lon);
        // Each boolean takes one byte, 1 or 0. The reader treats any positive byte as true.
        dest.writeByte((byte)(this.has_actual_schedule?1:0));
        dest.writeByte((byte)(this.is_lifted?1:0));
        // Each list is written as its size followed by each element's own writeToParcel.
        dest.writeTypedList(this.services);
        dest.writeTypedList(this.free_slots);
        dest.writeString(this.currency_name);
        // presence flag for the optional metro station
        dest.writeByte((byte)(this.metro_station == null?0:1));
        if (this.metro_station != null) {
            dest.writeParcelable(this.metro_station, 0);
        }
    }

    public MarketMaster() {
    }

    /**
     * After this constructor, avatar_versions and photo_versions are always non-null objects, even
     * if the written instance had null holders. In that case their strings are null.
     */
    public MarketMaster(Parcel in) {
        this.id = in.readInt();
        this.moiprofi_nickname = in.readString();
        this.address = in.readString();
        this.distance_km = in.readFloat();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.avatar_versions = new AvatarVersions();
        this.avatar_versions.medium = in.readString();
        this.avatar_versions.thumb = in.readString();
        this.photo_versions = new PhotoVersions();
        this.photo_versions.large = in.readString();
        this.reviews_count = in.readInt();
        this.reviews_average_rating = in.readFloat();
        this.lat_lon = in.readString();
        this.has_actual_schedule = in.readByte() > 0? true:false;
        this.is_lifted = in.readByte() > 0? true:false;
        // Fresh lists are created first because readTypedList fills the list it is given.
        this.services = new ArrayList<>();
        in.readTypedList(this.services, MarketService.CREATOR);
        this.free_slots = new ArrayList<>();
        in.readTypedList(this.free_slots, MarketSlot.CREATOR);
        this.currency_name = in.readString();
        // Metro is read only when the presence byte is positive and otherwise stays null. Its
        // class loader is passed so readParcelable can resolve the Metro type.
        if (in.readByte() > 0) {
            this.metro_station = in.readParcelable(Metro.class.getClassLoader());
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MarketMaster> CREATOR = new Parcelable.Creator<MarketMaster>() {
        public MarketMaster createFromParcel(Parcel source) {
            return new MarketMaster(source);
        }
        public MarketMaster[] newArray(int size) {
            return new MarketMaster[size];
        }
    };
}
