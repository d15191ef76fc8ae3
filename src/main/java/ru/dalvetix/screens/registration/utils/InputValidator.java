/*
 * Shows an ok or error icon on a text field after its text changes, and tells a listener about
 * edits and checks. Each edit clears the icon and calls onValidated at once. While shouldValidate
 * returns true, each edit also queues validateRunnable 500 ms later on the field's message queue,
 * so only the last of several quick edits is checked. scheduleValidation queues the same check
 * without waiting and marks it pending so that run skips onValidated. The owner's ON_DESTROY event
 * drops any queued check.
 */
package ru.dalvetix.screens.registration.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import rx.functions.Func0;

public class InputValidator implements TextWatcher, LifecycleObserver {
    public TextView textView;
    public Func0<Boolean> validityCheck;
    public Runnable onValidated;
    public boolean rtl;
    /**
     * Set by scheduleValidation so the next run of validateRunnable skips onValidated; that run
     * resets it, and it stays true if the queued run is removed before it executes.
     */
    public boolean pending = false;
	public Func0<Boolean> shouldValidate ;
    public Runnable validateRunnable = new Runnable() {
        @Override
        public void run() {
            // the status icon goes to the start side in RTL layouts and to the end side otherwise
            if (validityCheck.call()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(rtl ? R.drawable.ic_reg_ok : 0, 0, rtl ? 0 : R.drawable.ic_reg_ok, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(rtl ? R.drawable.ic_reg_error : 0, 0, rtl ? 0 : R.drawable.ic_reg_error, 0);
            }
            // A pending run skips onValidated, so a forced check does not notify; pending is reset
            // whenever onValidated is skipped, including when it is null.
            if (onValidated != null && !pending) onValidated.run();
            else pending = false;
        }
    };

    public InputValidator(LifecycleOwner owner, TextView textView, Func0<Boolean> validityCheck) {
        // The default lets every edit be validated.
        shouldValidate = new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        };
        this.textView = textView;
        this.validityCheck = validityCheck;
        this.textView.addTextChangedListener(this);
        owner.getLifecycle().addObserver(this);
        // Layout direction is read once, at construction.
        rtl = textView.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public InputValidator(LifecycleOwner owner, TextView textView, Func0<Boolean> validityCheck, Func0<Boolean> shouldValidate) {
        this.textView = textView;
        this.validityCheck = validityCheck;
        this.shouldValidate = shouldValidate;
        this.textView.addTextChangedListener(this);
        owner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        this.textView.removeCallbacks(this.validateRunnable);
    }

    public boolean isValid() {
        return this.validityCheck.call();
    }

    public void scheduleValidation() {
        this.textView.removeCallbacks(this.validateRunnable);
        if (this.shouldValidate.call()) {
            this.pending = true;
            // Zero delay still queues the check behind work already posted to the field, rather
            // than running it inside this call.
            this.textView.postDelayed(this.validateRunnable, 0L);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // validate once typing has paused for a moment
        if (shouldValidate.call()) {
            this.textView.removeCallbacks(this.validateRunnable);
            if (shouldValidate.call()) {
                this.textView.postDelayed(this.validateRunnable, 500L);
            }
        }

        // Runs on every edit, before the delayed check, so the listener can react to each change
        // while the icon is blank.
        if (this.onValidated != null) {
            this.onValidated.run();
        }

        // The icon stays cleared until the delayed check sets it again.
        this.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
