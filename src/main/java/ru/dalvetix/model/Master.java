/*
 * Models a master's profile as one object that is stored in a local ActiveAndroid table, read and
 * written as JSON by LoganSquare, and passed between Android components as a Parcelable. Fields
 * annotated with @Column persist. The marketplace lists and figures without it live only in JSON
 * and parcels. The master's kinds are stored as link rows that save rewrites and getMasterKinds
 * reads back. Getters turn null fields into empty lists, empty strings, false or default settings,
 * and getMarketplaceStatus derives restricted states from outside recommendations.
 */
package ru.dalvetix.model;

import app.storage.SalonUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.db.ActiveQuery;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import app.api.callbacks.ImagePicker;
import app.util.AppUtils;

@Table(name = "Masters")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Master extends User implements Parcelable {

    /**
     * The server id, distinct from the row id returned by getId(); equals and hashCode use it. It
     * is unique with REPLACE, so inserting another row with the same MasterId replaces the earlier
     * row instead of failing.
     */
    @Column(index = true, unique = true, name = "MasterId", onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;
    @Column(name = "FirstName")
    public String first_name;
    @Column(name = "LastName")
    public String last_name;
    @Column(name = "Avatar")
    public String avatar;
    @Column(name = "CoverPhoto")
    public String cover_photo;

    @Column(name = "WorkSlot")
    public WorkSlots workSlots;
    @Column(name = "PublicWorkSlots")
    public FixedSlots public_work_slots;
    @Column(name = "Phone")
    public String phone;
    @Column(name = "CountryCode")
    public String country_code;
    @Column(name = "Address")
    public String address;
    @Column(name = "Website")
    public String website;
    @Column(name = "Email")
    public String email;
    @Column(index = true, name = "NickName")
    public String moiprofi_nickname;
    @Column(name = "RegistrationStatus")
    public String registration_status;
    @Column(name = "UnreadNotificationsCount")
    public int unread_notifications_count;
    @Column(name = "IsReceiveSms")
    public boolean is_receive_sms;
    @Column(name = "IsPhoneVerified")
    public boolean is_phone_verified;
    @Column(name = "Place")
    public Place place;
    @Column(name = "IsPro")
    public boolean is_pro = false;
    @Column(name = "MoiprofiLink")
    public String moiprofi_link;
    @Column(name = "Currency")
    public MasterCurrency currency;
    @Column(name = "IsWebOrdering")
    public Boolean is_web_ordering;
    @Column(name = "AllowCustomersToBookFor")
    public int allow_customers_to_book_for;
    @Column(name = "AllowCustomersToBookAfter")
    public int allow_customers_to_book_after;
    @Column(name = "SmsSettings")
    public SmsSettings smsSettings;

    @Column(name = "MasterSettings")
    public MasterSettings masterSettings;
    @Column(name = "Prepayment")
    public PrepaymentSettings prepayment;


    @Column(name = "About")
    public String about;
    @Column(name = "HostMasterId")
    public int hostMasterId;
    @Column(name = "IsEmployer")
    public Boolean is_employer;
    @Column(name = "CurrentTariff")
    @JsonField(typeConverter = TariffConverter.class)
    public Tariff current_tariff = Tariff.none;
    /**
     * Constant names are matched to server text by valueOf, so renaming one changes which strings
     * are accepted.
     */
    public enum Tariff {
        pro,
        premium,
        trial,
        custom,
        basic,
        none
    }

    @Column(name = "IsServiceOutsideAllowed")
    public Boolean is_service_outside_allowed;


    @Column(name = "MarketplaceStatus")
    @JsonField(typeConverter = MarketplaceStatusConverter.class)
    public MarketplaceStatus marketplace_status;
    /**
     * Names double as wire strings through valueOf and name(), except that "unpayed" is also
     * accepted for not_payed.
     */
    public enum MarketplaceStatus {
        out,
        in_review,
        approved,
        hidden,
        blocked,
        rejected,
        suspended,
        not_payed,
        // доп статусы, когда у маркетплейса есть рекомендации (см. getMarketplaceStatus)
        approved_restricted,
        in_review_restricted
    };

    @Column(name = "LoyaltyProgramEnabled")
    public boolean loyalty_program_enabled;

    @Column(name = "GenaratedPromocode")
    public String generated_promocode;

    @Column(name = "PromocodeTrialEndsAt")
    public Date promocode_trial_ends_at;

    // ------------- маркетплейс
    public String comment_to_marketplace_status;
    public List<MasterKind> master_kinds;
    public List<Service> services_from_employer;
    public List<Service> services;
    public List<Photo> galleries;
    public int reviews_count;
    public float reviews_average_rating;
    public float lat, lon;
    public Metro metro_station;
    @Column(name = "Product")
    public String product;
    @Column(name = "Country")
    public String country;
    public Boolean has_actual_schedule;
    @Column(name = "PaidFunctionsPremiumEndsAt")
    public Date paid_functions_premium_ends_at;
    @Column(name = "PaidFunctionsTrialEndsAt")
    public Date paid_functions_trial_ends_at;
    // ------------- /маркетплейс

    public Master() {
    }

    /**
     * Returns a fresh empty list when galleries is null without storing it, so items added to that
     * list are lost; when set, the live list itself is returned.
     */
    public List<Photo> getGalleries() {
        if (galleries == null) {
            return new ArrayList<>();
        }
        return galleries;
    }

    /**
     * Linear search by server id that returns the first match, or null when none matches; masters
     * itself must not be null.
     */
    public static Master findById(List<Master> masters, int masterId) {
        for (Master master : masters)
            if (master.id == masterId)
                return master;

        return null;
    }

    /**
     * Fills gaps from the stored copy, saves the row, then rebuilds kind links. Example: a payload
     * for an already saved master with workSlots null and master_kinds [A, B] keeps the stored
     * work slots, reuses the stored row id, and ends with exactly one link to A and one to B.
     */
    @Override
    public Long save() {
        // подтягиваем из БД данные, которых нет в модели
        Master stored = SalonUtils.getMasterById(id);
        // Only null fields are taken from the stored copy, so a response that omits these sections
        // does not erase them, while non-null values here win. When no stored master is found,
        // nothing is merged.
        if (workSlots == null && stored != null) {
            workSlots = stored.workSlots;
        }
        if (public_work_slots == null && stored != null) {
            public_work_slots = stored.public_work_slots;
        }
        if (smsSettings == null && stored != null) {
            // Reading through getSmsSettings means a stored master without settings hands over a
            // new default object, so smsSettings is non-null after this whenever stored exists.
            smsSettings = stored.getSmsSettings();
        }
        // Reuse the row already stored for this master (as Contact does), so rows that point at
        // it, such as saved accounts, keep pointing at it.
        if (getId() == null && stored != null) {
            setId(stored.getId());
        }
        // The row is saved first so the master exists before its link rows are written; result is
        // the row id passed back to the caller.
        Long result = super.save();
        // A null master_kinds leaves existing links untouched, whereas an empty list deletes all
        // of them.
        if (master_kinds != null) {
            // пересоздаём связи мастера с видами деятельности
            ActiveAndroid.beginTransaction();
            // Clearing first removes links to kinds no longer in the list, and the whole rebuild
            // runs inside one transaction so it is committed together.
            new Delete().from(MasterToMasterKind.class).where("MasterId = ?", id).execute();
            for (MasterKind kind : master_kinds) {
                // Each kind is saved before its link so the referenced MasterKind row exists.
                kind.save();
                // The lookup stops a kind listed twice from getting two links, since the first
                // pass through it has already inserted one.
                if (new Select().from(MasterToMasterKind.class)
                        .where("MasterId = ?", id).and("MasterKindId = ?", kind.id)
                        .executeSingle() == null) {
                    MasterToMasterKind link = new MasterToMasterKind();
                    link.master_id = id;
                    link.master_kind_id = kind.id;
                    link.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        }
        return result;
    }

    /**
     * Treats an unknown (null) flag as false; isServiceOutsideAllowed below follows the same rule.
     */
    public Boolean isEmployer() {
        if (null != is_employer) {
            return is_employer;
        }
        return false;
    }

    public Boolean isServiceOutsideAllowed() {
        if (null != is_service_outside_allowed) {
            return is_service_outside_allowed;
        }
        return false;
    }

    /**
     * The last bookable moment: the calendar from AppUtils.startOfDay for now, plus
     * allow_customers_to_book_for months. Example: a value of 3 gives that start time three months
     * ahead, while 0 or a negative value falls back to 4 * 30 = 120 months.
     */
    public Date getBookableUntil() {
        Calendar c = AppUtils.startOfDay(Calendar.getInstance());
        c.add(Calendar.MONTH, (allow_customers_to_book_for <= 0 ? 4 * 30 : allow_customers_to_book_for));

        return c.getTime();
    }

    /**
     * Reads kinds from the database through the link table using the server id, so the result
     * reflects the last save rather than the in-memory master_kinds.
     */
    public List<MasterKind> getMasterKinds() {
        return new Select()
                .from(MasterKind.class)
                .join(MasterToMasterKind.class).on("MasterKinds.MasterKindId = MasterToMasterKinds.MasterKindId")
                .and("MasterToMasterKinds.MasterId = ?", id)
                .execute();
    }

    /**
     * Compares server ids with the master held in GlobalData. When GlobalData has no master it
     * reports false, so isEmployee is false too.
     */
    public boolean isNotCurrentMaster() {
        if (GlobalData.getInstance().getMaster() == null) {
            return false;
        }
        return (this.id != GlobalData.getInstance().getMaster().id);
    }

    // An employee of the logged-in salon, i.e. any master other than the logged-in one.
    public boolean isEmployee() {
        return isNotCurrentMaster();
    }

    public boolean hasMasterSettings() {
        if (null != masterSettings) {

        }
        return false;
    }

    /**
     * Joins the non-empty name parts with one space. Example: first_name "Anna" and last_name null
     * give "Anna" once trim removes the trailing space; both empty give "".
     */
    public String getName() {
        return ("" + (TextUtils.isEmpty(first_name) ? "" : (first_name + " ")) + (TextUtils.isEmpty(last_name) ? "" : last_name))
                .trim();
    }

    /**
     * Never null: an empty string when no link is set.
     */
    public String getProfileLink() {
        if (!TextUtils.isEmpty(moiprofi_link)) {
            return moiprofi_link;
        }
        return "";
    }

    /**
     * Never returns null; the JSON mapper relies on this and always writes phone.
     */
    public String getPhone() {
        return null == phone ? "" : phone;
    }

    /**
     * Services assigned to this master as an employee, read from the database through
     * ServiceToEmployee rows matched on the server id.
     */
    public List<Service> getEmployeeServices() {
        return new Select()
                .from(Service.class)
                .join(ServiceToEmployee.class).on("Services.ServiceId = ServiceToEmployee.ServiceId")
                .and("ServiceToEmployee.MasterId = ?", id)
                .execute();
    }

    /**
     * Returns a new empty list when unset, otherwise the stored list itself cast to ArrayList. The
     * JSON mapper and the Parcel constructor both build ArrayLists, but any other List
     * implementation assigned here throws ClassCastException.
     */
    public ArrayList<Service> getServices() {
        if (services == null) {
            return new ArrayList<>();
        }
        return (ArrayList<Service>) services;
    }

    public ArrayList<Service> getServicesFromEmployer() {
        if (services_from_employer == null) {
            return new ArrayList<>();
        }
        return (ArrayList<Service>) services_from_employer;
    }

    /**
     * Creates and keeps a default SmsSettings on the first call, so this getter changes the
     * object; after it, smsSettings is never null.
     */
    public SmsSettings getSmsSettings() {
        if (null == smsSettings) {
            smsSettings = new SmsSettings();
        }
        return smsSettings;
    }

    /**
     * True when at least one stored master has HostMasterId equal to this server id. limit(1)
     * stops the query at the first row, and a null or empty result counts as none.
     */
    public boolean hasHostedMasters() {
        Collection<Master> hostedMasters = ActiveQuery.from(Master.class)
                .where("HostMasterId=?", id)
                .limit(1)
                .execute();

        return !(hostedMasters == null || hostedMasters.isEmpty());
    }

    @Override
    public int getUserId() {
        return id;
    }

    /**
     * Maps server text to MarketplaceStatus. Examples: "unpayed" gives not_payed, "approved" gives
     * approved, and "" or an unknown word gives out. Output is the constant's name, so not_payed
     * is written as "not_payed", which getFromString also accepts through valueOf.
     */
    public static class MarketplaceStatusConverter extends StringBasedTypeConverter<MarketplaceStatus> {
        @Override
        public MarketplaceStatus getFromString(String string) {
            if (!TextUtils.isEmpty(string)) {
                if (string.equals("unpayed")) {
                    return MarketplaceStatus.not_payed;
                }
                try {
                    return MarketplaceStatus.valueOf(string);
                } catch (IllegalArgumentException e) {
                    // ни один из енумов не подходит
                }
            }
            return MarketplaceStatus.out;
        }

        @Override
        public String convertToString(MarketplaceStatus pValue) {
            return pValue.name();
        }
    }

    /**
     * Same scheme for tariffs: exact constant names parse, and anything else, empty text included,
     * gives none.
     */
    public static class TariffConverter extends StringBasedTypeConverter<Tariff> {
        @Override
        public Tariff getFromString(String string) {
            if (!TextUtils.isEmpty(string)) {
                try {
                    return Tariff.valueOf(string);
                } catch (IllegalArgumentException e) {
                    // ни один из енумов не подходит
                }
            }
            return Tariff.none;
        }

        @Override
        public String convertToString(Tariff pValue) {
            return pValue.name();
        }
    }

    /**
     * Reports the status shown to the user. A null status is out. approved and in_review become
     * approved_restricted and in_review_restricted when ImagePicker's recommendations hold any
     * marketplace entries; every other status is returned as stored. Example: approved with two
     * recommendations gives approved_restricted.
     */
    public MarketplaceStatus getMarketplaceStatus() {
        if (this.marketplace_status == null) {
            return MarketplaceStatus.out;
        }
        if (this.marketplace_status == MarketplaceStatus.approved
                && !ImagePicker.getRecommendations().marketplace_recommendations.isEmpty()) {
            return MarketplaceStatus.approved_restricted;
        } else if (this.marketplace_status == MarketplaceStatus.in_review
                && !ImagePicker.getRecommendations().marketplace_recommendations.isEmpty()) {
            return MarketplaceStatus.in_review_restricted;
        } else {
            return this.marketplace_status;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Equality uses only the server id and the exact class, so two copies of one master with
     * different fields are equal, and the database row id plays no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || Master.class != obj.getClass())
            return false;
        Master that = (Master) obj;
        return id == that.id;
    }

    /**
     * Matches equals: the server id itself serves as the hash.
     */
    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Поверхностная копия мастера: поля копируются вручную.
     *
     * @return - нового мастера
     */
    public Master copy() {
        Master master = new Master();
        // The row id is carried over only when present, so saving a copy of a saved master updates
        // the same row.
        if (this.getId() != null) {
            master.setId(this.getId());
        }
        // Every field below is assigned by hand, so a new field left out of this list is dropped
        // from copies. Nested objects and lists are shared, so changing master.services also
        // changes the original's.
        master.id = this.id;
        master.first_name = this.first_name;
        master.last_name = this.last_name;
        master.avatar = this.avatar;
        master.cover_photo = this.cover_photo;
        master.workSlots = this.workSlots;
        master.phone = this.phone;
        master.country_code = this.country_code;
        master.address = this.address;
        master.website = this.website;
        master.email = this.email;
        master.moiprofi_nickname = this.moiprofi_nickname;
        master.registration_status = this.registration_status;
        master.unread_notifications_count = this.unread_notifications_count;
        master.is_receive_sms = this.is_receive_sms;
        master.is_phone_verified = this.is_phone_verified;
        master.place = this.place;
        master.public_work_slots = this.public_work_slots;
        master.is_pro = this.is_pro;
        master.moiprofi_link = this.moiprofi_link;
        master.currency = this.currency;
        master.is_web_ordering = this.is_web_ordering;
        master.allow_customers_to_book_for = this.allow_customers_to_book_for;
        master.allow_customers_to_book_after = this.allow_customers_to_book_after;
        master.smsSettings = this.smsSettings;
        master.masterSettings = this.masterSettings;
        master.prepayment = this.prepayment;
        master.about = this.about;
        master.hostMasterId = this.hostMasterId;
        master.is_employer = this.is_employer;
        master.marketplace_status = this.marketplace_status;
        master.is_service_outside_allowed = this.is_service_outside_allowed;
        master.loyalty_program_enabled = this.loyalty_program_enabled;
        master.generated_promocode = this.generated_promocode;
        master.promocode_trial_ends_at = this.promocode_trial_ends_at;
        master.comment_to_marketplace_status = this.comment_to_marketplace_status;
        master.master_kinds = this.master_kinds;
        master.services_from_employer = this.services_from_employer;
        master.services = this.services;
        master.galleries = this.galleries;
        master.reviews_count = this.reviews_count;
        master.reviews_average_rating = this.reviews_average_rating;
        master.lat = this.lat;
        master.lon = this.lon;
        master.metro_station = this.metro_station;
        master.product = this.product;
        master.country = this.country;
        master.has_actual_schedule = this.has_actual_schedule;
        master.paid_functions_premium_ends_at = this.paid_functions_premium_ends_at;
        master.paid_functions_trial_ends_at = this.paid_functions_trial_ends_at;
        master.current_tariff = this.current_tariff;

        return master;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back in the same order, so
     * a field added, removed or reordered here must change there too. Only fields written here
     * cross a parcel; the rest come back at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.avatar);
        dest.writeString(this.cover_photo);
        dest.writeString(this.phone);
        dest.writeString(this.country_code);
        dest.writeString(this.address);
        dest.writeString(this.website);
        dest.writeString(this.email);
        dest.writeString(this.moiprofi_nickname);
        dest.writeString(this.registration_status);
        dest.writeInt(this.unread_notifications_count);
        // Primitive booleans take one byte: 1 for true and 0 for false.
        dest.writeByte(this.is_receive_sms ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_phone_verified ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.place, flags);
        dest.writeByte(this.is_pro ? (byte) 1 : (byte) 0);
        dest.writeString(this.moiprofi_link);
        dest.writeParcelable(this.currency, flags);
        // Boxed Booleans use three byte values so null survives: 0 for null, 1 for true and 2 for
        // false.
        dest.writeByte(this.is_web_ordering == null ? (byte) 0 : this.is_web_ordering ? (byte) 1 : (byte) 2);
        dest.writeInt(this.allow_customers_to_book_for);
        dest.writeInt(this.allow_customers_to_book_after);
        dest.writeParcelable(this.smsSettings, flags);
        dest.writeString(this.about);
        dest.writeInt(this.hostMasterId);
        dest.writeByte(is_employer == null ? (byte) 0 : is_employer ? (byte) 1 : (byte) 2);
        dest.writeByte(is_service_outside_allowed == null ? (byte) 0 : is_service_outside_allowed ? (byte) 1 : (byte) 2);
        dest.writeByte(this.loyalty_program_enabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.generated_promocode);
        dest.writeString(this.comment_to_marketplace_status);
        // Typed lists may be null here; createTypedArrayList in the constructor then yields null
        // again, and otherwise an ArrayList, which is what getServices casts to.
        dest.writeTypedList(this.services_from_employer);
        dest.writeTypedList(this.services);
        dest.writeTypedList(this.galleries);
        dest.writeInt(this.reviews_count);
        dest.writeFloat(this.reviews_average_rating);
        dest.writeFloat(this.lat);
        dest.writeFloat(this.lon);
        dest.writeParcelable(this.metro_station, flags);
        dest.writeByte(this.has_actual_schedule == null ? (byte) 0 : this.has_actual_schedule ? (byte) 1 : (byte) 2);
        dest.writeLong(this.paid_functions_premium_ends_at != null ? this.paid_functions_premium_ends_at.getTime() : 0);
        dest.writeLong(this.paid_functions_trial_ends_at != null ? this.paid_functions_trial_ends_at.getTime() : 0);
    }

    /**
     * Rebuilds a Master by reading values in exactly the order writeToParcel wrote them; a
     * mismatch shifts every later read.
     */
    public Master(Parcel in) {
        this.id = in.readInt();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.avatar = in.readString();
        this.cover_photo = in.readString();
        this.phone = in.readString();
        this.country_code = in.readString();
        this.address = in.readString();
        this.website = in.readString();
        this.email = in.readString();
        this.moiprofi_nickname = in.readString();
        this.registration_status = in.readString();
        this.unread_notifications_count = in.readInt();
        this.is_receive_sms = in.readByte() != 0;
        this.is_phone_verified = in.readByte() != 0;
        this.place = in.readParcelable(Place.class.getClassLoader());
        this.is_pro = in.readByte() != 0;
        this.moiprofi_link = in.readString();
        this.currency = in.readParcelable(Currency.class.getClassLoader());
        byte tmpIs_web_ordering = in.readByte();
        // Decodes the three-state byte: 0 gives null, 1 gives true and 2 gives false.
        this.is_web_ordering = tmpIs_web_ordering == 0 ? null : tmpIs_web_ordering == 1;
        this.allow_customers_to_book_for = in.readInt();
        this.allow_customers_to_book_after = in.readInt();
        this.smsSettings = in.readParcelable(SmsSettings.class.getClassLoader());
        this.about = in.readString();
        this.hostMasterId = in.readInt();
        byte tmpIs_employer = in.readByte();
        this.is_employer = tmpIs_employer == 0 ? null : tmpIs_employer == 1;
        byte tmpIs_service_outside_allowed = in.readByte();
        this.is_service_outside_allowed = tmpIs_service_outside_allowed == 0 ? null : tmpIs_service_outside_allowed == 1;
        this.loyalty_program_enabled = in.readByte() != 0;
        this.generated_promocode = in.readString();
        this.comment_to_marketplace_status = in.readString();
        this.services_from_employer = in.createTypedArrayList(Service.CREATOR);
        this.services = in.createTypedArrayList(Service.CREATOR);
        this.galleries = in.createTypedArrayList(Photo.CREATOR);
        this.reviews_count = in.readInt();
        this.reviews_average_rating = in.readFloat();
        this.lat = in.readFloat();
        this.lon = in.readFloat();
        this.metro_station = in.readParcelable(Metro.class.getClassLoader());
        byte tmpHas_actual_schedule = in.readByte();
        this.has_actual_schedule = tmpHas_actual_schedule == 0 ? null : tmpHas_actual_schedule == 1;
        this.paid_functions_premium_ends_at = new Date(in.readLong());
        this.paid_functions_trial_ends_at = new Date(in.readLong());
    }

    /**
     * Lets Android rebuild Master objects and arrays from a Parcel, as readParcelable and
     * createTypedArrayList do.
     */
    public static final Parcelable.Creator<Master> CREATOR = new Parcelable.Creator<Master>() {
        @Override
        public Master createFromParcel(Parcel source) {
            return new Master(source);
        }

        @Override
        public Master[] newArray(int size) {
            return new Master[size];
        }
    };
}
