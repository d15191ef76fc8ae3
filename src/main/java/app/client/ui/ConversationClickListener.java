/*
 * Dialog click handler that opens the chat screen for one fixed conversation from the host
 * fragment's activity; it does nothing while the fragment is detached, and the pressed button is
 * ignored.
 */
package app.client.ui;

import android.content.DialogInterface;

import ru.dalvetix.model.chat.Conversation;
import ru.dalvetix.screens.chat.ChatActivity;

public class ConversationClickListener implements android.content.DialogInterface.OnClickListener{    

	public final CustomerCallCallback owner;
	public final Conversation conversation;
    @Override
    public void onClick( DialogInterface dialog, int which ) {
        if( owner.fragment.getActivity() != null ) {
            ChatActivity.openConversation( owner.fragment.getActivity(), conversation.id );
        }
    }
	public ConversationClickListener(CustomerCallCallback eventHostFragment,
			Conversation mConversation) {
		this.owner = eventHostFragment;
		this.conversation = mConversation;
	}
}
