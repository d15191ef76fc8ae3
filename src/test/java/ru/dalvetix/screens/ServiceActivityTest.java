package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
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

import app.client.ui.ServiceChooseFromBaseFragment;
import app.client.ui.ServiceCreateFragment;
import app.client.ui.ServiceEditFragment;
import app.dialog.TimePickerDialogFragment;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Jobs 52–53: add a service from the catalogue, edit or delete a service. */
@RunWith(AppTestRunner.class)
public class ServiceActivityTest {

    private static Service serverService(String name) {
        Master me = Accounts.me();
        return me.services.stream().filter(s -> name.equals(s.name)).findFirst().orElse(null);
    }

    /** Taps the row of a group (template false) or of a service template in the catalogue tree. */
    private static void tap(ServiceChooseFromBaseFragment choose, String name, boolean template) {
        int position = -1;
        for (int i = 0; i < choose.adapter.visibleNodes.size(); i++) {
            ServiceChooseFromBaseFragment.ServiceGroupNode node = choose.adapter.visibleNodes.get(i);
            if (name.equals(node.group.name) && (node.group.id == -1) == template) position = i;
        }
        ServiceChooseFromBaseFragment.ServiceGroupNode node = choose.adapter.visibleNodes.get(position);
        choose.recyclerView.scrollToPosition(position);
        Ui.idleUntil(() -> row(choose, node) != null);
        row(choose, node).performClick();
    }

    private static View row(ServiceChooseFromBaseFragment choose, ServiceChooseFromBaseFragment.ServiceGroupNode node) {
        for (int i = 0; i < choose.recyclerView.getChildCount(); i++) {
            View select = choose.recyclerView.getChildAt(i).findViewById(R.id.select_click);
            if (((ServiceChooseFromBaseFragment.GroupViewHolder) select.getTag()).node == node) return select;
        }
        return null;
    }

    @Test
    public void serviceFromCatalogueTemplateIsSaved() {
        Accounts.master(true);
        Accounts.nailTechnician();
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        ServiceChooseFromBaseFragment choose = activity.chooseFromBaseFragment;
        Ui.idleUntil(() -> choose.adapter.getItemCount() > 0);
        tap(choose, "Nails", false);
        tap(choose, "Manicure", false);
        tap(choose, "Manicure", true);
        ServiceCreateFragment create = activity.createServiceFragment;
        Ui.idleUntil(() -> create.getView() != null);
        assertEquals("Manicure", create.nameEdit.getText().toString());
        create.costEdit.setText("30");
        create.timeView.performClick();
        Ui.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("1") != null);
        ((TimePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("1")).listener.onPicked(0.75f);
        activity.findViewById(R.id.create_service_add).performClick();
        Ui.idleUntil(activity::isFinishing);
        Service saved = serverService("Manicure");
        assertEquals(0, saved.price.compareTo(new BigDecimal(30)));
        assertEquals(0.75f, saved.duration, 0.001f);
    }

    @Test
    public void editPriceDurationAndPhotoOfService() {
        Accounts.master(true);
        Service haircut = Visits.groupedHaircut();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class).putExtra("service_id", haircut.id);
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        ServiceEditFragment edit = activity.editServiceFragment;
        edit.portfolio.addButton.performClick();
        Intent photosIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ServicePhotosActivity photos = Robolectric.buildActivity(ServicePhotosActivity.class, photosIntent).setup().get();
        shadowOf(photos).clickMenuItem(R.id.action_add_photo);
        Ui.pickPicture(photos);
        Ui.idleUntil(() -> photos.adapter.getCount() == 1);
        photos.adapter.getView(0, null, photos.listView).performClick();
        photos.saveButton.performClick();
        shadowOf(activity).receiveResult(photosIntent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());

        edit.costInput.setText("60");
        edit.timeView.performClick();
        Ui.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("1") != null);
        ((TimePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("1")).listener.onPicked(1.25f);
        activity.getActionBar().getCustomView().findViewById(R.id.action_bar_button_ok).performClick();
        assertTrue(activity.isFinishing());
        Ui.idleUntil(() -> serverService("Haircut").price.compareTo(new BigDecimal(60)) == 0);
        Service saved = serverService("Haircut");
        assertEquals(1.25f, saved.duration, 0.001f);
        assertEquals(1, saved.gallery_ids.size());
    }

    @Test
    public void deletedServiceLeavesTheServer() {
        Accounts.master(true);
        Service haircut = Visits.groupedHaircut();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class).putExtra("service_id", haircut.id);
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        activity.findViewById(R.id.edit_service_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        Ui.idleUntil(() -> serverService("Haircut") == null);
    }
}
