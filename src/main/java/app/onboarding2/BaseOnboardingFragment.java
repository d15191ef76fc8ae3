/*
 * Base for the onboarding screens: a subclass supplies only a layout id, and onCreateView inflates
 * it, applies fonts by view id through the whole view tree, and wires the next button to a shared
 * listener.
 */
package app.onboarding2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.util.FontManager;

public abstract class BaseOnboardingFragment extends Fragment {

    /**
     * Must be set before the view is created, because onCreateView reads it only once.
     */
    public View.OnClickListener nextClickListener;

    /**
     * Recurses into every nested group, but styles only TextViews with one of the three ids and
     * leaves other text untouched.
     */
    public final void applyTypefaces(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyTypefaces((ViewGroup) child);
            } else if (child instanceof TextView) {
                TextView tv = (TextView) child;
                int id = child.getId();
                if (id == R.id.next) {
                    tv.setTypeface(FontManager.fontBold);
                } else if (id == pro.userx.R.id.title) {
                    tv.setTypeface(FontManager.fontBold);
                } else if (id == pro.userx.R.id.text) {
                    tv.setTypeface(FontManager.fontMedium);
                }
            }
        }
    }

    public abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        // The layout root has to be a ViewGroup, or this cast throws.
        applyTypefaces((ViewGroup) view);
        View nextButton = view.findViewById(R.id.next);
        // A layout without a next button is allowed and simply gets no listener.
        if (nextButton != null) {
            nextButton.setOnClickListener(nextClickListener);
        }
        return view;
    }

}
