/*
 * Models a service that a master offers. ActiveAndroid stores it as a row of the Services table,
 * LoganSquare reads it from JSON, and it is passed between Android components as a Parcelable.
 * Where the service is provided is held in three boolean columns, which are edited through the
 * nested ProvidingParams: copied out of a service, then written back with applyProvidingParams.
 * Active discounts are not a column. They come from JSON, from a parcel, or from
 * loadActiveDiscounts, which queries the Discount table once and caches the result in the same
 * field that save and writeToParcel read.
 */
package ru.dalvetix.model;

import app.storage.SalonUtils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;
import com.leeloostore.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AppUtils;

@Table(name = "Services")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Service extends Model implements IService, Serializable, Parcelable {

    /**
     * This column is unique, so saving a row with an existing ServiceId replaces the stored row
     * instead of failing.
     */
    @Column(index = true, unique = true, name = "ServiceId", onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "Name")
    public String name;

    @Column(name = "Description")
    public String description;

    /**
     * Starts at zero, so writeToParcel, equals and hashCode, which call methods on price, have a
     * value on a new Service.
     */
    @Column(name = "Price")
    public BigDecimal price = BigDecimal.ZERO;

    @Column(name = "Duration")
    public float duration;

    @Column(index = true, name = "MasterId")
    public int master_id;

    @Column(name = "CurrencyName")
    public String currency_name;

    @Column(name = "MasterKindId")
    public int master_kind_id;

    @Column(name = "GroupId")
    public int group_id;

    @Column(name = "isIncludedToLoyaltyProgram")
    public boolean is_included_to_loyalty_program;

    @Column(name = "VisibilityState")
    @JsonField(typeConverter = VisibilityConverter.class)
    public Visibility visibility_state = Visibility.visible;

    /**
     * The salon is the default place, the same default that ProvidingParams uses.
     */
    @Column(name = "ProvidedAtSalon")
    public boolean is_providing_at_salon = true;

    @Column(name = "ProvidedAtMasterHome")
    public boolean is_providing_at_master_home;

    @Column(name = "ProvidedAtCustomerHome")
    public boolean is_providing_at_customer_home;

    @Column(name = "GalleryIds")
    public ArrayList<Integer> gallery_ids;

    public List<Discount> active_discounts;

    /**
     * Editable copy of the three provided-at flags. A default instance offers the service at the
     * salon only.
     */
    public static class ProvidingParams implements Parcelable {

        public boolean salon = true;
        public boolean masterHome;
        public boolean customerHome;

        public ProvidingParams() {
        }

        /**
         * Labels come in salon, master, customer order, the same order getProvidedAtText uses.
         */
        public static String[] getProvidingOptions(Context context) {
            return new String[] {
                    context.getString(R.string.create_service_provided_at_salon),
                    context.getString(R.string.create_service_provided_at_master),
                    context.getString(R.string.create_service_provided_at_customer),
            };
        }

        /**
         * true turns on all three places. false keeps the salon-only defaults.
         */
        public ProvidingParams(boolean defaultValue) {
            if (defaultValue) {
                salon = true;
                masterHome = true;
                customerHome = true;
            }
        }


        public ProvidingParams(Service s) {
            salon = s.is_providing_at_salon;
            masterHome = s.is_providing_at_master_home;
            customerHome = s.is_providing_at_customer_home;
            // A service stored with no place selected is treated as salon-only, so
            // isProvidedAnywhere holds for every instance built from a Service.
            if (!isProvidedAnywhere()) salon = true;
        }

        public boolean isProvidedAnywhere() {
            return salon || masterHome || customerHome;
        }

        public String getProvidedAtText(Context context) {
            List<String> l = new ArrayList<>();
            if (salon) l.add(context.getString(R.string.create_service_provided_at_salon));
            if (masterHome) l.add(context.getString(R.string.create_service_provided_at_master));
            if (customerHome) l.add(context.getString(R.string.create_service_provided_at_customer));
            // Joins the selected labels and puts a space after every comma, including any comma
            // inside a label. The result is lowercased with the default locale.
            return AppUtils.join(l).replaceAll(",", ", ").toLowerCase();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes three bytes in salon, master, customer order. The Parcel constructor below
            // reads them back in the same order.
            dest.writeByte((byte) (salon ? 1 : 0));
            dest.writeByte((byte) (masterHome ? 1 : 0));
            dest.writeByte((byte) (customerHome ? 1 : 0));
        }

        public ProvidingParams(Parcel in) {
            salon = in.readByte() != 0;
            masterHome = in.readByte() != 0;
            customerHome = in.readByte() != 0;
        }

        public static final Creator<ProvidingParams> CREATOR = new Creator<ProvidingParams>() {
            @Override
            public ProvidingParams createFromParcel(Parcel in) {
                return new ProvidingParams(in);
            }

            @Override
            public ProvidingParams[] newArray(int size) {
                return new ProvidingParams[size];
            }
        };
    }

    /**
     * Copies the flags as they are, without the salon fallback that the ProvidingParams(Service)
     * constructor applies.
     */
    public void applyProvidingParams(ProvidingParams pp) {
        is_providing_at_salon = pp.salon;
        is_providing_at_master_home = pp.masterHome;
        is_providing_at_customer_home = pp.customerHome;
    }

    /**
     * Queries the database only once. When active_discounts is already set, even to an empty list,
     * the cached list is returned as is. The query matches rows by this service's master_id and id
     * with IsActive true.
     */
    public List<Discount> loadActiveDiscounts() {
        if (active_discounts == null) {
            active_discounts = new ArrayList<>();
            From source = new Select().from(Discount.class)
                    .where("MasterId = ? AND IsActive=? AND ServiceId=?", master_id, true, id);
            active_discounts.addAll(source.execute());
        }
        return active_discounts;
    }

    @Override
    public int getServiceId() {
        return id;
    }

    @Override
    public Long save() {
        // Each attached discount goes through SalonUtils.reloadModel before the service row itself
        // is saved. A null or empty list goes straight to the save.
        if (active_discounts != null && !active_discounts.isEmpty()) {
            for (Discount discount : active_discounts) {
                SalonUtils.reloadModel(discount);
            }
        }
        return super.save();
    }

    @Override
    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public void setGroupId(int groupId) {
        this.group_id = groupId;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    @Override
    public BigDecimal getPrice() {
        return price;
    }

    @Override
    public void setServiceId(int serviceId) {
        this.id = serviceId;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        // Never returns null: null and empty text both come back as "".
        return !TextUtils.isEmpty(description) ? description : "";
    }

    @Override
    public int getGroupId() {
        return group_id;
    }

    @Override
    public String getCurrencyName() {
        return currency_name;
    }

    @Override
    public int getMasterKindId() {
        return master_kind_id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, because a parcel carries
        // no field names.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        // Price travels as its decimal string, so its scale survives: 10.50 comes back as 10.50,
        // not 10.5.
        dest.writeString(this.price.toString());
        dest.writeFloat(this.duration);
        dest.writeInt(this.master_id);
        dest.writeString(this.currency_name);
        dest.writeInt(this.master_kind_id);
        dest.writeInt(this.group_id);
        // Visibility is sent as its ordinal and read back through Visibility.values(), so the
        // order in which the constants are declared is part of the parcel format.
        dest.writeInt(this.visibility_state.ordinal());
        // Goes through loadActiveDiscounts, so parceling a service whose discounts were never
        // loaded runs the database query first and caches the result.
        dest.writeList(loadActiveDiscounts());
        // The flags go through ProvidingParams(Service), so a service with no place set arrives
        // with salon set to true.
        dest.writeParcelable(new ProvidingParams(this), 0);
        // is_included_to_loyalty_program is not written to the parcel, so an instance rebuilt from
        // it has false.
        dest.writeSerializable(gallery_ids);
    }

    public Service() {
        if (visibility_state == null) visibility_state = Visibility.visible;
    }

    public Service(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.price = new BigDecimal(in.readString());
        this.duration = in.readFloat();
        this.master_id = in.readInt();
        this.currency_name = in.readString();
        this.master_kind_id = in.readInt();
        this.group_id = in.readInt();
        this.visibility_state = Visibility.values()[in.readInt()];
        this.active_discounts = new ArrayList<>();
        // The list is created first because readList appends into an existing list.
        in.readList(this.active_discounts, Service.class.getClassLoader());
        applyProvidingParams((ProvidingParams) in.readParcelable(ProvidingParams.class.getClassLoader()));
        gallery_ids = (ArrayList<Integer>) in.readSerializable();
    }

    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel source) {
            return new Service(source);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };

    /**
     * Makes a shallow copy. gallery_ids and active_discounts are the same list objects, so adding
     * to one copy's list shows in the other. price is shared too, but BigDecimal is immutable.
     */
    public Service copy() {
        Service s = new Service();
        s.id = id;
        s.name = name;
        s.price = price;
        s.duration = duration;
        s.master_id = master_id;
        s.currency_name = currency_name;
        s.master_kind_id = master_kind_id;
        s.group_id = group_id;
        s.description = description;
        s.is_included_to_loyalty_program = is_included_to_loyalty_program;
        s.visibility_state = visibility_state;
        s.is_providing_at_salon = is_providing_at_salon;
        s.is_providing_at_master_home = is_providing_at_master_home;
        s.is_providing_at_customer_home = is_providing_at_customer_home;
        s.gallery_ids = gallery_ids;
        s.active_discounts = active_discounts;
        return s;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // null check
        if (o == null) return false;
        // type check and cast
        if (getClass() != o.getClass()) return false;
        // Only id, price, duration, master_id, name, description, visibility_state and
        // currency_name take part. group_id, master_kind_id, the loyalty and providing flags,
        // gallery_ids and active_discounts are ignored.
        Service s = (Service) o;
        if (this.id != s.id) return false;
        // BigDecimal.equals also compares scale, so prices of 5.0 and 5.00 make two services
        // unequal.
        if (!this.price.equals(s.price)) return false;
        if (Float.compare(s.duration, this.duration) != 0) return false;
        if (this.master_id != s.master_id) return false;
        if (this.name != null ? !this.name.equals(s.name) : s.name != null) return false;
        // Null and empty descriptions count as equal here, and hashCode treats them the same way.
        if (!TextUtils.isEmpty(this.description) ? !this.description.equals(s.description) : !TextUtils.isEmpty(s.description))
            return false;
        if (this.visibility_state != null ? !this.visibility_state.equals(s.visibility_state) : s.visibility_state != null)
            return false;
        return this.currency_name != null ? this.currency_name.equals(s.currency_name)
                : s.currency_name == null;
    }

    @Override
    public int hashCode() {
        // 961 is 31 squared. The fields hashed are the ones equals compares, so equal services
        // share a hash.
        int result = 961 + id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (!TextUtils.isEmpty(description) ? description.hashCode() : 0);
        result = 31 * result + price.hashCode();
        // -0.0f is equal to +0.0f under !=, so both hash to 0, even though Float.compare in equals
        // keeps them apart.
        result = 31 * result + (duration != +0.0f ? Float.floatToIntBits(duration) : 0);
        result = 31 * result + master_id;
        result = 31 * result + (currency_name != null ? currency_name.hashCode() : 0);
        result = 31 * result + (visibility_state != null ? visibility_state.hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {
        // Returns only the name, which is null when no name is set.
        return name;
    }

    public enum Visibility {
        visible,
        only_for_contacts,
        only_for_guests,
        hidden
    }

    /**
     * Maps visibility_state between the enum and its JSON string.
     */
    public static class VisibilityConverter extends StringBasedTypeConverter<Visibility> {
        @Override
        public Visibility getFromString(String string) {
            // Null or empty text means visible.
            if (TextUtils.isEmpty(string)) return Visibility.visible;
            // Matches constant names exactly, including case. "hidden" gives hidden, while
            // "Hidden" or an unknown value falls back to visible.
            return AppUtils.findOptional(Arrays.asList(Visibility.values()), vvc -> vvc.toString().equals(string))
                    .orElse(Visibility.visible);
        }

        @Override
        public String convertToString(Visibility object) {
            return object.name();
        }
    }
}
