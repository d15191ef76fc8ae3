/*
 * Exercises the service form against the fake server. It covers creating a service by hand or from
 * a catalogue template and editing price, duration, photo and group. It also covers deleting a
 * service and the alerts shown when groups cannot be loaded. Tests reach the form through the
 * profile's services list, whose started intents are built into new activities, or by building the
 * form directly. Results are read back from the server by service name. Helpers scroll tree rows
 * into view and wait until they are bound before clicking.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.math.BigDecimal;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.ApiProvider;
import app.client.ui.MasterProfileFragment;
import app.client.ui.ServiceChooseFromBaseFragment;
import app.client.ui.ServiceCreateFragment;
import app.client.ui.ServiceEditFragment;
import app.dialog.TimePickerDialogFragment;
import com.activeandroid.query.Delete;
import retrofit.RestAdapter;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.ProfGroup;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.profile.ProfileServicesActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;
import testing.Visits;

/** Jobs 52–53: add a service from the catalogue, edit or delete a service. */
@RunWith(AppTestRunner.class)
public class ServiceActivityTest {

    /**
     * Fetches the signed-in master again and returns the first service with that name, or null
     * when none matches; name.equals(s.name) also copes with services that have no name.
     */
    private static Service serverService(String name) {
        Master me = Accounts.me();
        return me.services.stream().filter(s -> name.equals(s.name)).findFirst().orElse(null);
    }

    /** Taps the row of a group (template false) or of a service template in the catalogue tree. */
    private static void tap(ServiceChooseFromBaseFragment choose, String name, boolean template) {
        int position = -1;
        // Keeps the last visible node whose name matches and whose kind fits. A node counts as a
        // template when its group id is -1.
        for (int i = 0; i < choose.adapter.visibleNodes.size(); i++) {
            ServiceChooseFromBaseFragment.ServiceGroupNode node = choose.adapter.visibleNodes.get(i);
            if (name.equals(node.group.name) && (node.group.id == -1) == template) position = i;
        }
        // If nothing matched, position is still -1 and this get throws.
        ServiceChooseFromBaseFragment.ServiceGroupNode node = choose.adapter.visibleNodes.get(position);
        // The recycler binds only rows near the visible area, so it is scrolled first and the row
        // is polled until it is bound.
        choose.recyclerView.scrollToPosition(position);
        Ui.idleUntil(() -> row(choose, node) != null);
        row(choose, node).performClick();
    }

    private static View row(ServiceChooseFromBaseFragment choose, ServiceChooseFromBaseFragment.ServiceGroupNode node) {
        // Finds the bound child whose select area carries, as its tag, a holder for this exact
        // node. Matching by identity, not name, tells apart a group and a template that share a
        // name. Returns null while the node is not bound.
        for (int i = 0; i < choose.recyclerView.getChildCount(); i++) {
            View select = choose.recyclerView.getChildAt(i).findViewById(R.id.select_click);
            if (((ServiceChooseFromBaseFragment.GroupViewHolder) select.getTag()).node == node) return select;
        }
        return null;
    }

    /** Profile → Services, as the profile page opens it; the list shows once its rows are there. */
    private static ProfileServicesActivity servicesList() {
        // Builds the main screen, switches to the profile page, taps the services button and
        // builds the started intent as the services list. Because it waits for a Haircut row, a
        // haircut service must be seeded first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MasterProfileFragment profile = Screens.page(main, MainActivity.FragmentType.FRAGMENT_PROFILE, MasterProfileFragment.class);
        ((MasterProfileFragment.ProfileViewHolder) profile.holder).serviceListButton.performClick();
        ProfileServicesActivity list = Robolectric.buildActivity(ProfileServicesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Ui.idleUntil(() -> Ui.find(list.servicesLayout, "Haircut") != null);
        return list;
    }

    /** The row of the group on the specialization screen, scrolled into view. */
    private static View groupRow(ServiceSpecializationGroupActivity groups, String name) {
        // Walks the visible nodes to the named one; if the name is absent, the walk runs past the
        // end and throws. The parent of the found text is returned because it holds the row's
        // expand and select areas.
        int position = 0;
        while (!name.equals(groups.adapter.visibleNodes.get(position).group.name)) position++;
        groups.groupList.scrollToPosition(position);
        Ui.idleUntil(() -> Ui.find(groups.groupList, name) != null);
        return (View) Ui.find(groups.groupList, name).getParent();
    }

    @Test
    public void ownServiceTakesAGroupOfTheMastersServices() {
        Accounts.master(true);
        // Seeds nail-technician data whose Nails group must not appear among this master's groups.
        Accounts.nailTechnician();
        Visits.groupedHaircut();
        ProfileServicesActivity list = servicesList();
        Ui.clickText(list.servicesLayout, "Create");
        Ui.answer(list, ServiceActivity.class, form -> {
            form.findViewById(R.id.choose_service_form_base_add_manualy).performClick();
            ServiceCreateFragment create = form.createServiceFragment;
            Ui.idleUntil(() -> create.getView() != null);
            create.nameEdit.setText("Fringe trim");
            create.costEdit.setText("20");
            create.timeView.performClick();
            // The duration picker is a fragment with tag "1". Its listener is called directly with
            // 0.5, which skips the dialog's own controls.
            Ui.idleUntil(() -> form.getSupportFragmentManager().findFragmentByTag("1") != null);
            ((TimePickerDialogFragment) form.getSupportFragmentManager().findFragmentByTag("1")).listener.onPicked(0.5f);
            form.findViewById(R.id.edit_service_speciality_layout).performClick();
            // The first-level groups of the master's services: Hair (of the Haircut), not the nail technician's Nails.
            Ui.answer(form, ServiceSpecializationGroupActivity.class, groups -> {
                // Before Hair is expanded, it is the only visible node.
                assertEquals(1, groups.adapter.visibleNodes.size());
                groupRow(groups, "Hair").findViewById(R.id.expand_click).performClick();
                groupRow(groups, "Colouring").findViewById(R.id.select_click).performClick();
            });
            // The chosen group's name must be copied into the form before the service is added.
            assertEquals("Colouring", create.specialityView.getText().toString());
            form.findViewById(R.id.create_service_add).performClick();
        });
        Ui.idleUntil(() -> Ui.find(list.servicesLayout, "Fringe trim") != null);
        // Once synced, the list loaded again shows the new service once.
        Ui.settle();
        // Settling before and after the reload lets the sync and the reload finish. Counting rows
        // afterwards catches a service shown twice.
        list.loadServices();
        Ui.settle();
        int rows = 0;
        for (int i = 0; i < list.servicesLayout.getChildCount(); i++) if (Ui.find(list.servicesLayout.getChildAt(i), "Fringe trim") != null) rows++;
        assertEquals(1, rows);
        // 12 is the group id the server records for Colouring; the editing test expects the same.
        assertEquals(12, serverService("Fringe trim").group_id);
    }

    @Test
    public void serviceFromCatalogueTemplateIsSaved() {
        Accounts.master(true);
        Accounts.nailTechnician();
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        ServiceChooseFromBaseFragment choose = activity.chooseFromBaseFragment;
        Ui.idleUntil(() -> choose.adapter.getItemCount() > 0);
        // Nails, then the Manicure group, then the Manicure template of the same name; the
        // template flag tells the last two apart.
        tap(choose, "Nails", false);
        tap(choose, "Manicure", false);
        tap(choose, "Manicure", true);
        ServiceCreateFragment create = activity.createServiceFragment;
        Ui.idleUntil(() -> create.getView() != null);
        // Picking a template fills the name field with the template's name.
        assertEquals("Manicure", create.nameEdit.getText().toString());
        create.costEdit.setText("30");
        create.timeView.performClick();
        Ui.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("1") != null);
        ((TimePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("1")).listener.onPicked(0.75f);
        activity.findViewById(R.id.create_service_add).performClick();
        // The form finishes after the add, and the saved service is read back once it has
        // finished.
        Ui.idleUntil(activity::isFinishing);
        Service saved = serverService("Manicure");
        // compareTo ignores BigDecimal scale, so a stored 30.00 still equals 30.
        assertEquals(0, saved.price.compareTo(new BigDecimal(30)));
        assertEquals(0.75f, saved.duration, 0.001f);
    }

    @Test
    public void editPriceDurationAndPhotoOfService() {
        Accounts.master(true);
        Accounts.nailTechnician();
        Visits.groupedHaircut();
        ProfileServicesActivity list = servicesList();
        // Child 1 of the list is expected to be the Haircut row, because the save is checked on
        // Haircut. Its edit button opens the form for a result.
        list.servicesLayout.getChildAt(1).findViewById(R.id.service_view_edit).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        ServiceEditFragment edit = activity.editServiceFragment;
        edit.portfolio.addButton.performClick();
        Intent photosIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The photo screen is built from the intent the portfolio button started. A picture is
        // added through its menu and the picker, selected by clicking its row, and saved.
        ServicePhotosActivity photos = Robolectric.buildActivity(ServicePhotosActivity.class, photosIntent).setup().get();
        shadowOf(photos).clickMenuItem(R.id.action_add_photo);
        Ui.pickPicture(photos);
        Ui.idleUntil(() -> photos.adapter.getCount() == 1);
        photos.adapter.getView(0, null, photos.listView).performClick();
        photos.saveButton.performClick();
        // The photo screen's result is handed back to the form by hand, since activities built
        // this way do not pass results to each other.
        shadowOf(activity).receiveResult(photosIntent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());

        edit.costInput.setText("60");
        edit.timeView.performClick();
        Ui.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("1") != null);
        ((TimePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("1")).listener.onPicked(1.25f);
        // The specialization screen opens at the service's group (Haircuts, under Hair).
        activity.findViewById(R.id.edit_service_speciality_layout).performClick();
        Ui.answer(activity, ServiceSpecializationGroupActivity.class, groups -> groupRow(groups, "Colouring").findViewById(R.id.select_click).performClick());
        // The OK button lives in the action bar's custom view. The form finishes at once while the
        // save reaches the server later, which is why the price is polled.
        activity.getActionBar().getCustomView().findViewById(R.id.action_bar_button_ok).performClick();
        assertTrue(activity.isFinishing());
        Ui.idleUntil(() -> serverService("Haircut").price.compareTo(new BigDecimal(60)) == 0);
        Service saved = serverService("Haircut");
        assertEquals(1.25f, saved.duration, 0.001f);
        // The one picture saved on the photo screen must appear as a single gallery id.
        assertEquals(1, saved.gallery_ids.size());
        assertEquals(12, saved.group_id);
    }

    @Test
    public void specializationScreenTellsWhenTheGroupsCannotBeLoaded() {
        Accounts.master(true);
        // With the groups deleted locally, the screen has to fetch them and reach the failing
        // endpoint below.
        new Delete().from(ProfGroup.class).execute();
        SalonsAPI server = ApiProvider.api;
        // Port 1 on the loopback address refuses connections, so every API call fails. The
        // previous API is put back in finally, so later code talks to the fake server again even
        // if setup throws.
        ApiProvider.api = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(SalonsAPI.class);
        try {
            Robolectric.buildActivity(ServiceSpecializationGroupActivity.class).setup();
            Ui.settle();
        } finally {
            ApiProvider.api = server;
        }
        // The alert must already be showing; it is checked after the API is restored.
        assertNotNull(Ui.alert());
    }

    @Test
    public void catalogueTellsWhenTheGroupsCannotBeLoaded() {
        Accounts.master(true);
        Accounts.nailTechnician();
        new Delete().from(ProfGroup.class).execute();
        SalonsAPI server = ApiProvider.api;
        ApiProvider.api = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(SalonsAPI.class);
        try {
            // The same failure path for the form itself, which also loads the groups for its
            // catalogue.
            Robolectric.buildActivity(ServiceActivity.class).setup();
            Ui.settle();
        } finally {
            ApiProvider.api = server;
        }
        assertNotNull(Ui.alert());
    }

    @Test
    public void deletedServiceLeavesTheServer() {
        Accounts.master(true);
        Service haircut = Visits.groupedHaircut();
        // Opening the form with a service_id extra edits that service, which gives access to its
        // delete button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class).putExtra("service_id", haircut.id);
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        activity.findViewById(R.id.edit_service_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idleUntil(activity::isFinishing);
        // After a delete the form returns RESULT_FIRST_USER; the removal from the server arrives
        // later and is polled.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        Ui.idleUntil(() -> serverService("Haircut") == null);
    }
}
