/*
 * Converts ConversationPagination to and from JSON with Jackson's streaming parser and generator.
 * The conversations field is handled here, element by element, through the Conversation mapper.
 * Every other field goes to the PaginationResult mapper, both when reading and when writing.
 */
package ru.dalvetix.screens.chat.list;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import ru.dalvetix.api.results.PaginationResult;
import ru.dalvetix.model.chat.Conversation;

public final class ConversationPagination$$JsonObjectMapper extends JsonMapper<ConversationPagination> {
	public static final JsonMapper<PaginationResult> parentObjectMapper = LoganSquare.mapperFor(PaginationResult.class);
	public static final JsonMapper<Conversation> RU_SALON_MODEL_CHAT_CONVERSATION__JSONOBJECTMAPPER = LoganSquare.mapperFor(Conversation.class);

	@Override
	public ConversationPagination parse(JsonParser parser) throws IOException {
		ConversationPagination object = new ConversationPagination();
		// A fresh parser has no current token yet, so one advance puts it on the opening brace.
		if (parser.getCurrentToken() == null) {
			parser.nextToken();
		}
		// Anything other than an object, such as a JSON null or an array, is skipped whole and
		// yields null.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return null;
		}
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			parser.nextToken();
			parseField(object, fieldName, parser);
			// If parseField left a nested object or array unread, this skips to its end, so the
			// loop resumes at the next field name.
			parser.skipChildren();
		}
		return object;
	}

	@Override
	public void parseField(ConversationPagination objectInstance, String fieldName, JsonParser parser) throws IOException {
		if ("conversations".equals(fieldName)) {
			ArrayList<Conversation> collection3 = null;
			// A value that is not an array, such as null, leaves conversations null rather than
			// empty.
			if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				collection3 = new ArrayList<>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					Conversation object1 = RU_SALON_MODEL_CHAT_CONVERSATION__JSONOBJECTMAPPER.parse(parser);
					collection3.add(object1);
				}
			}
			objectInstance.conversations = collection3;
		} else {
			parentObjectMapper.parseField(objectInstance, fieldName, parser);
		}
	}

	@Override
	public void serialize(ConversationPagination object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			generator.writeStartObject();
		}
		ArrayList<Conversation> lconversations = object.conversations;
		if (lconversations != null) {
			generator.writeFieldName("conversations");
			generator.writeStartArray();
			Iterator<Conversation> iterator1 = lconversations.iterator();
			while (iterator1.hasNext()) {
				Conversation object1 = iterator1.next();
				if (object1 != null) {
					RU_SALON_MODEL_CHAT_CONVERSATION__JSONOBJECTMAPPER.serialize(object1, generator, true);
				}
			}
			generator.writeEndArray();
		}
		// Passing false makes the parent write its fields into this same object without opening
		// another.
		parentObjectMapper.serialize(object, generator, false);
		if (writeStartAndEnd) {
			generator.writeEndObject();
		}
	}
}
