/*
 * Converts Event objects to and from JSON for LoganSquare by streaming tokens through a Jackson
 * parser and generator. parse checks that the input opens an object, then walks its fields and
 * hands each name, with the parser on its value, to parseField. parseField matches the name
 * exactly and assigns the matching Event field; names it does not know leave the instance
 * unchanged. Nested objects and lists go to the mappers held in static fields, and enum and
 * SmsSettings values go to shared converter instances. BigDecimal, Date and EventRole values use
 * converters looked up in LoganSquare at each use. serialize writes the fields in a fixed order,
 * leaving out most null references but always writing primitives.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import ru.dalvetix.model.stock.MovementItem;

public final class Event$$JsonObjectMapper extends JsonMapper<Event> {
  /**
   * One instance of each converter is created when this class loads and is shared by every parse
   * and serialize call on Event.
   */
  public static final SmsSettings.SmsSettingsConverter RU_SALON_MODEL_SMSSETTINGS_SMSSETTINGSCONVERTER = new SmsSettings.SmsSettingsConverter();

  public static final Event.EventStateConverter RU_SALON_MODEL_EVENT_EVENTSTATECONVERTER = new Event.EventStateConverter();

  public static final Event.EventTypeConverter RU_SALON_MODEL_EVENT_EVENTTYPECONVERTER = new Event.EventTypeConverter();

  public static final Event.PriceModifierTypeConverter RU_SALON_MODEL_EVENT_PRICEMODIFIERTYPECONVERTER = new Event.PriceModifierTypeConverter();

  /**
   * Stays null until getjava_math_BigDecimal_type_converter is first called, which fills it from
   * LoganSquare's registry.
   */
  public static TypeConverter<BigDecimal> java_math_BigDecimal_type_converter;

  /**
   * Nested mappers are resolved from LoganSquare once, when this class is initialized, so the
   * mapper for each nested type must be resolvable at that moment.
   */
  public static final JsonMapper<PrepaymentSettings.PaymentSetting> RU_SALON_MODEL_PREPAYMENTSETTINGS_PAYMENTSETTING__JSONOBJECTMAPPER = LoganSquare.mapperFor(PrepaymentSettings.PaymentSetting.class);

  public static final JsonMapper<MovementItem> RU_SALON_MODEL_STOCK_MOVEMENTITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(MovementItem.class);

  public static final JsonMapper<Contact> RU_SALON_MODEL_CONTACT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Contact.class);

  public static TypeConverter<Date> java_util_Date_type_converter;

  public static TypeConverter<Event.EventRole> ru_dalvetix_model_Event_EventRole_type_converter;

  public static final JsonMapper<EventService> RU_SALON_MODEL_EVENTSERVICE__JSONOBJECTMAPPER = LoganSquare.mapperFor(EventService.class);

  public static final JsonMapper<Photo> RU_SALON_MODEL_PHOTO__JSONOBJECTMAPPER = LoganSquare.mapperFor(Photo.class);

  @Override
  public Event parse(JsonParser jsonParser) throws IOException {
    // The instance is built before the token check, and it is dropped if the input turns out not
    // to be an object.
    Event instance = new Event();
    // A parser that has not been read yet has no current token, so it is advanced once. When a
    // parent mapper calls in for a nested value, the parser already sits on START_OBJECT and this
    // step is skipped.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null, number, string or array here yields null instead of an Event. skipChildren
    // moves past a whole array so the caller's parser stays aligned, and it does nothing for a
    // scalar.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a FIELD_NAME token, and the loop ends at the END_OBJECT that closes this
    // Event.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves onto the value token, which is where parseField expects the parser to be.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After an unknown field whose value is an object or array, this jumps to the matching end
      // token so the next nextToken lands on a field name. After a field that was fully read, the
      // parser is already on an end token or a scalar, and nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Event instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("approved_by".equals(fieldName)) {
      // Only a JSON array builds a list. Any other token, including null, sets the field to null
      // and replaces the empty list that Event starts with.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Event.EventRole> collection1 = new ArrayList<Event.EventRole>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Event.EventRole _item;
          // The EventRole converter is looked up in LoganSquare's registry for each element, not
          // taken from the cached static field.
          _item = LoganSquare.typeConverterFor(Event.EventRole.class).parse(jsonParser);
          collection1.add(_item);
        }
        instance.approved_by = collection1;
      } else {
        instance.approved_by = null;
      }
    } else if ("bonus_points".equals(fieldName)) {
      // The BigDecimal converter comes from LoganSquare's registry on every call. The same holds
      // for the other BigDecimal fields and for date.
      instance.bonus_points = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("bonus_points_given_to_customer".equals(fieldName)) {
      instance.bonus_points_given_to_customer = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("bonus_points_will_be_given_to_customer".equals(fieldName)) {
      instance.bonus_points_will_be_given_to_customer = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("can_be_disputed_by_customer".equals(fieldName)) {
      // Jackson's getValueAsBoolean gives false for JSON null and for a value it cannot read as a
      // boolean.
      instance.can_be_disputed_by_customer = jsonParser.getValueAsBoolean();
    } else if ("color".equals(fieldName)) {
      // getValueAsString(null) returns null for a JSON null and for an object or array value, so
      // the field is cleared, not left as it was.
      instance.color = jsonParser.getValueAsString(null);
    } else if ("comment".equals(fieldName)) {
      instance.comment = jsonParser.getValueAsString(null);
    } else if ("confirmed".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String _item;
          _item = jsonParser.getValueAsString(null);
          collection1.add(_item);
        }
        // The length is unknown until END_ARRAY, so values go into a list first and are then
        // copied into an array of exact size. JSON null entries stay as null elements.
        instance.confirmed = collection1.toArray(new String[collection1.size()]);
      } else {
        instance.confirmed = null;
      }
    } else if ("contact".equals(fieldName)) {
      instance.contact = RU_SALON_MODEL_CONTACT__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("amount".equals(fieldName)) {
      // The JSON name differs from the field: "amount" is stored in createAmount, and serialize
      // writes it back under "amount".
      instance.createAmount = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("customer_id".equals(fieldName)) {
      // Jackson's getValueAsInt yields 0 for JSON null or a value it cannot read as a number. A
      // fractional value is truncated, so 12.9 becomes 12.
      instance.customer_id = jsonParser.getValueAsInt();
    } else if ("date".equals(fieldName)) {
      instance.date = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("disputed_by_customer".equals(fieldName)) {
      instance.disputed_by_customer = jsonParser.getValueAsBoolean();
    } else if ("duration".equals(fieldName)) {
      // The value is read as a double and narrowed to float. 1.5 stays exact, but longer fractions
      // lose precision.
      instance.duration = (float) jsonParser.getValueAsDouble();
    } else if ("employer_id".equals(fieldName)) {
      instance.employer_id = jsonParser.getValueAsInt();
    } else if ("end_slot".equals(fieldName)) {
      instance.end_slot = (float) jsonParser.getValueAsDouble();
    } else if ("event_services".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<EventService> collection1 = new ArrayList<EventService>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          EventService _item;
          _item = RU_SALON_MODEL_EVENTSERVICE__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(_item);
        }
        instance.event_services = collection1;
      } else {
        instance.event_services = null;
      }
    } else if ("google_calendar_event_id".equals(fieldName)) {
      instance.google_calendar_event_id = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("images".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Integer> collection1 = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Integer _item;
          // JSON null is checked explicitly because getValueAsInt would turn it into 0. A null
          // entry therefore stays null in the list.
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            _item = null;
          } else {
            _item = jsonParser.getValueAsInt();
          }
          collection1.add(_item);
        }
        instance.images = collection1;
      } else {
        instance.images = null;
      }
    } else if ("images_links".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Photo> collection1 = new ArrayList<Photo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Photo _item;
          _item = RU_SALON_MODEL_PHOTO__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(_item);
        }
        instance.images_links = collection1;
      } else {
        instance.images_links = null;
      }
    } else if ("is_paid_conversion".equals(fieldName)) {
      instance.is_paid_conversion = jsonParser.getValueAsBoolean();
    } else if ("kind".equals(fieldName)) {
      // EventTypeConverter maps strings with valueOf, so an unknown name throws
      // IllegalArgumentException and the whole parse ends. The same applies to price_buff_kind and
      // state.
      instance.kind = RU_SALON_MODEL_EVENT_EVENTTYPECONVERTER.parse(jsonParser);
    } else if ("master_id".equals(fieldName)) {
      instance.master_id = jsonParser.getValueAsInt();
    } else if ("original_event_id".equals(fieldName)) {
      instance.original_event_id = jsonParser.getValueAsInt();
    } else if ("owner_id".equals(fieldName)) {
      instance.owner_id = jsonParser.getValueAsInt();
    } else if ("participates_in_loyalty_program".equals(fieldName)) {
      instance.participates_in_loyalty_program = jsonParser.getValueAsBoolean();
    } else if ("payment_purpose_id".equals(fieldName)) {
      instance.payment_purpose_id = jsonParser.getValueAsInt();
    } else if ("prepayment".equals(fieldName)) {
      instance.prepayment = RU_SALON_MODEL_PREPAYMENTSETTINGS_PAYMENTSETTING__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("price_buff_kind".equals(fieldName)) {
      instance.price_buff_kind = RU_SALON_MODEL_EVENT_PRICEMODIFIERTYPECONVERTER.parse(jsonParser);
    } else if ("promocode".equals(fieldName)) {
      instance.promocode = jsonParser.getValueAsString(null);
    } else if ("promocode_description".equals(fieldName)) {
      instance.promocode_description = jsonParser.getValueAsString(null);
    } else if ("promocode_discount".equals(fieldName)) {
      instance.promocode_discount = jsonParser.getValueAsInt();
    } else if ("received_money".equals(fieldName)) {
      instance.received_money = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("received_money_info_from_customer".equals(fieldName)) {
      instance.received_money_info_from_customer = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("remind_start_settings_for_customer".equals(fieldName)) {
      instance.remind_start_settings_for_customer = RU_SALON_MODEL_SMSSETTINGS_SMSSETTINGSCONVERTER.parse(jsonParser);
    } else if ("remind_start_settings_for_master".equals(fieldName)) {
      instance.remind_start_settings_for_master = RU_SALON_MODEL_SMSSETTINGS_SMSSETTINGSCONVERTER.parse(jsonParser);
    } else if ("start_slot".equals(fieldName)) {
      instance.start_slot = (float) jsonParser.getValueAsDouble();
    } else if ("state".equals(fieldName)) {
      instance.state = RU_SALON_MODEL_EVENT_EVENTSTATECONVERTER.parse(jsonParser);
    } else if ("stock_movements".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<MovementItem> collection1 = new ArrayList<MovementItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          MovementItem _item;
          _item = RU_SALON_MODEL_STOCK_MOVEMENTITEM__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(_item);
        }
        instance.stock_movements = collection1;
      } else {
        instance.stock_movements = null;
      }
    } else if ("thanks_to_moiprofi".equals(fieldName)) {
      instance.thanks_to_moiprofi = jsonParser.getValueAsBoolean();
    } else if ("total_price".equals(fieldName)) {
      instance.total_price = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("total_price_with_discount".equals(fieldName)) {
      instance.total_price_with_discount = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    }
  }

  @Override
  public void serialize(Event object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A single raw iterator variable is reused for every list field below, so each loop casts its
    // element back to the list's type.
    Iterator _iter;
    // A null list leaves the field out entirely. Null elements are skipped, so a list of [a, null,
    // b] is written as two entries and reads back one shorter.
    if (object.approved_by != null) {
      jsonGenerator.writeFieldName("approved_by");
      jsonGenerator.writeStartArray();
      _iter = object.approved_by.iterator();
      while (_iter.hasNext()) {
        Event.EventRole _item = (Event.EventRole) _iter.next();
        if (_item != null) {
          // A null field name with false makes the converter write only the value, as an array
          // element.
          LoganSquare.typeConverterFor(Event.EventRole.class).serialize(_item, null, false, jsonGenerator);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.bonus_points != null) {
      // Given the field name and true, the converter writes the name and the value itself. The
      // other BigDecimal and Date fields are written the same way.
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.bonus_points, "bonus_points", true, jsonGenerator);
    }
    if (object.bonus_points_given_to_customer != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.bonus_points_given_to_customer, "bonus_points_given_to_customer", true, jsonGenerator);
    }
    if (object.bonus_points_will_be_given_to_customer != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.bonus_points_will_be_given_to_customer, "bonus_points_will_be_given_to_customer", true, jsonGenerator);
    }
    // Primitive fields are written with no condition, so a default false or 0 always appears in
    // the output.
    boolean value = object.can_be_disputed_by_customer;
    jsonGenerator.writeFieldName("can_be_disputed_by_customer");
    jsonGenerator.writeBoolean(value);
    if (object.color != null) {
      String value2 = object.color;
      jsonGenerator.writeFieldName("color");
      jsonGenerator.writeString(value2);
    }
    // The trimmed comment is written, not the raw field. getTrimmedComment never returns null, so
    // "comment" is always present: a null comment becomes "" and "  hi " becomes "hi".
    if (object.getTrimmedComment() != null) {
      String value2 = object.getTrimmedComment();
      jsonGenerator.writeFieldName("comment");
      jsonGenerator.writeString(value2);
    }
    if (object.confirmed != null) {
      jsonGenerator.writeFieldName("confirmed");
      jsonGenerator.writeStartArray();
      // Null strings in the array are skipped, so the written array can be shorter than confirmed.
      for (String _item : object.confirmed) {
        if (_item != null) {
          jsonGenerator.writeString(_item);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.contact != null) {
      jsonGenerator.writeFieldName("contact");
      RU_SALON_MODEL_CONTACT__JSONOBJECTMAPPER.serialize(object.contact, jsonGenerator, true);
    }
    if (object.createAmount != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.createAmount, "amount", true, jsonGenerator);
    }
    int value4 = object.customer_id;
    jsonGenerator.writeFieldName("customer_id");
    jsonGenerator.writeNumber(value4);
    if (object.date != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.date, "date", true, jsonGenerator);
    }
    boolean value5 = object.disputed_by_customer;
    jsonGenerator.writeFieldName("disputed_by_customer");
    jsonGenerator.writeBoolean(value5);
    float value6 = object.duration;
    jsonGenerator.writeFieldName("duration");
    jsonGenerator.writeNumber(value6);
    int value7 = object.employer_id;
    jsonGenerator.writeFieldName("employer_id");
    jsonGenerator.writeNumber(value7);
    float value8 = object.end_slot;
    jsonGenerator.writeFieldName("end_slot");
    jsonGenerator.writeNumber(value8);
    if (object.event_services != null) {
      jsonGenerator.writeFieldName("event_services");
      jsonGenerator.writeStartArray();
      _iter = object.event_services.iterator();
      while (_iter.hasNext()) {
        EventService _item = (EventService) _iter.next();
        if (_item != null) {
          RU_SALON_MODEL_EVENTSERVICE__JSONOBJECTMAPPER.serialize(_item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.google_calendar_event_id != null) {
      String value9 = object.google_calendar_event_id;
      jsonGenerator.writeFieldName("google_calendar_event_id");
      jsonGenerator.writeString(value9);
    }
    int value10 = object.id;
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(value10);
    if (object.images != null) {
      jsonGenerator.writeFieldName("images");
      jsonGenerator.writeStartArray();
      _iter = object.images.iterator();
      while (_iter.hasNext()) {
        Integer _item = (Integer) _iter.next();
        if (_item != null) {
          jsonGenerator.writeNumber(_item);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.images_links != null) {
      jsonGenerator.writeFieldName("images_links");
      jsonGenerator.writeStartArray();
      _iter = object.images_links.iterator();
      while (_iter.hasNext()) {
        Photo _item = (Photo) _iter.next();
        if (_item != null) {
          RU_SALON_MODEL_PHOTO__JSONOBJECTMAPPER.serialize(_item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    boolean value11 = object.is_paid_conversion;
    jsonGenerator.writeFieldName("is_paid_conversion");
    jsonGenerator.writeBoolean(value11);
    // kind is handed to its converter with no null check here. EventTypeConverter.convertToString
    // calls name() on the value it receives.
    RU_SALON_MODEL_EVENT_EVENTTYPECONVERTER.serialize(object.kind, "kind", true, jsonGenerator);
    int value13 = object.master_id;
    jsonGenerator.writeFieldName("master_id");
    jsonGenerator.writeNumber(value13);
    int value14 = object.original_event_id;
    jsonGenerator.writeFieldName("original_event_id");
    jsonGenerator.writeNumber(value14);
    int value15 = object.owner_id;
    jsonGenerator.writeFieldName("owner_id");
    jsonGenerator.writeNumber(value15);
    boolean value16 = object.participates_in_loyalty_program;
    jsonGenerator.writeFieldName("participates_in_loyalty_program");
    jsonGenerator.writeBoolean(value16);
    int value17 = object.payment_purpose_id;
    jsonGenerator.writeFieldName("payment_purpose_id");
    jsonGenerator.writeNumber(value17);
    // Like kind, price_buff_kind goes to its converter with no null check. Event gives this field
    // no initial value.
    RU_SALON_MODEL_EVENT_PRICEMODIFIERTYPECONVERTER.serialize(object.price_buff_kind, "price_buff_kind", true, jsonGenerator);
    if (object.promocode != null) {
      String value18 = object.promocode;
      jsonGenerator.writeFieldName("promocode");
      jsonGenerator.writeString(value18);
    }
    if (object.promocode_description != null) {
      String value20 = object.promocode_description;
      jsonGenerator.writeFieldName("promocode_description");
      jsonGenerator.writeString(value20);
    }
    int value21 = object.promocode_discount;
    jsonGenerator.writeFieldName("promocode_discount");
    jsonGenerator.writeNumber(value21);
    if (object.received_money != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.received_money, "received_money", true, jsonGenerator);
    }
    if (object.received_money_info_from_customer != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.received_money_info_from_customer, "received_money_info_from_customer", true, jsonGenerator);
    }
    // Both reminder fields reach the SmsSettings converter even when null, and Event gives neither
    // field an initial value.
    RU_SALON_MODEL_SMSSETTINGS_SMSSETTINGSCONVERTER.serialize(object.remind_start_settings_for_customer, "remind_start_settings_for_customer", true, jsonGenerator);
    RU_SALON_MODEL_SMSSETTINGS_SMSSETTINGSCONVERTER.serialize(object.remind_start_settings_for_master, "remind_start_settings_for_master", true, jsonGenerator);
    float value23 = object.start_slot;
    jsonGenerator.writeFieldName("start_slot");
    jsonGenerator.writeNumber(value23);
    RU_SALON_MODEL_EVENT_EVENTSTATECONVERTER.serialize(object.state, "state", true, jsonGenerator);
    if (object.stock_movements != null) {
      jsonGenerator.writeFieldName("stock_movements");
      jsonGenerator.writeStartArray();
      _iter = object.stock_movements.iterator();
      while (_iter.hasNext()) {
        MovementItem _item = (MovementItem) _iter.next();
        if (_item != null) {
          RU_SALON_MODEL_STOCK_MOVEMENTITEM__JSONOBJECTMAPPER.serialize(_item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    boolean value26 = object.thanks_to_moiprofi;
    jsonGenerator.writeFieldName("thanks_to_moiprofi");
    jsonGenerator.writeBoolean(value26);
    if (object.total_price != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.total_price, "total_price", true, jsonGenerator);
    }
    if (object.total_price_with_discount != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.total_price_with_discount, "total_price_with_discount", true, jsonGenerator);
    }
    // Closes the object only when this call opened it, matching the check at the top.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  /**
   * The first call looks the converter up and stores it in the static field, and later calls
   * return the stored instance. The other two getters below work the same way for Date and
   * EventRole.
   */
  public static final TypeConverter<BigDecimal> getjava_math_BigDecimal_type_converter() {
    if (java_math_BigDecimal_type_converter == null) {
      java_math_BigDecimal_type_converter = LoganSquare.typeConverterFor(BigDecimal.class);
    }
    return java_math_BigDecimal_type_converter;
  }

  public static final TypeConverter<Date> getjava_util_Date_type_converter() {
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
    }
    return java_util_Date_type_converter;
  }

  public static final TypeConverter<Event.EventRole> getru_salon_model_Event_EventRole_type_converter() {
    if (ru_dalvetix_model_Event_EventRole_type_converter == null) {
      ru_dalvetix_model_Event_EventRole_type_converter = LoganSquare.typeConverterFor(Event.EventRole.class);
    }
    return ru_dalvetix_model_Event_EventRole_type_converter;
  }
}
