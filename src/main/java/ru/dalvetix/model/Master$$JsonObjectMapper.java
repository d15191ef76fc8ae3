/*
 * Converts a Master to and from JSON as a LoganSquare JsonMapper, using Jackson's streaming parser
 * and generator. parse walks one JSON object key by key. It hands each key to parseField with the
 * parser already on that key's value, and parseField assigns the matching Master field. Nested
 * objects, lists and enums go to the mappers and converters held in the static fields. serialize
 * writes the same keys back, leaving out null references but always writing primitive fields. The
 * static mapper fields are resolved once when the class loads, while the SmsSettings and Date
 * converter slots start null and are filled by their getters on first use.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Master$$JsonObjectMapper extends JsonMapper<Master> {
  /**
   * Stateless enum converters shared by every call. parseField uses them to turn a JSON string
   * into a Tariff or MarketplaceStatus, and serialize uses them to write the enum's name under a
   * given key.
   */
  public static final Master.TariffConverter RU_SALON_MODEL_MASTER_TARIFFCONVERTER = new Master.TariffConverter();
  public static final Master.MarketplaceStatusConverter RU_SALON_MODEL_MASTER_MARKETPLACESTATUSCONVERTER = new Master.MarketplaceStatusConverter();
  /**
   * Mappers for nested model types, looked up from the LoganSquare registry once when this class
   * is initialised. They are reused for every nested object and list element, and one Service
   * mapper serves both Service lists.
   */
  public static final JsonMapper<MasterSettings> RU_SALON_MODEL_MASTERSETTINGS__JSONOBJECTMAPPER = LoganSquare.mapperFor(MasterSettings.class);
  public static final JsonMapper<PrepaymentSettings> RU_SALON_MODEL_PREPAYMENTSETTINGS__JSONOBJECTMAPPER = LoganSquare.mapperFor(PrepaymentSettings.class);
  public static final JsonMapper<Place> RU_SALON_MODEL_PLACE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Place.class);
  public static final JsonMapper<Service> RU_SALON_MODEL_SERVICE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Service.class);
  public static final JsonMapper<WorkSlots> RU_SALON_MODEL_WORKSLOTS__JSONOBJECTMAPPER = LoganSquare.mapperFor(WorkSlots.class);
  public static final JsonMapper<MasterCurrency> RU_SALON_MODEL_MASTERCURRENCY__JSONOBJECTMAPPER = LoganSquare.mapperFor(MasterCurrency.class);
  public static final JsonMapper<MasterKind> RU_SALON_MODEL_MASTERKIND__JSONOBJECTMAPPER = LoganSquare.mapperFor(MasterKind.class);
  public static final JsonMapper<Metro> RU_SALON_MODEL_METRO__JSONOBJECTMAPPER = LoganSquare.mapperFor(Metro.class);
  public static final JsonMapper<FixedSlots> RU_SALON_MODEL_FIXEDSLOTS__JSONOBJECTMAPPER = LoganSquare.mapperFor(FixedSlots.class);
  public static final JsonMapper<Photo> RU_SALON_MODEL_PHOTO__JSONOBJECTMAPPER = LoganSquare.mapperFor(Photo.class);
  /**
   * Cache slots for converters that are found by type rather than declared; each stays null until
   * its getter below first runs.
   */
  public static TypeConverter<SmsSettings> ru_dalvetix_model_SmsSettings_type_converter;
  public static TypeConverter<Date> java_util_Date_type_converter;

  /**
   * Returns the cached SmsSettings converter, asking LoganSquare for it only while the slot is
   * still null; later calls return the same instance.
   */
  public static final TypeConverter<SmsSettings> getru_salon_model_SmsSettings_type_converter() {
    if (ru_dalvetix_model_SmsSettings_type_converter == null) {
      ru_dalvetix_model_SmsSettings_type_converter = LoganSquare.typeConverterFor(SmsSettings.class);
    }
    return ru_dalvetix_model_SmsSettings_type_converter;
  }

  /**
   * Same lazy lookup as above, for the converter LoganSquare registers for java.util.Date.
   */
  public static final TypeConverter<Date> getjava_util_Date_type_converter() {
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
    }
    return java_util_Date_type_converter;
  }

  /**
   * Reads one Master object from the stream and returns it, or null when the current value is not
   * an object. Example: for {"id":7,"tags":[1,2]} the loop assigns id 7, and the unknown array is
   * skipped without touching the instance.
   */
  @Override
  public Master parse(JsonParser jsonParser) throws IOException {
    Master instance = new Master();
    // A freshly created parser has no current token yet, so it is advanced once. A parser already
    // placed on a value, as when this mapper is called for a nested field, is used where it
    // stands.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // For a JSON null, a string, a number or an array, the value is skipped whole and no Master is
    // produced, so callers get null rather than an empty Master.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a field name; the loop ends at the object's END_OBJECT.
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves onto the value so parseField sees it as the current token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField ignored a key whose value is an object or array, this skips the whole
      // subtree so the next nextToken lands on the following key. When the value was a scalar or
      // was fully consumed, the parser is already at its end and nothing more is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Assigns the single field named by fieldName from the value under the parser; names not listed
   * here leave the instance unchanged. Keys are compared case-sensitively, so "masterSettings",
   * "hostMasterId", "smsSettings" and "workSlots" must arrive in exactly that camel case.
   */
  @Override
  public void parseField(Master instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("about".equals(fieldName)) {
      // getValueAsString(null) yields null for a JSON null, an object or an array, and the text
      // form of numbers and booleans, e.g. 42 becomes "42".
      instance.about = jsonParser.getValueAsString(null);
    }
    else if ("address".equals(fieldName)) {
      instance.address = jsonParser.getValueAsString(null);
    }
    else if ("allow_customers_to_book_after".equals(fieldName)) {
      // getValueAsInt gives 0 for a JSON null or non-numeric text, so such a value cannot be told
      // apart from a real 0 once stored.
      instance.allow_customers_to_book_after = jsonParser.getValueAsInt();
    }
    else if ("allow_customers_to_book_for".equals(fieldName)) {
      instance.allow_customers_to_book_for = jsonParser.getValueAsInt();
    }
    else if ("avatar".equals(fieldName)) {
      instance.avatar = jsonParser.getValueAsString(null);
    }
    else if ("comment_to_marketplace_status".equals(fieldName)) {
      instance.comment_to_marketplace_status = jsonParser.getValueAsString(null);
    }
    else if ("country".equals(fieldName)) {
      instance.country = jsonParser.getValueAsString(null);
    }
    else if ("country_code".equals(fieldName)) {
      instance.country_code = jsonParser.getValueAsString(null);
    }
    else if ("cover_photo".equals(fieldName)) {
      instance.cover_photo = jsonParser.getValueAsString(null);
    }
    else if ("currency".equals(fieldName)) {
      // The nested mapper returns null when the value is not an object, so "currency": null clears
      // the field.
      instance.currency = RU_SALON_MODEL_MASTERCURRENCY__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("current_tariff".equals(fieldName)) {
      // The converter reads the value as a string and maps it to a Tariff; empty, null or unknown
      // text becomes Tariff.none.
      instance.current_tariff = RU_SALON_MODEL_MASTER_TARIFFCONVERTER.parse(jsonParser);
    }
    else if ("email".equals(fieldName)) {
      instance.email = jsonParser.getValueAsString(null);
    }
    else if ("first_name".equals(fieldName)) {
      instance.first_name = jsonParser.getValueAsString(null);
    }
    else if ("galleries".equals(fieldName)) {
      // Only a real array builds a list; null or any other value sets galleries to null, while []
      // gives an empty list. Each element is parsed by the Photo mapper from the element's first
      // token, because nextToken has just moved onto it.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Photo> collection1 = new ArrayList<Photo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Photo item1;

          item1 = RU_SALON_MODEL_PHOTO__JSONOBJECTMAPPER.parse(jsonParser);

          collection1.add(item1);
        }
        instance.galleries = collection1;
      }
      else {
        instance.galleries = null;
      }
    }
    else if ("generated_promocode".equals(fieldName)) {
      instance.generated_promocode = jsonParser.getValueAsString(null);
    }
    else if ("has_actual_schedule".equals(fieldName)) {
      // has_actual_schedule is a boxed Boolean, so a JSON null is kept as null instead of being
      // read as false; other values go through getValueAsBoolean.
      instance.has_actual_schedule = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    }
    else if ("hostMasterId".equals(fieldName)) {
      instance.hostMasterId = jsonParser.getValueAsInt();
    }
    else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    }
    else if ("is_employer".equals(fieldName)) {
      instance.is_employer = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    }
    else if ("is_phone_verified".equals(fieldName)) {
      // A primitive boolean, so a JSON null becomes false here.
      instance.is_phone_verified = jsonParser.getValueAsBoolean();
    }
    else if ("is_pro".equals(fieldName)) {
      instance.is_pro = jsonParser.getValueAsBoolean();
    }
    else if ("is_receive_sms".equals(fieldName)) {
      instance.is_receive_sms = jsonParser.getValueAsBoolean();
    }
    else if ("is_service_outside_allowed".equals(fieldName)) {
      instance.is_service_outside_allowed = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    }
    else if ("is_web_ordering".equals(fieldName)) {
      instance.is_web_ordering = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    }
    else if ("last_name".equals(fieldName)) {
      instance.last_name = jsonParser.getValueAsString(null);
    }
    else if ("lat".equals(fieldName)) {
      // The double is narrowed to float, so coordinates keep only about seven significant digits.
      instance.lat = (float) jsonParser.getValueAsDouble();
    }
    else if ("lon".equals(fieldName)) {
      instance.lon = (float) jsonParser.getValueAsDouble();
    }
    else if ("loyalty_program_enabled".equals(fieldName)) {
      instance.loyalty_program_enabled = jsonParser.getValueAsBoolean();
    }
    else if ("marketplace_status".equals(fieldName)) {
      // Per MarketplaceStatusConverter, the text "unpayed" maps to not_payed, and empty, null or
      // unknown text maps to out.
      instance.marketplace_status = RU_SALON_MODEL_MASTER_MARKETPLACESTATUSCONVERTER.parse(jsonParser);
    }
    else if ("masterSettings".equals(fieldName)) {
      instance.masterSettings = RU_SALON_MODEL_MASTERSETTINGS__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("master_kinds".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<MasterKind> collection2 = new ArrayList<MasterKind>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          MasterKind item2;

          item2 = RU_SALON_MODEL_MASTERKIND__JSONOBJECTMAPPER.parse(jsonParser);

          collection2.add(item2);
        }
        instance.master_kinds = collection2;
      }
      else {
        instance.master_kinds = null;
      }
    }
    else if ("metro_station".equals(fieldName)) {
      instance.metro_station = RU_SALON_MODEL_METRO__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("moiprofi_link".equals(fieldName)) {
      instance.moiprofi_link = jsonParser.getValueAsString(null);
    }
    else if ("moiprofi_nickname".equals(fieldName)) {
      instance.moiprofi_nickname = jsonParser.getValueAsString(null);
    }
    else if ("paid_functions_premium_ends_at".equals(fieldName)) {
      // The Date converter is fetched from the LoganSquare registry on each call rather than
      // through the cached getter. Whatever text format that converter accepts decides how this
      // timestamp must be written.
      instance.paid_functions_premium_ends_at = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    }
    else if ("paid_functions_trial_ends_at".equals(fieldName)) {
      instance.paid_functions_trial_ends_at = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    }
    else if ("phone".equals(fieldName)) {
      instance.phone = jsonParser.getValueAsString(null);
    }
    else if ("place".equals(fieldName)) {
      instance.place = RU_SALON_MODEL_PLACE__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("prepayment".equals(fieldName)) {
      instance.prepayment = RU_SALON_MODEL_PREPAYMENTSETTINGS__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("product".equals(fieldName)) {
      instance.product = jsonParser.getValueAsString(null);
    }
    else if ("promocode_trial_ends_at".equals(fieldName)) {
      instance.promocode_trial_ends_at = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    }
    else if ("public_work_slots".equals(fieldName)) {
      instance.public_work_slots = RU_SALON_MODEL_FIXEDSLOTS__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("registration_status".equals(fieldName)) {
      instance.registration_status = jsonParser.getValueAsString(null);
    }
    else if ("reviews_average_rating".equals(fieldName)) {
      instance.reviews_average_rating = (float) jsonParser.getValueAsDouble();
    }
    else if ("reviews_count".equals(fieldName)) {
      instance.reviews_count = jsonParser.getValueAsInt();
    }
    else if ("services".equals(fieldName)) {
      // services and services_from_employer share the Service mapper and the same rule: a
      // non-array value sets the list to null, while an empty array gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Service> collection3 = new ArrayList<Service>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Service item3;

          item3 = RU_SALON_MODEL_SERVICE__JSONOBJECTMAPPER.parse(jsonParser);

          collection3.add(item3);
        }
        instance.services = collection3;
      }
      else {
        instance.services = null;
      }
    }
    else if ("services_from_employer".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Service> collection4 = new ArrayList<Service>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Service item4;

          item4 = RU_SALON_MODEL_SERVICE__JSONOBJECTMAPPER.parse(jsonParser);

          collection4.add(item4);
        }
        instance.services_from_employer = collection4;
      }
      else {
        instance.services_from_employer = null;
      }
    }
    else if ("smsSettings".equals(fieldName)) {
      // SmsSettings is read through a registered type converter, not an object mapper, so its JSON
      // shape is decided by that converter.
      instance.smsSettings = LoganSquare.typeConverterFor(SmsSettings.class).parse(jsonParser);
    }
    else if ("unread_notifications_count".equals(fieldName)) {
      instance.unread_notifications_count = jsonParser.getValueAsInt();
    }
    else if ("website".equals(fieldName)) {
      instance.website = jsonParser.getValueAsString(null);
    }
    else if ("workSlots".equals(fieldName)) {
      instance.workSlots = RU_SALON_MODEL_WORKSLOTS__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  /**
   * Writes the Master's fields as JSON. With writeStartAndEnd false, the caller must already have
   * opened an object and must close it, which lets these fields be emitted inside an enclosing
   * object.
   */
  @Override
  public void serialize(Master object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Reference fields are written only when non-null, so a null value goes out as an absent key,
    // and parse then leaves such a field at its default.
    if (object.about != null) {
      jsonGenerator.writeStringField("about", object.about);
    }
    if (object.address != null) {
      jsonGenerator.writeStringField("address", object.address);
    }
    // Primitive fields have no null state and are always written, e.g. an unset id is sent as 0.
    jsonGenerator.writeFieldName("allow_customers_to_book_after");
    jsonGenerator.writeNumber(object.allow_customers_to_book_after);
    jsonGenerator.writeFieldName("allow_customers_to_book_for");
    jsonGenerator.writeNumber(object.allow_customers_to_book_for);
    if (object.avatar != null) {
      jsonGenerator.writeStringField("avatar", object.avatar);
    }
    if (object.comment_to_marketplace_status != null) {
      jsonGenerator.writeStringField("comment_to_marketplace_status", object.comment_to_marketplace_status);
    }
    if (object.country != null) {
      jsonGenerator.writeStringField("country", object.country);
    }
    if (object.country_code != null) {
      jsonGenerator.writeStringField("country_code", object.country_code);
    }
    if (object.cover_photo != null) {
      jsonGenerator.writeStringField("cover_photo", object.cover_photo);
    }
    // Only the field name has been written here, so the nested mapper is told to write its own
    // braces.
    if (object.currency != null) {
      jsonGenerator.writeFieldName("currency");
      RU_SALON_MODEL_MASTERCURRENCY__JSONOBJECTMAPPER.serialize(object.currency, jsonGenerator, true);
    }
    // The converter writes both the key "current_tariff" and the enum's name.
    RU_SALON_MODEL_MASTER_TARIFFCONVERTER.serialize(object.current_tariff, "current_tariff", true, jsonGenerator);
    if (object.email != null) {
      jsonGenerator.writeStringField("email", object.email);
    }
    if (object.first_name != null) {
      jsonGenerator.writeStringField("first_name", object.first_name);
    }
    // getGalleries returns an empty list when galleries is null, so this key is always written, as
    // [] when unset. Parsing that back gives an empty list rather than null.
    List<Photo> lislgalleries = object.getGalleries();
    if (lislgalleries != null) {
      jsonGenerator.writeFieldName("galleries");
      jsonGenerator.writeStartArray();

      for (Photo lislgalleriesElement : lislgalleries) {
        // Null elements are dropped, so a three-item list with one null is written as a
        // two-element array.
        if (lislgalleriesElement != null) {
          RU_SALON_MODEL_PHOTO__JSONOBJECTMAPPER.serialize(lislgalleriesElement, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    if (object.generated_promocode != null) {
      jsonGenerator.writeStringField("generated_promocode", object.generated_promocode);
    }
    // Boxed Booleans are written only when set, so a null goes out as an absent key and stays null
    // after parse.
    if (object.has_actual_schedule != null) {
      jsonGenerator.writeBooleanField("has_actual_schedule", object.has_actual_schedule);
    }
    jsonGenerator.writeFieldName("hostMasterId");
    jsonGenerator.writeNumber(object.hostMasterId);
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(object.id);
    if (object.is_employer != null) {
      jsonGenerator.writeBooleanField("is_employer", object.is_employer);
    }
    // отправляется сохранённое значение
    jsonGenerator.writeBooleanField("is_phone_verified", object.is_phone_verified);
    jsonGenerator.writeBooleanField("is_pro", object.is_pro);
    jsonGenerator.writeBooleanField("is_receive_sms", object.is_receive_sms);
    if (object.is_service_outside_allowed != null) {
      jsonGenerator.writeBooleanField("is_service_outside_allowed", object.is_service_outside_allowed);
    }
    if (object.is_web_ordering != null) {
      jsonGenerator.writeBooleanField("is_web_ordering", object.is_web_ordering);
    }
    if (object.last_name != null) {
      jsonGenerator.writeStringField("last_name", object.last_name);
    }
    jsonGenerator.writeFieldName("lat");
    jsonGenerator.writeNumber(object.lat);
    jsonGenerator.writeFieldName("lon");
    jsonGenerator.writeNumber(object.lon);
    jsonGenerator.writeBooleanField("loyalty_program_enabled", object.loyalty_program_enabled);
    RU_SALON_MODEL_MASTER_MARKETPLACESTATUSCONVERTER.serialize(object.marketplace_status, "marketplace_status", true, jsonGenerator);
    if (object.masterSettings != null) {
      jsonGenerator.writeFieldName("masterSettings");
      RU_SALON_MODEL_MASTERSETTINGS__JSONOBJECTMAPPER.serialize(object.masterSettings, jsonGenerator, true);
    }
    List<MasterKind> lislmaster_kinds = object.master_kinds;
    if (lislmaster_kinds != null) {
      jsonGenerator.writeFieldName("master_kinds");
      jsonGenerator.writeStartArray();

      for (MasterKind lislmaster_kindsElement : lislmaster_kinds) {
        if (lislmaster_kindsElement != null) {
          RU_SALON_MODEL_MASTERKIND__JSONOBJECTMAPPER.serialize(lislmaster_kindsElement, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    if (object.metro_station != null) {
      jsonGenerator.writeFieldName("metro_station");
      RU_SALON_MODEL_METRO__JSONOBJECTMAPPER.serialize(object.metro_station, jsonGenerator, true);
    }
    if (object.moiprofi_link != null) {
      jsonGenerator.writeStringField("moiprofi_link", object.moiprofi_link);
    }
    if (object.moiprofi_nickname != null) {
      jsonGenerator.writeStringField("moiprofi_nickname", object.moiprofi_nickname);
    }
    if (object.paid_functions_premium_ends_at != null) {
      // The Date converter writes the key itself, as the enum converters do.
      LoganSquare.typeConverterFor(Date.class).serialize(object.paid_functions_premium_ends_at, "paid_functions_premium_ends_at", true, jsonGenerator);
    }
    if (object.paid_functions_trial_ends_at != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.paid_functions_trial_ends_at, "paid_functions_trial_ends_at", true, jsonGenerator);
    }
    // getPhone maps null to "", so phone is always written, and a null phone comes back from parse
    // as an empty string.
    if (object.getPhone() != null) {
      jsonGenerator.writeStringField("phone", object.getPhone());
    }
    if (object.place != null) {
      jsonGenerator.writeFieldName("place");
      RU_SALON_MODEL_PLACE__JSONOBJECTMAPPER.serialize(object.place, jsonGenerator, true);
    }
    if (object.prepayment != null) {
      jsonGenerator.writeFieldName("prepayment");
      RU_SALON_MODEL_PREPAYMENTSETTINGS__JSONOBJECTMAPPER.serialize(object.prepayment, jsonGenerator, true);
    }
    if (object.product != null) {
      jsonGenerator.writeStringField("product", object.product);
    }
    if (object.promocode_trial_ends_at != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.promocode_trial_ends_at, "promocode_trial_ends_at", true, jsonGenerator);
    }
    if (object.public_work_slots != null) {
      jsonGenerator.writeFieldName("public_work_slots");
      RU_SALON_MODEL_FIXEDSLOTS__JSONOBJECTMAPPER.serialize(object.public_work_slots, jsonGenerator, true);
    }
    if (object.registration_status != null) {
      jsonGenerator.writeStringField("registration_status", object.registration_status);
    }
    jsonGenerator.writeFieldName("reviews_average_rating");
    jsonGenerator.writeNumber(object.reviews_average_rating);
    jsonGenerator.writeFieldName("reviews_count");
    jsonGenerator.writeNumber(object.reviews_count);
    List<Service> lislservices = object.services;
    if (lislservices != null) {
      jsonGenerator.writeFieldName("services");
      jsonGenerator.writeStartArray();

      for (Service lislservicesElement : lislservices) {
        if (lislservicesElement != null) {
          RU_SALON_MODEL_SERVICE__JSONOBJECTMAPPER.serialize(lislservicesElement, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    List<Service> lislservices_from_employer = object.services_from_employer;
    if (lislservices_from_employer != null) {
      jsonGenerator.writeFieldName("services_from_employer");
      jsonGenerator.writeStartArray();

      for (Service lislservices_from_employerElement : lislservices_from_employer) {
        if (lislservices_from_employerElement != null) {
          RU_SALON_MODEL_SERVICE__JSONOBJECTMAPPER.serialize(lislservices_from_employerElement, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    // getSmsSettings stores and returns a new SmsSettings when the field is null. This test
    // therefore always passes, and serializing a Master with no settings gives it default ones and
    // writes them.
    if (object.getSmsSettings() != null) {
      LoganSquare.typeConverterFor(SmsSettings.class).serialize(object.getSmsSettings(), "smsSettings", true, jsonGenerator);
    }
    jsonGenerator.writeFieldName("unread_notifications_count");
    jsonGenerator.writeNumber(object.unread_notifications_count);
    if (object.website != null) {
      jsonGenerator.writeStringField("website", object.website);
    }
    if (object.workSlots != null) {
      jsonGenerator.writeFieldName("workSlots");
      RU_SALON_MODEL_WORKSLOTS__JSONOBJECTMAPPER.serialize(object.workSlots, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
