/*
 * Callback that writes each index it receives into the wrapped contact's id, overwriting the
 * previous value.
 */
package app.client.ui;

import l.a.n.reflect.IndexCallback;

import ru.dalvetix.model.Contact;

public final class ContactIdListener implements IndexCallback {
	private final Contact contact;

	@Override 
	public final void onIndex( int id ) {
		contact.id = id;
	}
	public ContactIdListener (Contact contact){
		this.contact = contact;
	}
}
