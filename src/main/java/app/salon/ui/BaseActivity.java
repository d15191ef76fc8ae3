package app.salon.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.connection.ConnectionStateListener;
import app.log.CrashLogger;
import app.storage.SalonUtils;
import app.util.AppUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.managers.offline.ConnectionStateActivity;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;

import rx.functions.Action1;

/**
 * Base of the app's screens: action bar title and up button, the current activity for progress
 * and error dialogs, connection state, runtime permissions and paid-feature checks.
 */
public abstract class BaseActivity extends AppCompatActivity implements ConnectionStateListener {

    /**
     * Every permission result is passed to every request in this list, so each request checks the
     * request code itself.
     */
    public List<PermissionRequest> permissionRequests = new ArrayList<>();

    /**
     * Dismiss listeners of dialogs shown over this screen, run by OnDismissRemovalListener.
     */
    public Map<Dialog, DialogInterface.OnDismissListener> dismissListeners = new HashMap<>();

    @Override
    protected void onStart() {
        super.onStart();
        if (ConnectionManager.instance != null) {
            ConnectionManager.instance.removeListener(this);
            ConnectionManager.instance.listeners.add(new WeakReference<ConnectionStateListener>(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SalonApp.instance != null) {
            SalonApp.instance.currentActivity = this;
        }
    }

    @Override
    protected void onPause() {
        if (SalonApp.instance != null && SalonApp.instance.currentActivity == this) {
            SalonApp.instance.currentActivity = null;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (ConnectionManager.instance != null) {
            ConnectionManager.instance.removeListener(this);
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // action bar

    /**
     * Shows the up button in the action bar.
     */
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    public void setupActionBar() {
        initActionBar();
    }

    /**
     * Shows the title in the action bar, with the up button; the screen handles android.R.id.home.
     */
    public void setActionBarTitle(String title) {
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setToolbarTitle(String title) {
        setActionBarTitle(title);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * Writes the opening of this screen to the crash log.
     */
    public void logScreenStart() {
        if (CrashLogger.instance != null) {
            CrashLogger.instance.log("Screen", getClass().getSimpleName() + " start");
        }
    }

    // connection

    public boolean isOnline() {
        return ConnectionManager.instance != null && ConnectionManager.instance.isOnline();
    }

    /**
     * True while the app is not in offline mode, like OnlineAwareActivity.
     */
    public boolean isOffline() {
        return ConnectionManager.instance == null || !ConnectionManager.instance.isUsable();
    }

    public boolean isNetworkAvailable() {
        return ConnectionManager.instance != null && ConnectionManager.instance.isNetworkConnected();
    }

    /**
     * True when online; otherwise says the action needs a connection.
     */
    public boolean checkConnection() {
        if (isOnline()) {
            return true;
        }
        AppUtils.showToast(this, R.string.available_online_only);
        return false;
    }

    /**
     * Called on every connection state notify while the screen is started. It passes the state to
     * onStateChanged, then calls onConnected when online and onDisconnected in offline mode; a lost
     * connection calls neither.
     */
    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {
        onStateChanged(state);
        if (state == ConnectionManager.ConnectionState.ONLINE) {
            onConnected();
        } else if (state == ConnectionManager.ConnectionState.OFFLINE) {
            onDisconnected();
        } else if (SalonApp.instance != null && SalonApp.instance.currentActivity == this
                && !(this instanceof ConnectionStateActivity) && ConnectionManager.instance.isOfflineAllowed()) {
            // A lost connection on the screen in front offers to go offline.
            startActivity(new Intent(this, ConnectionStateActivity.class));
        }
    }

    public void onStateChanged(ConnectionManager.ConnectionState state) {
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void showOfflineBanner() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(R.string.profile_offline_mode);
        }
    }

    public void hideOfflineBanner() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(null);
        }
    }

    /**
     * Runs r when the paid feature is available. Online the subscription is checked first; offline
     * r runs only in a usable offline mode with the feature available. Without the feature the
     * subscription offer for it opens.
     */
    public void runIfOnline(final String feature, final Runnable r) {
        if (ConnectionManager.instance.isOnline()) {
            SalonUtils.checkSubscription((Action1<Boolean>) available -> {
                if (!isFinishing()) {
                    if (available) {
                        r.run();
                    } else {
                        SubscriptionDialogActivity.start(BaseActivity.this, feature);
                    }
                }
            });
        } else if (ConnectionManager.instance.isUsable() && SalonUtils.isFeatureAvailable()) {
            r.run();
        } else {
            AppUtils.showToast(this, R.string.available_online_only);
        }
    }

    /**
     * Runs r only while online; otherwise says the action needs a connection.
     */
    public void runWhenPermitted(Runnable r) {
        if (checkConnection() && r != null) {
            r.run();
        }
    }

    /**
     * Without a session the app goes back to its first screen; with one, r (if any) runs.
     */
    public void runWhenLoggedIn(Runnable r) {
        String sessionKey = RequestManager.getInstance().getSessionKey();
        if (sessionKey == null || sessionKey.isEmpty() || GlobalData.getInstance().getCurrentUser() == null) {
            Intent intent = new Intent(this, OnboardingActivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        if (r != null) {
            r.run();
        }
    }

    // permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (PermissionRequest request : new ArrayList<>(permissionRequests)) {
            request.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A runtime permission request: onGranted runs once all permissions are granted, at once when
     * they already are. onDenied, if any, gets the permissions that were refused.
     */
    public static class PermissionRequest {
        public String[] permissions;
        public Runnable onGranted;
        public Action1<List<String>> onDenied;
        public int requestCode;

        public PermissionRequest(String permission, Runnable onGranted, int requestCode) {
            this(new String[]{permission}, onGranted, null, requestCode);
        }

        public PermissionRequest(String[] permissions, Runnable onGranted, Action1<List<String>> onDenied, int requestCode) {
            this.permissions = permissions;
            this.onGranted = onGranted;
            this.onDenied = onDenied;
            this.requestCode = requestCode;
        }

        public void request(Activity activity) {
            if (isGranted(activity)) {
                granted();
            } else {
                activity.requestPermissions(permissions, requestCode);
            }
        }

        public void request(Fragment fragment) {
            if (fragment.getActivity() != null && isGranted(fragment.getActivity())) {
                granted();
            } else {
                fragment.requestPermissions(permissions, requestCode);
            }
        }

        public boolean isGranted(Activity activity) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != this.requestCode) {
                return;
            }
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (denied.isEmpty() && grantResults.length > 0) {
                granted();
            } else if (onDenied != null) {
                onDenied.call(denied);
            }
        }

        public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
            onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        private void granted() {
            if (onGranted != null) {
                onGranted.run();
            }
        }
    }
}
