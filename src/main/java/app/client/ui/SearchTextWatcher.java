/*
 * Debounces edits to the profile's email field. Each change cancels any pending save and reposts
 * the owner's saveRunnable one second later, so a save happens only after typing pauses.
 */
package app.client.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Schedules a delayed save when the text changes.
 */
public class SearchTextWatcher implements TextWatcher {

    public final MasterProfileFragment owner;

    public SearchTextWatcher(MasterProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // The owner sets ignoreEmailChange when it changes the text itself, so those changes
        // schedule no save.
        if (!owner.ignoreEmailChange) {
            ((MasterProfileFragment.ProfileViewHolder) owner.holder).emailInput.removeCallbacks(owner.saveRunnable);
            ((MasterProfileFragment.ProfileViewHolder) owner.holder).emailInput.postDelayed(owner.saveRunnable, 1000);
        }
    }
}
