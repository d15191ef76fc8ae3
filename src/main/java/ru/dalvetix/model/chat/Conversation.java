package ru.dalvetix.model.chat;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.chat.cache.sync.ConversationSession;

/**
 * A chat conversation, stored once per conversation id and user (masterId).
 */
@Table(name = "Conversation")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Conversation extends Model {

    @Column(name = "ConversationId", index = true, uniqueGroups = {"conversation"}, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String id;

    /**
     * The id of the user this conversation was loaded for; not sent by the server.
     */
    @Column(name = "MasterId", index = true, uniqueGroups = {"conversation"}, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int masterId;

    @Column(name = "Members")
    public ArrayList<ChatUser> members;

    /**
     * Null counts as read.
     */
    @Column(name = "IsRead")
    public Boolean is_read;

    @Column(name = "LastMessageBody")
    public String last_message_body;

    @Column(name = "LastMessageCreatedAt")
    public Date last_message_created_at;

    public Conversation() {
    }

    /**
     * All members, the current user included.
     */
    public List<ChatUser> getUsers() {
        return members != null ? members : new ArrayList<ChatUser>();
    }

    /**
     * The members other than the current user.
     */
    public List<ChatUser> getParticipants() {
        List<ChatUser> participants = new ArrayList<ChatUser>();
        if (members != null) {
            for (ChatUser member : members) {
                if (ConversationSession.isOtherMember(member)) {
                    participants.add(member);
                }
            }
        }
        return participants;
    }

    /**
     * The number of stored conversations with unread messages.
     */
    public static int countUnread() {
        return new Select().from(Conversation.class).where("IsRead = 0").count();
    }
}
