/*
 * Reads a visit id from the intent, looks that visit up through SalonUtils and closes itself at
 * once inside onCreate. Nothing is shown, and no result is set before finish.
 */
package ru.dalvetix.screens.prepayment;

import app.storage.SalonUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.salon.ui.BaseActivity;

import ru.dalvetix.model.Event;

public class PrepaymentSessionViewActivity extends BaseActivity {

    public Event event;

    public static void startView(Fragment fragment, int eventId, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PrepaymentSessionViewActivity.class);
        intent.putExtra("event_id", eventId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // An id missing from the intent is read as 0.
        event = SalonUtils.getEventById(getIntent().getIntExtra("event_id", 0));
        // The visit card shows the prepayment itself (SessionViewFragment.onActivityResult).
        finish();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
