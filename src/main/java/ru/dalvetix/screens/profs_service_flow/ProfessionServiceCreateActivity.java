/*
 * Hosts a service-setup flow in one container. It swaps among three fragments: choosing
 * specializations, choosing a service from a base list, and creating a service. `currentFragment`
 * records which step is shown, and both the action-bar Up handling and the options menu branch on
 * it. The save action, offered only on the specialization step, writes any missing master-to-kind
 * links to the local database. It then sets the kinds on the global master and sends the master to
 * the server with a callback bound to this activity.
 */
package ru.dalvetix.screens.profs_service_flow;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.profession.ProfessionServiceCreateCallback;
import app.profession.ServiceNameFunction;
import app.client.ui.ServiceChooseFromBaseFragment;
import app.client.ui.ServiceCreateFragment;
import app.client.ui.SpecializationChooseFragment;
import app.util.AppUtils;
import app.db.ActiveQuery;
import app.storage.SalonUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.MasterToMasterKind;
import ru.dalvetix.model.Service;

public class ProfessionServiceCreateActivity extends BaseActivity {

    public SpecializationChooseFragment kindsFragment;
    public ServiceChooseFromBaseFragment chooseServiceFragment;
    public ServiceCreateFragment serviceCreateFragment;
    public Fragment currentFragment;
    public ArrayList<Service> services;

    public static boolean isCreateFlow(ProfessionServiceCreateActivity activity) {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        kindsFragment = new SpecializationChooseFragment();
        serviceCreateFragment = new ServiceCreateFragment();
        chooseServiceFragment = new ServiceChooseFromBaseFragment();
        // Picking a service from the base list moves the flow on to the create step.
        chooseServiceFragment.clickListener = (view)-> {
            showFragment(serviceCreateFragment);
            setActionBarTitle(getString(R.string.specs_service_service_title));
        };

        services = (ArrayList<Service>) SalonUtils.getServicesForMaster(GlobalData.getInstance().getMaster());
        // Services belong to the global master and are sorted by name, ignoring case, so "apple"
        // comes before "Banana".
        Collections.sort(services, (s1, s2) -> s1.getName().compareToIgnoreCase(s2.getName()));

        showFragment(kindsFragment);
        setActionBarTitle(getString(R.string.specs_service_specs_title));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:
                Master master = GlobalData.getInstance().getMaster();
                MasterToMasterKind masterToMasterKind;
                List<MasterKind> kinds = new ArrayList<>();
                // If the fragment is absent, the list stays empty, so no links are written and the
                // master is given an empty kinds list.
                if (kindsFragment != null) {
                    kinds = kindsFragment.getKinds();
                }
                for (MasterKind kind : kinds) {
                    // Looks up an existing link for this master and kind, so repeated saves insert
                    // only the pairs not yet stored.
                    masterToMasterKind = ActiveQuery.from(MasterToMasterKind.class)
                            .where("MasterId = ?", master.id)
                            .and("MasterKindId = ?", kind.id)
                            .executeSingle();
                    if (masterToMasterKind == null) {
                        masterToMasterKind = new MasterToMasterKind();
                        masterToMasterKind.master_id = master.id;
                        masterToMasterKind.master_kind_id = kind.id;
                        masterToMasterKind.save(); //save to db
                    }
                }
                master.master_kinds = kinds;
                AppUtils.showProgress(false);
                // The server update is asynchronous, and its outcome is handled by the callback
                // created on this activity.
                RequestManager.getInstance().putUser(master, new ProfessionServiceCreateCallback(this));
                return true;
            case android.R.id.home:
                // Up walks the steps backwards. From choosing a service it returns to
                // specializations. From the create step it goes through `showNextStep`, which
                // shows the base list when the master has kinds and otherwise shows the create
                // step again. On the first step it leaves the screen.
                if (currentFragment == chooseServiceFragment) {
                    showFragment(kindsFragment);
                    setActionBarTitle(getString(R.string.specs_service_specs_title));
                } else if (currentFragment == serviceCreateFragment) {
                    AppUtils.map(services, ServiceNameFunction.INSTANCE);
                    showNextStep();
                } else {
                    onBackPressed();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item appears only on the specialization step. This depends on `showFragment`
        // calling `invalidateOptionsMenu` so that the menu is rebuilt after each switch.
        if (currentFragment == kindsFragment) {
            getMenuInflater().inflate(R.menu.edit_session, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public final void showFragment(Fragment fragment) {
        // Set before the transaction so the menu rebuild triggered below sees the new step.
        this.currentFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // add the fragment to the container and commit the transaction
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace is used without adding to the back stack, so the system Back button does not
        // step through these fragments. `commitAllowingStateLoss` lets the switch happen even
        // after the activity state has been saved.
        transaction.replace(R.id.container, fragment, null);
        transaction.commitAllowingStateLoss();
        invalidateOptionsMenu();
    }

    public void showServiceCreate(String name, int groupId) {
        Bundle args = new Bundle();
        args.putString("ARG_NAME.ServiceCreateFragment", name);
        args.putInt("ARG_GROUP_ID.ServiceCreateFragment", groupId);
        // A new fragment instance carries the name and group id as arguments. It replaces the
        // field, so later Up navigation and `showNextStep` show this same instance.
        serviceCreateFragment = new ServiceCreateFragment();
        serviceCreateFragment.setArguments(args);
        showFragment(serviceCreateFragment);
        setActionBarTitle(getString(R.string.specs_service_service_title));
    }

    public final void showNextStep() {
        // With no global master, or while the activity is already finishing, the flow simply
        // closes.
        if (GlobalData.getInstance().getMaster() == null || isFinishing()) {
            this.finish();
        } else {
            int titleId;
            List<MasterKind> masterKinds = GlobalData.getInstance().getMaster().getMasterKinds();
            if (masterKinds != null && ! masterKinds.isEmpty()) {
                showFragment(chooseServiceFragment);
                titleId = R.string.choose_service_from_base_title;
            } else {
                showFragment(serviceCreateFragment);
                titleId = R.string.specs_service_service_title;
            }
            setActionBarTitle(getString(titleId));
        }
    }
}
