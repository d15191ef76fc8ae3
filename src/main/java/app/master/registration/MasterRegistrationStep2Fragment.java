/*
 * Runs master registration step 2, where specializations are chosen in a child
 * SpecializationChooseFragment. Creating the view marks the stored master as at step2 and pushes
 * it to the server. On continue, the chosen kinds are written as local MasterToMasterKind join
 * rows and set on the master, and then the click is forwarded to the BaseFragment click listener.
 */
package app.master.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.db.ActiveQuery;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics;
import app.api.callbacks.RequestManager;
import app.client.ui.BaseFragment;
import app.client.ui.SpecializationChooseFragment;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.MasterToMasterKind;
import ru.dalvetix.view.TransparentButton;

public class MasterRegistrationStep2Fragment extends BaseFragment implements OnClickListener {

   public SpecializationChooseFragment kindsFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_master_registration_step_2, container,
				false);
		// A new child is created each time the view is built, and replace swaps out whatever the
		// container held.
		kindsFragment = new SpecializationChooseFragment();

		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, kindsFragment,null);
		fragmentTransaction.commit();
       
		TransparentButton nextButton = (TransparentButton) rootView.findViewById(R.id.btn_reg_continue);
		nextButton.setOnClickListener(this);
		
		Master master = GlobalData.getInstance().getMaster();
		if (master != null) {	
			master.registration_status = "step2";
			RequestManager.getInstance().putUser( master, new RequestManager.ErrorCallback());
		}
		
		Analytics.instance.trackEvent("FragmentMasterRegistrationStep2.start");
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		kindsFragment = null;
	}

	@Override
	public String getScreenName() {
		return "FragmentMasterRegistrationStep2";
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_reg_continue){
			Master master = GlobalData.getInstance().getMaster();
			// Saving data locally
			ActiveQuery.delete(MasterToMasterKind.class).where("MasterId = ?", master.id).execute();
      List<MasterKind> kinds = new ArrayList<MasterKind>();
			// Without the child fragment the list stays empty, and the master ends up with no
			// kinds.
			if (kindsFragment != null)
			kinds = kindsFragment.getKinds();

			for (MasterKind kind : kinds) {
				MasterToMasterKind jc = ActiveQuery.from(MasterToMasterKind.class).where("MasterId = ?", master.id).and("MasterKindId = ?", kind.id)
						.executeSingle();

				// After the delete, a row exists only if the same kind appears twice in the list,
				// so this check keeps one row per kind.
				if (jc == null) {
					jc = new MasterToMasterKind();
					jc.master_id = master.id;
					jc.master_kind_id = kind.id;
          jc.save();
				}
			}
      master.master_kinds = kinds;
    }
		// Forwarded for every click, including ids other than the continue button.
		if (clickListener != null) {
			clickListener.onClick(view);
		}
	}

}
