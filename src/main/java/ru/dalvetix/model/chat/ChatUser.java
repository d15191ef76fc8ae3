/*
 * Plain holder for a chat participant's name, chat id and avatar link, filled from JSON.
 */
package ru.dalvetix.model.chat;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ChatUser {
    public String name;
    public String chat_user_id;
    public String avatar_url;
}
