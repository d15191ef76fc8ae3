package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

import java.util.Date;

/**
 * An item of the in-app notification feed. A tap is routed by data.action, or by kind when there
 * is no action (see NotificationClickHandler).
 */
@Table(name = "Notifications")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Notification extends Model {

    /**
     * The click handler switches on ordinal(), so the order of the constants is fixed.
     */
    public enum Action {
        new_clients,
        web_ordering,
        sms_settings,
        open_app,
        profile,
        conversation,
        customer_conversation,
        partner_offer,
        partner_offers,
        prepayment_settings,
        event,
        url,
        update,
        share
    }

    /**
     * The click handler switches on ordinal(), so the order of the constants is fixed: event kinds
     * open the event, new_client and review open the contact, news opens the url, the
     * conversation kinds open the chat and message offers to share data.message.
     */
    public enum NotificationKind {
        event_created,
        event_created_by_customer,
        event_created_by_customer_for_employer,
        event_updated,
        event_updated_by_customer,
        event_canceled,
        new_client,
        event_canceled_by_customer,
        event_reminder,
        review,
        event_confirmed,
        news,
        event_declined,
        prepayment_paid,
        prepayment_refunded,
        prepayment_expired,
        event_moved,
        event_moved_by_customer,
        event_finished,
        event_not_confirmed,
        conversation_new_msg,
        conversation_new_customer_msg,
        review_request,
        message
    }

    /**
     * What a notification points at. Stored as JSON through NotificationDataSerializer.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class NotificationData {
        @JsonField(typeConverter = ActionConverter.class)
        public Action action;
        /**
         * The event id.
         */
        public int id;
        public int contact_id;
        public int offer_id;
        public String conversation_id;
        public String url;
        public String message;

        public NotificationData() {
        }
    }

    @Column(name = "NotificationId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "IsRead")
    public boolean is_read;

    @Column(name = "Message")
    public String message;

    @Column(name = "CreatedAt", index = true)
    public Date created_at;

    @JsonField(typeConverter = NotificationKindConverter.class)
    @Column(name = "Kind")
    public NotificationKind kind;

    @Column(name = "Data")
    public NotificationData data;

    public Notification() {
    }

    /**
     * A name the app does not know gives null.
     */
    public static class NotificationKindConverter extends StringBasedTypeConverter<NotificationKind> {

        @Override
        public NotificationKind getFromString(String string) {
            for (NotificationKind kind : NotificationKind.values()) {
                if (kind.name().equals(string)) {
                    return kind;
                }
            }
            return null;
        }

        @Override
        public String convertToString(NotificationKind kind) {
            return kind.name();
        }
    }

    /**
     * A name the app does not know gives null.
     */
    public static class ActionConverter extends StringBasedTypeConverter<Action> {

        @Override
        public Action getFromString(String string) {
            for (Action action : Action.values()) {
                if (action.name().equals(string)) {
                    return action;
                }
            }
            return null;
        }

        @Override
        public String convertToString(Action action) {
            return action.name();
        }
    }
}
