/*
 * Shows either the day-off fragment or the flexible schedule fragment in one container, switched
 * by two segment buttons. Both fragments are added once, with tags, and after that are only hidden
 * or shown, so each keeps its state while the other is visible. After recreation the fragments are
 * found again by tag, and the visible one is chosen by whether the schedule fragment is hidden.
 * currentFragment tracks the visible fragment and drives the title, the button selection and the
 * tab handler.
 */
package ru.dalvetix.screens.schedule;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.analytics.Analytics;
import app.salon.ui.BaseActivity;
import app.client.ui.BaseFragment;
import app.availability.DayoffsPicker;
import app.schedule.holidays.DaySlotsCache;
import app.schedule.holidays.FlexScheduleFragment;
import app.schedule.holidays.HolidaysFragment;

import com.leeloostore.R;

import ru.dalvetix.model.GlobalData;

/**
 * Экран с переключением между выходными днями и гибким графиком.
 */
public class HolidaysActivity extends BaseActivity {

    public DayoffsPicker viewModel;
    public TextView dayoffsButton;
    public TextView scheduleButton;
    public FlexScheduleFragment flexScheduleFragment;
    public HolidaysFragment holidaysFragment;
    public DaySlotsCache presenter;
    /**
     * Always one of the two fragments below once onCreate has run; the tab handler compares its
     * type to decide which way to switch.
     */
    public BaseFragment currentFragment;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HolidaysActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenStart();

        presenter = new DaySlotsCache();
        setContentView(R.layout.activity_schedule);
        FrameLayout container = findViewById(R.id.activity_schedule_container);
        dayoffsButton = findViewById(R.id.btn_segment_dayoffs);
        scheduleButton = findViewById(R.id.btn_segment_schedule);

        // Without a master in GlobalData, the screen closes before any fragment is made.
        if ( GlobalData.getInstance().getMaster() == null ) {
            finish();
            return;
        }

        // создать фрагменты
        FragmentManager fragmentManager = getSupportFragmentManager();
        if ( savedInstanceState != null )
        {
            // Restored fragments come back from the FragmentManager by tag; the visible one is
            // whichever is not hidden.
            holidaysFragment = (HolidaysFragment) fragmentManager.findFragmentByTag("FRAGMENT_HOLIDAYS");
            flexScheduleFragment = (FlexScheduleFragment) fragmentManager.findFragmentByTag("FRAGMENT_FLEX_SCHEDULE");
            if ( flexScheduleFragment.isHidden() ) {
                currentFragment = holidaysFragment;
                setActionBarTitle(getString(R.string.schedule_menu_holidays));
            }
            else {
                currentFragment = flexScheduleFragment;
                setActionBarTitle(getString(R.string.schedule_menu_schedule));
            }
        }
        if ( savedInstanceState == null ) {
            holidaysFragment = new HolidaysFragment();
            flexScheduleFragment = new FlexScheduleFragment();
        }

        // добавить фрагменты
        if ( savedInstanceState == null ) {
            FragmentManager fragmentManagerImpl = fragmentManager;
            FragmentTransaction fragmentTransaction = fragmentManagerImpl.beginTransaction();
            // Both are added in one transaction, flex schedule first; showHolidaysFragment then
            // commits a second transaction that hides it, so a fresh screen starts on day-offs.
            fragmentTransaction.add(R.id.activity_schedule_container, flexScheduleFragment, "FRAGMENT_FLEX_SCHEDULE");
            fragmentTransaction.add(R.id.activity_schedule_container, holidaysFragment, "FRAGMENT_HOLIDAYS");
            fragmentTransaction.commit();
            showHolidaysFragment();
        }
        // Runs after both branches have set currentFragment, so exactly one button starts out
        // selected.
        dayoffsButton.setSelected(currentFragment instanceof HolidaysFragment);
        scheduleButton.setSelected(currentFragment instanceof FlexScheduleFragment);

        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already shown does nothing.
                if ( v == dayoffsButton && currentFragment instanceof HolidaysFragment ) {
                    // уже на экране
                    return;
                }
                if ( v == scheduleButton && currentFragment instanceof FlexScheduleFragment ) {
                    // уже на экране
                    return;
                }

                // переключить экран
                if ( currentFragment instanceof HolidaysFragment ) {
                    // Any other tap toggles, because there are only two tabs: from day-offs to the
                    // schedule here, and back to day-offs in the else branch.
                    setActionBarTitle(getString(R.string.schedule_menu_schedule));
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.hide(holidaysFragment);
                    fragmentTransaction.show(flexScheduleFragment);
                    fragmentTransaction.commit();
                    currentFragment = flexScheduleFragment;
                    // The schedule fragment's cell labels are refreshed each time it is shown.
                    flexScheduleFragment.updateCellLabels();
                    Analytics.tracker.trackEvent("FlexScheduleFragment.start");
                    scheduleButton.setSelected(true);
                    dayoffsButton.setSelected(false);
                }
                else {
                    showHolidaysFragment();
                    scheduleButton.setSelected(false);
                    dayoffsButton.setSelected(true);
                }
            }
        };
        dayoffsButton.setOnClickListener(tabClickListener);
        scheduleButton.setOnClickListener(tabClickListener);
    }

    /**
     * Hides the schedule, shows day-offs and updates the title and currentFragment; setting the
     * button selection is left to the caller.
     */
    public void showHolidaysFragment() {
        setActionBarTitle(getString(R.string.schedule_menu_holidays));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(flexScheduleFragment);
        fragmentTransaction.show(holidaysFragment);
        fragmentTransaction.commit();
        currentFragment = holidaysFragment;
        Analytics.tracker.trackEvent("HolidaysFragment.start");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
