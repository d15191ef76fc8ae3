/*
 * Shows a single-wheel dialog for picking one of the given labels and reports the chosen index
 * when OK is pressed. newInstance stores the labels, the starting index and the title in fragment
 * arguments, and onCreateDialog reads them back to build the wheel and the dialog title.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.leeloostore.R;

public class StringPickerDialogFragment extends DialogFragment {
    public interface StringPickListener {
        public void onPicked(int newVal);
    }

    /**
     * Optional; when it is null, OK only dismisses the dialog.
     */
    public StringPickListener listener;

    /**
     * selected is an index into labels; title is shown as given.
     */
    public static StringPickerDialogFragment newInstance(String[] labels, int selected, String title) {
        StringPickerDialogFragment f = new StringPickerDialogFragment();

        Bundle args = new Bundle();
        args.putStringArray("labels", labels);
        args.putInt("selected", selected);
        args.putString("title", title);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_string_picker, null);

        final NumberPicker picker = (NumberPicker) dialogView.findViewById(R.id.picker);
        String[] labels = getArguments().getStringArray("labels");
        final int selected = getArguments().getInt("selected");
        String title = getArguments().getString("title");

        // Wheel positions are label indices from 0 to length minus one, so the displayed array
        // covers the range exactly. selected should fall inside it.
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setValue(selected);
        picker.setDisplayedValues(labels);

        builder.setTitle(title);

        // Set the layout for the dialog
        builder.setView(dialogView)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       if (listener != null) {
                           // Reports the wheel index, not the label text.
                           listener.onPicked(picker.getValue());
                       }
                       dialog.dismiss();
                   }
               });

        return builder.create();
    }
}
