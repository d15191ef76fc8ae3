/*
 * Opens the currency picker from settings, picks USD and checks three results: the label shown in
 * settings, a single flag in the flag container, and the currency saved on the account. The main
 * activity is paused while the picker is open and resumed after it finishes, the way a real return
 * to settings would run.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.client.ui.SettingsFragment;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;

/** Job 16: choose the currency from Settings. */
@RunWith(AppTestRunner.class)
public class CurrencySelectionActivityTest {

    @Test
    public void chosenCurrencyIsSavedAndShownInSettings() {
        Accounts.master(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Screens.page(main, MainActivity.FragmentType.FRAGMENT_SETTINGS, SettingsFragment.class);
        // The test expects the starting currency to be BRL before anything is picked.
        assertEquals("R$ (BRL)", ((TextView) main.findViewById(R.id.currency_selected)).getText().toString());
        main.findViewById(R.id.profile_currency_selection_layout).performClick();
        // Pausing here means the resume() below replays coming back to settings, which is when the
        // updated label and flag are expected.
        controller.pause();
        CurrencySelectionActivity activity = Robolectric.buildActivity(CurrencySelectionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        Ui.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        // The rows are searched by their rendered name, because the test does not know USD's
        // position. Each getView call with a null convertView inflates a new row. If "$ (USD)" is
        // missing, row stays -1 and the click below does not select it.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.currency_name)).getText().toString().equals("$ (USD)")) {
                row = i;
            }
        }
        // The click is made with no view, and the position doubles as the item id.
        list.performItemClick(null, row, row);
        Ui.idleUntil(activity::isFinishing);
        controller.resume();
        assertEquals("$ (USD)", ((TextView) main.findViewById(R.id.currency_selected)).getText().toString());
        // Exactly one flag view is expected once USD is chosen.
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.flag_container)).getChildCount());
        assertEquals("USD", Accounts.me().currency.iso3);
    }
}
