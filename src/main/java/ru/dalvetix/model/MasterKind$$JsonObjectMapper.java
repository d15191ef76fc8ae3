/*
 * Converts MasterKind to and from JSON for the LoganSquare framework. parse reads one JSON object
 * and sends each key to parseField, which fills id, name, services_group_id and the list of
 * template services. Each template service is parsed by a TemplateService mapper fetched once at
 * class load. serialize always writes the two int fields, and writes name and the list only when
 * they are non-null.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class MasterKind$$JsonObjectMapper extends JsonMapper<MasterKind> {
  public static final JsonMapper<MasterKind.TemplateService> RU_SALON_MODEL_MASTERKIND_TEMPLATESERVICE__JSONOBJECTMAPPER = LoganSquare.mapperFor(MasterKind.TemplateService.class);

  @Override
  public MasterKind parse(JsonParser jsonParser) throws IOException {
    MasterKind instance = new MasterKind();
    // An unstarted parser is advanced to its first token. A parser already positioned by a caller
    // is not moved.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any object or array value that parseField did not read, keeping the loop aligned on
      // field names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MasterKind instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      // getValueAsInt converts instead of failing: a string "12" gives 12, while JSON null or
      // unparseable text gives 0.
      instance.id = jsonParser.getValueAsInt();
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("services_group_id".equals(fieldName)) {
      instance.services_group_id = jsonParser.getValueAsInt();
    } else if ("template_services".equals(fieldName)) {
      // A non-array value such as null sets the list to null. The element mapper returns null for
      // a non-object element, so [{"name":"a"}, null] yields a two-entry list whose second entry
      // is null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<MasterKind.TemplateService> collection1 = new ArrayList<MasterKind.TemplateService>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(RU_SALON_MODEL_MASTERKIND_TEMPLATESERVICE__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.template_services = collection1;
      } else {
        instance.template_services = null;
      }
    }
  }

  @Override
  public void serialize(MasterKind object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // id and services_group_id are primitives, so they are always written, as 0 when never set.
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(object.id);
    java.lang.String lslocalname = object.name;
    if (lslocalname != null) {
      jsonGenerator.writeFieldName("name");
      jsonGenerator.writeString(lslocalname);
    }
    jsonGenerator.writeFieldName("services_group_id");
    jsonGenerator.writeNumber(object.services_group_id);
    java.util.List<ru.dalvetix.model.MasterKind.TemplateService> lsltemplate_services = object.template_services;
    if (lsltemplate_services != null) {
      jsonGenerator.writeFieldName("template_services");
      jsonGenerator.writeStartArray();
      for (MasterKind.TemplateService lt : lsltemplate_services) {
        // Null entries are skipped, so a list parsed as [obj, null] is written back with one
        // element.
        if (lt != null) {
          RU_SALON_MODEL_MASTERKIND_TEMPLATESERVICE__JSONOBJECTMAPPER.serialize(lt, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
