package app.api.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;

import com.bluelinelabs.logansquare.LoganSquare;
import com.leeloostore.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit.RetrofitError;
import ru.dalvetix.api.results.ContactsResult;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.SettingsOfflineModeActivity;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 13 and issues 7, 14: the app's requests come back into its models; a refused session key (HTTP 401) logs out. */
@RunWith(AppTestRunner.class)
public class RequestManagerTest {

    @Test
    public void mastersContactsComeBackThroughTheAppsMappers() {
        Accounts.master(true);
        RequestManager.getInstance().postContact(new Contact(0, "Maria Silva", "+55 11 90000-0001", "", null), false);
        AtomicReference<Object> result = new AtomicReference<>();
        RequestManager.getInstance().getContacts(false, Accounts.callback(result));
        Ui.idleUntil(() -> result.get() != null);
        List<Contact> contacts = (List<Contact>) result.get();
        assertEquals(1, contacts.size());
        assertEquals("Maria Silva", contacts.get(0).getName());
        assertEquals("+55 11 90000-0001", contacts.get(0).phone);
        assertEquals("ru.dalvetix.api.results.ContactsResult$$JsonObjectMapper", LoganSquare.mapperFor(ContactsResult.class).getClass().getName());
    }

    @Test
    public void refusedSessionKeyLogsOutToTheStartScreen() {
        Accounts.master(true);
        Context context = RuntimeEnvironment.getApplication();
        SettingsOfflineModeActivity screen = Robolectric.buildActivity(SettingsOfflineModeActivity.class).setup().get();
        context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit().putString("session_key", "expired").commit();
        AtomicReference<Object> result = new AtomicReference<>();
        RequestManager.getInstance().getContacts(true, Accounts.callback(result));
        Ui.idleUntil(() -> result.get() != null);
        assertEquals(401, ((RetrofitError) result.get()).getResponse().getStatus());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.error_message_error_401), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(GlobalData.getInstance().getMaster());
        assertEquals(OnboardingActivity2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingSessionKeyWithNoScreenShownStillLogsOut() {
        Accounts.master(true);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit().remove("session_key").commit();
        AtomicReference<Object> result = new AtomicReference<>();
        RequestManager.getInstance().getContacts(true, Accounts.callback(result));
        Ui.idleUntil(() -> result.get() != null);
        assertEquals(401, ((RetrofitError) result.get()).getResponse().getStatus());
        assertFalse(RequestManager.getInstance().isLoggedIn());
        assertEquals(OnboardingActivity2.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedAvatarUploadIsReportedToTheCaller() throws Exception {
        String taken = Accounts.master(true).email;
        Master master = Accounts.master(true);
        master.email = taken;
        File photo = File.createTempFile("avatar", ".jpg");
        AtomicReference<Object> result = new AtomicReference<>();
        RequestManager.getInstance().putMasterAvatar(master, Uri.fromFile(photo), Accounts.callback(result));
        Ui.idleUntil(() -> result.get() != null);
        assertEquals(422, ((RetrofitError) result.get()).getResponse().getStatus());
    }
}
