/*
 * Converts Contact objects to and from JSON using Jackson's streaming parser and generator under
 * LoganSquare's JsonMapper contract. parse walks one JSON object token by token and hands each
 * field name with its value to parseField. parseField assigns the matching Contact field and
 * passes nested objects and array elements to the static mappers for the related model types.
 * serialize writes the fields back in a fixed order, leaving out null references but always
 * writing primitive fields. The nested mappers are looked up once when the class loads and are
 * shared by every parse and serialize call.
 */
package ru.dalvetix.model;

import app.db.ActiveQuery;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonGeneratorImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ru.dalvetix.model.customergroups.CustomerGroup;

public final class Contact$$JsonObjectMapper extends JsonMapper<Contact> {
  /**
   * Nested-type mappers fetched from LoganSquare at class initialisation. parseField and serialize
   * reuse them for every nested object and every array element, so no lookup happens per call.
   */
  public static final JsonMapper<Contact.CoverPhotoVersions> RU_SALON_MODEL_CONTACT_COVERPHOTOVERSIONS__JSONOBJECTMAPPER = LoganSquare.mapperFor(Contact.CoverPhotoVersions.class);
  public static final JsonMapper<Place> RU_SALON_MODEL_PLACE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Place.class);
  public static final JsonMapper<ContactService> RU_SALON_MODEL_CONTACTSERVICE__JSONOBJECTMAPPER = LoganSquare.mapperFor(ContactService.class);
  public static final JsonMapper<CustomerGroup> RU_SALON_MODEL_CUSTOMERGROUPS_CUSTOMERGROUP__JSONOBJECTMAPPER = LoganSquare.mapperFor(CustomerGroup.class);
  public static final JsonMapper<LoyaltyProgram> RU_SALON_MODEL_LOYALTYPROGRAM__JSONOBJECTMAPPER = LoganSquare.mapperFor(LoyaltyProgram.class);
  public static final JsonMapper<MasterKind> RU_SALON_MODEL_MASTERKIND__JSONOBJECTMAPPER = LoganSquare.mapperFor(MasterKind.class);
  public static final JsonMapper<Contact.AvatarVersions> RU_SALON_MODEL_CONTACT_AVATARVERSIONS__JSONOBJECTMAPPER = LoganSquare.mapperFor(Contact.AvatarVersions.class);
  public static final JsonMapper<Photo> RU_SALON_MODEL_PHOTO__JSONOBJECTMAPPER = LoganSquare.mapperFor(Photo.class);
  /**
   * Starts null and is filled on the first call to the getter below.
   */
  public static TypeConverter<Date> java_util_Date_type_converter;

  /**
   * Looks up the Date converter on the first call, stores it in the static field and returns that
   * same instance afterwards. The birthday branches of parseField and serialize call
   * LoganSquare.typeConverterFor directly and do not go through this getter.
   */
  public static final TypeConverter<Date> getjava_util_Date_type_converter() {
    if (java_util_Date_type_converter == null) { java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class); }
    return java_util_Date_type_converter;
  }

  /**
   * Reads one Contact starting at the parser's current position. When the current token is not the
   * start of an object, such as JSON null or an array, it skips that value and returns null. Field
   * names with no matching branch in parseField are ignored.
   */
  @Override
  public Contact parse(JsonParser jsonParser) throws IOException {
    Contact instance = new Contact();
    // A fresh parser has no current token yet, so it is advanced once to reach the first token.
    // When this is called for a nested value, the parser already sits on that value.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // skipChildren consumes a whole array or object so the caller's stream stays aligned. It
      // does nothing on a scalar token.
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a FIELD_NAME token, and the loop stops on the object's closing brace.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name to its value, so parseField sees the value token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField left a nested object or array unread, as with an unknown field like "extra":
      // {"a": 1}, this jumps to that value's end so the next nextToken lands on the following
      // field name. After a nested mapper has consumed the whole value, the parser sits on
      // END_OBJECT and this has no effect.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Assigns one field from the current value token. getValueAsString(null) turns JSON null into
   * null and a number such as 5 into the text "5". getValueAsInt gives 0 for null or non-numeric
   * values. A name that matches no branch leaves the instance unchanged.
   */
  @Override
  public void parseField(Contact instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("about".equals(fieldName)) {
      instance.about = jsonParser.getValueAsString(null);
    } else if ("active".equals(fieldName)) {
      // Boolean wrapper fields keep JSON null as null rather than false. Every nullable flag below
      // follows the same pattern.
      instance.active = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("address".equals(fieldName)) {
      instance.address = jsonParser.getValueAsString(null);
    } else if ("avatar".equals(fieldName)) {
      instance.avatar = jsonParser.getValueAsString(null);
    } else if ("avatar_versions".equals(fieldName)) {
      // The nested mapper returns null for any value that is not an object, so "avatar_versions":
      // null sets this field to null.
      instance.avatar_versions = RU_SALON_MODEL_CONTACT_AVATARVERSIONS__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("birthday".equals(fieldName)) {
      // The date text accepted here is whatever the Date converter registered with LoganSquare
      // understands.
      instance.birthday = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("contact_groups".equals(fieldName)) {
      // Any value other than an array, including null, stores null rather than an empty list. The
      // element mapper returns null for non-object elements, so [{...}, null] produces a
      // two-element list whose second entry is null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CustomerGroup> list = new ArrayList<CustomerGroup>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list.add(RU_SALON_MODEL_CUSTOMERGROUPS_CUSTOMERGROUP__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.contact_groups = list;
      } else {
        instance.contact_groups = null;
      }
    } else if ("country_code".equals(fieldName)) {
      instance.country_code = jsonParser.getValueAsString(null);
    } else if ("cover_photo".equals(fieldName)) {
      instance.cover_photo = jsonParser.getValueAsString(null);
    } else if ("cover_photo_versions".equals(fieldName)) {
      instance.cover_photo_versions = RU_SALON_MODEL_CONTACT_COVERPHOTOVERSIONS__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("email".equals(fieldName)) {
      instance.email = jsonParser.getValueAsString(null);
    } else if ("first_name".equals(fieldName)) {
      instance.first_name = jsonParser.getValueAsString(null);
    } else if ("galleries".equals(fieldName)) {
      // Uses the same array rules as contact_groups: a non-array value leaves galleries null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Photo> list = new ArrayList<Photo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list.add(RU_SALON_MODEL_PHOTO__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.galleries = list;
      } else {
        instance.galleries = null;
      }
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("isFromContactList".equals(fieldName)) {
      instance.isFromContactList = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("is_added_by_phone_number".equals(fieldName)) {
      instance.is_added_by_phone_number = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("is_blocked".equals(fieldName)) {
      instance.is_blocked = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("is_blocked_by_master".equals(fieldName)) {
      // is_blocked_by_master is a primitive boolean, so a JSON null here reads as false.
      // is_excluded_from_loyalty_program below behaves the same way.
      instance.is_blocked_by_master = jsonParser.getValueAsBoolean();
    } else if ("is_employer".equals(fieldName)) {
      instance.is_employer = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("is_excluded_from_loyalty_program".equals(fieldName)) {
      instance.is_excluded_from_loyalty_program = jsonParser.getValueAsBoolean();
    } else if ("is_favorite".equals(fieldName)) {
      instance.is_favorite = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("is_from_marketplace".equals(fieldName)) {
      instance.is_from_marketplace = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("is_new".equals(fieldName)) {
      instance.is_new = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("is_real".equals(fieldName)) {
      instance.is_real = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("is_submissive".equals(fieldName)) {
      instance.is_submissive = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("is_web_ordering".equals(fieldName)) {
      instance.is_web_ordering = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("last_name".equals(fieldName)) {
      instance.last_name = jsonParser.getValueAsString(null);
    } else if ("lat".equals(fieldName)) {
      // The value is read as a double and narrowed to float, so digits beyond float precision
      // (about seven significant digits) are lost. lon behaves the same way.
      instance.lat = (float) jsonParser.getValueAsDouble();
    } else if ("legal_name".equals(fieldName)) {
      instance.legal_name = jsonParser.getValueAsString(null);
    } else if ("lon".equals(fieldName)) {
      instance.lon = (float) jsonParser.getValueAsDouble();
    } else if ("loyalty_program".equals(fieldName)) {
      instance.loyalty_program = RU_SALON_MODEL_LOYALTYPROGRAM__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("master_kinds".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<MasterKind> list = new ArrayList<MasterKind>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list.add(RU_SALON_MODEL_MASTERKIND__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.master_kinds = list;
      } else {
        instance.master_kinds = null;
      }
    } else if ("moiprofi_nickname".equals(fieldName)) {
      instance.moiprofi_nickname = jsonParser.getValueAsString(null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("note".equals(fieldName)) {
      instance.note = jsonParser.getValueAsString(null);
    } else if ("owner_id".equals(fieldName)) {
      instance.owner_id = jsonParser.getValueAsInt();
    } else if ("phone".equals(fieldName)) {
      instance.phone = jsonParser.getValueAsString(null);
    } else if ("place".equals(fieldName)) {
      // A non-object value gives a null place, for the same reason as avatar_versions.
      instance.place = RU_SALON_MODEL_PLACE__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("profile_id".equals(fieldName)) {
      instance.profile_id = jsonParser.getValueAsInt();
    } else if ("services".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ContactService> list = new ArrayList<ContactService>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list.add(RU_SALON_MODEL_CONTACTSERVICE__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.services = list;
      } else {
        instance.services = null;
      }
    } else if ("website".equals(fieldName)) {
      instance.website = jsonParser.getValueAsString(null);
    }
  }

  /**
   * Writes the Contact's fields. With writeStartAndEnd false, only the fields are written, so a
   * caller can place them inside an object it has opened and will close itself. The string fields
   * cast the generator to JsonGeneratorImpl, so the generator passed in must be of that class or a
   * ClassCastException is thrown.
   */
  @Override
  public void serialize(Contact object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Reference fields are written only when they are non-null, so a null string is left out
    // rather than written as null.
    if (object.about != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("about");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.about);
    }

    // getActive() maps null to false, so this check always passes and "active" is always written.
    // A Contact whose active is null is written with "active": false.
    if (object.getActive() != null) {
      boolean lvalueactive = object.getActive();
      jsonGenerator.writeFieldName("active");
      jsonGenerator.writeBoolean(lvalueactive);
    }

    if (object.address != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("address");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.address);
    }

    if (object.avatar != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("avatar");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.avatar);
    }

    if (object.avatar_versions != null) {
      jsonGenerator.writeFieldName("avatar_versions");
      RU_SALON_MODEL_CONTACT_AVATARVERSIONS__JSONOBJECTMAPPER.serialize(object.avatar_versions, jsonGenerator, true);
    }

    // The converter also writes the field name, which is passed in as "birthday".
    if (object.birthday != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.birthday, "birthday", true, jsonGenerator);
    }

    // Each list is read into a local variable once. Null elements are skipped rather than written
    // as null, so a three-element list holding one null becomes a two-element array. writeEndArray
    // closes the array opened for the field.
    List<CustomerGroup> lcontact_groups = object.contact_groups;
    if (lcontact_groups != null) {
      Iterator<CustomerGroup> iterator = ActiveQuery.startArrayField(jsonGenerator, "contact_groups", lcontact_groups);
      while (iterator.hasNext()) {
        CustomerGroup lcontact_groupsElement = iterator.next();
        if (lcontact_groupsElement != null) {
          RU_SALON_MODEL_CUSTOMERGROUPS_CUSTOMERGROUP__JSONOBJECTMAPPER.serialize(lcontact_groupsElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (object.country_code != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("country_code");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.country_code);
    }

    if (object.cover_photo != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("cover_photo");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.cover_photo);
    }

    if (object.cover_photo_versions != null) {
      jsonGenerator.writeFieldName("cover_photo_versions");
      RU_SALON_MODEL_CONTACT_COVERPHOTOVERSIONS__JSONOBJECTMAPPER.serialize(object.cover_photo_versions, jsonGenerator, true);
    }

    if (object.email != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("email");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.email);
    }

    if (object.first_name != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("first_name");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.first_name);
    }

    List<Photo> lgalleries = object.galleries;
    if (lgalleries != null) {
      // Photos follow the same element rules as contact_groups.
      Iterator<Photo> iterator = ActiveQuery.startArrayField(jsonGenerator, "galleries", lgalleries);
      while (iterator.hasNext()) {
        Photo lgalleriesElement = iterator.next();
        if (lgalleriesElement != null) {
          RU_SALON_MODEL_PHOTO__JSONOBJECTMAPPER.serialize(lgalleriesElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    // Primitive fields have no null state and are always written. A freshly built Contact writes
    // "id": 0 and "profile_id": -1.
    int lvalueid = object.id;
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(lvalueid);

    if (object.isFromContactList != null) {
      boolean lvalueisFromContactList = object.isFromContactList;
      jsonGenerator.writeFieldName("isFromContactList");
      jsonGenerator.writeBoolean(lvalueisFromContactList);
    }

    if (object.is_added_by_phone_number != null) {
      boolean lvalueis_added_by_phone_number = object.is_added_by_phone_number;
      jsonGenerator.writeFieldName("is_added_by_phone_number");
      jsonGenerator.writeBoolean(lvalueis_added_by_phone_number);
    }

    if (object.is_blocked != null) {
      boolean lvalueis_blocked = object.is_blocked;
      jsonGenerator.writeFieldName("is_blocked");
      jsonGenerator.writeBoolean(lvalueis_blocked);
    }

    // Always written, and false when the field was never set.
    boolean lvalueis_blocked_by_master = object.is_blocked_by_master;
    jsonGenerator.writeFieldName("is_blocked_by_master");
    jsonGenerator.writeBoolean(lvalueis_blocked_by_master);

    if (object.is_employer != null) {
      boolean lvalueis_employer = object.is_employer;
      jsonGenerator.writeFieldName("is_employer");
      jsonGenerator.writeBoolean(lvalueis_employer);
    }

    boolean lvalueis_excluded_from_loyalty_program = object.is_excluded_from_loyalty_program;
    jsonGenerator.writeFieldName("is_excluded_from_loyalty_program");
    jsonGenerator.writeBoolean(lvalueis_excluded_from_loyalty_program);

    if (object.is_favorite != null) {
      boolean lvalueis_favorite = object.is_favorite;
      jsonGenerator.writeFieldName("is_favorite");
      jsonGenerator.writeBoolean(lvalueis_favorite);
    }

    if (object.is_from_marketplace != null) {
      boolean lvalueis_from_marketplace = object.is_from_marketplace;
      jsonGenerator.writeFieldName("is_from_marketplace");
      jsonGenerator.writeBoolean(lvalueis_from_marketplace);
    }

    if (object.is_new != null) {
      boolean lvalueis_new = object.is_new;
      jsonGenerator.writeFieldName("is_new");
      jsonGenerator.writeBoolean(lvalueis_new);
    }

    if (object.is_real != null) {
      boolean lvalueis_real = object.is_real;
      jsonGenerator.writeFieldName("is_real");
      jsonGenerator.writeBoolean(lvalueis_real);
    }

    if (object.is_submissive != null) {
      boolean lvalueis_submissive = object.is_submissive;
      jsonGenerator.writeFieldName("is_submissive");
      jsonGenerator.writeBoolean(lvalueis_submissive);
    }

    if (object.is_web_ordering != null) {
      boolean lvalueis_web_ordering = object.is_web_ordering;
      jsonGenerator.writeFieldName("is_web_ordering");
      jsonGenerator.writeBoolean(lvalueis_web_ordering);
    }

    if (object.last_name != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("last_name");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.last_name);
    }

    // lat and lon are always written, as 0.0 when they were never set.
    float lvaluelat = object.lat;
    jsonGenerator.writeFieldName("lat");
    jsonGenerator.writeNumber(lvaluelat);

    if (object.legal_name != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("legal_name");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.legal_name);
    }

    float lvaluelon = object.lon;
    jsonGenerator.writeFieldName("lon");
    jsonGenerator.writeNumber(lvaluelon);

    if (object.loyalty_program != null) {
      jsonGenerator.writeFieldName("loyalty_program");
      RU_SALON_MODEL_LOYALTYPROGRAM__JSONOBJECTMAPPER.serialize(object.loyalty_program, jsonGenerator, true);
    }

    // MasterKind entries follow the same null-skipping array rules as contact_groups.
    List<MasterKind> lmaster_kinds = object.master_kinds;
    if (lmaster_kinds != null) {
      Iterator<MasterKind> iterator = ActiveQuery.startArrayField(jsonGenerator, "master_kinds", lmaster_kinds);
      while (iterator.hasNext()) {
        MasterKind lmaster_kindsElement = iterator.next();
        if (lmaster_kindsElement != null) {
          RU_SALON_MODEL_MASTERKIND__JSONOBJECTMAPPER.serialize(lmaster_kindsElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (object.moiprofi_nickname != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("moiprofi_nickname");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.moiprofi_nickname);
    }

    // getName() returns "" for null, so "name" is always present and a null name is written as an
    // empty string.
    if (object.getName() != null) {
      String lvaluename = object.getName();
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("name");
      ((JsonGeneratorImpl) jsonGenerator).writeString(lvaluename);
    }

    if (object.note != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("note");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.note);
    }

    int lvalueowner_id = object.owner_id;
    jsonGenerator.writeFieldName("owner_id");
    jsonGenerator.writeNumber(lvalueowner_id);

    if (object.phone != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("phone");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.phone);
    }

    if (object.place != null) {
      jsonGenerator.writeFieldName("place");
      RU_SALON_MODEL_PLACE__JSONOBJECTMAPPER.serialize(object.place, jsonGenerator, true);
    }

    int lvalueprofile_id = object.profile_id;
    jsonGenerator.writeFieldName("profile_id");
    jsonGenerator.writeNumber(lvalueprofile_id);

    // Services are written as an array only when the list is non-null; null entries are dropped.
    List<ContactService> lservices = object.services;
    if (lservices != null) {
      Iterator<ContactService> iterator = ActiveQuery.startArrayField(jsonGenerator, "services", lservices);
      while (iterator.hasNext()) {
        ContactService lservicesElement = iterator.next();
        if (lservicesElement != null) {
          RU_SALON_MODEL_CONTACTSERVICE__JSONOBJECTMAPPER.serialize(lservicesElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (object.website != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("website");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.website);
    }
    // Closes the object only when this call opened it.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
