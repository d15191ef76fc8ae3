package app.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.api.callbacks.RequestManager;
import app.dialog.QuitDialog;
import app.salon.ui.ActivityNavigator;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.Ui;

/** Job 14: switch between the accounts signed in on this device (PRO only). */
@RunWith(AppTestRunner.class)
public class BaseFragmentTest {

    @Test
    public void proMasterSwitchesToTheOtherSignedInAccount() {
        Master first = Accounts.master(true);
        String firstKey = RequestManager.getInstance().getSessionKey();
        Master second = Accounts.master(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.idleUntil(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof BaseFragment);
        while (shadowOf(main.get()).getNextStartedActivity() != null) ;
        BaseFragment fragment = (BaseFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.showAccountPicker();
        assertFalse(ShadowDialog.getLatestDialog() instanceof QuitDialog);
        assertEquals(fragment.getString(R.string.pro_dialog_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        Backend.get().setPro(second.email, true);
        Accounts.me();
        fragment.showAccountPicker();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof QuitDialog);
        RecyclerView accounts = picker.findViewById(R.id.accounts_recycler_view);
        assertEquals(1, accounts.getAdapter().getItemCount());
        Ui.idleUntil(() -> accounts.getChildCount() == 1);
        accounts.getChildAt(0).performClick();
        Intent start = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(first.id, start.getIntExtra("account_id", -1));
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        OnboardingActivity2 onboarding = Robolectric.buildActivity(OnboardingActivity2.class, start).setup().get();
        ActivityNavigator navigator = Robolectric.buildActivity(ActivityNavigator.class, shadowOf(onboarding).getNextStartedActivity()).setup().get();
        Ui.idleUntil(() -> shadowOf(navigator).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(navigator).getNextStartedActivity().getComponent().getClassName());
        assertEquals(firstKey, RequestManager.getInstance().getSessionKey());
        assertEquals(first.email, GlobalData.getInstance().getMaster().email);
    }
}
