/*
 * Tracks which masters are selected for the logged-in master: it stores the selection as
 * comma-separated ids in the "salon_preferences" shared preferences, under a key per logged-in
 * master, adds an employee-selection menu item, launches EmployeeSelectionActivity with request
 * code 22544, and turns that activity's result into Master objects for a SelectionListener. The
 * static load and save methods need no instance. Launches use the fragment when one was given,
 * otherwise the context cast to Activity. handleEmployeeResult has to be called from
 * onActivityResult for the listener to hear of a selection.
 */
package app.master;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import app.db.ActiveQuery;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.salons.EmployeeSelectionActivity;

public class EmployeeSelectionHelper {
    public Context context;
    /**
     * Stays false unless a constructor sets it; chooses whether the selection screen opens for
     * several masters or one.
     */
    public boolean multiple = false;
    /**
     * Only the first constructor sets it; when false the selection screen opens only through
     * BaseActivity.runIfOnline with the "can_be_employer" key.
     */
    public boolean employerCheck;
    /**
     * Null when built from a Context; launches then go through that context as an Activity.
     */
    public Fragment fragment;
    public SelectionListener listener;

    /**
     * The current master's id is appended to this prefix, so each logged-in master keeps a
     * separate selection, for example prefix followed by "42".
     */
    public final static String PREF_KEY_PREFIX = EmployeeSelectionHelper.class.getCanonicalName() + ".EMPLOYEE_MULTIPLE_SELECTION";

    public EmployeeSelectionHelper(Fragment fragment, boolean multiple, boolean employerCheck) {
        this.context = fragment.getActivity();
        this.multiple = multiple;
        this.fragment = fragment;
        this.employerCheck = employerCheck;
    }

    public EmployeeSelectionHelper(Context context, SelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public EmployeeSelectionHelper(Context context, SelectionListener listener, boolean multiple) {
        this.context = context;
        this.listener = listener;
        this.multiple = multiple;
    }

    public EmployeeSelectionHelper(Fragment fragment, SelectionListener listener, boolean multiple) {
        this.context = fragment.getActivity();
        this.multiple = multiple;
        this.fragment = fragment;
        this.listener = listener;
    }

    public EmployeeSelectionHelper(Fragment fragment) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
    }

    public static ArrayList<Master> loadSelectedMasters(Context context) {
        return loadSelectedMasters(context, false);
    }

    /**
     * Turns the stored ids into Masters found among the host masters plus the current master.
     * Example: stored "3,7" with salonOwner true gives the masters with ids 3 and 7, skipping any
     * id no longer found.
     */
    public static ArrayList<Master> loadSelectedMasters(Context context, boolean salonOwner) {
        String key = PREF_KEY_PREFIX + GlobalData.getInstance().getMaster().id;
        String selectedIdsString = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE)
                .getString(key, "");
        ArrayList<Master> selectedMasters = new ArrayList<>();
        // Without a stored selection (or without access to it) only the current master is selected
        if (selectedIdsString.isEmpty() || !salonOwner && !SalonUtils.isFeatureAvailable()) {
            selectedMasters.add(GlobalData.getInstance().getMaster());
            return selectedMasters;
        }

        List<Master> masters = SalonUtils.getHostMasters();
        // The current master is added so its own id in the stored string resolves as well.
        masters.add(GlobalData.getInstance().getMaster());
        String[] selectedIds = selectedIdsString.split(",");

        for (String id : selectedIds) {
            // A non-numeric entry makes Integer.parseInt throw NumberFormatException.
            Master salonMaster = Master.findById(masters, Integer.parseInt(id));
            if (salonMaster != null) {
                selectedMasters.add(salonMaster);
            }
        }
        return selectedMasters;
    }

    /**
     * Stores the ids of the given masters; an empty list stores an empty string, which
     * loadSelectedMasters reads back as only the current master.
     */
    public static void saveSelectedMasters(Context context, List<Master> selectedSalonMasters) {
        String selectedIdsString = "";
        if(!selectedSalonMasters.isEmpty()) {
            ArrayList<Integer> selectedIds = new ArrayList<>();
            for (Master master : selectedSalonMasters) {
                selectedIds.add(master.id);
            }
            // AppUtils.join has to produce the comma-separated form that loadSelectedMasters
            // splits on ",".
            selectedIdsString = AppUtils.join(selectedIds);
        }
        String key = PREF_KEY_PREFIX + GlobalData.getInstance().getMaster().id;
        // commit writes synchronously, so the selection is stored by the time this method returns.
        context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE)
                .edit()
                .putString(key, selectedIdsString)
                .commit();
    }

    public void addChooseEmployerItem(Menu menu) {
        // Added only for a master account that is an employer, so the item id handled in
        // onChooseEmployerSelected appears only then.
        if (SalonApp.instance.isMaster() && ActiveQuery.isEmployer()) {
            MenuItem chooseEmployerItem = menu.add(0, R.id.action_choose_employer, 0,  R.string.employee_selection);
            chooseEmployerItem.setIcon(R.drawable.ic_menubar_clients_active);
            chooseEmployerItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Returns true when it consumed the menu item, so a caller can fall through to other handlers
     * on false.
     */
    public boolean onChooseEmployerSelected(MenuItem selectedItem) {
        if (selectedItem.getItemId() == R.id.action_choose_employer) {
            // With employerCheck the screen opens directly; otherwise the same launch is wrapped
            // in runIfOnline on the context, which must then be a BaseActivity.
            if (employerCheck) {
                if (multiple) {
                    if (fragment == null) EmployeeSelectionActivity.startForResult((Activity) context, true, 22544);
                    else EmployeeSelectionActivity.startForResult(fragment, true, 22544);
                } else {
                    if (fragment == null) EmployeeSelectionActivity.startForResult((Activity) context, false, 22544);
                    else EmployeeSelectionActivity.startForResult(fragment, false, 22544);
                }
            } else {
                ((BaseActivity) context).runIfOnline("can_be_employer", () -> {
                            if (multiple) {
                                if (fragment == null) EmployeeSelectionActivity.startForResult((Activity) context, true, 22544);
                                else EmployeeSelectionActivity.startForResult(fragment, true, 22544);
                            } else {
                                if (fragment == null) EmployeeSelectionActivity.startForResult((Activity) context, false, 22544);
                                else EmployeeSelectionActivity.startForResult(fragment, false, 22544);
                            }
                        }
                );
            }

            return true;
        }

        return false;
    }

    /**
     * Returns false for other request codes or a result that is not RESULT_OK, so the caller can
     * pass them to other handlers.
     */
    public boolean handleEmployeeResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 22544 && resultCode == Activity.RESULT_OK) {
            List<Master> masters = SalonUtils.getHostMasters();
            Master self = GlobalData.getInstance().getMaster();
            // The current master is put first so its id in the result also resolves.
            masters.add(0, self);

            // In multiple mode the result is a comma-separated id string, for example "5,9" gives
            // the masters with ids 5 and 9, and an empty string gives an empty list; in single
            // mode it is one int id, defaulting to -1.
            if (data.getBooleanExtra(EmployeeSelectionActivity.EXTRA_MULTIPLE_SELECTION, false)) {
                ArrayList<Master> selectedEmployees = new ArrayList<>();
                String selectedIdsString = data.getStringExtra(EmployeeSelectionActivity.EXTRA_EMPLOYEE_SELECTED);
                if (!selectedIdsString.isEmpty()) {
                    String[] selectedIds = selectedIdsString.split(",");
                    for (String strId : selectedIds) {
                        selectedEmployees.add(Master.findById(masters, Integer.parseInt(strId)));
                    }
                }
                if (listener != null) {
                    listener.onMastersSelected(selectedEmployees);
                }
            } else {
                ArrayList<Master> selectedEmployees = new ArrayList<>();
                selectedEmployees.add(Master.findById(masters, data.getIntExtra(EmployeeSelectionActivity.EXTRA_EMPLOYEE_SELECTED, -1)));
                if (listener != null) {
                    listener.onMastersSelected(selectedEmployees);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Receives the masters chosen in the selection screen; with a null listener the result is
     * still consumed but nobody is told.
     */
    public interface SelectionListener {
        void onMastersSelected(List<Master> selectedMasters);
    }
}
