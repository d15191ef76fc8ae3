/*
 * Keeps a mutable list of SmsSetting entries and returns filtered lists by target and channel,
 * looks entries up by period and target or by key, replaces entries in place and merges from
 * another list. Filtered results are new lists holding the same SmsSetting objects, and only the
 * copy constructor duplicates entries. The list goes through Parcels as a typed list and through
 * JSON as an array via SmsSettingsConverter.
 */
package ru.dalvetix.model;

import app.storage.SalonUtils;

import android.os.Parcel;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.dalvetix.SalonApp;

public class SmsSettings extends ArrayList<SmsSetting> implements android.os.Parcelable{

    public static final int DEFAULT_NOTIFICATION_PERIOD = 24;

    public SmsSettings() {
    }

    /**
     * Reads back the typed list written by writeToParcel, rebuilding each element with
     * SmsSetting.CREATOR.
     */
    public SmsSettings(Parcel in) {
        in.readTypedList(this, SmsSetting.CREATOR);
    }

    public static final Creator<SmsSettings> CREATOR = new Creator<SmsSettings>() {
        @Override
        public SmsSettings createFromParcel(Parcel source) {
            return new SmsSettings(source);
        }

        @Override
        public SmsSettings[] newArray(int size) {
            return new SmsSettings[size];
        }
    };

    /**
     * Customer settings only. With true, a setting qualifies if it is sent by SMS on Android, or
     * by WhatsApp on Android when the app instance exists and SalonUtils.isFeatureAvailable() holds. With false, both
     * Android flags must be off. A setting with only the WhatsApp flag on falls into neither
     * result when that extra check fails.
     */
    public SmsSettings getCustomerSettingsByChannel(boolean channel_android) {
        SmsSettings result = new SmsSettings();
        if (channel_android) {
            for (SmsSetting s:this) {
                if (s.target == SmsSetting.Target.customer) {
                    if ( s.is_send_sms_by_android == channel_android
                            || (s.is_send_whatsapp_by_android == channel_android && SalonApp.instance != null && SalonUtils.isFeatureAvailable()))
                    result.add(s);
                }
            }
        }
        else {
            for (SmsSetting s:this) {
                if (s.target == SmsSetting.Target.customer) {
                    if ( s.is_send_sms_by_android == channel_android
                            && s.is_send_whatsapp_by_android == channel_android)
                        result.add(s);
                }
            }
        }

        return result;
    }

    /**
     * Deep copy: every entry is duplicated, so editing the copy never reaches source; a null
     * source gives an empty list.
     */
    public SmsSettings(final SmsSettings source) {
        if (source != null) {
            for (SmsSetting setting: source) {
                SmsSetting result = new SmsSetting(setting);
                add(result);
            }
        }
    }

    /**
     * True only for 0, 2 and 24; getFreePeriods uses this to leave 2 and 24 out of what it offers.
     */
    public static boolean isValidPeriod(int period) {
        return period == 2 || period == DEFAULT_NOTIFICATION_PERIOD || period == 0;
    }

    /**
     * Lists, in ascending order, the periods from 1 to 24 other than 2 and 24 that have no setting
     * for target. With no entries this gives 1 and 3 to 23, 22 values; a customer setting at 5
     * removes 5 from the customer result only.
     */
    public List<Integer> getFreePeriods(SmsSetting.Target target) {
        List<Integer> result = new ArrayList<>();
        for (int i = 1; i <= 24; i++) {
            if (!isValidPeriod(i) && findSetting(i,target) == null)
                result.add(Integer.valueOf(i));
        }
        return result;
    }

    /**
     * Linear search returning the first entry whose period and target both match, or null.
     */
    public SmsSetting findSetting(int period, SmsSetting.Target target) {
        for (SmsSetting s: this)
            if (s.period == period && s.target == target) {
                return s;
            }
        return null;
    }

    public SmsSettings getCustomerSettings() {
        SmsSettings result = new SmsSettings();
        for (SmsSetting s:this) {
            if (s.target == SmsSetting.Target.customer)
                result.add(s);
        }
        return result;
    }

    /**
     * Entries match by getKey, i.e. by target and period. The first match is removed and the new
     * setting is appended at the end, so list order changes; a null argument does nothing.
     */
    public void replaceSetting(SmsSetting setting) {
        if (setting != null) {
            SmsSetting oldSetting = findByKey(setting.getKey());
            if (oldSetting != null)
                remove(oldSetting);
            add(setting);
        }
    }

    /**
     * Copies title, target, active, the iOS SMS flag, the notification, SMS and email enable
     * flags, and the notification and email texts from the match in settings; other fields keep
     * their local values. Entries found only in settings are not added, and settings must be
     * non-null.
     */
    public void updateFrom(SmsSettings settings) {
        for (SmsSetting s: this) {
            SmsSetting remoteSetting = settings.findSetting(s.period, s.target);
            if (remoteSetting != null) {
                s.title = remoteSetting.title;
                s.target = remoteSetting.target;
                s.active = remoteSetting.active;
                s.is_send_sms_by_ios = remoteSetting.is_send_sms_by_ios;
                s.enable_notification = remoteSetting.enable_notification;
                s.enable_sms = remoteSetting.enable_sms;
                s.enable_email = remoteSetting.enable_email;
                s.notification_text = remoteSetting.notification_text;
                s.email_text = remoteSetting.email_text;
            }
        }

    }

    public boolean containsKey(String key) {
        return findByKey(key) != null;
    }

    /**
     * Linear search on getKey, so every entry needs a non-null target.
     */
    public SmsSetting findByKey(String key) {
        for (SmsSetting s:this) {
            if (s.getKey().equals(key))
                return s;
        }
        return null;
    }

    public SmsSettings getMasterSettings() {
        SmsSettings result = new SmsSettings();
        for (SmsSetting s:this) {
            if (s.target == SmsSetting.Target.master)
                result.add(s);
        }
        return result;
    }

    /**
     * Master settings only. With true, a setting qualifies if either push flag is on; with false,
     * both flags must be off, so the two results split the master entries between them.
     */
    public SmsSettings getPushSettings(boolean push_by_android) {
        SmsSettings result = new SmsSettings();

        if (push_by_android) {
            for (SmsSetting s: this) {
                if (s.target == SmsSetting.Target.master
                        && (s.is_send_push_by_android == push_by_android || s.enable_push == push_by_android))
                    result.add(s);
            }
        }
        else {
            for (SmsSetting s: this) {
                if (s.target == SmsSetting.Target.master
                        && s.is_send_push_by_android == push_by_android && s.enable_push == push_by_android)
                    result.add(s);
            }
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this);
    }

    public static class SmsSettingsConverter implements TypeConverter<SmsSettings> {

        @Override
        public SmsSettings parse(JsonParser jp) throws IOException {
            // The parser must be on START_ARRAY or on a JSON null; a null gives null.
            if (jp.getCurrentToken() == JsonToken.VALUE_NULL) {
                return null;
            }
            SmsSettings result = new SmsSettings();
            // Steps onto the first element; for an empty array that is END_ARRAY, the loop is
            // skipped and the result is an empty list.
            jp.nextToken();
            JsonMapper<SmsSetting> mapper = LoganSquare.mapperFor(SmsSetting.class);
            while (jp.getCurrentToken() != JsonToken.END_ARRAY) {
                // mapper.parse leaves the parser on the element's END_OBJECT, so nextToken moves
                // to the next element or to END_ARRAY; an element that is not an object is added
                // as null.
                SmsSetting value = mapper.parse(jp);
                result.add(value);
                jp.nextToken();
            }
            return result;
        }

        @Override
        public void serialize(SmsSettings object, String fieldName, boolean writeFieldNameForObject, JsonGenerator jg) throws IOException {
            if (writeFieldNameForObject) {
                jg.writeFieldName(fieldName);
            }
            JsonMapper<SmsSetting> mapper = LoganSquare.mapperFor(SmsSetting.class);
            // SmsSettings is a List and not an SmsSetting, so this call resolves to the mapper's
            // List overload, which writes a JSON array.
            mapper.serialize(object, jg);
        }
    }
}
