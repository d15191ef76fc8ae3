/*
 * Holds two boolean flags and an SMS text in public fields that its generated JSON mapper reads
 * and writes directly.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MasterSetting {
    public boolean is_send_sms_by_android;
    public boolean is_send_whatsapp_by_android;
    public String sms_text;
}
