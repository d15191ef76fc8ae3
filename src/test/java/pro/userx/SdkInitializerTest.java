/*
 * Starts the session-recording SDK with a random key and checks that it reaches the backend.
 * Counts of earlier uploads to two endpoints are taken first, and the onboarding activity is
 * built. After the SDK is started, the main looper is advanced and the test waits until both
 * counts grow. The newest app event must carry the app's package name, and the scheduler's timer
 * is cancelled in finally.
 */
package pro.userx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.userx.core.TaskScheduler;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;
import testing.AppTestRunner;
import testing.Backend;
import testing.Ui;

/** Job 109: with a valid key the session-recording SDK queues its upload work, which reaches the server. */
@RunWith(AppTestRunner.class)
public class SdkInitializerTest {

    @Test
    public void validKeyQueuesUploadWorkThatReachesTheServer() {
        // Baselines, so that uploads from earlier tests cannot satisfy the wait.
        int events = Backend.get().uploads("api/appevent").size();
        int configs = Backend.get().uploads("api/getConfigs").size();
        Robolectric.buildActivity(OnboardingActivity2.class).setup();
        UserX.init(UUID.randomUUID().toString());
        try {
            // Advances the main looper clock four seconds so that delayed SDK work can run before
            // polling starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Ui.idleUntil(() -> Backend.get().uploads("api/appevent").size() > events
                    && Backend.get().uploads("api/getConfigs").size() > configs);
            List<?> sent = Backend.get().uploads("api/appevent");
            assertTrue(sent.get(sent.size() - 1).toString().contains("\"packageName\":\"" + RuntimeEnvironment.getApplication().getPackageName() + "\""));
        } finally {
            // Cancelled even if the test fails, so the timer does not keep running into later
            // tests.
            TaskScheduler.getInstance().timer.cancel();
        }
    }
}
