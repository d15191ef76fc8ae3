/*
 * Holds marketing restrictions in public fields that the generated mappers read and write
 * directly. Two enums list channel and recipient constants, and two string converters translate
 * between those constants and their names. The list fields themselves hold plain strings.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

import java.util.ArrayList;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MarketingRestrictions {
    public enum ChannelType {
        email,notification,sms_server,
    }
    public enum RecipientType {
        contact_ids,
    }
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class RestrictionDuration {
        public ArrayList<String> at;
        public ArrayList<String> interval;
    }
    public static class Recurrence {
        public ArrayList<String> every;
    }


    public ArrayList<String> channels;
    public RestrictionDuration duration;
    public ArrayList<String> params;
    public ArrayList<String> recipients;
    public Recurrence recurrence;

    /**
     * getFromString uses Enum.valueOf, so only the exact text "contact_ids" succeeds and any other
     * spelling throws IllegalArgumentException. convertToString casts its argument and throws
     * ClassCastException for anything that is not a RecipientType.
     */
    public static class RecipientTypeConverter extends StringBasedTypeConverter<Object> {
        @Override
        public Object getFromString(String string) {
            return RecipientType.valueOf(string);
        }

        @Override
        public String convertToString(Object object) {
            return ((RecipientType)object).name();
        }
    }

    /**
     * Same round trip for ChannelType: "sms_server" maps to ChannelType.sms_server and back again,
     * while any other spelling throws from valueOf.
     */
    public static class ChannelTypeConverter extends StringBasedTypeConverter<Object> {
        @Override
        public Object getFromString(String string) {
            return ChannelType.valueOf(string);
        }

        @Override
        public String convertToString(Object object) {
            return ((ChannelType)object).name();
        }
    }
}
