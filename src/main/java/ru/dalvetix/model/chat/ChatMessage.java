/*
 * Represents one chat message that is stored locally as an ActiveAndroid table row and is also
 * read from JSON through its LoganSquare mapper. Messages sort by id. Equality and hashing use the
 * same text, date and flag fields. isFromCurrentUser compares the author with the user held in
 * GlobalData.
 */
package ru.dalvetix.model.chat;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Date;

import app.util.AppUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Photo;
import ru.dalvetix.model.User;

@Table(name = "ChatMessage")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ChatMessage extends Model implements Comparable {
    /**
     * The unique MessageId column with REPLACE means that saving a message whose id already exists
     * overwrites that row instead of adding a second one.
     */
    @Column(name = "MessageId", unique = true, index = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String id;
    @Column(name = "ConversationId", index = true)
    public String conversation_id;
    @Column(name = "AuthorId")
    public String author_id;
    @Column(name = "Body")
    public String body;
    @Column(name = "CreateAt", index = true)
    public Date created_at;
    @Column(name = "Photo")
    public Photo.PhotoVersions image_versions;
    @Column(name = "IsReal")
    public boolean is_real;

    @Override
    public int compareTo(Object another) {
        // Compares the other message's id against this one, so ids sort in descending string
        // order. For example, "9" comes before "10" because "9" is the greater string.
        return((ChatMessage)another).id.compareTo(this.id);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        // Requires an exact class match, so an instance of a subclass never equals a ChatMessage.
        if ((other != null) && (other.getClass() == ChatMessage.class)) {
            // The superclass check must also pass before the fields are compared.
            if (!super.equals(other))
                return false;
            ChatMessage message = (ChatMessage) other;
            boolean realEquals = is_real == message.is_real;
            realEquals &= AppUtils.equal(id, message.id);
            realEquals &= AppUtils.equal(conversation_id, message.conversation_id);
            realEquals &= AppUtils.equal(author_id, message.author_id);
            realEquals &= AppUtils.equal(body, message.body);
            realEquals &= AppUtils.equal(created_at, message.created_at);
            // image_versions is left out here, as it is in hashCode, so two messages that differ
            // only in their photo can still compare equal.
            return realEquals;

        } else
            return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in turn using the seed 123 and the multiplier 31. A null field adds
        // 0 and is_real adds 11 or 33, so the hash covers exactly the fields that equals compares.
        int result = 123;
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (conversation_id == null ? 0 : conversation_id.hashCode());
        result = 31 * result + (author_id == null ? 0 : author_id.hashCode());
        result = 31 * result + (body == null ? 0 : body.hashCode());
        result = 31 * result + (created_at == null ? 0 : created_at.hashCode());
        result = 31 * result + (is_real ? 11 : 33);

        return result;
    }

    /**
     * Returns true when author_id equals the current user's prefixed chat id; for example, master
     * 42 matches only author_id "m_42". Returns false when there is no current user.
     */
    public boolean isFromCurrentUser() {
        User currentUser = GlobalData.getInstance().getCurrentUser();
        if (currentUser != null) {
            return currentUser.getPrefixedId().equals(author_id);
        } else
            return false;
    }
}
