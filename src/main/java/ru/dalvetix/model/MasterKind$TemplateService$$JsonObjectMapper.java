/*
 * Maps a TemplateService, which carries only a name, to and from JSON. parse returns null unless
 * the current token opens an object, then passes each key to parseField, which keeps only "name"
 * and ignores every other key. serialize writes name only when it is non-null, so a null name with
 * braces requested gives {}.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MasterKind$TemplateService$$JsonObjectMapper extends JsonMapper<MasterKind.TemplateService> {
  @Override
  public MasterKind.TemplateService parse(JsonParser jsonParser) throws IOException {
    MasterKind.TemplateService instance = new MasterKind.TemplateService();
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
      // Skips nested objects or arrays under keys other than name, so the loop stays on field
      // names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MasterKind.TemplateService instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("name".equals(fieldName)) {
      // JSON null leaves name null through the null default, and a number such as 5 is read as the
      // text "5".
      instance.name = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(MasterKind.TemplateService object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.lang.String lslocalname = object.name;
    if (lslocalname != null) {
      jsonGenerator.writeFieldName("name");
      jsonGenerator.writeString(lslocalname);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
