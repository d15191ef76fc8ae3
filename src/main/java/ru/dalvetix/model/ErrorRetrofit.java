/*
 * Models an error payload: which kind of error, which input field it concerns, and a message text.
 * The two enums hold the known string values. Their converters map incoming strings to constants
 * by exact name and fall back to unknown, so an unmatched string gives a value instead of an
 * exception. Message describes another error body shape: an error string plus a list of
 * InnerMessage code and text pairs.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AppUtils;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ErrorRetrofit {
    @JsonField(typeConverter = ErrorTypeConverter.class)
    public ErrorType error;
    @JsonField(typeConverter = FieldTypeConverter.class)
    public FieldType field;
    public String message;

    /**
     * Constant names are the exact JSON strings, matched case-sensitively, so renaming a constant
     * changes both what it matches and what it writes.
     */
    public enum ErrorType{
        taken(),
        confirmation(),
        improbable_phone(),
        event_in_future(),
        devides_by_time_interval(),
        start_and_end_dates_invalid(),
        occupied_dates_for_service_provider(),
        occupied_dates_for_consumer(),
        occupied_with_work_time(),
        state_invalid(),
        wrong_password(),
        event_invalid_state(),
        invalid_phone_number(),
        invalid(),
        unauthenticated(),
        unknown();
    }
    public static class ErrorTypeConverter extends StringBasedTypeConverter<ErrorType> {
        @Override
        public ErrorType getFromString(String string) {
            // None of the constants override toString, so this compares names; e.g. "taken" gives
            // taken, while "Taken" or null gives unknown.
            return (ErrorType) AppUtils.findOptional(Arrays.asList(ErrorType.values()), val -> val.toString().equals(string))
                    .orElse(ErrorType.unknown);
        }
        @Override
        public String convertToString(ErrorType object) {
            // Writes name(), the same string getFromString matches, so a value survives a round
            // trip.
            return object.name();
        }
    }

    /**
     * Names of input fields as they appear in JSON; a string that matches none of them maps to
     * unknown.
     */
    public enum FieldType{
        email(),
        phone(),
        first_name(),
        last_name(),
        name(),
        website(),
        moiprofi_nickname(),
        address(),
        date(),
        start_slot(),
        duration(),
        comment(),
        received_money(),
        new_phone(),
        events_count(),
        employer_id(),
        old_password(),
        unknown();


    }

    public static class FieldTypeConverter extends StringBasedTypeConverter<FieldType> {
        @Override
        public FieldType getFromString(String string) {
            return (FieldType) AppUtils.findOptional(Arrays.asList(FieldType.values()), val -> val.toString().equals(string))
                    .orElse(FieldType.unknown);
        }
        @Override
        public String convertToString(FieldType object) {
            return object.name();
        }
    }


    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class InnerMessage {
        /**
         * Read from and written to the JSON key "error_code".
         */
        @JsonField(name = "error_code")
        public String errorCode;
        public String msg;
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Message {
        /**
         * Bound to the JSON key "message"; it starts empty, so an object without that key yields
         * an empty list rather than null.
         */
        @JsonField(name = "message")
        public List<InnerMessage> messages = new ArrayList<>();
        public String error;
    }
}
