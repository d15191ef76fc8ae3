/*
 * Contact is a record stored as an ActiveAndroid row in the Contacts table, mapped to JSON through
 * its non-private fields, and passed as a Parcelable. save() connects these parts: it matches the
 * object to the stored row by its public id, keeps a stored isFromContactList when the new value
 * is unset, then rewrites the master-kind links and gallery photos held in other tables and clears
 * those in-memory lists. Accessors such as getName, getActive and isBlocked turn null fields into
 * empty or false values. writeToParcel and the Parcel constructor must keep the same field order.
 */
package ru.dalvetix.model;

import app.storage.SalonUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.db.ActiveQuery;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.AppUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.customergroups.CustomerGroup;

@Table(name = "Contacts")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Contact extends Model implements Parcelable
{

    // Returns the previously stored update time and stores the current one
    public static Date getLastContactUpdate(Context context)
    {
        // Returns null on the first call for a key. Each call overwrites the stored time, so on
        // two calls in a row the second returns the time of the first.
        Date result = null;
        String prefsKey = "KEY_LAST_CONTACT_UPDATE";
        SharedPreferences prefs;

        // When there is a current master, the key is built from the base key and that master's id,
        // so each master keeps its own timestamp.
        if (GlobalData.getInstance().getMaster() != null)
            prefsKey = ActiveQuery.builder(prefsKey).append(GlobalData.getInstance().getMaster().id).toString();

        prefs = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);

        if (prefs.contains(prefsKey))
            result = new Date(prefs.getLong(prefsKey, 0));

        // commit() writes synchronously, so the new time is stored before this method returns.
        prefs.edit().putLong(prefsKey, System.currentTimeMillis()).commit();

        return result;
    }

    /**
     * Holds URLs for the avatar's sizes; getAvatarUrl prefers medium.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class AvatarVersions
    {

        public String medium;
        public String original;
        public String thumb;

    }

    /**
     * Holds the cover image URLs, read and written by their own JSON mapper.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class CoverPhotoVersions
    {

        public String original;
        public String large;

    }

    /**
     * Defaults to -1. getContactPhone looks up a profile contact only when this value is above 0.
     */
    @Column(name = "ProfileId", index = true)
    public int profile_id = -1;

    @Column(name = "FirstName")
    public String first_name;

    @Column(name = "LastName")
    public String last_name;

    @Column(name = "Name")
    public String name;

    @Column(name = "LegalName")
    public String legal_name;

    @Column(name = "MoiprofiNickname")
    public String moiprofi_nickname;

    @Column(name = "Lat")
    public float lat;

    @Column(name = "Lon")
    public float lon;

    @Column(name = "Phone", index = true)
    public String phone;

    @Column(name = "CountryCode")
    public String country_code;

    @Column(name = "Note")
    public String note;

    @Column(name = "Avatar")
    public String avatar;

    @Column(name = "AvatarVersions")
    public AvatarVersions avatar_versions;

    @Column(name = "Address")
    public String address;

    /**
     * Each Boolean wrapper here and below has three states: null, true and false. Getters such as
     * isBlocked and isReal read null as false.
     */
    @Column(name = "IsFavorite")
    public Boolean is_favorite;

    @Column(name = "Website")
    public String website;

    @Column(name = "CoverPhoto")
    public String cover_photo;

    @Column(name = "CoverPhotoVersions")
    public CoverPhotoVersions cover_photo_versions;

    @Column(name = "Email")
    public String email;

    @Column(name = "Birthday")
    public Date birthday;

    @Column(name = "Active")
    public Boolean active;

    @Column(name = "Real")
    public Boolean is_real;

    @Column(name = "IsWebOrdering")
    public Boolean is_web_ordering;

    @Column(name = "IsNew")
    public Boolean is_new;

    @Column(name = "IsBlocked")
    public Boolean is_blocked;

    @Column(name = "IsFromMarketplace")
    public Boolean is_from_marketplace;

    /**
     * Unique with REPLACE, so inserting a second row with the same ContactId replaces the first.
     * save() avoids this by reusing the stored row.
     */
    @Column(name = "ContactId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    /**
     * The two convenience constructors fill this from the current user's id.
     */
    @Column(name = "OwnerId", index = true)
    public int owner_id;

    @Column(name = "IsFromContactList")
    public Boolean isFromContactList;

    @Column(name = "About")
    public String about;

    @Column(name = "Services")
    public ArrayList<ContactService> services;

    @Column(name = "ContactGroups")
    public ArrayList<CustomerGroup> contact_groups;

    @Column(name = "IsAddedByPhoneNumber")
    public Boolean is_added_by_phone_number;

    @Column(name = "IsEmployer")
    public Boolean is_employer;

    @Column(name = "IsSubmissive")
    public Boolean is_submissive;

    /**
     * This flag is a primitive, unlike most of the others, so it cannot be null; it is parcelled
     * as 1 or 0.
     */
    @Column(name = "IsExcludedFromLoyaltyProgram")
    public boolean is_excluded_from_loyalty_program;

    @Column(name = "LoyaltyProgram")
    public LoyaltyProgram loyalty_program;

    @Column(name = "IsBlockedByMaster")
    public boolean is_blocked_by_master;

    /**
     * These four fields are not columns. save() writes master_kinds and galleries to their own
     * tables, and the other two live only in memory, JSON and the parcel.
     */
    public List<MasterKind> master_kinds = null;

    public List<Photo> galleries = null;

    public Place place;

    /**
     * getPhones merges this list with phone.
     */
    public ArrayList<String> phones;

    /**
     * Used by the JSON mapper and copy(). Every field keeps its default, and profile_id starts at
     * -1.
     */
    public Contact() { }


    /**
     * Needs a current user, because getCurrentUser() is dereferenced and a null user throws.
     */
    public Contact(int id, String name)
    {
        super();

        this.id = id;
        this.name = name;
        this.owner_id = GlobalData.getInstance().getCurrentUser().getUserId();
    }

    /**
     * A null avatar Uri is stored as an empty string, not null.
     */
    public Contact(int id, String name, String phone, String note, Uri avatar)
    {
        super();

        this.id = id;
        this.name = name;
        this.phone = phone;
        this.avatar = (avatar == null ? "" : avatar.toString());
        this.note = note;
        this.owner_id = GlobalData.getInstance().getCurrentUser().getUserId();
    }

    /**
     * Returns -1 and writes nothing when GlobalData has no current user. Otherwise it returns the
     * result of super.save() after updating the linked tables.
     */
    @Override
    public Long save()
    {
        Long result = -1L;

        if (GlobalData.getInstance().getCurrentUser() == null)
            return result;

        // Looks for a row with the same public ContactId. Column 0 is the local row id and column
        // 1 is the stored flag.
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT id, IsFromContactList FROM Contacts WHERE ContactId =? ", new String[]{Integer.toString(this.id)});

        // Reuse the row already stored for this contact
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            // Adopting the stored row id makes super.save() update that row.
            setId(cursor.getInt(0));

            // Keeps the stored flag when the incoming object has none. A stored 0 or NULL becomes
            // false, and any other value becomes true.
            if (this.isFromContactList == null)
                this.isFromContactList = cursor.getInt(1) != 0 ? true : false;
        }

        // Closed before super.save() and the link queries below run.
        cursor.close();

        // The main row is written first. The links and photos below are keyed by the public id,
        // not by this row id.
        result = super.save();

        if (master_kinds != null)
        {
            // Deletes every link for this contact first, so an empty list removes all links and a
            // shorter list drops the kinds it no longer holds.
            ActiveQuery.delete(MasterToMasterKind.class).where("MasterId = ?", this.id).execute();

            for (MasterKind masterKind: master_kinds)
            {
                masterKind.save();

                // This existence check stops a kind that appears twice in the list from creating
                // two link rows.
                MasterToMasterKind record = new Select().
                                            from(MasterToMasterKind.class).
                                            where("MasterId = ?", this.id).
                                            and("MasterKindId = ?", masterKind.id).
                                            executeSingle();

                if (record == null)
                {
                    record = new MasterToMasterKind();
                    record.master_id = this.id;
                    record.master_kind_id = masterKind.id;
                    record.save();
                }
            }

            // Cleared so a later save() leaves the links alone unless the list is set again.
            // Read them back through getMasterKinds().
            master_kinds = null;
        }

        if (galleries != null)
        {
            // Removes every stored photo of this contact before saving the new list, so an empty
            // list leaves none.
            ActiveQuery.delete(Photo.class).where("ContactId = ?", this.id).execute();

            for (Photo photo: galleries)
            {
                // Ties each photo to the contact's public id before saving it.
                photo.contact_id = this.id;
                photo.save();
            }

            galleries = null;
        }

        return result;
    }

    /**
     * Builds a new Contact with the same field values. Lists become new ArrayLists holding the
     * same elements, and objects such as place, avatar_versions and loyalty_program are shared, so
     * changing one of them shows in both contacts. phones is not copied and stays null.
     */
    public Contact copy()
    {
        Contact result = new Contact();

        if (result.getId() != null)
            result.setId(result.getId());

        result.id = this.id;
        result.owner_id = this.owner_id;
        result.profile_id = this.profile_id;
        result.first_name = this.first_name;
        result.last_name = this.last_name;
        result.name = this.name;
        result.moiprofi_nickname = this.moiprofi_nickname;
        result.lat = this.lat;
        result.lon = this.lon;
        result.phone = this.phone;
        result.country_code = this.country_code;
        result.note = this.note;
        result.avatar = this.avatar;
        result.avatar_versions = this.avatar_versions;
        result.address = this.address;
        result.is_favorite = this.is_favorite;
        result.website = this.website;
        result.cover_photo = this.cover_photo;
        result.cover_photo_versions = this.cover_photo_versions;
        result.email = this.email;
        result.birthday = this.birthday;
        result.active = this.active;
        result.is_real = this.is_real;
        result.is_web_ordering = this.is_web_ordering;
        result.is_new = this.is_new;
        result.is_blocked = this.is_blocked;
        result.is_from_marketplace = this.is_from_marketplace;
        result.isFromContactList = this.isFromContactList;
        result.about = this.about;
        result.legal_name = this.legal_name;

        if (this.services != null)
            result.services = new ArrayList<ContactService>(this.services);

        if (this.contact_groups != null)
            result.contact_groups = new ArrayList<CustomerGroup>(this.contact_groups);

        result.is_added_by_phone_number = this.is_added_by_phone_number;
        result.is_employer = this.is_employer;
        result.is_submissive = this.is_submissive;
        result.is_excluded_from_loyalty_program = this.is_excluded_from_loyalty_program;
        result.loyalty_program = this.loyalty_program;
        result.is_blocked_by_master = this.is_blocked_by_master;

        if (master_kinds != null)
            result.master_kinds = new ArrayList(master_kinds);

        if (galleries != null)
            result.galleries = new ArrayList(galleries);

        result.place = this.place;

        return result;
    }

    /**
     * The prefix is "c_" when SalonApp runs as master and "m_" otherwise; profile_id is appended
     * after it.
     */
    public String getProfileKey()
    {
        String prefix = (SalonApp.instance.isMaster() ? "c_" : "m_");

        return ActiveQuery.builder(prefix).append(this.profile_id).toString();
    }

    /**
     * Never returns null: a null name gives "", which is also what the JSON mapper writes.
     */
    public String getName()
    {
        return this.name == null ? "" : this.name;
    }

    /**
     * legal_name is used when it is non-empty; null or "" falls back to getName().
     */
    public String getDisplayName()
    {
        return TextUtils.isEmpty(this.legal_name) ? getName() : this.legal_name;
    }

    /**
     * Removes every character that is neither a digit nor '+', and every '+' that is not at index
     * 0 of the original string. "+7 (912) 345-67-89" gives "+79123456789", while " +7" gives "7"
     * because its plus sits at index 1. A null or empty phone gives "".
     */
    public String getDigitsPhone()
    {
        return (!TextUtils.isEmpty(this.phone)) ? this.phone.replaceAll("[^\\d+]|(?!^)\\+", "") : "";
    }

    /**
     * Uses the contact's own phone first. Otherwise, when profile_id is above 0, it uses the phone
     * of the contact that SalonUtils returns for that profile. It returns null when neither has a
     * phone.
     */
    public String getContactPhone()
    {
        String result = null;

        if (!TextUtils.isEmpty(this.phone))
        {
            result = this.phone;
        }
        else if (profile_id > 0)
        {
            Contact contact = SalonUtils.getProfileContact(profile_id);

            if (contact != null && !TextUtils.isEmpty(contact.phone))
                result = contact.phone;
        }

        return result;
    }

    /**
     * Returns a new list: the entries of phones in order, then phone if it is not already among
     * them. phones ["1","2"] with phone "2" gives ["1","2"], and with phone "3" gives
     * ["1","2","3"]. Duplicates inside phones are kept.
     */
    public ArrayList<String> getPhones()
    {
        ArrayList<String> phones = new ArrayList<String>();

        if (this.phones != null && !this.phones.isEmpty())
            phones.addAll(this.phones);

        if (!TextUtils.isEmpty(this.phone) && !phones.contains(this.phone))
            phones.add(this.phone);

        return phones;
    }

    /**
     * Null is stored as an empty string, as in the Uri constructor.
     */
    public void setAvatar(Uri value)
    {
        this.avatar = (value == null ? "" : value.toString());
    }

    /**
     * A null avatar is parsed as "", giving an empty Uri instead of throwing.
     */
    public Uri getAvatarUri()
    {
        return Uri.parse(this.avatar == null ? "": this.avatar);
    }

    /**
     * Prefers the medium version. It falls back to avatar when avatar_versions or its medium is
     * null, and returns null when avatar is also null.
     */
    public String getAvatarUrl()
    {
        return (avatar_versions != null ? (avatar_versions.medium != null ? avatar_versions.medium : avatar) : avatar);
    }

    /**
     * Never returns null: a null active reads as false. This is also why the JSON mapper always
     * writes active.
     */
    public Boolean getActive()
    {
        Boolean result = false;

        if (this.active != null)
            result = this.active;

        return result;
    }

    /**
     * Null reads as false; isReal and isSubmissive use the same rule.
     */
    public Boolean isBlocked()
    {
        return this.is_blocked == null ? false : this.is_blocked == true;
    }

    public Boolean isReal() { return this.is_real == null ? false : this.is_real == true; }

    public boolean isSubmissive()
    {
        return (this.is_submissive == null ? false : this.is_submissive == true);
    }

    /**
     * Returns 0 when the contact has no loyalty program.
     */
    public int getLoyaltyDiscount()
    {
        return this.loyalty_program != null ? this.loyalty_program.discount : 0;
    }

    /**
     * Stored done visits of this contact that take part in the loyalty program.
     */
    public int getLoyaltyEventsCount()
    {
        // Filters events by the local row id from getId(), while getMasterKinds and getGalleries
        // use the public id.
        return new Select().from(Event.class).where("Contact = ? AND ParticipatesInLoyaltyProgram = ? AND State = ?", getId(), true, Event.EventState.done.name()).count();
    }

    /**
     * A subordinate contact is shown read-only.
     */
    public boolean isEditable()
    {
        return !isSubmissive();
    }

    /**
     * Reads the stored links keyed by the public id, not the in-memory master_kinds, so it
     * reflects only what save() has written.
     */
    public List<MasterKind> getMasterKinds()
    {
        return new Select().
                    from(MasterKind.class).
                    join(MasterToMasterKind.class).
                    on("MasterKinds.MasterKindId = MasterToMasterKinds.MasterKindId").
                    and("MasterToMasterKinds.MasterId = ?", id).
                    execute();
    }

    /**
     * Reads only the photos that save() has stored under the public id; the in-memory galleries
     * list is not consulted.
     */
    public List<Photo> getGalleries()
    {
        return ActiveQuery.from(Photo.class).where("ContactId = ?", id).execute();
    }

    /**
     * Scans the groups linearly by id; a null list counts as having no groups.
     */
    public boolean hasGroup(int groupId)
    {
        if (contact_groups == null) return false;

        for (CustomerGroup group: contact_groups)
            if (group.id == groupId)
                return true;

        return false;
    }

    /**
     * Compares id, owner_id, a fixed set of text fields and services; first_name, the flags,
     * birthday and the other fields take no part. In the customer app it also compares stored
     * master kinds and galleries, which runs four database queries per call.
     */
    public boolean equals(Object obj)
    {
        if (obj == null || !Contact.class.isInstance(obj))
            return false;

        Contact contact = (Contact) obj;

        if (this.id != contact.id) return false;
        if (this.owner_id != contact.owner_id) return false;
        if (!AppUtils.equal(this.name, contact.name)) return false;
        if (!AppUtils.equal(this.phone, contact.phone)) return false;
        if (!AppUtils.equal(this.note, contact.note)) return false;
        if (!AppUtils.equal(this.avatar, contact.avatar)) return false;
        if (!AppUtils.equal(this.address, contact.address)) return false;
        if (!AppUtils.equal(this.website, contact.website)) return false;
        if (!AppUtils.equal(this.cover_photo, contact.cover_photo)) return false;
        if (!AppUtils.equal(this.email, contact.email)) return false;
        if (!AppUtils.equal(this.services, contact.services)) return false;

        if (SalonApp.instance.isCustomer())
        {
            if (!AppUtils.equal(this.getMasterKinds(), contact.getMasterKinds()))
                return false;

            if (!AppUtils.equal(this.getGalleries(), contact.getGalleries()))
                return false;
        }

        return true;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    // Nullable booleans are written as 0 = null, 1 = true, 2 = false
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The field order here must match the Parcel constructor exactly. birthday,
        // avatar_versions, cover_photo_versions, services, loyalty_program and master_kinds are
        // not written, so a contact rebuilt from the parcel has them null.
        dest.writeInt(this.id);
        dest.writeInt(this.owner_id);
        dest.writeInt(this.profile_id);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.name);
        dest.writeString(this.legal_name);
        dest.writeString(this.moiprofi_nickname);
        dest.writeFloat(this.lat);
        dest.writeFloat(this.lon);
        dest.writeString(this.phone);
        dest.writeString(this.country_code);
        dest.writeString(this.note);
        dest.writeString(this.avatar);
        dest.writeString(this.address);
        dest.writeByte((byte) (this.is_favorite == null ? 0 : this.is_favorite ? 1 : 2));
        dest.writeString(this.website);
        dest.writeString(this.cover_photo);
        dest.writeString(this.email);
        dest.writeByte((byte) (this.active == null ? 0 : this.active ? 1 : 2));
        dest.writeByte((byte) (this.is_real == null ? 0 : this.is_real ? 1 : 2));
        dest.writeByte((byte) (this.is_web_ordering == null ? 0 : this.is_web_ordering ? 1 : 2));
        dest.writeByte((byte) (this.is_new == null ? 0 : this.is_new ? 1 : 2));
        dest.writeByte((byte) (this.is_blocked == null ? 0 : this.is_blocked ? 1 : 2));
        dest.writeByte((byte) (this.is_from_marketplace == null ? 0 : this.is_from_marketplace ? 1 : 2));
        dest.writeByte((byte) (this.isFromContactList == null ? 0 : this.isFromContactList ? 1 : 2));
        dest.writeString(this.about);
        dest.writeTypedList(this.contact_groups);
        dest.writeByte((byte) (this.is_added_by_phone_number == null ? 0 : this.is_added_by_phone_number ? 1 : 2));
        dest.writeByte((byte) (this.is_employer == null ? 0 : this.is_employer ? 1 : 2));
        dest.writeByte((byte) (this.is_submissive == null ? 0 : this.is_submissive ? 1 : 2));
        // The two primitive flags are written as 1 or 0 only.
        dest.writeByte((byte) (this.is_excluded_from_loyalty_program ? 1 : 0));
        dest.writeByte((byte) (this.is_blocked_by_master ? 1 : 0));
        // A null list is written as a null marker, and createTypedArrayList reads that back as
        // null.
        dest.writeTypedList(this.galleries);
        dest.writeParcelable(this.place, flags);
        dest.writeStringList(this.phones);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. The local row id is not carried through
     * the parcel.
     */
    public Contact(Parcel in)
    {
        this.id = in.readInt();
        this.owner_id = in.readInt();
        this.profile_id = in.readInt();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.name = in.readString();
        this.legal_name = in.readString();
        this.moiprofi_nickname = in.readString();
        this.lat = in.readFloat();
        this.lon = in.readFloat();
        this.phone = in.readString();
        this.country_code = in.readString();
        this.note = in.readString();
        this.avatar = in.readString();
        this.address = in.readString();

        byte tmpIs_favorite = in.readByte();
        // A byte of 0 gives null, 1 gives true and any other value gives false; each nullable flag
        // below is decoded the same way.
        this.is_favorite = tmpIs_favorite == 0 ? null : tmpIs_favorite == 1;

        this.website = in.readString();
        this.cover_photo = in.readString();
        this.email = in.readString();

        byte tmpActive = in.readByte();
        this.active = tmpActive == 0 ? null : tmpActive == 1;

        byte tmpIs_real = in.readByte();
        this.is_real = tmpIs_real == 0 ? null : tmpIs_real == 1;

        byte tmpIs_web_ordering = in.readByte();
        this.is_web_ordering = tmpIs_web_ordering == 0 ? null : tmpIs_web_ordering == 1;

        byte tmpIs_new = in.readByte();
        this.is_new= tmpIs_new == 0 ? null : tmpIs_new == 1;

        byte tmpIs_blocked = in.readByte();
        this.is_blocked= tmpIs_blocked == 0 ? null : tmpIs_blocked == 1;

        byte tmpIs_from_marketplace = in.readByte();
        this.is_from_marketplace = tmpIs_from_marketplace == 0 ? null : tmpIs_from_marketplace == 1;

        byte tmpIsFromContactList = in.readByte();
        this.isFromContactList = tmpIsFromContactList == 0 ? null : tmpIsFromContactList == 1;

        this.about = in.readString();

        this.contact_groups = in.createTypedArrayList(CustomerGroup.CREATOR);

        byte tmpIs_added_by_phone_number = in.readByte();
        this.is_added_by_phone_number = tmpIs_added_by_phone_number == 0 ? null : tmpIs_added_by_phone_number == 1;

        byte tmpIs_employer = in.readByte();
        this.is_employer = tmpIs_employer == 0 ? null : tmpIs_employer == 1;

        byte tmpIs_submissive = in.readByte();
        this.is_submissive = tmpIs_submissive == 0 ? null : tmpIs_submissive == 1;

        // Any non-zero byte reads as true.
        this.is_excluded_from_loyalty_program = in.readByte() != 0;
        this.is_blocked_by_master = in.readByte() != 0;

        this.galleries = in.createTypedArrayList(Photo.CREATOR);

        // Passing Place's class loader lets the parcel find Place's creator.
        this.place = in.readParcelable(Place.class.getClassLoader());

        this.phones = in.createStringArrayList();
    }

    /**
     * Lets Android rebuild Contact objects, and arrays of the requested size, from a Parcel.
     */
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>()
    {
        @Override
        public Contact createFromParcel(Parcel source)
        {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size)
        {
            return new Contact[size];
        }
    };
}
