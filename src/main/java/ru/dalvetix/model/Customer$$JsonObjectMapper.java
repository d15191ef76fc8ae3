/*
 * Converts Customer objects to and from JSON. parse steps through one JSON object and hands each
 * field name to parseField, which sets the matching field; unknown names are ignored. The nested
 * place object goes through the shared Place mapper. On output, null strings and a null place are
 * omitted, while numbers and booleans are always written.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonGeneratorImpl;

import java.io.IOException;

public final class Customer$$JsonObjectMapper extends JsonMapper<Customer> {
  /**
   * Created once when the class loads and used both to read and to write the nested "place"
   * object.
   */
  public static final JsonMapper<Place> RU_SALON_MODEL_PLACE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Place.class);

  @Override
  public Customer parse(JsonParser jsonParser) throws IOException {
    Customer instance = new Customer();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // skipChildren after each field moves past any object or array value that parseField did not
    // read.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Customer instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("avatar".equals(fieldName)) {
      instance.avatar = jsonParser.getValueAsString(null);
    } else if ("bonus_points".equals(fieldName)) {
      // Read as a double, so fractional point balances such as 12.5 are kept.
      instance.bonus_points = jsonParser.getValueAsDouble();
    } else if ("country_code".equals(fieldName)) {
      instance.country_code = jsonParser.getValueAsString(null);
    } else if ("email".equals(fieldName)) {
      instance.email = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("is_email_confirmed".equals(fieldName)) {
      // getValueAsBoolean reads non-zero numbers as true and null or unconvertible values as
      // false; the same applies to the other flags.
      instance.is_email_confirmed = jsonParser.getValueAsBoolean();
    } else if ("is_info_notifications_allowed".equals(fieldName)) {
      instance.is_info_notifications_allowed = jsonParser.getValueAsBoolean();
    } else if ("is_phone_verified".equals(fieldName)) {
      instance.is_phone_verified = jsonParser.getValueAsBoolean();
    } else if ("is_receive_sms".equals(fieldName)) {
      instance.is_receive_sms = jsonParser.getValueAsBoolean();
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("phone".equals(fieldName)) {
      instance.phone = jsonParser.getValueAsString(null);
    } else if ("place".equals(fieldName)) {
      // The Place mapper consumes the whole nested object, so the skipChildren that follows in
      // parse has nothing left to skip.
      instance.place = RU_SALON_MODEL_PLACE__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("registration_status".equals(fieldName)) {
      instance.registration_status = jsonParser.getValueAsString(null);
    } else if ("unread_notifications_count".equals(fieldName)) {
      // A missing or non-numeric count reads as 0.
      instance.unread_notifications_count = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(Customer object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    String valueavatar = object.avatar;
    if (valueavatar != null) {
((JsonGeneratorImpl) jsonGenerator).writeFieldName("avatar");
((JsonGeneratorImpl) jsonGenerator).writeString(valueavatar);
    }
    // bonus_points, id, the four flags and the unread count are written even at their default 0 or
    // false.
    double valuebonus_points = object.bonus_points;
    jsonGenerator.writeFieldName("bonus_points");
    jsonGenerator.writeNumber(valuebonus_points);
    String valuecountry_code = object.country_code;
    if (valuecountry_code != null) {
((JsonGeneratorImpl) jsonGenerator).writeFieldName("country_code");
((JsonGeneratorImpl) jsonGenerator).writeString(valuecountry_code);
    }
    String valueemail = object.email;
    if (valueemail != null) {
((JsonGeneratorImpl) jsonGenerator).writeFieldName("email");
((JsonGeneratorImpl) jsonGenerator).writeString(valueemail);
    }
    int valueid = object.id;
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(valueid);
    boolean valueis_email_confirmed = object.is_email_confirmed;
    jsonGenerator.writeFieldName("is_email_confirmed");
    jsonGenerator.writeBoolean(valueis_email_confirmed);
    boolean valueis_info_notifications_allowed = object.is_info_notifications_allowed;
    jsonGenerator.writeFieldName("is_info_notifications_allowed");
    jsonGenerator.writeBoolean(valueis_info_notifications_allowed);
    boolean valueis_phone_verified = object.is_phone_verified;
    jsonGenerator.writeFieldName("is_phone_verified");
    jsonGenerator.writeBoolean(valueis_phone_verified);
    boolean valueis_receive_sms = object.is_receive_sms;
    jsonGenerator.writeFieldName("is_receive_sms");
    jsonGenerator.writeBoolean(valueis_receive_sms);
    String valuename = object.name;
    if (valuename != null) {
((JsonGeneratorImpl) jsonGenerator).writeFieldName("name");
((JsonGeneratorImpl) jsonGenerator).writeString(valuename);
    }
    String valuephone = object.phone;
    if (valuephone != null) {
((JsonGeneratorImpl) jsonGenerator).writeFieldName("phone");
((JsonGeneratorImpl) jsonGenerator).writeString(valuephone);
    }
    if (object.place != null) {
      // The key is written here, and the Place mapper then opens and closes the nested object
      // itself because it is passed true.
      jsonGenerator.writeFieldName("place");
      RU_SALON_MODEL_PLACE__JSONOBJECTMAPPER.serialize(object.place, jsonGenerator, true);
    }
    String valueregistration_status = object.registration_status;
    if (valueregistration_status != null) {
((JsonGeneratorImpl) jsonGenerator).writeFieldName("registration_status");
((JsonGeneratorImpl) jsonGenerator).writeString(valueregistration_status);
    }
    int valueunread_notifications_count = object.unread_notifications_count;
    jsonGenerator.writeFieldName("unread_notifications_count");
    jsonGenerator.writeNumber(valueunread_notifications_count);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
