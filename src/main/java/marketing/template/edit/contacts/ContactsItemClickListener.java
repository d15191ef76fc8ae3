/*
 * Makes a tap on any row of the contacts list open the contact picker through the given editor;
 * the tapped position and id are not used.
 */
package marketing.template.edit.contacts;

import android.view.View;
import android.widget.AdapterView;

public class ContactsItemClickListener implements AdapterView.OnItemClickListener {

    public final ContactsEditor editor;

    public ContactsItemClickListener(ContactsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        editor.showContactPicker();
    }
}
