/*
 * Runs off the main thread, links each event in a list to the owning callback's contact, then
 * bulk-saves the events.
 */
package app.api.callbacks;

import android.os.AsyncTask;

import java.util.ArrayList;

import ru.dalvetix.model.Event;

public class ContactAssignTask extends AsyncTask<Void, Void, Void> {
	public final ContactListCallback owner;
	public final ArrayList events;

	public ContactAssignTask(ContactListCallback owner, ArrayList events) {
		this.owner = owner;
		this.events = events;
	}

	@Override
	public Void doInBackground(Void... params) {
		for (Event event : (ArrayList<Event>) events) {
			event.contact = owner.contact;
		}
		// Saving once after the loop writes every event with its contact already set.
		Event.saveBulk(events);
		return null;
	}
}
