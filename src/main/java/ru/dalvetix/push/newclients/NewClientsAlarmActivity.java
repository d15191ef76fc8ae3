/*
 * Shows a screen that wakes the device, keeps the display on and plays an alarm sound until the
 * user responds. The notification worker starts it through startAlarm with an event id. The
 * ringtone and wake lock are kept in fields so the two button handlers and onDestroy can stop and
 * release them. Tapping the session button opens MainActivity for that event and closes this
 * screen, while tapping the alarm icon only silences the sound.
 */
package ru.dalvetix.push.newclients;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.leeloostore.R;

import app.notifications.worker.NewClientAlarmService;
import app.salon.ui.BaseActivity;

import ru.dalvetix.screens.MainActivity;

public class NewClientsAlarmActivity extends BaseActivity {

    public Ringtone ringtone;
    public PowerManager.WakeLock wakeLock;

    public static void startAlarm(Service service, int eventId) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(service.getPackageName(), NewClientsAlarmActivity.class.getName());
        intent.putExtra("event_id", eventId);
        // NEW_TASK is needed because the caller is a Service, not an Activity. CLEAR_TOP removes
        // activities above an existing instance of this screen in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setComponent(componentName);

        service.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));

        // Devices with no default alarm sound fall back to the ringtone. If both are null, the
        // screen shows without sound.
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        }

        if (ringtone != null) {
            ringtone.play();
        }

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. The lock is acquired
        // without a timeout and held until onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "SalonsApp:NewClientAlarmLock");

        wakeLock.acquire();

        setActionBarTitle(getString(R.string.new_client_notification_message));

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }

        setContentView(R.layout.activity_new_client_alarm);
        findViewById(R.id.to_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int eventId = getIntent().getIntExtra("event_id", 0);

                // An id of 0, the default when the extra is absent, leaves the button inert: the
                // sound keeps playing and the screen stays open.
                if (eventId > 0) {
                    Intent intent = new Intent(NewClientsAlarmActivity.this, MainActivity.class);
                    intent.putExtra("event_id", eventId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    NewClientsAlarmActivity.this.startActivity(intent);

                    if (ringtone != null && ringtone.isPlaying()) {
                        ringtone.stop();
                    }

                    finish();
                }
            }
        });
        findViewById(R.id.alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ringtone != null && ringtone.isPlaying()) {
                    ringtone.stop();
                    // The icon is hidden only when this tap stopped a playing sound, so a tap
                    // after the sound has ended leaves it visible.
                    v.setVisibility(View.INVISIBLE);
                }
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ImageView image = (ImageView) findViewById(R.id.alarm);
            image.getDrawable().setColorFilter(getResources().getColor(R.color.main_green), PorterDuff.Mode.MULTIPLY);
        }

        NewClientAlarmService.log("alarm is showing");
    }

    @Override
    public void onDestroy() {
        NewClientAlarmService.log("alarm  hid");

        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }

        // Releasing a lock that is not held throws, hence the isHeld check; setting the field to
        // null turns a repeated call into a no-op.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        super.onDestroy();
    }
}
