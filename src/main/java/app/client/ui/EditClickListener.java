/*
 * Shows a toast with the edit_only_from_google_calendar string on click, using the owner's
 * fragment for both the activity context and the string lookup.
 */
package app.client.ui;

import android.content.Context;
import android.view.View;

import com.leeloostore.R;

import app.util.AppUtils;

public class EditClickListener implements View.OnClickListener {
    public final CalendarEventSubscriber owner;

    public EditClickListener(CalendarEventSubscriber owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppUtils.showToast((Context) owner.fragment.getActivity(), (CharSequence) owner.fragment.getString(R.string.edit_only_from_google_calendar));
    }
}
