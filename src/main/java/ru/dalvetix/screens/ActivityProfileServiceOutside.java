/*
 * Lets the signed-in master turn the service-outside option on or off with a switch and sends the
 * change to the server. The switch starts from the master's current value. Each toggle is written
 * to the master object first and sent with putUser. It is undone on both the object and the switch
 * if the device is offline or the request fails.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.leeloostore.R;

import app.api.callbacks.RequestManager;
import app.connection.OnlineAwareActivity;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public class ActivityProfileServiceOutside extends OnlineAwareActivity {

    public Master master;

    public Switch serviceOutsideSwitch;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ActivityProfileServiceOutside.class);
        activity.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logScreenStart();

        master = GlobalData.getInstance().getMaster();

        // Without a master there is nothing to show, so the screen closes before inflating its
        // layout.
        if (master == null) {
            finish();
            return;
        }

        setActionBarTitle(getString(R.string.profile_service_outside));
        setContentView(R.layout.activity_profile_service_outside);

        serviceOutsideSwitch = (Switch) findViewById(R.id.offline_mode_switch);
        // Set before the listener is attached, so loading the initial value does not send a
        // request.
        serviceOutsideSwitch.setChecked(master.isServiceOutsideAllowed());
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (!isOnline() || master == null) {
                    // Detaching the listener while reverting keeps setChecked from calling this
                    // method again and starting a second revert or request.
                    serviceOutsideSwitch.setOnCheckedChangeListener(null);
                    serviceOutsideSwitch.setChecked(!isChecked);
                    serviceOutsideSwitch.setOnCheckedChangeListener(checkedChangeListener);

                    AppUtils.showToast(ActivityProfileServiceOutside.this, R.string.available_online_only);
                } else {
                    // Written before the request is sent, so master holds the new value while the
                    // call is in flight, and success leaves it there.
                    master.is_service_outside_allowed = isChecked;

                    AppUtils.showProgress(false);

                    RequestManager.getInstance().putUser(master, new Callback<Object>() {
                        @Override
                        public void success(Object o, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Reverts with the same detach, set and reattach order as the offline
                            // branch, restoring the value the switch had before the tap.
                            master.is_service_outside_allowed = !isChecked;
                            serviceOutsideSwitch.setOnCheckedChangeListener(null);
                            serviceOutsideSwitch.setChecked(!isChecked);
                            serviceOutsideSwitch.setOnCheckedChangeListener(checkedChangeListener);
                        }
                    });
                }
            }
        };

        serviceOutsideSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
