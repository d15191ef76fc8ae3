/*
 * Hosts SmsSettingsFragment in a single-fragment screen, tags it with the localized SMS title, and
 * reports task 2 to CourseManager when the screen is destroyed.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Intent;

import com.leeloostore.R;

import app.onboarding.CourseManager;
import app.salon.ui.SingleFragmentActivity;
import app.client.ui.BaseFragment;
import app.ui.sms.settings.SmsSettingsFragment;

public class SmsSettingsActivity extends SingleFragmentActivity {

    @Override
    public String getFragmentTag() {
        return this.getString(R.string.title_sms);
    }

    @Override
    public BaseFragment createFragment() {
        return new SmsSettingsFragment();
    }

    public static void start(Activity source) {
        source.startActivity(new Intent(source, SmsSettingsActivity.class));
    }

    @Override
    public void onDestroy() {
        // This runs on every destroy of the activity, before super.onDestroy.
        CourseManager.instance.completeTask(2, this);
        super.onDestroy();
    }
}
