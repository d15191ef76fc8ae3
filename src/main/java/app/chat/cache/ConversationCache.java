/*
 * Keeps chat sessions by string key in a lazily created shared instance.
 */
package app.chat.cache;

import java.util.HashMap;
import java.util.Map;

import app.chat.cache.sync.ConversationSession;

public class ConversationCache {

    public Map<String, ConversationSession> sessions = new HashMap<String, ConversationSession>();

    public static ConversationCache instance;

    public static ConversationCache getInstance() {
        if (instance == null) instance = new ConversationCache();
        return instance;
    }

    /**
     * Looks up the session by key, then removes the entry keyed by its label, or else by its
     * conversationId, or else by its conversation's id.
     */
    public void removeSession(String key) {
        ConversationSession session = sessions.get(key);
        if (session != null) {
            sessions.remove(session.label != null ? session.label :
                    session.conversationId != null ? session.conversationId :
                            session.conversation != null ? session.conversation.id : "");
        }
    }

    /**
     * True only when the session has a conversation whose id equals contact.
     */
    public static boolean isConversationOf(String contact, ConversationSession s) {
        return s.conversation != null && s.conversation.id.equals(contact);
    }
}
