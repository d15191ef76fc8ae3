/*
 * Shows a dialog for picking masters from the salon's host masters. The saved selection is
 * preselected, or the current master when that selection is empty, and the chosen list is handed
 * back as a result intent under the "masters" extra. The nested MasterSlotsUploader holds a
 * ScheduleSlots and a completion callback. Given a list of masters, it posts that one slots object
 * to each of them one request at a time, then calls onComplete with callbackValue.
 */
package app.salon.employeeselect;

import rx.functions.Action1;
import app.master.EmployeeSelectionHelper;
import app.salon.ui.BaseActivity;
import app.storage.SalonUtils;
import app.api.callbacks.RequestManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.ScheduleSlots;
import ru.dalvetix.screens.salons.EmployeeSelectionActivity;

public class EmployeeSelectionDialog extends DialogFragment {


    public ListView masterList;

    public static class MasterSlotsUploader {
        /**
         * When set, the upload chain stops once this fragment has no activity; when null, the
         * chain always continues.
         */
        public Fragment fragment;
        public ScheduleSlots slots;
        public int callbackValue;
        public Action1<Integer> onComplete;

        /**
         * True when the master's id differs, by !=, from the id of the master held in GlobalData.
         */
        public static boolean isOtherMaster( Master master) {
            return master.id != GlobalData.getInstance().getMaster().id;
        }

        // Posts the slots to each master in turn; the next request starts after the previous one succeeds
        public void sendToMasters(List<Master> masters, ScheduleSlots slots, int callbackValue, Action1<Integer> onComplete) {

            // The list is consumed as uploads proceed, so it must be mutable and non-empty,
            // because remove(0) on an empty list throws. Example: for [A, B], the first post
            // carries A.id; its success removes B, rewrites masterId and posts again with the same
            // callback; the next success finds the list empty and calls onComplete.
            Master m = masters.remove(0);
            Callback<Object> callback = new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {

                    if(fragment == null || fragment.getActivity() != null) {
                        if (masters.isEmpty()) {
                            onComplete.call(callbackValue);
                        } else {
                            Master otherMaster = masters.remove(0);
                            List<ScheduleSlots> toSend = Arrays.asList(slots);
                            // Every post shares one ScheduleSlots, so masterId is overwritten
                            // before each request.
                            slots.masterId = otherMaster.id;
                            RequestManager.getInstance().postSchedule(toSend, otherMaster, this);
                        }
                    }
                }

                // A failed request ends the chain: no further posts and no onComplete.
                @Override
                public void failure(RetrofitError error) {

                }
            };
            slots.masterId = m.id;
            RequestManager.getInstance().postSchedule(Arrays.asList(slots), m, callback);
        }

        // The employee dialog answers under 33745 with the chosen masters, who get the held slots.
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 33745 && resultCode == Activity.RESULT_OK) {
                // Passes the slots, callbackValue and onComplete fields, so they must be set
                // before the result arrives.
                sendToMasters(data.getParcelableArrayListExtra("masters"), slots, callbackValue, onComplete);
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(  getContext());

        View selector = inflater.inflate(R.layout.activity_select_employee, null, false );
        builder.setView(selector);
        masterList = (ListView) selector.findViewById(R.id.list_view);
        List<Master> masters = SalonUtils.getHostMasters();
        List<Master> selected  = EmployeeSelectionHelper.loadSelectedMasters(getContext());

        if(selected.isEmpty()) {
            selected.add( GlobalData.getInstance().getMaster() ); //default master
        }

        EmployeeSelectionActivity.MultiSelectMasterAdapter adapter = new EmployeeSelectionActivity.MultiSelectMasterAdapter(getContext(), masters, selected);


        builder.setTitle(R.string.slot_open_for);
        masterList.setAdapter(adapter);
        // The empty handlers still create the buttons. The positive button's real handler is
        // attached in onShow, replacing the default one that dismisses the dialog on every click.
        builder.setPositiveButton(getContext().getString(R.string.alert_dialog_ok), (DialogInterface.OnClickListener)(dialog, which) -> {
        });
        builder.setNegativeButton(getContext().getString(R.string.quit_dialog_cancel), (DialogInterface.OnClickListener) (dialog, which) -> {
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button is only available once the dialog is shown, which is why its listener
                // is attached here.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With nothing selected, the click does nothing and the dialog stays open.
                        if(!adapter.selectedMasters.isEmpty()) {
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("masters", (ArrayList<Master>) adapter.selectedMasters);
                            // The result goes to the target fragment if one is set, otherwise to
                            // the host activity, which must be a BaseActivity.
                            if(getTargetFragment()!=null) {
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                            } else if(getActivity() != null) {
                                ((BaseActivity)getActivity()).onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                            }
                            // Dismissed only after the result has been delivered.
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }
}
