/*
 * Shows every MasterKind as a checkable row and keeps selectedKinds in step with the user's taps.
 * getView derives each row's check mark by matching names against selectedKinds. onItemClick adds
 * or removes entries in that same list, which is the caller's own list when one was passed.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import ru.dalvetix.model.MasterKind;

public class SpecializationAdapter extends ArrayAdapter implements AdapterView.OnItemClickListener {

    public LayoutInflater inflater;
    public List<MasterKind> allKinds;
    public List<MasterKind> selectedKinds;


    public SpecializationAdapter(Context context, List<MasterKind> allMasterKinds, List<MasterKind> selectedMasterKinds){
        super(context, R.layout.list_item_service, allMasterKinds);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allKinds = allMasterKinds;
        // A null selection starts an empty list; a non-null one is kept by reference and changed
        // in place by onItemClick.
        selectedKinds = selectedMasterKinds == null ? new ArrayList<MasterKind>() : selectedMasterKinds;
    }

    @Override
    public Object getItem(int position) {
        return allKinds.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        final CheckedTextView textView = (CheckedTextView) inflater.inflate(R.layout.list_item_specialization, parent, false);

        MasterKind item = allKinds.get(position);

        textView.setText(item.name);
        textView.setEnabled(false);
        textView.setChecked(false);

        for (MasterKind selected : selectedKinds) {
            // Empty names are skipped because trimming the last character of an empty string would
            // throw. Otherwise a selected name matches the row when it equals the row name or
            // equals it plus one trailing character, so a selected "Stylists" checks the row
            // "Stylist".
            if (selected.name.isEmpty()) continue;
            if (selected.name.equals(item.name) || selected.name.substring(0, selected.name.length() - 1).equals(item.name)) {
                textView.setChecked(true);
            }
        }

        return textView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final CheckedTextView textView = (CheckedTextView) view;
        textView.setChecked(!textView.isChecked());
        if(!textView.isChecked()){
            // Only the first entry whose name, or name without its last character, equals the row
            // text is removed; the break stops the loop before the list change can break iteration.
            for(MasterKind kind: selectedKinds){
                if(kind.name.equals(textView.getText().toString())
                        || (!kind.name.isEmpty() && kind.name.substring(0, kind.name.length() - 1).equals(textView.getText().toString()))){
                    selectedKinds.remove(kind);
                    break;
                }
            }
        } else {
            // Adds the kind at the tapped position with no check for an existing entry. position
            // is used directly on allKinds, so it must not include list headers.
            selectedKinds.add(allKinds.get(position));
        }
    }
}
