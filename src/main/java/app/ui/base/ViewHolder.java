/*
 * Holds the root view that a ViewHolderFragment subclass builds in createHolder.
 */
package app.ui.base;

import android.view.View;

public class ViewHolder {
    public View view;

    public ViewHolder(View view) {
        this.view = view;
    }
}
