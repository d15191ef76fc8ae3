/*
 * Common base for the app's fragments. onCreate applies the saved language to the resources before
 * creation. The class also draws today's day number on the calendar menu icon and gates actions
 * behind a subscription check. Permission results are passed on to registered listeners, and
 * analytics events are logged for customer builds, tagged with the subclass's getScreenName.
 * showAccountPicker either offers non-PRO masters an upgrade prompt, whose answer ProDialogHandler
 * turns into a toast, or opens an account dialog. Choosing an account there clears the session and
 * restarts onboarding with that id.
 */
package app.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.leeloostore.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.config.AppConfig;
import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.dialog.QuitDialog;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;
import app.util.CountryData;

import app.db.ActiveQuery;

import rx.functions.Action1;

import app.storage.SalonUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Account;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.LanguageActivity;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;

/**
 * Base class for the app's fragments with common attributes and methods.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Implemented by subclasses.
     * @return the name of this screen
     */
    public abstract String getScreenName();


    public View.OnClickListener clickListener;

    /**
     * Subclasses add PermissionRequest objects here, and each one receives every permission result
     * in onRequestPermissionsResult, in list order.
     */
    public ArrayList<BaseActivity.PermissionRequest> permissionListeners = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // The saved locale becomes the process default and is written into the resource
        // configuration before super.onCreate, so anything inflated afterwards uses that language.
        Locale locale = LanguageActivity.getSavedLocale(getActivity());
        Locale.setDefault(locale);

        Resources res = getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();

        config.setLocale(locale);
        // Layout direction follows the locale, which gives right-to-left layout for such
        // languages.
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, dm);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    public void updateTodayIcon(Menu menu) {
        // The switch-account item is visible only for non-customers whose master has at least one
        // linked account. Customers always have it hidden.
        MenuItem menuItem = menu.findItem(R.id.action_switch_account);
        boolean hasStaff;

        if (!SalonApp.instance.isCustomer()) {
            Master data = GlobalData.getInstance().getMaster();
            List<Account> accounts = SalonUtils.getAccountsForMaster(data);
            hasStaff = (accounts != null && accounts.size() > 0);

            if (menuItem != null) {
                menuItem.setVisible(hasStaff);
            }
        }
        else {
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }

        // The day of the month, for example 7, is drawn as text onto a copy of the calendar icon.
        int today = Calendar.getInstance().get(Calendar.DATE);

        Context context = getActivity();
        String text = String.valueOf(today);
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap original = BitmapFactory.decodeResource(resources, R.drawable.ic_calendar);
        // getConfig can return null for some decoded formats, so ARGB_8888 is the fallback.
        Bitmap.Config bitmapConfig = original.getConfig();

        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // Canvas needs a mutable bitmap, hence the copy with the mutable flag set.
        Bitmap bitmap = original.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(resources.getColor(R.color.views_background));

        // 12 is multiplied by screen density, for example 24 px at density 2.0, so the digits keep
        // the same physical size across screens.
        paint.setTextSize((int) (12 * scale));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Centres the text horizontally with small pixel offsets. For a 48 px wide icon and 14 px
        // wide text, x = (48 - 14 - 4) / 2 + 1 = 16.
        int x = (bitmap.getWidth() - bounds.width() - 4) / 2 + 1;
        // y is the text baseline. For a 48 px tall icon and 10 px tall text bounds, y = (48 + 20)
        // / 2 - 3 = 31, which puts the digits below the icon's centre.
        int y = (bitmap.getHeight() + (2 * bounds.height())) / 2 - 3;

        canvas.drawText(text, x, y , paint);

        BitmapDrawable icon = new BitmapDrawable(getActivity().getResources(), bitmap);
        // The menu passed in must contain the action_today item.
        menu.findItem(R.id.action_today).setIcon(icon);
    }

    /**
     * Shows account picker for account switch. Or upgrade dialog for non-PRO accounts.
     */
    public void showAccountPicker() {

        // Customers and a missing master leave without showing anything.
        if (SalonApp.instance.isCustomer()) {
            return;
        }

        Master data = GlobalData.getInstance().getMaster();

        if (data == null) {
            return;
        }

        // Non-PRO masters get a confirm dialog whose result goes to ProDialogHandler instead of
        // the account list.
        if (!data.is_pro) {
            Handler handler = new ProDialogHandler(getActivity());
            AppUtils.showConfirmDialog(getActivity(), handler,
                    getResources().getString(R.string.pro_dialog_title),
                    getResources().getString(R.string.pro_dialog_description),
                    getResources().getString(R.string.pro_dialog_get_pro),
                    getResources().getString(R.string.pro_dialog_later));
        } else {
            // The stub's onProgress receives the chosen account id. It clears the session,
            // restarts onboarding with that id and finishes the host activity.
            Dialog accountDialog = new QuitDialog(getActivity(),
                    new AbstractListenerStub() {
                        @Override
                        public void onProgress(int id) {
                            RequestManager.getInstance().clearSession();

                            Intent intent = new Intent(getActivity(), OnboardingActivity2.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("account_id", id);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }, true);
            accountDialog.setCanceledOnTouchOutside(true);
            accountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Any exception from show() is printed and swallowed, so the picker simply does not
            // appear.
            try {
                accountDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void runIfSubscribed(String why, Runnable r) {

        // Online: the subscription is checked asynchronously. If it is available r runs; if not,
        // the subscription screen opens with why as its reason.
        if (ConnectionManager.instance.isOnline()) {
            SalonUtils.checkSubscription((Action1<Boolean>) available -> {
                // The check may complete after the fragment is detached or its state is saved, and
                // in that case the result is ignored.
                if (getActivity() != null && isAdded() && !isStateSaved()) {
                    if (available) {
                        r.run();
                    }
                    else {
                        SubscriptionDialogActivity.start(getActivity(), why);
                    }
                }
            });
        }
        else if (ConnectionManager.instance.isUsable() && SalonUtils.isFeatureAvailable()) {
            r.run();
        }
        else {
            AppUtils.showToast(getActivity(), R.string.available_online_only);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every listener sees every request code, so each must filter for its own code.
        for (BaseActivity.PermissionRequest pr: permissionListeners) {
            pr.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the PRO account message when the dialog's positive button is chosen.
     */
    public static class ProDialogHandler extends Handler {

        /**
         * A weak reference lets the message arrive after the context is gone, in which case the
         * toast is skipped.
         */
        public final WeakReference<Context> contextRef;

        public ProDialogHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CountryData.DIALOG_POSITIVE) {

                if (contextRef.get() != null) {
                    AppUtils.showToast(contextRef.get(), contextRef.get().getString(R.string.pro_account));
                }
            }
        }
    }

    /**
     * Logs eventName tagged with this screen's name, then runs action whether or not anything was
     * actually logged.
     */
    public void logAndRun(String eventName, Runnable action) {
        logAnalyticsEvent(eventName, getScreenName());
        action.run();
    }

    /**
     * Logs an event to Firebase Analytics.
     * \param eventName event identifier
     * \param name more specific identifier, e.g. fragment name.
     */
    public void logAnalyticsEvent(String eventName, String name) {

        // Only customer builds log; for other roles this does nothing. Production with an attached
        // activity sends to Firebase Analytics, and any other case only writes a debug log line.
        if (AppConfig.role == SalonApp.UserRole.CUSTOMER) {

            if (AppConfig.buildType == SalonApp.Environment.PRODUCTION &&
                    getActivity() != null) {

                // The screen name is sent as the ITEM_NAME parameter.
                Bundle params = ActiveQuery.bundleOf(FirebaseAnalytics.Param.ITEM_NAME, name);
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
                analytics.logEvent(eventName, params);
            }
            else {
                Log.d("analytics", "Event: " + eventName);
            }
        }
    }
}
