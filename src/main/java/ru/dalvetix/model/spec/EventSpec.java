/*
 * Holds the Events table name and its column names as string constants and nothing else, so code
 * that queries the table can refer to these instead of repeating the literals.
 */
package ru.dalvetix.model.spec;

/**
 * Спецификация таблицы Events
 */

public class EventSpec {

    // Table
    public static final String EVENTS_TABLE_NAME = "Events";

    // Columns
    public static final String EVENT_ID = "EventId";
    /**
     * Each value is the column name as stored, and it does not always match the constant's name;
     * the value is what has to match the table.
     */
    public static final String EVENT_CUSTOMER_ID = "CustomerId";
    public static final String EVENT_CONTACT = "Contact";
    public static final String EVENT_TOTAL_PRICE = "TotalPrice";
    public static final String EVENT_MASTER_ID = "MasterId";
    /**
     * Some values keep the word Event (EventType, EventPriceModifier, EventServices) and most drop
     * it, so a value cannot be built from its constant's name.
     */
    public static final String EVENT_TYPE = "EventType";
    public static final String EVENT_COLOR = "Color";
    public static final String EVENT_COMMENT = "Comment";
    public static final String EVENT_START_HOUR = "StartHour";
    public static final String EVENT_EMPLOYER = "Employer";
    /**
     * EVENT_PREPAYMENT_CONFIRMATION holds the shorter PrepaymentConfirm, not
     * PrepaymentConfirmation.
     */
    public static final String EVENT_PREPAYMENT_CONFIRMATION = "PrepaymentConfirm";
    public static final String EVENT_PRICE_MODIFIER = "EventPriceModifier";
    public static final String EVENT_DATE = "Date";
    public static final String EVENT_PAYMENT_PURPOSE_ID = "PaymentPurposeId";
    public static final String EVENT_SERVICES = "EventServices";
    public static final String EVENT_END_HOUR = "EndHour";
    public static final String EVENT_IMAGES = "Images";
    public static final String EVENT_RECEIVED_MONEY = "ReceivedMoney";
    public static final String EVENT_RECEIVED_MONEY_CUSTOMER = "ReceivedMoneyCustomer";
    public static final String EVENT_CREATE_AMOUNT = "CreateAmount";
    /**
     * EVENT_NOTIFICATIONS and EVENT_REMINDERS name SMSNotifications and ReminderNotifications, so
     * search by the value when tracing a column.
     */
    public static final String EVENT_NOTIFICATIONS = "SMSNotifications";
    public static final String EVENT_REMINDERS = "ReminderNotifications";
    public static final String EVENT_DURATION = "Duration";
    /**
     * State is also the name of a column in the SmsDispatchInProgress table; these constants apply
     * only to the Events table.
     */
    public static final String EVENT_STATE = "State";
    public static final String EVENT_IS_PAID_CONVERSION = "IsPaidConversion";
    public static final String EVENT_BONUS_WILL_GIVEN = "BonusWillGiven";
    public static final String EVENT_BONUS_GIVEN = "BonusGiven";
    public static final String EVENT_BONUS_POINTS = "BonusPoints";
    public static final String EVENT_STOCK_MOVEMENTS = "StockMovements";
    /**
     * EVENT_ORIGINAL_EVENT_ID and EVENT_SYNC_EVENT_ID are separate columns from EventId and must
     * not be swapped for it in queries.
     */
    public static final String EVENT_ORIGINAL_EVENT_ID = "OriginalEventId";
    public static final String EVENT_SYNC_EVENT_ID = "SyncEventId";
    public static final String EVENT_PARTICIPATES_IN_LOYALTY_PROGRAM = "ParticipatesInLoyaltyProgram";
    public static final String EVENT_PROMOCODE_DISCOUNT = "PromocodeDiscount";
    public static final String EVENT_PROMOCODE_DESCRIPTION = "PromocodeDescription";
    public static final String EVENT_PROMOCODE = "Promocode";
    public static final String EVENT_TOTAL_PRICE_WITH_DISCOUNT = "TotalPriceWithDiscount";
    public static final String EVENT_CAN_BE_DISPUTED = "CanBeDisputed";
    public static final String EVENT_DISPUTED_BY_CUSTOMER = "DisputedByCustomer";
    /**
     * EVENT_THANKS_MP maps to the column ThanksToMP.
     */
    public static final String EVENT_THANKS_MP = "ThanksToMP";
    public static final String EVENT_PREPAYMENT = "Prepayment";
}
