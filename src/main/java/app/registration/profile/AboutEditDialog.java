/*
 * Slide-up dialog that edits the master's about text and saves it to the server through
 * AboutSaveCallback. It is opened with the current text in its arguments and a target request
 * code, and the callback passes that code back once the save succeeds.
 */
package app.registration.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.leeloostore.R;

import app.api.callbacks.RequestManager;
import ui.dialog.SlideUpDialog;

import ru.dalvetix.model.GlobalData;

public class AboutEditDialog extends SlideUpDialog
{

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_reg_edit_service_description;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		final View close = getView().findViewById(R.id.close);
		// The layout may have no close button, so the listener is attached only when one is found.
		if (close != null)
		{
			close.setOnClickListener(v -> {
				dismiss();
			});
		}

		TextView title = (TextView) view.findViewById(pro.userx.R.id.title);
		title.setText(R.string.reg_about_tell);

		EditText description = (EditText) view.findViewById(R.id.description);
		description.setHint(R.string.reg_about_tell);
		description.setText(getArguments().getString("RegAboutFragment.ARG_ABOUT"));

		// A stored about that is non-empty and lacks the fixed placeholder phrase replaces the
		// argument text, so the argument fills the field only otherwise.
		if (GlobalData.getInstance().getMaster() != null && !TextUtils.isEmpty(GlobalData.getInstance().getMaster().about))
		{
			if (!GlobalData.getInstance().getMaster().about.contains("Этот мастер ещё не предоставил"))
			{
				description.setText(GlobalData.getInstance().getMaster().about);
			}
		}

		view.findViewById(R.id.save).setOnClickListener(v -> {
			// Unchanged text just closes the dialog; changed text keeps the dialog on screen until
			// AboutSaveCallback dismisses it after a successful save.
			if (!description.getText().toString().equals(GlobalData.getInstance().getMaster().about))
			{
				RequestManager.getInstance().putMasterField("about", description.getText().toString().trim(), new AboutSaveCallback(AboutEditDialog.this));
			} else
			{
				dismiss();
			}

		});

	}
}
