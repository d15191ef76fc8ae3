/*
 * Binds a list of contacts to recycled rows that show name and phone, and marks the ones the
 * current dispatch has already sent to. The list is held by reference, not copied, so changes to
 * it or to dispatchInProgress show once the list is redrawn.
 */
package app.salon.ui.smsdispatch.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.List;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.smsdispatch.SmsDispatchInProgress;
import ru.dalvetix.screens.smsspam.list.SmsDispatchStateActivity;

/**
 * Recipients of one SMS dispatch: name and phone, with the badge shown once the dispatch has sent
 * to that contact. dispatchInProgress is replaced on every state update before the list is
 * redrawn.
 */
public class ContactsAdapter extends BaseAdapter {
    public final SmsDispatchStateActivity activity;
    public final List<Contact> contacts;
    public SmsDispatchInProgress dispatchInProgress;

    public ContactsAdapter(SmsDispatchStateActivity activity, List<Contact> contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are contact ids, so they stay tied to the contact and not to its position.
        return contacts.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_contact, viewGroup, false);
        }
        Contact contact = contacts.get(i);
        view.setTag(contact);
        ((TextView) view.findViewById(R.id.contact_name)).setText(contact.getName());
        ((TextView) view.findViewById(R.id.contact_specialization)).setText(contact.phone);
        view.findViewById(R.id.contact_stupid_arrow).setVisibility(View.GONE);
        // Null until the first state update, and then no badge is shown.
        boolean sent = dispatchInProgress != null && dispatchInProgress.contactIdsSent.contains(contact.id);
        // Both cases are set because a recycled row may still show the badge of the contact it
        // held before.
        view.findViewById(R.id.contact_badge).setVisibility(sent ? View.VISIBLE : View.GONE);
        return view;
    }
}
