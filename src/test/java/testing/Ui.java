package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import retrofit.Callback;
import ru.dalvetix.screens.TimeChooseActivity;

/**
 * Drives the app as a user would. Lets the app's background requests answer: runs the main looper until
 * a condition holds, moving its clock on as real time passes, so delayed posts (reloads, long presses)
 * run too.
 */
public final class Ui {

    private Ui() {
    }

    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        for (int round = 0; ; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(round == 0 ? 0 : 10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the app's requests have all answered and nothing is due on it. */
    public static void settle() {
        int[] quiet = {0};
        idleUntil(() -> (quiet[0] = AppRestart.busy() == null && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) >= 3);
    }

    /** Sends one of the app's requests and returns its answer (an error answer fails the test). */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<Callback<T>> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(Accounts.callback(result));
        idleUntil(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        return (T) result.get();
    }

    /** The first view of the type in the tree that passes the test; hidden views and what they hold don't count. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown text of the tree that reads exactly so. */
    public static TextView find(View view, String text) {
        return find(view, TextView.class, t -> text.contentEquals(t.getText()));
    }

    /** Taps the shown text once it is there: the view itself, or the nearest one around or inside it that reacts to taps. */
    public static void clickText(View root, String text) {
        idleUntil(() -> find(root, text) != null);
        View view = find(root, text);
        while (!view.hasOnClickListeners() && view != root && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        find(view, View.class, View::hasOnClickListeners).performClick();
    }

    /** The date field opens its date picker; the user sets the day and taps OK. */
    public static void pickDate(Activity activity, int viewId, Calendar day) {
        activity.findViewById(viewId).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
    }

    /** The time list the caller just opened: the user taps the time, and the caller gets it. */
    public static void pickTime(Activity caller, String time) {
        Intent chooser = shadowOf(caller).getNextStartedActivityForResult().intent;
        TimeChooseActivity times = Robolectric.buildActivity(TimeChooseActivity.class, chooser).setup().get();
        ListView list = times.listView.getListView();
        View hit = null;
        for (int i = 0; hit == null; i++) {
            hit = find(list.getAdapter().getView(i, null, list), time);
        }
        hit.performClick();
        shadowOf(caller).receiveResult(chooser, shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
    }

    /** The alert on screen: the latest dialog, if it is a shown alert and not a progress dialog; else null. */
    public static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The screen the caller just started for a result: the user does his part on it, and the caller gets its result. */
    public static <T extends Activity> void answer(Activity caller, Class<T> screen, Consumer<T> user) {
        IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, request.intent).setup().get();
        user.accept(activity);
        idleUntil(activity::isFinishing);
        shadowOf(caller).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /** A new picture in the phone's gallery. */
    public static Uri picture(Context context) {
        File file = new File(context.getCacheDir(), "picked" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(file);
    }

    /** The gallery the host just opened: the user picks a new picture and taps "Crop" on the crop screen that follows. */
    public static void pickPicture(Activity host) {
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(host)));
        answer(host, CropImageActivity.class, crop -> find(crop.getWindow().getDecorView(), "Crop").performClick());
    }

    /** Turns the phone's network (Wi-Fi) on or off, as the system tells the app. */
    public static void network(boolean on) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
