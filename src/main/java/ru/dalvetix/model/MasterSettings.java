package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The master's settings kept on the server: whether chat is on, and how the message about a new
 * event reaches the customer (from this phone by SMS or WhatsApp, and its text).
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MasterSettings {
    public boolean is_chat_enabled;
    public MasterSetting customer__event_created;

    public MasterSettings() {
    }

    public boolean isSendSmsByAndroid() {
        return customer__event_created != null && customer__event_created.is_send_sms_by_android;
    }

    public boolean isSendWhatsappByAndroid() {
        return customer__event_created != null && customer__event_created.is_send_whatsapp_by_android;
    }

    public String getSmsText() {
        return customer__event_created != null ? customer__event_created.sms_text : null;
    }
}
