/*
 * Accepts an edit only when the resulting text parses as an int inside the inclusive range between
 * min and max, in either order.
 */
package app.input.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Applies specified limits to user input during editing.
 *
 */
public class MinMaxFilter implements InputFilter {

    public int min, max;

    /**
     * Instantiates new filter with given limits.
     */
    public MinMaxFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String sourceText = dest.toString();
            int startIndex = 0;
            sourceText = sourceText.substring(startIndex, dstart) + dest.toString().substring(dend, dest.toString().length());
            // Removes [dstart, dend) from dest and inserts the whole source at dstart. For
            // example, dest "12" with source "3" at 2 gives 123.
            int input = Integer.parseInt(sourceText.substring(startIndex, dstart) + source.toString() + sourceText.substring(dstart, sourceText.length()));
            // Rejects edits that leave the value unchanged. For example, typing 0 before "5" gives
            // "05", which parses to 5.
            if (dest.length() > 0 && Integer.parseInt(dest.toString()) == input) return "";
            // When max <= min the bounds are used swapped. With min 10 and max 1, 5 passes and 12
            // fails.
            boolean correct = max > min ? input >= min && input <= max : input >= max && input <= min;
            return correct ? null : "";
        } catch (NumberFormatException nfe) {

        }

        return "";
    }
}
