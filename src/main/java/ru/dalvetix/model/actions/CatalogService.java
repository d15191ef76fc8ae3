/*
 * Holds one service offered in a catalog, parsed from JSON by its LoganSquare mapper and passed
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must keep
 * the same field order, because a Parcel is read back in sequence without field names.
 */
package ru.dalvetix.model.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.math.BigDecimal;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class CatalogService implements Parcelable {
    public int id;
    public int master_id;
    public String name;
    public String description;
    public float duration;
    /**
     * Stays zero when the JSON has no price_kopeks field, because parsing starts from the
     * no-argument constructor.
     */
    public BigDecimal price_kopeks = BigDecimal.ZERO;
    public int group_id;
    public int master_kind_id;

    public CatalogService() {

    }

    public CatalogService(Parcel in) {
        id = in.readInt();
        master_id = in.readInt();
        name = in.readString();
        description = in.readString();
        duration = in.readFloat();
        // The amount travels through the Parcel as its decimal string, so the exact digits and
        // scale survive, for example "1500.50".
        price_kopeks = new BigDecimal(in.readString());
        group_id = in.readInt();
        master_kind_id = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(master_id);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeFloat(duration);
        parcel.writeString(price_kopeks.toString());
        parcel.writeInt(group_id);
        parcel.writeInt(master_kind_id);
    }

    public static final Creator<CatalogService> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new CatalogService(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new CatalogService[i];
        }
    };
}
