/*
 * Declares a class whose constructor takes a Conversation and keeps nothing.
 */
package app.chat.cache;

import ru.dalvetix.model.chat.Conversation;

public class ConversationWrapper {

    public ConversationWrapper(Conversation conversation) {
    }

}
