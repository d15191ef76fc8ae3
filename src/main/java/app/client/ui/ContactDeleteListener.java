/*
 * Positive-button handler of the delete-contact dialog. It logs the request, passes the contact to
 * ImagePicker.put, removes local events of a contact with a negative id, deletes the contact row
 * and finishes the screen with RESULT_OK.
 */
package app.client.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.activeandroid.Model;

import app.db.ActiveQuery;
import app.api.callbacks.ImagePicker;
import app.util.EventCache;
import app.log.EventLogger;
import app.storage.SalonUtils;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Event;

public class ContactDeleteListener implements android.content.DialogInterface.OnClickListener{    


	public final CustomerEditFragment owner;

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        EventLogger.instance
                .log( "Contact", "CustomerEditFragment deleteContact" );
        ImagePicker.put(owner.getContact().id, owner.getContact());
        // Only for a contact with a negative id are its events with a negative EventId removed,
        // and each one first drops its date from EventCache.
        if(owner.getContact().id < 0 ){
        	Model contactToSync = SalonUtils.getContact(owner.getContact().id);
            if( contactToSync != null && contactToSync.getId() != null ) {
                for( Event e : ActiveQuery.from(Event.class).where( "EventId < 0 AND Contact = ?",
                                contactToSync.getId() )
                        .<Event>execute() ) {
					EventCache.getInstance().invalidateCache(e.date);
					e.delete();
                }
            }
        }
		ActiveQuery.delete( Contact.class ).where( "ContactId = ?", owner.getContact().id )
				.execute();
		// The activity may already be gone when the button fires; then the row is still deleted
		// but no result is set.
		if(owner.getActivity() != null){
	        Intent intent = new Intent(  );
	        owner.getActivity().setResult( Activity.RESULT_OK, intent );
	        owner.getActivity().finish();
		}
    }
	public ContactDeleteListener( CustomerEditFragment contactEditFragment ) {
		owner = contactEditFragment;
	}
}
