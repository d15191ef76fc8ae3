/*
 * Holds one page of conversations read from JSON; getItems returns the conversations field, which
 * is null when the response had no array there.
 */
package ru.dalvetix.screens.chat.list;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

import ru.dalvetix.api.results.GenericPaginationResult;
import ru.dalvetix.model.chat.Conversation;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ConversationPagination extends GenericPaginationResult<Conversation> {
	public ArrayList<Conversation> conversations;

	@Override
	public ArrayList<Conversation> getItems() {
		return conversations;
	}
}
