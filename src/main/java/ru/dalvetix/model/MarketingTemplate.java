/*
 * Defines a marketing template that is stored as an ActiveAndroid table row, filled from JSON by
 * LoganSquare, and passed between Android components as a Parcelable. A template owns a recurrence
 * and a list of notices. Each notice owns a channel flag map and a list of durations. Each nested
 * type writes itself through its own writeToParcel and is rebuilt through its CREATOR. Every
 * Parcel constructor must read fields in exactly the order its writeToParcel writes them, or later
 * fields are read from the wrong bytes. Helpers look up a notice by app id, parse the recurrence
 * start date and classify holiday types.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

@Table(name = "MarketingTemplate")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MarketingTemplate extends Model implements Parcelable {

    final static public String TEMPLATE_VALENTINES_DAY = "valentines_day";
    final static public String TEMPLATE_WOMEN_DAY = "womens_day";
    final static public String TEMPLATE_NEW_YEAR = "new_year";
    final static public String TEMPLATE_DEFENDER_DAY = "defender_day";


    final static public String TEMPLATE_CALENDAR_EVENT = "calendar_event";
    final static public String TEMPLATE_CUSTOM = "custom";
    final static public String TEMPLATE_BIRTHDAY = "birthday";

    final static public String CHANNEL_NOTIFICATION = "notification";
    final static public String CHANNEL_SMS_PHONE = "sms_android";
    final static public String CHANNEL_SMS_SERVER = "sms_server";
    final static public String CHANNEL_EMAIL = "email";
    final static public String CHANNEL_REMINDER = "reminder";

    final static public String GROUP_BLOCKED = "is_blocked";
    final static public String GROUP_NEW_MARKETPLACE = "is_from_marketplace";
    final static public String GROUP_ALL = "all";
    final static public String GROUP_PASSIVE = "passive";

    /**
     * The unique constraint uses REPLACE, so saving a template whose TemplateId already exists
     * overwrites that row instead of failing.
     */
    @Column(index = true, name = "TemplateId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public
    String id;
    @Column(name = "Name")
    public String name;
    @Column(name = "Type")
    public String type;
    @Column(name = "Active")
    public Boolean active;
    @Column(name = "Recurrence")
    public Recurrence recurrence;
    @Column(name = "Notices")
    public ArrayList<Notice> notices;
    /**
     * Without a Column annotation this list is not stored in the table, but it is still mapped
     * from JSON as a non-private field and is carried through the parcel.
     */
    public ArrayList<String> datetimes;

    public MarketingTemplate() {
        super();
    }

    /**
     * Reads in the same order writeToParcel writes: name, type, active, recurrence, notices, id,
     * then datetimes. The id comes sixth, not first, so any new field must be added to both
     * methods at the same position.
     */
    public MarketingTemplate(Parcel in) {
        name = in.readString();
        type = in.readString();
        byte tmpActive = in.readByte();
        // Decodes the three-state byte. For example, 0 gives null, 1 gives true, and 2 gives false
        // because 2 is not 1.
        active = tmpActive == 0 ? null : tmpActive == 1;
        recurrence = in.readParcelable(Recurrence.class.getClassLoader());
        notices = in.createTypedArrayList(Notice.CREATOR);
        id = in.readString();
        datetimes = in.createStringArrayList();
    }

    public static final Creator<MarketingTemplate> CREATOR = new Creator<MarketingTemplate>() {
        @Override
        public MarketingTemplate createFromParcel(Parcel in) {
            return new MarketingTemplate(in);
        }

        @Override
        public MarketingTemplate[] newArray(int size) {
            return new MarketingTemplate[size];
        }
    };

    /**
     * Linear scan that returns the first notice whose app_id equals the argument, or null when
     * none matches. The argument and the notices list must be non-null, or a NullPointerException
     * is thrown.
     */
    public Notice findNoticeByAppId(String app_id) {
        for (Notice n : notices) {
            if (app_id.equals(n.app_id)) return n;
        }
        return null;
    }

    /**
     * Assigns references rather than copying. The notices, datetimes and recurrence objects are
     * shared with the DateEvent, so a change through one is seen through the other.
     */
    public MarketingTemplate(DateEvent dateEvent) {
        this.id = dateEvent.id;
        this.name = dateEvent.name;
        this.type = dateEvent.type;
        this.active = dateEvent.active;
        this.recurrence = dateEvent.recurrence;
        this.notices = dateEvent.notices;
        this.datetimes = dateEvent.datetimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(type);
        // Encodes null as 0, true as 1 and false as 2, matching the decoding in the Parcel
        // constructor.
        parcel.writeByte((byte) (active == null ? 0 : active ? 1 : 2));
        parcel.writeParcelable(recurrence, i);
        parcel.writeTypedList(notices);
        parcel.writeString(id);
        parcel.writeStringList(datetimes);
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    static public class Channels extends LinkedHashMap<String, Boolean> implements Parcelable {

        public Channels() {
            super();
        }

        public Channels(Parcel in) {
            // Fills this map in place. Entries from the parcel are added on top of the empty map
            // created by the implicit super constructor.
            in.readMap(this, Channels.class.getClassLoader());
        }

        public static final Creator<Channels> CREATOR = new Creator<Channels>() {
            @Override
            public Channels createFromParcel(Parcel in) {
                return new Channels(in);
            }

            @Override
            public Channels[] newArray(int size) {
                return new Channels[size];
            }
        };

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeMap(this);
        }


        @Override
        public int describeContents() {
            return 0;
        }

    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    static public class Recurrence implements Parcelable {

        public enum RecurrenceType {
            year, month, week, day
        }

        /**
         * Converted through RecurrenceTypeConverter, so the JSON string must be exactly one of
         * year, month, week or day.
         */
        @JsonField(typeConverter = RecurrenceTypeConverter.class)
        public RecurrenceType every;
        public String starts; // ISO 8601 format YYYY-MM-DD. Start of recurrence cycle.
        public Integer total;

        public Recurrence(Parcel in) {
            int tmpEvery = in.readInt();
            // A negative value stands for null; otherwise the int is an ordinal index. For
            // example, 2 decodes to week. Reordering the enum constants changes which constant an
            // ordinal maps to.
            every = tmpEvery < 0 ? null : RecurrenceType.values()[tmpEvery];
            starts = in.readString();
        }

        public Recurrence() {
        }

        public static final Creator<Recurrence> CREATOR = new Creator<Recurrence>() {
            @Override
            public Recurrence createFromParcel(Parcel in) {
                return new Recurrence(in);
            }

            @Override
            public Recurrence[] newArray(int size) {
                return new Recurrence[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(every == null ? -1 : every.ordinal());
            parcel.writeString(starts);
        }
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    static public class Duration implements Parcelable {

        public String interval;
        public String at;

        public Duration(Parcel in) {
            interval = in.readString();
            at = in.readString();
        }

        public Duration() {
        }

        public static final Creator<Duration> CREATOR = new Creator<Duration>() {
            @Override
            public Duration createFromParcel(Parcel in) {
                return new Duration(in);
            }

            @Override
            public Duration[] newArray(int size) {
                return new Duration[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(interval);
            parcel.writeString(at);
        }
    }

    @com.bluelinelabs.logansquare.annotation.JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    static public class Notice implements Parcelable {
        public Boolean active;
        public String name;
        public String template;
        public Channels channels;
        public String app_id;
        public List<Duration> durations = null;
        public ArrayList<String> datetimes;
        public List<String> contact_ids;
        /**
         * A TreeMap, so keys are kept in their natural sorted string order.
         */
        public TreeMap<String, String[]> datetimes_mapping;

        public Notice() {
        }

        /**
         * Mirrors writeToParcel field by field: name, template, active byte, channels, durations,
         * app_id, contact_ids.
         */
        public Notice(Parcel in) {
            name = in.readString();
            template = in.readString();
            byte tmpActive = in.readByte();
            // Uses the same byte encoding as the template's active flag: 0 gives null, 1 gives
            // true, 2 gives false.
            active = tmpActive == 0 ? null : tmpActive == 1;
            channels = in.readParcelable(Channels.class.getClassLoader());
            durations = in.createTypedArrayList(Duration.CREATOR);
            app_id = in.readString();
            contact_ids = in.createStringArrayList();
        }

        public static final Creator<Notice> CREATOR = new Creator<Notice>() {
            @Override
            public Notice createFromParcel(Parcel in) {
                return new Notice(in);
            }

            @Override
            public Notice[] newArray(int size) {
                return new Notice[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(name);
            parcel.writeString(template);
            parcel.writeByte((byte) (active == null ? 0 : active ? 1 : 2));
            parcel.writeParcelable(channels, i);
            parcel.writeTypedList(durations);
            parcel.writeString(app_id);
            parcel.writeStringList(contact_ids);
        }

        /**
         * Sets active to true whatever the source's value. The channels, durations and contact_ids
         * references are shared with the source, not duplicated. The datetimes and
         * datetimes_mapping fields are left null.
         */
        public Notice(Notice otherNotice) {
            this.app_id = otherNotice.app_id;
            this.active = true;
            this.template = otherNotice.template;
            this.channels = otherNotice.channels;
            this.durations = otherNotice.durations;
            this.name = otherNotice.name;
            this.contact_ids = otherNotice.contact_ids;
        }
    }

    static public class RecurrenceTypeConverter extends StringBasedTypeConverter<Recurrence.RecurrenceType> {
        @Override
        public Recurrence.RecurrenceType getFromString(String string) {
            // valueOf is case-sensitive and throws IllegalArgumentException for any name outside
            // the four constants. For example, "Month" fails while "month" works.
            return Recurrence.RecurrenceType.valueOf(string);
        }

        @Override
        public String convertToString(Recurrence.RecurrenceType object) {
            // Writes the constant name, so the string round-trips through getFromString.
            return object.name();
        }
    }

    public Date getStartDate() {
        // Falls back to the current moment when there is no recurrence or no start string.
        if (recurrence == null || recurrence.starts == null) return new Date();
        // A new formatter on each call. The parsed Date is midnight of that day in the device's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // parse(String) reads from the start of the text, so trailing characters after a valid
            // date are ignored. Text that does not begin with a date throws ParseException, which
            // falls back to now.
            return sdf.parse(this.recurrence.starts);
        } catch (ParseException e) {
            return new Date();
        }
    }

    public boolean isHolidayTemplate() {
        // True for the women's day, new year, defender day and valentine's day types, and also for
        // custom. The calendar_event and birthday types give false. A null type throws a
        // NullPointerException.
        return type.equals(TEMPLATE_WOMEN_DAY) || type.equals(TEMPLATE_NEW_YEAR) || type.equals(TEMPLATE_DEFENDER_DAY) || type.equals(TEMPLATE_VALENTINES_DAY) || type.equals(TEMPLATE_CUSTOM);
    }

}
