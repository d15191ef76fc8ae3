/*
 * Runs the services step of master registration, swapping one child fragment at a time into
 * fragment_step_container: a preview, the list of saved services, the service chooser, or the
 * create form. step records which one is showing and drives back navigation and result forwarding.
 * This fragment is the click and pick listener for its children, so their buttons and selections
 * come back here to switch screens. When its view is created it opens the list if the master
 * already has services, and otherwise the preview.
 */
package app.master.registration;

import app.storage.SalonUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.salon.ui.ActivityNavigator;
import app.ui.adapter.ServicePickListener;
import app.ui.adapter.StringPickListener;
import app.ui.adapter.Updatable;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.Service;

public class RegistrationStep3Fragment extends Fragment implements
		View.OnClickListener, StringPickListener, ServicePickListener {

	/**
	 * Set by each show method after its transaction; goBack and onActivityResult branch on it.
	 */
	public Step step;
	public PreviewFragment previewFragment;
	public ChooseServiceFragment chooseFragment;
	/**
	 * Assigned in onViewCreated; every show method uses it, so none of them may run before that.
	 */
	public FragmentManager childFragmentManager;

	public ServiceListFragment serviceListFragment;
	public CreateServiceFragment createServiceFragment;
	public Updatable continueHandler;

	public enum Step {

		FRAGMENT_PREVIEW,
		FRAGMENT_CHOOSE,
		FRAGMENT_CREATE_SERVICE,
		FRAGMENT_CONTAINER_SERVICE

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master_registration_step_3, null);

		Master master = GlobalData.getInstance().getMaster();
		if (master != null)
		{
			// Sent through putUser while the view is still being built; nothing waits for the
			// reply.
			master.registration_status = "step3";
			RequestManager.getInstance().putUser(master, new RequestManager.ErrorCallback());
		}
		Analytics.getInstance().trackEvent("FragmentMasterRegistrationStep3.start");
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				// Hides the keyboard first so it does not stay open over the screen that goBack
				// shows next.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				View view = getActivity().getCurrentFocus();

				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				if (goBack())
					return true;

				break;
			}
			default:
				return super.onOptionsItemSelected(item);

		}
		return true;
	}

	public void showServiceList() {
		serviceListFragment = new ServiceListFragment();
		serviceListFragment.clickListener = this;

		FragmentManager fm = childFragmentManager;
		FragmentTransaction ft = fm
				.beginTransaction();
		ft.replace(R.id.fragment_step_container, serviceListFragment,
				null);
		// This runs from onServicePicked, which is reached from a network callback that may arrive
		// after state is saved, where a plain commit would throw.
		ft.commitAllowingStateLoss();
		step = Step.FRAGMENT_CONTAINER_SERVICE;
	}

	public final void showChooseService() {
		List<MasterKind> masterKinds = GlobalData.getInstance().getMaster().getMasterKinds();
		// A master with no kinds has nothing to choose from, so the create form opens with an
		// empty name.
		if ((masterKinds == null)
				|| masterKinds.isEmpty()) {
			showCreateService("");
		} else {
			chooseFragment = new ChooseServiceFragment();
			chooseFragment.addManualClickListener = this;
			chooseFragment.serviceSelectionListener = this;
			// Names of services already listed are passed to the chooser. serviceListFragment
			// keeps the last list shown even after it has been replaced.
			if (serviceListFragment != null)
			{
				Bundle bundle = new Bundle();
				ArrayList<CharSequence> serviceNames = serviceListFragment.getExistingServices();
				bundle.putCharSequenceArrayList("service_names", serviceNames);
				chooseFragment.setArguments(bundle);
			}
			FragmentManager fm = childFragmentManager;
			FragmentTransaction ft = fm
					.beginTransaction();
			ft.replace(R.id.fragment_step_container, chooseFragment,
					null);
			ft.commit();
			step = Step.FRAGMENT_CHOOSE;
		}
	}

	public void showCreateService(String name) {
		createServiceFragment = new CreateServiceFragment();
		createServiceFragment.serviceName = name;

        List<MasterKind> masterKinds = GlobalData.getInstance().getMaster().getMasterKinds();
        // Picks the first kind that has a template whose name exactly equals name, so a name taken
        // from the chooser links the form to its kind; if no template matches, masterKind stays
        // null.
        for (MasterKind masterKind : masterKinds) {
            boolean contains = false;

            for (MasterKind.TemplateService templateService : masterKind.template_services) {
                if (templateService.name.equals(name)) {
                    contains = true;
                    break;
                }
            }
            if (contains) {
                createServiceFragment.masterKind = masterKind;
                break;
            }
        }

		createServiceFragment.listener = this;
		FragmentManager fm = childFragmentManager;
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_step_container, createServiceFragment, null);
		ft.commit();
		step = Step.FRAGMENT_CREATE_SERVICE;
	}

	public void showPreview() {
		previewFragment = new PreviewFragment();
		previewFragment.clickListener = this;
		FragmentManager fm = childFragmentManager;
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_step_container, previewFragment, null);
		ft.commit();
		step = Step.FRAGMENT_PREVIEW;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the create form uses these results, for its speciality chooser.
		if (step == Step.FRAGMENT_CREATE_SERVICE)
			createServiceFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		childFragmentManager = getChildFragmentManager();
		if (SalonUtils.getServicesForMaster(GlobalData.getInstance().getMaster())
						.size() > 0) {
			showServiceList();
		} else {
			showPreview();
		}
	}

	/**
	 * From the create form or the chooser, it goes back to the list or the preview, using the same
	 * service test as onViewCreated. From the list or the preview it leaves this step through the
	 * host, which must be an ActivityNavigator.
	 */
	public final boolean goBack() {
		switch (step) {
			case FRAGMENT_CREATE_SERVICE:
			case FRAGMENT_CHOOSE:
				if (SalonUtils.getServicesForMaster(GlobalData.getInstance().getMaster())
						.size() > 0)
					showServiceList();
				else {
					showPreview();
				}
				return true;

			case FRAGMENT_CONTAINER_SERVICE:
			case FRAGMENT_PREVIEW: {
				((ActivityNavigator) getActivity()).showRegistrationStep2();
				return true;
			}
		}

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// These ids come from buttons in the child fragments that were given this fragment as
		// their listener. Manual entry opens a blank form, the add buttons open the chooser, and
		// continue calls continueHandler if one is set.
		switch (v.getId()) {
			case R.id.choose_service_form_base_add_manualy:
				showCreateService("");
				break;
			case R.id.frag_steps_add_services:
			case R.id.service_list_add_service:
				showChooseService();
				break;

			case R.id.btn_reg_continue: {
				if (continueHandler != null)
					continueHandler.update();
				break;
			}
		}
	}

	@Override
	public void onStringPicked(String string) {
		// An empty pick is ignored.
		if (!TextUtils.isEmpty(string))
			showCreateService(string);
	}

	@Override
	public void onServicePicked(Service service) {
		// A saved service leads back to a newly built list, which reads the services again when
		// its view is created.
		showServiceList();
	}
}
