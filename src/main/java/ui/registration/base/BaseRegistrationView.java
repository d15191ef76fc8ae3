/*
 * Bus host that owns an inflated screen layout: it inflates from an activity with no parent, or
 * from a fragment's activity against container without attaching, and setClickListener wires views
 * inside that layout.
 */
package ui.registration.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import bus.host.BusHost;

public abstract class BaseRegistrationView extends BusHost {

    public Fragment fragment;
    public View rootView;

    /**
     * Called from both constructors before subclass fields are assigned, so it must not read
     * instance fields.
     */
    public abstract int getLayoutId();

    public void setClickListener(int id, View.OnClickListener listener) {
        rootView.findViewById(id).setOnClickListener(listener);
    }

    public BaseRegistrationView(Activity activity) {
        this.rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
    }

    public BaseRegistrationView(Fragment f, ViewGroup container) {
        this.fragment = f;
        this.rootView = LayoutInflater.from(f.getActivity()).inflate(getLayoutId(), container, false);
    }

}
