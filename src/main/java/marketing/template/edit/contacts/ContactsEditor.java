/*
 * Shows and picks the recipients of one notice. The contact id list lives on the notice at
 * noticeIndex and is created empty on first access. showContacts has two modes: numeric ids are
 * looked up as contacts and at most three are listed with a count of the rest, while a non-numeric
 * first id is read as a group key and shown as one summary line. Both click handlers and the row
 * listener open the same picker.
 */
package marketing.template.edit.contacts;

import app.storage.SalonUtils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.db.ActiveQuery;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.adapter.ContactAdapter;
import app.util.AppUtils;
import marketing.template.edit.TemplateEditorBase;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.customergroups.CustomerGroup;
import ru.dalvetix.screens.marketing.template_edit.ContactsSelectionActivity;

public class ContactsEditor extends TemplateEditorBase {

    public ListView contactsList;
    public TextView summaryText;
    public View emptyView;
    public View addClientsButton;

    /**
     * Creates and stores an empty list when none exists, so later reads and the picker share one
     * list object on the notice.
     */
    public final List<String> getContactIds() {
        if (template.date_event.notices.get(noticeIndex).contact_ids == null) {
            template.date_event.notices.get(noticeIndex).contact_ids = new ArrayList<String>();
        }
        return template.date_event.notices.get(noticeIndex).contact_ids;
    }

    public void onPickContactsClick(View v) {
        showContactPicker();
    }

    public void onEditContactsClick(View v) {
        showContactPicker();
    }

    public void showContactPicker() {
        // Without contacts, a fresh list not attached to the notice is passed to the picker.
        final List<String> contactIds = hasContacts()
                ? getContactIds() : new ArrayList<String>();
        ContactsSelectionActivity.start(activity, contactIds, 9213);
    }

    /**
     * The notices checks come first because getContactIds indexes into that list. Calling
     * getContactIds here also creates a missing list on the notice.
     */
    public boolean hasContacts() {
        return template.date_event.notices != null
                && !template.date_event.notices.isEmpty()
                && getContactIds() != null
                && !getContactIds().isEmpty();
    }

    public void showContacts(List<String> contacts) {
        if (!contacts.isEmpty()) {
            // Only the first id decides the mode. If it is all digits, the whole list is treated
            // as contacts and any non-numeric later id is skipped.
            if (TextUtils.isDigitsOnly(contacts.get(0))) {
                contactsList.setVisibility(View.VISIBLE);
                List<Contact> mContacts = new ArrayList<>();
                for (String contact : contacts) {
                    if (TextUtils.isDigitsOnly(contact)) {
                        Contact item = SalonUtils.getContact(Integer.parseInt(contact));
                        // Ids with no stored contact are dropped, so the shown count can be lower
                        // than the id count.
                        if (item != null) {
                            mContacts.add(item);
                        }
                    }
                }
                // Sorted by name in descending order, because rhs is compared with lhs;
                // String.compareTo makes the order case-sensitive.
                Collections.sort(mContacts, (lhs, rhs)
                        -> rhs.getName().compareTo(lhs.getName()));
                List<Contact> shownContacts = new ArrayList<>();
                // Example: five contacts list the first three after sorting and the summary
                // reports 2 more; three or fewer hide the summary.
                for (int i = 0; i < Math.min(mContacts.size(), 3); i++) {
                    shownContacts.add(mContacts.get(i));
                }
                if (mContacts.size() > 3) {
                    summaryText.setVisibility(View.VISIBLE);
                    summaryText.setText(activity.getString(R.string.marketing_contact_more,
                            Integer.toString(mContacts.size() - 3)));
                } else {
                    summaryText.setVisibility(View.GONE);
                }
                final ContactAdapter adapter = new ContactAdapter(activity, shownContacts, 1);
                contactsList.setAdapter(adapter);
                ViewGroup.LayoutParams layoutParams = contactsList.getLayoutParams();
                // Height is fixed to 80dp per shown row, so three rows give 240dp converted to
                // pixels.
                layoutParams.height = (int) (AppUtils.dpToPx(80.0F, activity) * shownContacts.size());
                contactsList.requestLayout();
            } else {
                contactsList.setVisibility(View.GONE);
                summaryText.setVisibility(View.VISIBLE);
                // Fake contact ids applied
                String fakeContactId = contacts.get(0);
                // The fixed keys map to built-in group labels; anything else is taken as a
                // customer group id.
                switch (fakeContactId) {
                    case "all":
                        summaryText.setText(R.string.group_all);
                        break;
                    case "is_blocked":
                        summaryText.setText(R.string.group_black_list);
                        break;
                    case "passive":
                        summaryText.setText(R.string.group_passive_customers);
                        break;
                    case "is_from_marketplace":
                        summaryText.setText(R.string.group_from_mp);
                        break;
                    default: {
                        String id = fakeContactId;
                        // Uses contains rather than a prefix check, and substring(2) always drops
                        // the first two characters. Example: "g_15" becomes "15".
                        if (fakeContactId.contains("g_")) {
                            id = fakeContactId.substring(2);
                        }
                        // Looks up the group by GroupId through ActiveQuery; when no group
                        // matches, the summary is hidden.
                        CustomerGroup customerGroup = ActiveQuery.from(CustomerGroup.class).where("GroupId=?", id).executeSingle();
                        if (customerGroup != null) {
                            summaryText.setText(summaryText.getContext().getString(R.string.marketing_group,
                                    customerGroup.name));
                        }
                        else {
                            summaryText.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
        } else {
            // An empty list hides both the contact list and the summary.
            contactsList.setVisibility(View.GONE);
            summaryText.setVisibility(View.GONE);
        }
    }
}
