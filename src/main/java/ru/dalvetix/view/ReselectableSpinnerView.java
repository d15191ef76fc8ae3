/*
 * Spinner whose setSelection overloads first reset the private field mOldSelectedPosition to -1
 * through reflection, so selecting the already selected position still counts as a change and is
 * reported to the item-selected listener again.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.lang.reflect.Field;

public class ReselectableSpinnerView extends Spinner {

    public ReselectableSpinnerView(Context context) {
        super(context);
    }

    public ReselectableSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReselectableSpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void clearOldSelection() {
        try {
            // Looks the field up three superclasses above the runtime class; any reflection
            // failure is swallowed, and setSelection then acts like a plain Spinner.
            Field prop = getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mOldSelectedPosition");
            prop.setAccessible(true);
            prop.setInt(this, -1);
        }
        catch (Exception e) {}
    }

    @Override
    public void setSelection(int position) {
        clearOldSelection();

        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        clearOldSelection();

        super.setSelection(position, animate);
    }

}
