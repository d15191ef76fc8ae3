package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.client.ui.MasterProfileFragment;
import de.greenrobot.event.EventBus;
import l.a.n.reflect.sync.ChangeSynchronizer;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.fragments.NavigationDrawerFragment;

/** The main screen's pages, opened as the app opens them: by its page event or from the drawer. */
public final class Screens {

    private Screens() {
    }

    /** Shows the page on the main screen (its page event) and returns it once shown; screens it started on the way are dropped. */
    public static <T extends Fragment> T page(MainActivity main, MainActivity.FragmentType type, Class<T> page) {
        EventBus.getDefault().post(new MainActivity.FragmentEvent(type));
        Ui.idleUntil(() -> page.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return page.cast(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * On the profile page the user types his name, picks the work place on the screen the place row opens, and leaves the
     * profile, which saves it; returns the profile's views.
     */
    public static <T extends Activity> MasterProfileFragment.ProfileViewHolder choosePlace(Class<T> screen, Consumer<T> user) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MasterProfileFragment.ProfileViewHolder profile = (MasterProfileFragment.ProfileViewHolder)
                page(main, MainActivity.FragmentType.FRAGMENT_PROFILE, MasterProfileFragment.class).holder;
        Ui.settle();
        profile.firstNameInput.setText("Ana");
        profile.lastNameInput.setText("Lima");
        while (shadowOf(main).getNextStartedActivity() != null) ;
        profile.addressView.placeInput.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        T chooser = Robolectric.buildActivity(screen, opened).setup().get();
        user.accept(chooser);
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        Ui.idleUntil(() -> !ChangeSynchronizer.instance.running);
        controller.pause();
        return profile;
    }

    /** Opens the main screen and taps the drawer row with the title. */
    public static MainActivity drawerRow(int titleRes) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        ListView list = drawer.drawerListView;
        int header = list.getAdapter().getCount() - drawer.adapter.items.size();
        int position = drawer.adapter.items.indexOf(main.getString(titleRes));
        assertTrue(position >= 0);
        drawer.lastClickTime = 0;
        list.performItemClick(list, position + header, position);
        Ui.idleUntil(() -> true);
        return main;
    }
}
