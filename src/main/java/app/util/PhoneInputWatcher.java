package app.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.callbacks.ImagePicker;

/**
 * Formats phone input against the country mask as the user types, and seeds an empty field with
 * "(" when it gains focus.
 */
public class PhoneInputWatcher implements TextWatcher, View.OnFocusChangeListener {

    @Override
    public synchronized void afterTextChanged(Editable s) {
        // skip the change caused by our own rewrite of the text below
        if (ignoreChange) {
            ignoreChange = false;
            return;
        }
        Log.d("debug", "lastUpdatedText: " + lastText + " s: " + s.toString());
        String newText = s.toString();
        if (newText.equals(lastText)) {
            return;
        }
        // user is deleting or adding?
        boolean deleting = newText.length() < lastText.length();

        String formatted = ImagePicker.format(newText, mask, deleting);
        lastSelection = editText.getSelectionStart();
        lastText = formatted;
        // Set before rewriting s, since editing it re-enters this method; a later re-entry that
        // sees the formatted text returns at the lastText check.
        ignoreChange = true;
        s.clear();
        s.insert(0, formatted);

        adjustSelection(formatted, deleting);
    }

    // adjust cursor position to allow for backspacing over formatting
    public final void adjustSelection(String newText, boolean deleting) {
        Log.d("debug", "lastSelection: " + lastSelection);
        int offset = 0; // move forward by 2 past a separator, or back by 1 when deleting next to one
        if (deleting) {
            if (newText.length() > 0 && newText.charAt(newText.length() - 1) == '-') {
                offset = -1;
            }
        } else {
            if (newText.length() > 1 && newText.charAt(newText.length() - 2) == '-') {
                offset = 2;
            }
        }

        // The cursor moves only when the target lies inside the text and the old position was past
        // 0; otherwise the position left by the rewrite stays.
        if (lastSelection + offset < newText.length()) {
            if (lastSelection > 0) {
                editText.setSelection(lastSelection + offset);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    public String lastText = "";
    public int lastSelection = 0;
    public boolean ignoreChange = false;

    public PhoneInputWatcher(EditText edit) {
        editText = edit;
        // Caps the field at 20 characters, formatting included, and replaces any filters set on it
        // before.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
    }

    public EditText editText;
    public String mask = LocaleHelper.instance.getCountryCode();

    /**
     * When the view receives focus and the field is empty, start it with an opening parenthesis.
     * @param view
     * @param hasFocus
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (AppUtils.isEmpty(editText)) {
                editText.setText("(", TextView.BufferType.EDITABLE);
            }
        }
    }
}
