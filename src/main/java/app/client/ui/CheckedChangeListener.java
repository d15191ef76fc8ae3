/*
 * Reacts to any change of the button's checked state, on or off, by telling the owner's
 * pickListener, when one is set, that the pick was cancelled.
 */
package app.client.ui;

import android.widget.CompoundButton;

public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final CustomerListFragment owner;

    public CheckedChangeListener(CustomerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (owner.pickListener != null) {
            owner.pickListener.onPickCancelled();
        }
    }
}
