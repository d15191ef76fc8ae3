/*
 * Checks that the services list opened with the description-presence source drops a service once
 * it gets a description. The list, the service editor and the server state are linked by hand. The
 * edit intent is taken from the list's recorded launches, and the editor saves to the server. The
 * editor's result is then fed back into the list, which refreshes to empty.
 */
package ru.dalvetix.screens.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.dalvetix.screens.ServiceActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 54: a service the catalogue flags for a missing description leaves the list once it has one. */
@RunWith(AppTestRunner.class)
public class ProfileServicesActivityTest {

    @Test
    public void describedServiceLeavesTheFlaggedList() {
        Accounts.master(true);
        Visits.groupedHaircut();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileServicesActivity.class)
                .putExtra("ProfileServicesActivity.EXTRA_SERVICE_SOURCE", "service_description_presence");
        ProfileServicesActivity list = Robolectric.buildActivity(ProfileServicesActivity.class, intent).setup().get();
        // One grouped haircut is set up above, so the flagged list is expected to hold exactly
        // that one item.
        Ui.idleUntil(() -> list.serviceHolder.items.size() == 1);
        list.servicesLayout.getChildAt(0).findViewById(R.id.service_view_edit).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        ServiceActivity edit = Robolectric.buildActivity(ServiceActivity.class, editIntent).setup().get();
        edit.editServiceFragment.descriptionInput.setText("Wash, cut and styling");
        edit.getActionBar().getCustomView().findViewById(R.id.action_bar_button_ok).performClick();
        Ui.idleUntil(() -> "Wash, cut and styling".equals(Accounts.me().services.get(0).description));
        // Robolectric does not pass results between built activities by itself, so the editor's
        // result code and intent are handed to the list here.
        shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        Ui.idleUntil(() -> list.serviceHolder.items.isEmpty());
        // 0 is View.VISIBLE, so this asserts that the empty-state view shows once the list has no
        // items.
        assertEquals(0, list.emptyView.getVisibility());
    }
}
