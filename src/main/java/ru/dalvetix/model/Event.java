/*
 * Holds one calendar entry: a date, fractional hour slots, services, prices, a contact and
 * reminder settings. It is stored as an ActiveAndroid row in table Events, read from JSON by the
 * generated mapper, and passed between Android components as a Parcelable. Times are built from
 * date plus start_slot and duration by getStartCalendar, getEndCalendar and getEndTime, and these
 * times feed sorting, colouring and isPast. getPrice picks the displayed amount from received
 * money, then the server totals, then a per-service sum with the cheapest fitting discount.
 * google_calendar_event_id carries a small JSON map with an "id" and a "fromMp" flag, read and
 * rewritten by four accessors.
 */
package ru.dalvetix.model;

import app.storage.SalonUtils;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sms2.SmsServiceManager;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.screens.master_sms.MasterRemindSettingsActivity;

@Table(name = "Events")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Event extends Model implements Parcelable {
    /**
     * New events start with this id. getPrice treats only id > 0 as an event that already has
     * server totals.
     */
    public static int INVALID_ID = -1;
    public static int INVALID_TIME = -1;

    @Column(name = "CanBeDisputed")
    public boolean can_be_disputed_by_customer;

    @Column(name = "PrepaymentConfirm")
    public String[] confirmed;

    @Column(name = "CreateAmount")
    @JsonField(name = "amount")
    public BigDecimal createAmount;

    @Column(name = "DisputedByCustomer")
    public boolean disputed_by_customer;

    @Column(name = "IsPaidConversion")
    public boolean is_paid_conversion;

    @Column(name = "OriginalEventId")
    public int original_event_id;

    public int owner_id;

    @Column(name = "PaymentPurposeId")
    public int payment_purpose_id;

    @Column(name = "Prepayment")
    public PrepaymentSettings.PaymentSetting prepayment;

    @Column(name = "EventPriceModifier")
    @JsonField(typeConverter = PriceModifierTypeConverter.class)
    public PriceModifierType price_buff_kind;

    @Column(name = "ReceivedMoney")
    public BigDecimal received_money;

    @Column(name = "ReceivedMoneyCustomer")
    public BigDecimal received_money_info_from_customer;

    /**
     * Each event is saved on its own. A constraint failure on one event is reported to Crashlytics
     * with its id, kind, state and contact, and the loop goes on with the rest. Other exceptions
     * stop the loop, and events saved before that point stay saved.
     */
    public static void saveBulk(List<Event> events) {
        for (Event event : events) {
            try {
                event.save();
            } catch (SQLiteConstraintException e) {
                // getKindOrDefault is used so a null kind prints as "invalid". The contact id is
                // written as "null" when there is no contact, and contact_active is added only
                // when a contact exists.
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(new StringBuilder().append("Event saveBulk Constraint Exception: event_id=").append(event.id).append(" event_type=").append(event.getKindOrDefault().name()).append(" event_state=").append(event.state.name()).append(" contact_id=").append(event.contact != null ? event.contact.getId() : null).append(event.contact != null ? " contact_active=" + event.contact.getActive() : "").toString(), e));
            }
        }
    }

    public enum EventRole {
        service_provider,
        consumer,
        admin
    }

    /**
     * The constant names are the JSON form, through name() and valueOf, and writeToParcel stores
     * the ordinal. Renaming a constant breaks reading it from JSON, and reordering changes what an
     * ordinal means.
     */
    public enum EventState {
        waiting,     // Ожидает подтверждения
        accepted,    // Принята мастером
        moved,       // Перенесена
        canceled,    // Отменена
        rejected,    // Отклонена
        done,        // Проведена
        invalid,     // Нвалидная запись
        not_sync,
    }

    public enum EventType {
        busy,        // Блорировка
        event,       // Запись
        invalid,     // Нвалидная запись (возвращается как заглушка)
    }

    /**
     * getPrice treats none, or a null kind, as "use total_price" and any other value as "use
     * total_price_with_discount".
     */
    public enum PriceModifierType {
        none,
        discount,
        promocode,
        loyalty_program,
        bonus_points,
    }

    /**
     * valueOf throws IllegalArgumentException for a string that is not a constant name and
     * NullPointerException for null. The three converters below behave the same way.
     */
    public static class EventRoleConverter extends StringBasedTypeConverter<EventRole> {
        @Override
        public EventRole getFromString(String string) {
            return EventRole.valueOf(string);
        }

        @Override
        public String convertToString(EventRole object) {
            return object.name();
        }
    }

    public static class EventStateConverter extends StringBasedTypeConverter<EventState> {
        @Override
        public EventState getFromString(String string) {
            return EventState.valueOf(string);
        }

        @Override
        public String convertToString(EventState object) {
            return object.name();
        }
    }

    public static class EventTypeConverter extends StringBasedTypeConverter<EventType> {
        @Override
        public EventType getFromString(String string) {
            return EventType.valueOf(string);
        }

        @Override
        public String convertToString(EventType object) {
            return object.name();
        }
    }

    public static class PriceModifierTypeConverter extends StringBasedTypeConverter<PriceModifierType> {
        @Override
        public PriceModifierType getFromString(String string) {
            return PriceModifierType.valueOf(string);
        }

        @Override
        public String convertToString(PriceModifierType object) {
            return object.name();
        }
    }

    /**
     * Sorts by getEndTime in ascending order. Because the date is part of that time, events on
     * different days compare by day first. It is a raw Comparator, so a non-Event argument throws
     * ClassCastException.
     */
    public static class TimeComparator implements Comparator {

        @Override
        public int compare(Object first, Object second) {
            Event event1 = (Event)first;
            Event event2 = (Event)second;
            return event1.getEndTime().compareTo(event2.getEndTime());
        }
    }

    /**
     * EventId is unique with REPLACE on conflict, so saving an event whose server id is already
     * stored overwrites that row. Events still at INVALID_ID all share the value -1.
     */
    @Column(name  = "EventId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id = INVALID_ID;

    /**
     * Defaults to the moment of construction. Only its calendar day is used by the time helpers,
     * which take hours and minutes from the slots.
     */
    @Column(name  = "Date", index = true)
    public Date date = new Date();

    @Column(name  = "EventType")
    @JsonField(typeConverter = EventTypeConverter.class)
    public EventType kind = EventType.event;

    @Column(name  = "EventServices")
    public ArrayList<EventService> event_services = new ArrayList<EventService>();

    /**
     * State starts as invalid, and isActive counts that as active.
     */
    @Column(name  = "State", index = true)
    @JsonField(typeConverter = EventStateConverter.class)
    public EventState state = EventState.invalid;

    @Column()
    public ArrayList<EventRole> approved_by = new ArrayList<EventRole>();

    @Column(name  = "Images")
    public ArrayList<Integer> images = new ArrayList<Integer>();

    /**
     * Unlike the other lists, this one has no initial value, so it stays null until it is parsed
     * or assigned.
     */
    @Column(name = "StockMovements")
    public ArrayList<MovementItem> stock_movements;

    // Prices fields
    @Column(name  = "TotalPrice")
    public BigDecimal total_price = BigDecimal.ZERO;

    @Column(name  = "TotalPriceWithDiscount")
    public BigDecimal total_price_with_discount = BigDecimal.ZERO;

    @Column(name  = "BonusPoints")
    public BigDecimal bonus_points = BigDecimal.ZERO;

    @Column(name  = "BonusGiven")
    public BigDecimal bonus_points_given_to_customer = BigDecimal.ZERO;

    @Column(name  = "BonusWillGiven")
    public BigDecimal bonus_points_will_be_given_to_customer = BigDecimal.ZERO;
    // end of Prices fields

    // Identificators fields
    @Column(name  = "MasterId", index = true)
    public int master_id;

    @Column(name  = "CustomerId", index = true)
    public int customer_id;
    // end of Identificators fields

    // Time range fields
    @Column(name  = "StartHour")
    public float start_slot;

    /**
     * Stored and serialized on its own, but getEndSlot and the end-time helpers compute start_slot
     * + duration instead of reading this field.
     */
    @Column(name  = "EndHour", index = true)
    public float end_slot;

    @Column(name  = "Duration")
    public float duration;
    // end of Time range fields

    @Column(name  = "Comment")
    public String comment;

    /**
     * ActiveAndroid sets this column to null when the referenced Contact row is deleted.
     */
    @Column(name = "Contact", index = true, onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.SET_NULL)
    public Contact contact;

    @Column(name  = "SMSNotifications")
    @JsonField(
            typeConverter = SmsSettings.SmsSettingsConverter.class
    )
    public SmsSettings remind_start_settings_for_customer;

    @Column(name  = "ReminderNotifications")
    @JsonField(
            typeConverter = SmsSettings.SmsSettingsConverter.class
    )
    public SmsSettings remind_start_settings_for_master;

    @Column(name  = "Employer")
    public int employer_id;

    @Column(name  = "Promocode")
    public String promocode;

    /**
     * Holds JSON map text with "id" and "fromMp" keys. Read it through the calendar-id and fromMp
     * accessors, not directly.
     */
    @Column(name  = "SyncEventId")
    public String google_calendar_event_id;

    @Column(name  = "ThanksToMP")
    public boolean thanks_to_moiprofi;

    @Column(name  = "PromocodeDiscount")
    public int promocode_discount;

    @Column(name  = "PromocodeDescription")
    public String promocode_description;

    @Column(name  = "ParticipatesInLoyaltyProgram")
    public boolean participates_in_loyalty_program;

    @Column(name  = "Color")
    public String color;

    /**
     * Not a column. save stores these entries as separate Photo rows tied to this event's id.
     */
    public ArrayList<Photo> images_links;

    public String getCurrencyName() {
        // Takes the first service's currency. An empty service list throws
        // IndexOutOfBoundsException.
        return event_services.get(0).currency_name;
    }

    /**
     * Photos with PhotoId > 0 that belong to this event are deleted, then images_links is saved
     * again, so those rows match images_links. Rows with PhotoId of zero or below are left in
     * place, and null entries are skipped. super.save runs only after the photos are
     * replaced.
     */
    @Override
    public Long save() {

        // Delete old photos that were saved from this event
        new Delete()
                .from(Photo.class)
                .where("EventId=? AND PhotoId > 0", id)
                .execute();

        if (images_links != null) {
            for (Photo photo_entry: images_links) {
                if (photo_entry != null) {
                    // Ties each photo to the current server id, which is the id that the delete
                    // above matches on the next save.
                    photo_entry.event_id = id;
                    photo_entry.save();
                }
            }
        }

        return super.save();
    }

    /**
     * waiting, accepted, done, invalid, not_sync and a null state all count as active.
     */
    public boolean isActive() {
        return this.state != EventState.moved && this.state != EventState.canceled && this.state != EventState.rejected;
    }

    static public ArrayList<Event> filterByCurrentMaster(List<Event> old_events_list) {
        ArrayList<Event> result_events_list = new ArrayList<Event>();
        // With no current employee the result is empty. Otherwise events are kept when their
        // master_id equals that employee's id.
        Master current_master = GlobalData.getInstance().getCurrentEmployee();
        if (current_master != null) {
            for (Event event_entry: old_events_list) {
                if (event_entry.master_id == current_master.id)
                    result_events_list.add(event_entry);
            }
        }
        return result_events_list;
    }

    /**
     * master must not be null. Events are matched on master_id == master.id.
     */
    static public ArrayList<Event> filterByMaster(List<Event> old_events_list, Master master) {
        ArrayList<Event> result_events_list = new ArrayList<Event>();
        for (Event event_entry: old_events_list) {
            if (event_entry.master_id == master.id)
                result_events_list.add(event_entry);
        }
        return result_events_list;
    }

    /**
     * For each non-null entry in settings1, the entry in settings2 with the same period and target
     * is found, with the current master's settings used when settings2 has none. The result lists
     * only the fields that differ, plus "period". For example, a customer entry with period 60,
     * sms_text "A" against "B", and all flags equal gives [{"sms_text":"A","period":60}]. In the
     * customer app the result is null.
     */
    static public JsonArray diffSmsSettings(SmsSettings settings1, SmsSettings settings2) {
        if (SalonApp.instance.isCustomer())
            return null;

        JsonArray result = new JsonArray();

        try {
            for (SmsSetting setting1: settings1) {
                if (setting1 == null)
                    continue;

                SmsSetting setting2 = settings2.findSetting(setting1.period, setting1.target);
                if (setting2 == null) {
                    Master current_master = GlobalData.getInstance().getMaster();
                    setting2 = current_master.getSmsSettings().findSetting(setting1.period, setting1.target);
                }

                boolean isChanged = false;
                com.google.gson.JsonObject diff_entry = new com.google.gson.JsonObject();

                // Customer-target entries compare sms_text, and all other targets compare
                // push_text. The flag checks below apply to every target.
                if (setting1.target == SmsSetting.Target.customer) {
                    if (!setting2.sms_text.equals(setting1.sms_text)) {
                        diff_entry.addProperty("sms_text", setting1.sms_text);
                        isChanged = true;
                    }
                } else {
                    if (!setting2.push_text.equals(setting1.push_text)) {
                        diff_entry.addProperty("push_text", setting1.push_text);
                        isChanged = true;
                    }
                }

                if (setting2.is_send_sms_by_android != setting1.is_send_sms_by_android) {
                    diff_entry.addProperty("is_send_sms_by_android", setting1.is_send_sms_by_android);
                    isChanged = true;
                }
                if (setting2.is_send_push_by_android != setting1.is_send_push_by_android) {
                    diff_entry.addProperty("is_send_push_by_android", setting1.is_send_push_by_android);
                    isChanged = true;
                }
                if (setting2.enable_push != setting1.enable_push) {
                    diff_entry.addProperty("enable_push", setting1.enable_push);
                    isChanged = true;
                }
                if (setting2.is_send_whatsapp_by_android != setting1.is_send_whatsapp_by_android) {
                    diff_entry.addProperty("is_send_whatsapp_by_android", setting1.is_send_whatsapp_by_android);
                    isChanged = true;
                }

                if (isChanged) {
                    diff_entry.addProperty("period", setting1.period);
                    result.add(diff_entry);
                }
            }
        } catch (Exception e) {
            // Any exception, such as no matching setting in either place or a null text, is
            // reported, and the entries collected before it are still returned.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    /**
     * Keeps the lower replacement price. On a tie the earlier memo wins: with memo at 80, a
     * discount at 80 keeps memo, and one at 70 replaces it. A null memo accepts the discount as
     * is.
     */
    static public Discount pickBetterDiscount(Discount discount, Discount memo) {
        if (memo == null)
            return discount;

        if (discount.price.compareTo(memo.price) >= 0)
            return memo;

        return discount;
    }

    public BigDecimal getPrice() {
        // Money already received takes priority over any computed price, but only when it is above
        // zero.
        if (getReceivedMoney().compareTo(BigDecimal.ZERO) > 0)
            return getReceivedMoney();

        // Events already known to the server use its totals instead of recomputing from services
        // and discounts.
        if (id > 0) {
            PriceModifierType buff_type = price_buff_kind != null ? price_buff_kind : PriceModifierType.none;
            return buff_type.equals(PriceModifierType.none) ? total_price : total_price_with_discount;
        }

        // Unsaved events add up each service's price, replaced by the cheapest discount price that
        // fits this date and slot. For example, services at 1000 and 500, where the second has
        // fitting discounts at 450 and 400, total 1000 + 400 = 1400.
        return AppUtils.fold(event_services, (es, sum) -> {
            int service_id = es.service_id;
            List<Discount> active_discounts = new ArrayList<>();

            if (SalonApp.instance.isCustomer()) {
                if (contact != null)
                    AppUtils.findOptional(contact.services, (service) -> service.id == service_id).ifPresent((s) -> {
                        active_discounts.addAll(s.active_discounts == null ? new ArrayList<>() : s.active_discounts);
                    });
            } else {
                // The search runs over event_services by the same service_id, so it always finds
                // at least es itself.
                AppUtils.findOptional(event_services, (service) -> service.service_id == service_id).ifPresent((s) -> {
                    active_discounts.addAll(SalonUtils.getActiveDiscounts(s.service_id));
                });
            }

            // A discount is kept only if isSlotAvailable accepts the event date and start_slot
            // divided by CountryData.ratio and truncated to int.
            List<Discount> appropriate_discounts = AppUtils.filter(active_discounts, (discount) -> discount.isSlotAvailable(date, (int)(start_slot / CountryData.ratio)));

            Discount better_discount = null;
            for (Discount d: appropriate_discounts)
                better_discount = pickBetterDiscount(d, better_discount);

            return sum.add(better_discount == null ? es.price : better_discount.price);
        }, BigDecimal.ZERO);
    }

    /**
     * Takes the largest per-service loyalty discount, or 0 when there are no services.
     */
    public int getLoyaltyProgramDiscount() {
        int discount = 0;
        for (EventService service: event_services)
            discount = Math.max(discount, service.loyalty_program_discount);
        return discount;
    }

    /**
     * Never returns null: a missing comment becomes "".
     */
    public String getTrimmedComment() {
        return this.comment == null ? "" : this.comment.trim();
    }

    /**
     * Returns a new combined set. The customer part is added only if it is non-empty and either
     * SmsServiceManager has no instance or its notifications are enabled. The master part is added
     * if it is non-empty and either that instance is absent or MasterRemindSettingsActivity
     * reports notifications enabled.
     */
    public SmsSettings getRemindSettings() {
        SmsSettings settings = new SmsSettings();
        if (remind_start_settings_for_customer != null && !remind_start_settings_for_customer.isEmpty()) {
            SmsServiceManager sms_manager = SmsServiceManager.instance;
            if (sms_manager == null || sms_manager.isNotificationsEnabled())
                settings.addAll(remind_start_settings_for_customer);
        }

        if (remind_start_settings_for_master != null && !remind_start_settings_for_master.isEmpty()) {
            if (SmsServiceManager.instance == null || MasterRemindSettingsActivity.isNotificationsEnabled())
                settings.addAll(remind_start_settings_for_master);
        }

        return settings;
    }

    /**
     * A null argument leaves both fields as they were. Otherwise the settings are split by target
     * into the two fields.
     */
    public void setRemindSettings(SmsSettings settings) {
        if (settings != null) {
            remind_start_settings_for_customer = settings.getCustomerSettings();
            remind_start_settings_for_master = settings.getMasterSettings();
        }
    }

    /**
     * Keeps the date's day, seconds and milliseconds, and sets hour and minute from start_slot +
     * duration, with minutes truncated. For example, 9.5 + 1.25 = 10.75 gives 10:45. A sum of 24
     * or more rolls into the next day, because Calendar is lenient by default.
     */
    public Date getEndTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        float end_time = start_slot + duration;
        cal.set(Calendar.HOUR_OF_DAY, (int)end_time);
        cal.set(Calendar.MINUTE, (int)((float)60.0 * (end_time - (int)end_time)));
        return cal.getTime();
    }

    /**
     * Starts from getStartCalendar, so seconds are zero, and adds the duration. A start of 23.5
     * with a duration of 1 gives 00:30 on the next day.
     */
    public Calendar getEndCalendar() {
        Calendar result = getStartCalendar();
        result.add(Calendar.HOUR_OF_DAY, (int) this.duration);
        result.add(Calendar.MINUTE, (int) ((this.duration - (int) this.duration) * 60.0f));
        return result;
    }

    public Calendar getStartCalendar() {
        Calendar result = Calendar.getInstance();
        result.setTime(date);
        result.set(Calendar.HOUR_OF_DAY, (int) this.start_slot);
        result.set(Calendar.MINUTE, (int) ((this.start_slot - (int) this.start_slot) * 60.0f));
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    public BigDecimal getReceivedMoney() {
        return received_money != null ? received_money : BigDecimal.ZERO;
    }

    public ArrayList<String> getServiceNames() {
        ArrayList<String> result = new ArrayList<String>();
        for (EventService service_entry: event_services)
            result.add(service_entry.name);
        return result;
    }

    public boolean isApprovedByCurrentUser () {
        // Only a role that matches the app mode counts: service_provider in the master app,
        // consumer in the customer app. admin never counts.
        for (EventRole role: approved_by) {
            if (SalonApp.instance.isMaster() && role == EventRole.service_provider ||
                    SalonApp.instance.isCustomer() && role == EventRole.consumer)
                return true;
        }
        return false;
    }

    /**
     * Returns false when the text is not a JSON map or has no "fromMp" key. Boolean.parseBoolean
     * accepts only "true", ignoring case.
     */
    public boolean isFromMoiprofi() {
        Map<String, String> data;

        try {
            data = AppUtils.parseJsonMap(google_calendar_event_id);
        } catch (JsonSyntaxException e) {
            return false;
        }

        if (!data.containsKey("fromMp")) {
            return false;
        }

        return Boolean.parseBoolean(data.get("fromMp"));
    }

    public String getGoogleCalendarId() {
        Map<String, String> data;

        // Text that fails to parse as JSON is taken as a bare id. It is wrapped as {"id": text},
        // and the field is rewritten, so this getter can change the stored value.
        try {
            data = AppUtils.parseJsonMap(google_calendar_event_id);
        } catch (JsonSyntaxException e) {
            data = new HashMap<>();
            data.put("id", google_calendar_event_id);

            google_calendar_event_id = AppUtils.toJson(data);
        }

        if (!data.containsKey("id"))
            return "";

        return data.get("id");
    }

    public float getEndSlot() {
        return start_slot + duration;
    }

    /**
     * A null value clears the whole field, the "fromMp" flag included. Any other value replaces
     * "id" and keeps the other keys. A JSON parse failure here reaches the caller, unlike in
     * getGoogleCalendarId.
     */
    public void setGoogleCalendarId(String value) {
        String json = null;

        if (value != null) {
            Map<String, String> data = AppUtils.parseJsonMap(google_calendar_event_id);
            data.put("id", value);

            json = AppUtils.toJson(data);
        }

        google_calendar_event_id = json;
    }

    /**
     * The argument is unboxed for Boolean.toString, so null throws NullPointerException. Any
     * existing "id" is kept.
     */
    public void setFromMoiprofi(Boolean value) {
        Map<String, String> data = AppUtils.parseJsonMap(google_calendar_event_id);
        data.put("fromMp", Boolean.toString(value));

        google_calendar_event_id = AppUtils.toJson(data);
    }

    public boolean hasColor() {
        // Alpha is masked off, so "#000000" and "#FF000000" both count as no colour, and text that
        // cannot be parsed gives 0 and so false.
        return !TextUtils.isEmpty(this.color) && (this.getParsedColor() & 0x00ffffff) != 0;
    }

    /**
     * Returns 0 for empty text and for anything Color.parseColor rejects.
     */
    public int getParsedColor() {
        if (!TextUtils.isEmpty(this.color)) {
            try {
                return Color.parseColor(this.color);
            }
            catch(Exception e) {
            }
        }

        return 0;
    }

    /**
     * Compares only year, month and day in the default time zone, using the fields of the given
     * calendar.
     */
    public boolean isOnDate(Calendar calendar) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(this.date);
        if (instance.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
            return false;
        }
        if (instance.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)) {
            return false;
        }
        if (instance.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        return true;
    }

    public int getStateColor(Context context) {
        int resId;

        // An explicit colour always wins over the colour for the state.
        if (this.hasColor()) {
            return this.getParsedColor();
        }

        if(this.state == EventState.waiting) {
            if (this.isApprovedByCurrentUser()) {
                resId = R.color.event_bg_yellow;
            } else {
                resId = R.color.event_bg_red;
            }
        } else if (this.state == EventState.rejected || this.state == EventState.canceled || this.state == EventState.moved) {
            resId = R.color.event_bg_red;
        } else if (this.state == EventState.done) {
            resId = R.color.event_bg_blue;
        } else if (this.state == EventState.accepted && this.getEndTime().before(new Date()) && !SalonApp.instance.isCustomer()) {
            resId = R.color.event_bg_purple;
        } else if (this.state == EventState.accepted) {
            resId = R.color.event_bg_green;
        } else {
            resId = R.color.light_green;
        }

        return context.getResources().getColor(resId);
    }

    public boolean isPast() {
        // An end time at or before now counts as past.
        return this.getEndTime().getTime() - System.currentTimeMillis() <= 0;
    }

    @Override
    public boolean equals(Object model) {
        if (!(model instanceof Event)) {
            return false;
        }

        Event event = (Event) model;
        if (event.id != this.id) {
            return false;
        }
        if (event.master_id != this.master_id) {
            return false;
        }
        if (event.start_slot != this.start_slot) {
            return false;
        }
        if (event.duration != this.duration) {
            return false;
        }
        if (!event.date.equals(this.date)) {
            return false;
        }
        // A reference comparison: an amount read again (from the server or storage) counts as a
        // change, so SessionLoadCallback and EventDetailsLoadCallback take the fresh copy with its
        // prepayment, which equals does not compare.
        if (event.received_money != this.received_money) {
            return false;
        }
        if (!AppUtils.textEquals(event.comment, this.comment)) {
            return false;
        }
        if ((event.contact == null) != (this.contact == null)) {
            return false;
        }
        // Contacts count as equal when their id fields match, even if other contact data differs.
        if (this.contact != null && this.contact.id != event.contact.id) {
            return false;
        }
        if (event.kind != this.kind) {
            return false;
        }
        if (event.state != this.state) {
            return false;
        }
        return AppUtils.listsEqual(this.event_services, event.event_services);
    }

    /**
     * Returns the master's services that appear in the contact's latest event with state accepted,
     * done, waiting or not_sync. The result is empty for a null or unsaved contact, or when no
     * such event exists.
     */
    public static ArrayList<Service> getAvailableServices(Contact contact) {
        ArrayList<Service> servicesList = new ArrayList<>();
        if (contact == null || contact.getId() == null) {
            return servicesList;
        }

        Event lastEvent = new Select()
                .from(Event.class)
                .where("(Contact = ?)", contact.getId())
                .and("(State = ? OR State = ? OR State = ? OR State = ?)", EventState.accepted, EventState.done, EventState.waiting, EventState.not_sync)
                .orderBy("Date DESC")
                .executeSingle();

        if (lastEvent == null) {
            return servicesList;
        }

        // "Date DESC" orders only by date. The events of that day are therefore read again for the
        // master, and the one with the latest start_slot for this contact is taken.
        List<Event> events = SalonUtils.getEventsInRange(GlobalData.getInstance().getMaster(), lastEvent.date, lastEvent.date);
        if (!events.isEmpty()) {
            for (Event event : AppUtils.filter(events, (candidate) -> candidate.contact != null && candidate.contact.id == contact.id)) {
                if (event.start_slot > lastEvent.start_slot) {
                    lastEvent = event;
                }
            }
        }

        final Event targetEvent = lastEvent;
        servicesList.addAll(AppUtils.filter(SalonUtils.getServicesForMaster(GlobalData.getInstance().getMaster()), (service) -> AppUtils.findFirst(targetEvent.event_services, (eventService) -> eventService.service_id == service.id) != null));

        return servicesList;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + master_id;
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (start_slot != 0 ? Float.floatToIntBits(start_slot) : 0);
        result = 31 * result + (end_slot != 0 ? Float.floatToIntBits(end_slot) : 0);
        result = 31 * result + (duration != 0 ? Float.floatToIntBits(duration) : 0);
        result = 31 * result + (received_money != null ? received_money.hashCode() : 0);
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        result = 31 * result + (contact != null ? contact.hashCode() : 0);
        result = 31 * result + (kind != null ? kind.hashCode() : 0);
        result = 31 * result + (event_services != null ? event_services.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        return result;
    }

    public EventType getKindOrDefault() {
        return this.kind == null ? EventType.invalid : this.kind;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.id);
        parcel.writeInt(this.master_id);
        parcel.writeInt(this.customer_id);
        parcel.writeFloat(this.start_slot);
        parcel.writeFloat(this.end_slot);
        parcel.writeFloat(this.duration);
        parcel.writeString(this.comment);
        parcel.writeTypedList(this.event_services);
        parcel.writeParcelable(this.remind_start_settings_for_customer, flags);
        parcel.writeParcelable(this.remind_start_settings_for_master, flags);
        parcel.writeInt(this.employer_id);
        parcel.writeString(this.promocode);
        parcel.writeString(this.google_calendar_event_id);
        parcel.writeByte(this.thanks_to_moiprofi ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.promocode_discount);
        parcel.writeString(this.promocode_description);
        parcel.writeByte(this.participates_in_loyalty_program ? (byte) 1 : (byte) 0);
        parcel.writeString(this.color);
        parcel.writeTypedList(this.images_links);
        parcel.writeLong(this.date.getTime());
        parcel.writeInt(this.state.ordinal());
        parcel.writeInt(this.getKindOrDefault().ordinal());
        parcel.writeParcelable(this.contact, 0);
    }

    /**
     * The JSON mapper creates events through this constructor. It resets the five price fields to
     * ZERO.
     */
    public Event() {
        this.total_price = BigDecimal.ZERO;
        this.total_price_with_discount = BigDecimal.ZERO;
        this.bonus_points = BigDecimal.ZERO;
        this.bonus_points_given_to_customer = BigDecimal.ZERO;
        this.bonus_points_will_be_given_to_customer = BigDecimal.ZERO;
    }

    /**
     * Reads in exactly the order writeToParcel writes, and turns the state and kind ordinals back
     * into constants through values().
     */
    public Event(Parcel in) {
        this.total_price = BigDecimal.ZERO;
        this.total_price_with_discount = BigDecimal.ZERO;
        this.bonus_points = BigDecimal.ZERO;
        this.bonus_points_given_to_customer = BigDecimal.ZERO;
        this.bonus_points_will_be_given_to_customer = BigDecimal.ZERO;
        this.id = in.readInt();
        this.master_id = in.readInt();
        this.customer_id = in.readInt();
        this.start_slot = in.readFloat();
        this.end_slot = in.readFloat();
        this.duration = in.readFloat();
        this.comment = in.readString();
        this.event_services = in.createTypedArrayList(EventService.CREATOR);
        this.remind_start_settings_for_customer = (SmsSettings) in.readParcelable(SmsSettings.class.getClassLoader());
        this.remind_start_settings_for_master = (SmsSettings) in.readParcelable(SmsSettings.class.getClassLoader());
        this.employer_id = in.readInt();
        this.promocode = in.readString();
        this.google_calendar_event_id = in.readString();
        this.thanks_to_moiprofi = in.readByte() != 0;
        this.promocode_discount = in.readInt();
        this.promocode_description = in.readString();
        this.participates_in_loyalty_program = in.readByte() != 0;
        this.color = in.readString();
        this.images_links = in.createTypedArrayList(Photo.CREATOR);
        this.date = new Date(in.readLong());
        this.state = EventState.values()[in.readInt()];
        this.kind = EventType.values()[in.readInt()];
        this.contact = (Contact) in.readParcelable(Contact.class.getClassLoader());
    }

    /**
     * Lets Android rebuild Event objects from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
