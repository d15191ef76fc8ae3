/*
 * Lets a master choose which of their gallery photos belong to one service, and returns the edited
 * service to the caller. start puts the service in the intent and onCreate reads it back.
 * loadPhotos then fills the adapter with the master's photos, minus those already used by other
 * services, sorted highest id first, and pre-checks the service's current gallery ids. Checkbox
 * changes only touch the adapter's selectedIds set. The save button copies that set into
 * service.gallery_ids and returns it. Adding a photo goes through the image picker, then a square
 * crop, then a gallery upload whose callback receives this activity.
 */
package ru.dalvetix.screens;

import app.storage.SalonUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.theartofdev.edmodo.cropper.CropImage;

import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.api.callbacks.ImagePicker;
import app.salon.ui.BaseActivity;
import app.salon.ui.ServicePhotoCallback;
import app.util.AppUtils;
import app.util.option.Predicate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Photo;
import ru.dalvetix.model.Service;

public class ServicePhotosActivity extends BaseActivity
{
	/**
	 * One key serves both the service handed in by start and the edited service returned on save,
	 * so extractService can read either intent.
	 */
	private static final String EXTRA_SERVICE = "ServicePhotosActivity.EXTRA_SERVICE";
	private static final int REQUEST_ADD_PHOTO = 1549;
	/**
	 * Request code the crop screen is launched with from onActivityResult.
	 */
	private static final int REQUEST_CROP_PHOTO = 203;
	public Service service;
	public ListView listView;
	public View saveButton;
	public ServicePhotosAdapter adapter;

	public static void start(Fragment fragment, Service service, int requestCode)
	{
		// Returns without doing anything when the fragment is detached, since both the Intent's
		// context and startActivityForResult need an attached fragment.
		if (!fragment.isAdded() || fragment.getActivity() == null)
			return;
		final Intent intent = new Intent(fragment.getActivity(), ServicePhotosActivity.class);
		intent.putExtra(EXTRA_SERVICE, (Parcelable) service);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static Service extractService(Intent intent)
	{
		return intent.getParcelableExtra(EXTRA_SERVICE);
	}

	/**
	 * Static wrapper so code that only holds the activity instance can rebuild the list from the
	 * current master data.
	 */
	public static void refreshPhotos(ServicePhotosActivity activity)
	{
		activity.loadPhotos();
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		service = getIntent().getParcelableExtra(EXTRA_SERVICE);
		// Falls back to the generic service string when the name is null or empty.
		setActionBarTitle(TextUtils.isEmpty(service.name) ? getString(R.string.service_service) : service.name);
		setContentView(R.layout.activity_service_photos);

		listView = (ListView) findViewById(R.id.list_view);
		saveButton = findViewById(R.id.button_save);

		adapter = new ServicePhotosAdapter();
		listView.setAdapter(adapter);
		// Must run after the adapter exists, because loadPhotos writes straight into the adapter's
		// collections.
		loadPhotos();

		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Clear followed by addAll replaces the gallery rather than merging it, so
				// unchecked photos drop out before the service goes back with RESULT_OK.
				service.gallery_ids.clear();
				service.gallery_ids.addAll(adapter.selectedIds);
				Intent data = new Intent();
				data.putExtra(EXTRA_SERVICE, (Parcelable) service);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Example: if other services use ids 3 and 7 and the master has photos 3, 5, 7 and 9, the list
	 * shows 9 then 5. selectedIds is reset from service.gallery_ids, which save alone updates, so
	 * checks that were not saved are lost on each reload.
	 */
	public final void loadPhotos()
	{
		final Master master = GlobalData.getInstance().getMaster();
		final List<Photo> masterPhotos = SalonUtils.getMasterPhotos(master);
		final HashSet<Integer> alreadyUsedPhotos = new HashSet<Integer>();
		// Фотографии уже используемые для услуг
		for (Service masterService : master.getServices())
		{
			// The service being edited is skipped, so its own photos stay in the list and can be
			// unchecked.
			if (masterService.id != service.id)
			{
				alreadyUsedPhotos.addAll(masterService.gallery_ids);
			}
		}
		List<Photo> photos = AppUtils.filter(masterPhotos, new Predicate<Photo>()
		{
			@Override public boolean apply(Photo photo)
			{
				return !alreadyUsedPhotos.contains(photo.id);
			}
		});
		// Сортировка в обратном порядке
		Collections.sort(photos, new Comparator<Photo>()
		{
			@Override public int compare(Photo o1, Photo o2)
			{
				// Reversing the operands sorts by descending id: compare(5, 9) gives 4, so 5 is
				// placed after 9.
				return o2.id - o1.id;
			}
		});
		adapter.photos.clear();
		adapter.photos.addAll(photos);
		adapter.selectedIds.clear();
		adapter.selectedIds.addAll(service.gallery_ids);
		adapter.notifyDataSetChanged();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.add_photo, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_add_photo)
		{
			AppUtils.pickImage(this, REQUEST_ADD_PHOTO);
		}
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result, including the crop's, goes to ImagePicker.handleResult first. The static
		// resultCallback set below is the hook that posts a URI to the master gallery.
		ImagePicker.handleResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_ADD_PHOTO)
		{
			final Uri uri = data.getData();
			ImagePicker.resultCallback = null;
			if (uri != null)
			{
				// Send the picked image to the cropper with a square aspect ratio
				CropImage.ActivityBuilder cropBuilder = SalonUtils.cropActivity(TextUtils.isEmpty(uri.getScheme()) ? Uri.fromFile(new File(uri.getPath())) : uri);
				cropBuilder.setAspectRatio(1, 1);

				int color = getResources().getColor(R.color.calendar_non_working_time_background);
				cropBuilder.setBackgroundColor(color);

				startActivityForResult(cropBuilder.getIntent(this), REQUEST_CROP_PHOTO);
				Analytics.instance.trackEvent("ImageCropActivity.start");
			}
			// Installed whenever the add-photo result is OK, including when the picker returned no
			// URI and no crop was started.
			ImagePicker.resultCallback = new ImagePicker.OnGotResultListener()
			{
				@Override public void onResult(Uri uri)
				{
					RequestManager.getInstance().postMasterGallery(uri, new ServicePhotoCallback(ServicePhotosActivity.this));
				}
			};
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class ServicePhotosAdapter extends BaseAdapter
	{
		public DisplayImageOptions displayOptions;
		public ArrayList<Photo> photos = new ArrayList<Photo>();
		public HashSet<Integer> selectedIds = new HashSet<Integer>();

		public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The tag holds the photo id that getView set on this checkbox. Adding an id
				// already in the set has no effect.
				int photoId = (Integer) buttonView.getTag();
				if (isChecked)
				{
					selectedIds.add(photoId);
				} else
				{
					selectedIds.remove(photoId);
				}
			}
		};
		public View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// A row tap flips the checkbox, which fires checkListener, so row taps and box
				// taps update selectedIds the same way.
				CheckBox checkBox = (CheckBox) v.findViewById(com.facebook.R.id.checkbox);
				checkBox.setChecked(!checkBox.isChecked());
			}
		};

		public ServicePhotosAdapter()
		{
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// Images are cached on disk only, not in memory.
			builder.cacheOnDisk(true);
			builder.cacheInMemory(false);
			this.displayOptions = builder.build();
		}

		@Override public int getCount()
		{
			return photos.size();
		}

		@Override public Object getItem(int position)
		{
			return photos.get(position);
		}

		@Override public long getItemId(int position)
		{
			return photos.get(position).id;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent)
		{
			// Listeners are attached only when a row is first inflated; recycled rows keep them.
			if (convertView == null)
			{
				convertView = app.db.ActiveQuery.inflate(parent, R.layout.list_item_photo_selection, parent, false);
				CheckBox checkBox = (CheckBox) convertView.findViewById(com.facebook.R.id.checkbox);
				checkBox.setOnCheckedChangeListener(checkListener);
				convertView.setOnClickListener(clickListener);
			}
			Photo photo = photos.get(position);
			final ImageView photoImage = (ImageView) convertView.findViewById(R.id.photo_image);
			// Cancels any load still pending for a recycled ImageView, so an earlier photo does
			// not land in this row.
			ImageLoader.getInstance().cancelDisplayTask(photoImage);
			ImageLoader.getInstance().displayImage(photo.getPhotoUrl(), photoImage, displayOptions, new ImageLoadingListener()
			{
				@Override public void onLoadingStarted(String imageUri, View view)
				{
					photoImage.setImageResource(R.drawable.progress_spinner_animated);
					photoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}

				@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					photoImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				@Override public void onLoadingCancelled(String imageUri, View view)
				{
				}
			});
			CheckBox checkBox = (CheckBox) convertView.findViewById(com.facebook.R.id.checkbox);
			// The listener is detached while the stored selection is applied, so binding a
			// recycled row does not add or remove ids.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(selectedIds.contains(photo.id));
			checkBox.setOnCheckedChangeListener(checkListener);
			checkBox.setTag(photo.id);

			return convertView;
		}
	}
}
