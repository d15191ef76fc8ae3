package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class CustomerGlobalSettings {
    /**
     * Null when the server did not say.
     */
    public Boolean is_chat_enabled;
    public boolean is_lisa_integration_enabled;
}
