package app.master.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

/**
 * What registration step 3 shows while the master has no services yet: a button that starts
 * adding them. The click goes to clickListener (RegistrationStep3Fragment).
 */
public class PreviewFragment extends Fragment {

	public View.OnClickListener clickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master_registration_step3_preview, container, false);
		view.findViewById(R.id.frag_steps_add_services).setOnClickListener(clickListener);
		return view;
	}
}
