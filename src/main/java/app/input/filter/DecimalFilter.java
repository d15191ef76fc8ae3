package app.input.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits the input to decimal numbers with specified number of decimal places.
 *
 */
public class DecimalFilter implements InputFilter {

    public final int decimalPlaces;

    /**
     * Instantiates new filter with required number of decimal places.
     *
     * @param decimalPlaces required number of decimal places in input; must be non-negative
     */
    public DecimalFilter(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    /**
     * Instantiates new filter with the default of two decimal places.
     */
    public DecimalFilter() {
        this.decimalPlaces = 2;
    }

    @Override
    public CharSequence filter(CharSequence sourceCs, int start, int end, Spanned destSpan, int oldStart, int oldEnd) {
        String dest = destSpan.toString();
        String source = sourceCs.toString();

        // The full text as it would be after the edit.
        String newMon = dest.substring(0, oldStart) + source.substring(start, end) + dest.substring(oldEnd, dest.length());
        // Caps the total length at 15 characters, with the separator counted.
        if (newMon.length() > 15) return "";

        // Either '.' or ',' counts as the separator. If both appear, the one with the larger first
        // index is used.
        int dot = Math.max(newMon.indexOf('.'), newMon.indexOf(','));
        if (dot < 0) return null;

        if (decimalPlaces == 0) return ""; // no decimal places allowed

        // Counts the characters after the separator. With 2 places, "12.34" gives 5 - 2 = 3 <= 3
        // and is accepted, while "12.345" is rejected.
        if (newMon.length() - dot <= decimalPlaces + 1) return null;

        return "";
    }
}
