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
import java.util.Iterator;

public final class Currency$$JsonObjectMapper extends JsonMapper<Currency> {
  /**
   * Fills the cached Country converter on first use; parseField and serialize look the converter
   * up directly instead.
   */
  public static TypeConverter<Country> ru_dalvetix_model_Country_type_converter;

  public static final TypeConverter<Country> getru_salon_model_Country_type_converter() {
    if (ru_dalvetix_model_Country_type_converter == null) {
      ru_dalvetix_model_Country_type_converter = LoganSquare.typeConverterFor(Country.class);
    }
    return ru_dalvetix_model_Country_type_converter;
  }

  @Override
  public Currency parse(JsonParser jsonParser) throws IOException {
    Currency instance = new Currency();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // skipChildren after parseField passes over any object or array value that was not consumed,
    // keeping the loop aligned on field names.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Currency instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("countries".equals(fieldName)) {
      // Any value other than an array, JSON null included, sets countries to null instead of an
      // empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Country> collection1 = new ArrayList<Country>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is handed to the converter while the parser sits on that element's first
          // token.
          collection1.add(LoganSquare.typeConverterFor(Country.class).parse(jsonParser));
        }
        instance.countries = collection1;
      } else {
        instance.countries = null;
      }
    } else if ("id".equals(fieldName)) {
      // getValueAsInt yields 0 when the value is missing as a number, for example JSON null.
      instance.id = jsonParser.getValueAsInt();
    } else if ("iso3".equals(fieldName)) {
      instance.iso3 = jsonParser.getValueAsString(null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(Currency object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.util.ArrayList<Country> lista = object.countries;
    if (lista != null) {
      // The helper receives the generator, the key and the list, and returns the iterator this
      // loop drains.
      java.util.Iterator<Country> iterator = ActiveQuery.startArrayField(jsonGenerator, "countries", lista);
      while (iterator.hasNext()) {
        Country listItem = iterator.next();
        if (listItem != null) {
          // A null key and false make the converter write only the value, which is what an array
          // element needs.
          LoganSquare.typeConverterFor(Country.class).serialize(listItem, null, false, jsonGenerator);
        }
      }
      jsonGenerator.writeEndArray();
    }
    int valueid = object.id;
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(valueid);
    String valueiso3 = object.iso3;
    if (valueiso3 != null) {
((JsonGeneratorImpl) jsonGenerator).writeFieldName("iso3");
((JsonGeneratorImpl) jsonGenerator).writeString(valueiso3);
    }
    String valuename = object.name;
    if (valuename != null) {
((JsonGeneratorImpl) jsonGenerator).writeFieldName("name");
((JsonGeneratorImpl) jsonGenerator).writeString(valuename);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
