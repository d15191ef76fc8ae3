/*
 * Shows one portfolio picture with a progress bar and a remove button. Callers set the picture
 * with setPicture and then call loadImage. loadImage fetches pictureUri through Universal Image
 * Loader and sets loaded once loading finishes or fails, so later calls do nothing. The remove
 * button appears only when a remove listener is set and no load is running. Pressing it shows a
 * yes/no dialog whose answer arrives on handler, and a positive answer calls the listener with
 * this view.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.leeloostore.R;

import app.util.AppUtils;
import app.util.CountryData;
import app.util.ThrottledClickListener;

import ru.dalvetix.model.Photo;
import ru.dalvetix.view.TransparentImageButton;

public class PortfolioImageView extends RelativeLayout {
	public TransparentImageButton removeButton;
	public OnRemoveListener removeListener;
	public ImageView image;
	/**
	 * Set on success and on failure alike; setPicture does not clear it, so once it is set
	 * loadImage fetches no new URI.
	 */
	public boolean loaded = false;
	public ProgressBar progressBar;
	public int pictureId;
	public String pictureUri;
	public String pictureFullUri;
	public Context context;
	/**
	 * Bound to the Looper of the thread that builds the view. Only DIALOG_POSITIVE acts, and it
	 * calls removeListener, which is set before the button is ever shown.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case CountryData.DIALOG_POSITIVE:
				removeListener.onRemove(PortfolioImageView.this);
				break;

			case CountryData.DIALOG_NEGATIVE:
				break;
			}
		}
	};

	public PortfolioImageView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		View view = inflater.inflate(R.layout.view_portfolio_image, this, true);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
		removeButton = (TransparentImageButton) view.findViewById(R.id.portfolio_image_remove_button);
		removeButton.setOnClickListener(new ThrottledClickListener(v -> {
			// The dialog is only shown while the view is attached to a window.
			if (isAttachedToWindow()) {
				AppUtils.showConfirmDialog(PortfolioImageView.this.context, handler, getResources().getString(R.string.alert_dialog_delete_service_title),
						getResources().getString(R.string.alert_dialog_delete_photo_msg),
						getResources().getString(R.string.alert_dialog_yes),
						getResources().getString(R.string.alert_dialog_no));
			}
		}));		
		
		removeButton.setVisibility(GONE);
		
		image = (ImageView) view.findViewById(R.id.portfolio_image);
		progressBar = (ProgressBar) view.findViewById(com.facebook.R.id.progress_bar);
	}

	 public void loadImage() {
		 if (!AppUtils.isEmpty(pictureUri) && !loaded) {
			 ImageLoader imageLoader = ImageLoader.getInstance();
			 DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			 builder.cacheOnDisk(true);
			 // Results are cached on disk but not in memory, and EXIF orientation is applied when
			 // decoding.
			 builder.cacheInMemory(false);
			 builder.considerExifParams(true);

		 	imageLoader.displayImage(pictureUri, image, builder.build(), new SimpleImageLoadingListener() {
		        @Override
		        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loaded = true;
					progressBar.setVisibility(GONE);
					if (removeListener != null) {
						removeButton.setVisibility(VISIBLE);
					}
		        }
		        
		        @Override
		        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loaded = true;
					progressBar.setVisibility(GONE);
					if (removeListener != null) {
						removeButton.setVisibility(VISIBLE);
					}
					Log.d("Portfolio", "Failed to open image: " + imageUri + " " + failReason);
				}
		        
		        @Override
		        public void onLoadingStarted(String imageUri, View view) {
					// Hides the remove button until this load ends.
					progressBar.setVisibility(VISIBLE);
					removeButton.setVisibility(GONE);
				}	
		     });
		 }
	 }

	public void hideRemoveButton() {
		removeButton.setVisibility(GONE);
	}


	public void setPicture(String pictureUri, String fullPictureUri, int pictureId) {
		this.pictureId = pictureId;
		this.pictureUri = pictureUri;
		this.pictureFullUri = fullPictureUri;
		// A temporary id shows the progress bar, hides the remove button and clears the old
		// bitmap; no load is started here.
		if (pictureId == Photo.TEMPORARY_ID) {
			progressBar.setVisibility(VISIBLE);
			removeButton.setVisibility(GONE);
			image.setImageBitmap(null);
		}
	}

	/**
	 * Falls back to the preview URI when the full URI is null or empty.
	 */
	public String getFullPictureUri() {
		if (TextUtils.isEmpty(pictureFullUri)) {
			return getPictureUri();
		}
		return pictureFullUri;
	}

	public int getPictureId() {
		return pictureId;
	}

	public String getPictureUri() {
		return pictureUri;
	}

	public void setOnRemoveListener(OnRemoveListener l) {
		removeListener = l;
		// While the progress bar is visible the button stays hidden; onLoadingComplete or
		// onLoadingFailed shows it later.
		if (progressBar.getVisibility() != VISIBLE) {
			removeButton.setVisibility(VISIBLE);
		}
	}


	public interface OnRemoveListener {
		void onRemove(PortfolioImageView piv);
	}
}
