/*
 * Shows NewClientsFragment as the single fragment of a SingleFragmentActivity, opened through
 * start.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Intent;

import com.leeloostore.R;

import app.salon.ui.SingleFragmentActivity;
import app.profile.NewClientsFragment;
import app.client.ui.BaseFragment;

public class NewClientsActivity extends SingleFragmentActivity {

    @Override
    public BaseFragment createFragment() {
        return new NewClientsFragment();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, NewClientsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The tag is the localized title string, so it changes with the app language.
     */
    @Override
    public String getFragmentTag() {
        return getString(R.string.title_new_clients);
    }

}
