/*
 * Registration step fragment for the master's photo and about text; the view logic lives in
 * RegistrationAboutPage, and this class routes activity results back into that page's public
 * fields. Photo selection takes two rounds: the pick result starts a crop, and only the crop
 * result is stored and shown.
 */
package app.registration.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImage;

import app.api.callbacks.ImagePicker;
import ui.registration.fragment.RegistrationFragmentBase;
import app.util.AppUtils;
import app.util.ImageUtils;

import ru.dalvetix.model.GlobalData;

public class RegistrationAboutFragment extends RegistrationFragmentBase
{
	public RegistrationAboutPage registrationPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The page is added to the inherited hooks list, and its root view becomes this fragment's
		// view.
		registrationPage = new RegistrationAboutPage(this, container);
		hooks.add(registrationPage);

		return registrationPage.rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		RegistrationAboutPage page = registrationPage;
		// Results other than RESULT_OK, such as a cancelled pick or crop, are ignored and leave
		// the page as it was.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
			{
				// готовое фото
				if (data != null)
				{
					Uri uri = ImagePicker.getResultUri(requestCode, resultCode, data);
					// The stored file path, not the Uri, is what the continue button later
					// uploads; the bitmap is decoded by ImageUtils against the photo view's width.
					page.registration.photoPath = AppUtils.getFilePath(page.fragment.getContext(), uri);
					Bitmap bmp = ImageUtils.decodeSampledFile(page.registration.photoPath, page.photoView.getWidth());
					page.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					page.photoView.setImageDrawable(new BitmapDrawable(bmp));
					page.hidePhotoPlaceholder();
					page.continueButton.setEnabled(true);
				}
			} else if (requestCode == 2214)
			{
				// фото выбрано
				if (data != null && data.getData() != null)
				{
					ImagePicker.startCrop(page.fragment, data.getData());
				}
			} else if (requestCode == 8249)
			{
				// текст "о себе" сохранён
				page.registration.about = GlobalData.getInstance().getMaster().about;
				page.aboutEdit.setText(page.registration.about);
			}
		}
	}
}
