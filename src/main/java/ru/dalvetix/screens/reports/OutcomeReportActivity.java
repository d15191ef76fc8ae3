/*
 * Opens the outcome report screen, which places one `ReportOutcomeFragment` in the single-fragment
 * layout's container. The activity handles only the home button, which finishes it.
 */
package ru.dalvetix.screens.reports;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.salon.ui.BaseActivity;
import app.client.ui.ReportOutcomeFragment;

public class OutcomeReportActivity extends BaseActivity {

    public OutcomeReportActivity() {
    }

    /**
     * Starts the screen from the fragment's host activity, so the fragment must be attached when
     * this is called.
     */
    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), OutcomeReportActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logScreenStart();
        setContentView(R.layout.activity_single_fragment);
        setActionBarTitle(getString(R.string.report_outcome));

        FrameLayout fragmentsContainer = findViewById(R.id.container);

        ReportOutcomeFragment fragment = new ReportOutcomeFragment();

        // add the report fragment to the container and commit
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // `replace` removes any fragment already in the container before adding the new one.
        transaction.replace(R.id.container, fragment, null);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity. Other items return false so they are left unhandled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

}
