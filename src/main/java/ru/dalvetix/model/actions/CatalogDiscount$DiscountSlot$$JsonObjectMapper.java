/*
 * Converts one DiscountSlot to and from JSON with the same parse loop as the enclosing discount
 * mapper. A non-object value yields null, each key goes to parseField, and unread nested values
 * are skipped. Only the keys date and slot are read; any others are ignored.
 */
package ru.dalvetix.model.actions;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.base.ParserMinimalBase;

import java.io.IOException;
import java.util.Date;

import ru.dalvetix.model.actions.CatalogDiscount.DiscountSlot;

public final class CatalogDiscount$DiscountSlot$$JsonObjectMapper
	extends JsonMapper<DiscountSlot>
{
	public DiscountSlot parse(JsonParser jsonParser)
	throws IOException
	{
		DiscountSlot instance = new DiscountSlot();
		if(((ParserMinimalBase)jsonParser).getCurrentToken() == null)
		{
			jsonParser.nextToken();
		}
		if(((ParserMinimalBase)jsonParser).getCurrentToken() != JsonToken.START_OBJECT)
		{
			jsonParser.skipChildren();
			return null;
		}
		while(jsonParser.nextToken() != JsonToken.END_OBJECT)
		{
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			jsonParser.skipChildren();
		}
		return instance;
	}
	
	public void parseField(DiscountSlot instance, String fieldName, JsonParser jsonParser)
	throws IOException
	{
		if("date".equals(fieldName))
		{
			// If the key is absent, the field keeps the construction-time Date set by
			// DiscountSlot's field initializer.
			instance.date =
				LoganSquare.typeConverterFor(java.util.Date.class).parse(jsonParser);
		}
		else if("slot".equals(fieldName))
		{
			// A value that cannot be read as a number gives 0.
			instance.slot = jsonParser.getValueAsInt();
		}
	}

	public void serialize(DiscountSlot object, JsonGenerator generator, boolean writeStartAndEnd)
		throws IOException
	{
		if (writeStartAndEnd) {
			generator.writeStartObject();
		}
		
		// A null date is left out, while slot is an int and is always written.
		if (object.date != null) {
			LoganSquare.typeConverterFor(java.util.Date.class).serialize(object.date, "date", true, generator);
		}
		generator.writeFieldName("slot");
		generator.writeNumber(object.slot);
		
		if (writeStartAndEnd) {
			generator.writeEndObject();
		}
	}

public static TypeConverter<Date> java_util_Date_type_converter;
/**
 * Looks up the Date converter on the first call and caches it in the field above.
 */
public final static TypeConverter<Date> getjava_util_Date_type_converter() {
	if (java_util_Date_type_converter == null) {
		java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
	}
	return java_util_Date_type_converter;
}

}
