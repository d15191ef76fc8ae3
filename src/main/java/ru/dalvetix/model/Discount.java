/*
 * Defines a discount that is stored as an ActiveAndroid row, read and written as a LoganSquare
 * JSON object, and passed between components as a Parcelable. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. isSlotAvailable decides availability from
 * a begin/end range when both dates are set, and otherwise from the per-day slots in act_slots.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.math.BigDecimal;
import java.util.Date;

import ru.dalvetix.model.actions.DiscountPhotoVersions;

@Table(name = "Discount")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Discount extends Model implements Parcelable {

    /**
     * The column is unique with REPLACE on conflict, so saving a Discount whose DiscountId already
     * exists replaces that row.
     */
    @Column(index = true, name = "DiscountId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;


    @Column(name = "Price")
    public BigDecimal price = BigDecimal.ZERO;


    @Column(name = "Description")
    public String description;

    @Column(name = "IsActive")
    public boolean is_active;

    @Column(name = "InMarketplace")
    public boolean is_agree_to_marketplace;

    @Column(index = true, name = "BeginsAt")
    public Date begins_at;

    @Column(index = true, name = "EndsAt")
    public Date ends_at;

    @Column(name = "ActSlots")
    public DaySlotMap act_slots;

    @Column(name = "Photos")
    public DiscountPhotoVersions photo_versions;

    @Column(index = true, name = "ServiceId")
    public int service_id;

    @Column(index = true, name = "MasterId")
    public int master_id;


    public Discount() {
    }

    public Discount(Parcel in) {
        id = in.readInt();
        // Read back from its string form, so scale is kept: "12.50" returns with scale 2.
        price = new BigDecimal(in.readString());
        description = in.readString();
        service_id = in.readInt();
        master_id = in.readInt();
        is_active = in.readByte() != 0;
        is_agree_to_marketplace = in.readByte() != 0;
        photo_versions = in.readParcelable(Discount.class.getClassLoader());
        // writeToParcel writes 0 for a null date, so any timestamp of 0 or less reads back as
        // null.
        long tmpBegins_at = in.readLong();
        if (tmpBegins_at > 0)
            begins_at = new Date(tmpBegins_at);
        long tmpEnds_at = in.readLong();
        if (tmpEnds_at > 0)
            ends_at = new Date(tmpEnds_at);
        // act_slots travels through Java serialization, which DaySlotMap supports by implementing
        // Serializable.
        act_slots = (DaySlotMap) in.readSerializable();
    }

    public static final Creator<Discount> CREATOR = new Creator<Discount>() {
        @Override
        public Discount createFromParcel(Parcel in) {
            return new Discount(in);
        }

        @Override
        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a Discount.
        if (o == null || Discount.class != o.getClass()) return false;
        // Model's own equality must also hold before any field is compared.
        if (!super.equals(o)) return false;

        Discount t = (Discount) o;
        if (id != t.id) return false;
        if (price != null ? !price.equals(t.price) : t.price != null) return false;
        if (service_id != t.service_id) return false;
        if (master_id != t.master_id) return false;
        if (is_active != t.is_active) return false;
        if (begins_at != null ? !begins_at.equals(t.begins_at) : t.begins_at != null) return false;
        if (ends_at != null ? !ends_at.equals(t.ends_at) : t.ends_at != null) return false;
        if (act_slots != null ? !act_slots.equals(t.act_slots) : t.act_slots != null)
            return false;
        // is_agree_to_marketplace and photo_versions are not part of the comparison.
        return description != null ? description.equals(t.description) : t.description == null;
    }

    @Override
    public int hashCode() {
        // Combines the fields that equals compares with the usual multiply-by-31 step, so equal
        // objects hash alike.
        int result = super.hashCode();
        result = 31 * result + id;
        result = 31 * result + (begins_at != null ? begins_at.hashCode() : 0);
        result = 31 * result + (ends_at != null ? ends_at.hashCode() : 0);
        result = 31 * result + (act_slots != null ? act_slots.hashCode() : 0);
        result = 31 * result + price.hashCode();
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + service_id;
        result = 31 * result + master_id;
        result = 31 * result + (is_active ? 1 : 0);
        return result;
    }

    public boolean hasPhoto() {
        // TextUtils.isEmpty is true for both null and "", so either of them means no photo.
        return photo_versions != null && !TextUtils.isEmpty(photo_versions.original);
    }

    /**
     * When both dates are set, slotIndex is ignored and day is tested inclusively, so with begins
     * 1000 ms, ends 2000 ms and day 2000 ms the result is true. Otherwise act_slots is looked up
     * by the exact Date key, with no start-of-day step as in DaySlotMap.hasSlot. When only one
     * date is set and there are no slots, the result is false.
     */
    public boolean isSlotAvailable(Date day, int slotIndex) {
        if (begins_at != null && ends_at != null) {
            return (day.getTime() >= begins_at.getTime()
                    && day.getTime() <= ends_at.getTime());
        } else {
            if (act_slots != null && !act_slots.isEmpty()) {
                if (act_slots.containsKey(day)) {
                    return act_slots.get(day).contains(slotIndex);
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor, and both must change
        // together.
        dest.writeInt(id);
        dest.writeString(price.toString());
        dest.writeString(description);
        dest.writeInt(service_id);
        dest.writeInt(master_id);
        dest.writeByte((byte) (is_active ? 1 : 0));
        dest.writeByte((byte) (is_agree_to_marketplace ? 1 : 0));
        dest.writeParcelable(photo_versions, flags);
        // 0 marks a null date; see the Parcel constructor.
        dest.writeLong(begins_at != null ? begins_at.getTime() : 0);
        dest.writeLong(ends_at != null ? ends_at.getTime() : 0);
        dest.writeSerializable(act_slots);
    }
}
