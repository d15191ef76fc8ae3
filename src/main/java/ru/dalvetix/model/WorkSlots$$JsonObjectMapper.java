/*
 * Converts JSON objects holding seven weekday keys into WorkSlots and back, using the streaming
 * Jackson parser and generator. parse walks the object's fields and hands each one to parseField,
 * which fills the matching list by calling the WeekDay mapper once per array element. serialize
 * writes each non-null list as an array through the same mapper. That mapper is looked up once and
 * kept in a static constant, which is the only state the methods share, and keys other than the
 * seven are read past and dropped.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class WorkSlots$$JsonObjectMapper extends JsonMapper<WorkSlots> {
  /**
   * Fetched from LoganSquare once when the class loads; every list element, read or written,
   * passes through it.
   */
  public static final JsonMapper<ru.dalvetix.model.WeekDay> RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER = LoganSquare.mapperFor(ru.dalvetix.model.WeekDay.class);

  /**
   * Returns null rather than throwing when the current value is not a JSON object, for example a
   * top-level null or array. Lists for keys missing from the input keep the empty lists WorkSlots
   * starts with, while a key present with a non-array value sets that list to null.
   */
  @Override
  public WorkSlots parse(JsonParser jsonParser) throws IOException {
    WorkSlots instance = new WorkSlots();
    // A fresh parser has no current token yet, so it is advanced once; a parser already standing
    // on a value, as when this object is nested in another, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a FIELD_NAME token; the nextToken that follows moves onto that field's
    // value, which parseField expects as its current token.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // For a key parseField ignored, the value may be an object or array; skipChildren jumps to
      // its end so the next nextToken lands on the following field name. After a list has been
      // read the parser sits on END_ARRAY, where skipChildren does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Called with the parser on the field's value. All seven keys follow one rule: an array yields a
   * new ArrayList with one entry per element in input order, and anything else, such as JSON null,
   * stores null. So "mon":[{...},{...}] gives mon two WeekDay entries, and "mon":null leaves mon
   * null.
   */
  @Override
  public void parseField(WorkSlots instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("fri".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ru.dalvetix.model.WeekDay> collection1 = new ArrayList<ru.dalvetix.model.WeekDay>();
        // Each nextToken moves onto the next element, where the WeekDay mapper starts reading; the
        // loop stops at the closing bracket, and every result is added without a null check.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ru.dalvetix.model.WeekDay item1 = RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.fri = collection1;
      } else {
        instance.fri = null;
      }
    }
    else if ("mon".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ru.dalvetix.model.WeekDay> collection2 = new ArrayList<ru.dalvetix.model.WeekDay>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ru.dalvetix.model.WeekDay item2 = RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER.parse(jsonParser);
          collection2.add(item2);
        }
        instance.mon = collection2;
      } else {
        instance.mon = null;
      }
    }
    else if ("sat".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ru.dalvetix.model.WeekDay> collection3 = new ArrayList<ru.dalvetix.model.WeekDay>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ru.dalvetix.model.WeekDay item3 = RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER.parse(jsonParser);
          collection3.add(item3);
        }
        instance.sat = collection3;
      } else {
        instance.sat = null;
      }
    }
    else if ("sun".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ru.dalvetix.model.WeekDay> collection4 = new ArrayList<ru.dalvetix.model.WeekDay>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ru.dalvetix.model.WeekDay item4 = RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER.parse(jsonParser);
          collection4.add(item4);
        }
        instance.sun = collection4;
      } else {
        instance.sun = null;
      }
    }
    else if ("thu".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ru.dalvetix.model.WeekDay> collection5 = new ArrayList<ru.dalvetix.model.WeekDay>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ru.dalvetix.model.WeekDay item5 = RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER.parse(jsonParser);
          collection5.add(item5);
        }
        instance.thu = collection5;
      } else {
        instance.thu = null;
      }
    }
    else if ("tue".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ru.dalvetix.model.WeekDay> collection6 = new ArrayList<ru.dalvetix.model.WeekDay>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ru.dalvetix.model.WeekDay item6 = RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER.parse(jsonParser);
          collection6.add(item6);
        }
        instance.tue = collection6;
      } else {
        instance.tue = null;
      }
    }
    else if ("wed".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ru.dalvetix.model.WeekDay> collection7 = new ArrayList<ru.dalvetix.model.WeekDay>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ru.dalvetix.model.WeekDay item7 = RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER.parse(jsonParser);
          collection7.add(item7);
        }
        instance.wed = collection7;
      } else {
        instance.wed = null;
      }
    }
  }

  /**
   * Keys come out in the fixed order fri, mon, sat, sun, thu, tue, wed. A null list is left out
   * entirely and null elements are skipped, so [a, null, b] is written as a two-element array, and
   * a null list reads back through parse as an empty list, not null.
   */
  @Override
  public void serialize(WorkSlots object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // false lets a caller that has already opened an object write these fields into it; true makes
    // the output a complete object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.fri != null) {
      java.util.List<ru.dalvetix.model.WeekDay> lister = object.fri;
      jsonGenerator.writeFieldName("fri");
      jsonGenerator.writeStartArray();
      for (ru.dalvetix.model.WeekDay object1 : lister) {
        if (object1 != null) {
          // true makes each WeekDay a self-contained object inside the array.
          RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER.serialize(object1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.mon != null) {
      java.util.List<ru.dalvetix.model.WeekDay> lister = object.mon;
      jsonGenerator.writeFieldName("mon");
      jsonGenerator.writeStartArray();
      for (ru.dalvetix.model.WeekDay object1 : lister) {
        if (object1 != null) {
          RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER.serialize(object1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.sat != null) {
      java.util.List<ru.dalvetix.model.WeekDay> lister = object.sat;
      jsonGenerator.writeFieldName("sat");
      jsonGenerator.writeStartArray();
      for (ru.dalvetix.model.WeekDay object1 : lister) {
        if (object1 != null) {
          RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER.serialize(object1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.sun != null) {
      java.util.List<ru.dalvetix.model.WeekDay> lister = object.sun;
      jsonGenerator.writeFieldName("sun");
      jsonGenerator.writeStartArray();
      for (ru.dalvetix.model.WeekDay object1 : lister) {
        if (object1 != null) {
          RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER.serialize(object1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.thu != null) {
      java.util.List<ru.dalvetix.model.WeekDay> lister = object.thu;
      jsonGenerator.writeFieldName("thu");
      jsonGenerator.writeStartArray();
      for (ru.dalvetix.model.WeekDay object1 : lister) {
        if (object1 != null) {
          RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER.serialize(object1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.tue != null) {
      java.util.List<ru.dalvetix.model.WeekDay> lister = object.tue;
      jsonGenerator.writeFieldName("tue");
      jsonGenerator.writeStartArray();
      for (ru.dalvetix.model.WeekDay object1 : lister) {
        if (object1 != null) {
          RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER.serialize(object1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.wed != null) {
      java.util.List<ru.dalvetix.model.WeekDay> lister = object.wed;
      jsonGenerator.writeFieldName("wed");
      jsonGenerator.writeStartArray();
      for (ru.dalvetix.model.WeekDay object1 : lister) {
        if (object1 != null) {
          RU_SALON_MODEL_WEEKDAY__JSONOBJECTMAPPER.serialize(object1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
