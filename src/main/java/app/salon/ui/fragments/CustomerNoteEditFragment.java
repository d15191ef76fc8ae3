package app.salon.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.leeloostore.R;

import app.client.ui.BaseFragment;

/**
 * Edits a client's note. ContactActivity hands in noteText and reads noteInput back when the
 * screen is left.
 */
public class CustomerNoteEditFragment extends BaseFragment {

    public String noteText;
    public EditText noteInput;

    @Override
    public String getScreenName() {
        return "CustomerNoteEditFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_note, container, false);
        noteInput = (EditText) view.findViewById(R.id.customer_note_input);
        if (noteText != null) {
            noteInput.setText(noteText);
            // The caret goes to the end, so typing continues the note.
            noteInput.setSelection(noteText.length());
        }
        noteInput.requestFocus();
        return view;
    }
}
