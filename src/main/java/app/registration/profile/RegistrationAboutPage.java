/*
 * Wires the registration screen where the master sets a cover photo and an about text, reading and
 * writing both the RegistrationData model of the flow activity and the master held in GlobalData.
 * The about field opens AboutEditDialog, the photo view starts picking, and results return through
 * RegistrationAboutFragment. Continue marks the master as finished and saves it, uploading the
 * chosen photo when there is one; both callbacks then move to the main activity.
 */
package app.registration.profile;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.leeloostore.R;

import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.registration.RegistrationData;
import ui.registration.fragment.BusBoundView;
import app.util.AppUtils;
import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;
import app.util.ThrottledClickListener;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.registration.activity.RegistrationFlowActivity;

public class RegistrationAboutPage extends BusBoundView
{
	public ImageView photoView;
	public EditText aboutEdit;

	public View continueButton;
	public RegistrationData registration;
	public View photoPlaceholder, photoPlaceholderText;

	public RegistrationAboutPage(Fragment fragment, ViewGroup container)
	{
		super(fragment, container);
		// The hosting activity must be RegistrationFlowActivity, or this cast throws.
		registration = ((RegistrationFlowActivity) fragment.getActivity()).model;

		photoView = (ImageView) rootView.findViewById(R.id.photo_image);
		photoPlaceholder = rootView.findViewById(R.id.placeholder_photo);
		photoPlaceholderText = rootView.findViewById(R.id.placeholder_text);
		aboutEdit = (EditText) rootView.findViewById(R.id.about_text);
		// пока поле в фокусе, прокрутку забирает само поле
		aboutEdit.setOnTouchListener((v, event) -> {
			if (aboutEdit.hasFocus())
			{
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// A scroll action hands interception back to the parent and is consumed here;
				// other events while focused go on to the field with the parent kept from taking
				// them.
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL)
				{
					v.getParent().requestDisallowInterceptTouchEvent(false);
					return true;
				}
			}
			return false;
		});

		// Text from the registration model wins over the master's stored about; either is skipped
		// when empty or when it holds the fixed placeholder phrase, leaving the field blank.
		if (!TextUtils.isEmpty(registration.about) && !registration.about.contains("Этот мастер ещё не предоставил"))
		{
			aboutEdit.setText(registration.about);
		} else if (!TextUtils.isEmpty(GlobalData.getInstance().getMaster().about) && !GlobalData.getInstance().getMaster().about.contains("Этот мастер ещё не предоставил"))
		{
			aboutEdit.setText(GlobalData.getInstance().getMaster().about);

		}
		aboutEdit.setOnClickListener(view -> {

			// From the first click on, typing into the field is disabled, so edits go through the
			// dialog.
			aboutEdit.setKeyListener(null);

			AboutEditDialog dialog = new AboutEditDialog();
			// Only request code 8249 is set, with no target fragment; AboutSaveCallback returns it
			// to the visible sibling, which RegistrationAboutFragment handles by reloading the
			// text from GlobalData.
			dialog.setTargetFragment(null, 8249);
			Bundle args = new Bundle();
			args.putString("RegAboutFragment.ARG_ABOUT", aboutEdit.getText().toString());
			dialog.setArguments(args);
			dialog.showIn(R.id.top_parent_view, fragment.getActivity().getSupportFragmentManager());

		});

		aboutEdit.requestFocus();
		// Posted so the cursor moves to the start after the prefilled text and focus have been
		// applied.
		aboutEdit.postDelayed(() -> aboutEdit.setSelection(0), 1);

		// A locally picked photo takes priority over the master's existing cover, which is fetched
		// by URL only when no local path is set.
		if (!TextUtils.isEmpty(registration.photoPath))
		{
			Bitmap bmp = ImageUtils.decodeSampledFile(registration.photoPath, photoView.getWidth());
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			photoView.setImageDrawable(new BitmapDrawable(bmp));
			hidePhotoPlaceholder();
		} else if (!TextUtils.isEmpty(GlobalData.getInstance().getMaster().cover_photo))
		{

			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// Memory caching only; the loaded bitmap is not written to disk.
			builder.cacheInMemory(true);
			builder.cacheOnDisk(false);
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			DisplayImageOptions displayImageOptions = builder.build();
			ImageLoader.getInstance().displayImage(GlobalData.getInstance().getMaster().cover_photo, photoView, displayImageOptions, new ImageLoadScaleListener()
			{
				@Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					super.onLoadingComplete(imageUri, view, loadedImage);
					((ImageView) view).setImageDrawable(new BitmapDrawable(loadedImage));
					hidePhotoPlaceholder();
				}
			});

		}
		continueButton = rootView.findViewById(R.id.btn_reg_continue);
		continueButton.setOnClickListener(new ThrottledClickListener(view ->
		{
			Analytics.trackAppsFlyerEvent(Analytics.UserFlowEvent.MasterRegistrationSuccessful.label);
			Master master = GlobalData.getInstance().getMaster();
			master.about = aboutEdit.getText().toString().trim();
			master.registration_status = "finished";
			AppUtils.showProgress(false);


			// Without a local photo only the master record is saved; with one, the cover upload
			// carries the same master object, and each callback leads to the main activity.
			if (TextUtils.isEmpty(registration.photoPath))
			{
				RequestManager.getInstance().putUser(master, new RegistrationSuccessCallback(this, fragment));
			} else
			{
				RequestManager.getInstance().putMasterCover(master, Uri.parse(registration.photoPath), new MasterUpdateCallback(this, fragment));

			}
		}));

		photoView.setOnClickListener(new PhotoPickClickListener(fragment));

		continueButton.setEnabled(true); // всегда

	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_registration_7;
	}

	public final void hidePhotoPlaceholder()
	{
		photoPlaceholder.setVisibility(View.GONE);
		photoPlaceholderText.setVisibility(View.GONE);
	}
}
