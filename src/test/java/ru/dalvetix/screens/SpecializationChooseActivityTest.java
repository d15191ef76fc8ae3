/*
 * Chooses a specialization from the profile list and checks it was saved: the test waits for the
 * list's adapter, fills the rows, clicks the row named Makeup artist and confirms with the action
 * bar OK button, then polls the account until its kinds list is not empty.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.leeloostore.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 58: choose specializations from the profile. */
@RunWith(AppTestRunner.class)
public class SpecializationChooseActivityTest {

    @Test
    public void addedSpecializationIsSaved() {
        Accounts.master(true);
        SpecializationChooseActivity activity = Robolectric.buildActivity(SpecializationChooseActivity.class).setup().get();
        Ui.idleUntil(() -> activity.masterKindsFragment.adapter != null);
        ListView list = activity.masterKindsFragment.listView;
        // Populates the list's rows so the click below reaches a real row.
        shadowOf(list).populateItems();
        // Stays at -1 when no row is named Makeup artist; otherwise the last matching row wins.
        int makeup = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Makeup artist".equals(((ru.dalvetix.model.MasterKind) list.getAdapter().getItem(i)).name)) makeup = i;
        }
        shadowOf(list).performItemClick(makeup);
        // The OK button lives in the action bar's custom view, not in the activity layout.
        activity.getActionBar().getCustomView().findViewById(R.id.action_bar_button_ok).performClick();
        // Polls the account until the saved kinds arrive, then checks the first one.
        Ui.idleUntil(() -> Accounts.me().master_kinds != null && !Accounts.me().master_kinds.isEmpty());
        assertEquals("Makeup artist", Accounts.me().master_kinds.get(0).name);
    }
}
