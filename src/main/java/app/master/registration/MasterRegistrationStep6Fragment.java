/*
 * Step-6 registration screen, where the master builds a portfolio of gallery photos. The add
 * button asks for storage permission and opens the image picker with request code 3. Each picked
 * image becomes a temporary Photo: it is kept in photos, shown in the portfolio and uploaded by
 * PhotoUploadTask, and PhotoUploadCallback then replaces or drops it. On each resume the gallery
 * is fetched again, and reloadPhotos redraws the stored photos followed by any uploads still
 * pending. Removing a photo deletes it on the server, or just drops it from the pending list if it
 * was never uploaded.
 */
package app.master.registration;

import app.storage.SalonUtils;

import app.analytics.Analytics;
import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Photo;
import ru.dalvetix.view.PortfolioView;
import ru.dalvetix.view.TransparentButton;

import app.db.ActiveQuery;

public class MasterRegistrationStep6Fragment extends Fragment implements PortfolioView.OnAddPictureListener, PortfolioView.OnPictureRemovedListener, ContactListScreen {
    public TransparentButton continueButton;
    public View.OnClickListener photoClickListener;

    public PortfolioView portfolioView;

    public BaseActivity.PermissionRequest permissionRequest;

    /**
     * Photos picked on this screen whose upload has not finished; PhotoUploadCallback and
     * onRemoved take them out.
     */
    public ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Counts accepted picks on this fragment instance; only the first is also sent as the cover.
     */
    public int pickCount = 0;

    /**
     * Replaces the portfolio with the master's stored photos, then appends the pending ones so
     * uploads in progress stay visible.
     */
    public static void reloadPhotos(MasterRegistrationStep6Fragment fragment) {
        List<Photo> photos = SalonUtils.getMasterPhotos(GlobalData.getInstance().getMaster());
        fragment.portfolioView.setPicturesList(photos);

        for (Photo picture : fragment.photos) {
            fragment.portfolioView.addPicture(picture, -1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and request code 3 is the one the permission
        // Runnable passes to pickImage.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 3:
                if (data == null || data.getData() == null) {
                    return;
                }
                Uri uri = data.getData();
                if (uri == null) {
                    if (isAdded())
                        Toast.makeText(getActivity(), R.string.choose_image_error, Toast.LENGTH_LONG).show();
                    return;
                }

                pickCount++;

                // Only the first pick sets the cover: for example, on the third pick the count is
                // 3 and only the gallery upload happens.
                if(pickCount == 1){
                    String avatarUrl = uri.toString();
                    RequestManager.getInstance().putMasterCover(GlobalData.getInstance().getMaster(), Uri.parse(avatarUrl), new RequestManager.ErrorCallback());
                }

                // The placeholder keeps the local URI string as its photo and TEMPORARY_ID as its
                // id until the server returns the real Photo.
                Photo picture = new Photo();
                picture.master_id = GlobalData.getInstance().getMaster().id;
                picture.setPhoto(uri.toString());
                picture.id = Photo.TEMPORARY_ID;

                photos.add(picture);
                // Posting defers the upload until this callback returns, while the placeholder is
                // added to the view right away.
                Handler handler = new Handler();
                handler.post(new PhotoUploadTask(this,  picture));
                portfolioView.addPicture(picture, -1);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_registration_step_6, null);

        continueButton = (TransparentButton) view.findViewById(R.id.btn_reg_continue);
        continueButton.setOnClickListener(photoClickListener);

        portfolioView = (PortfolioView) view.findViewById(R.id.profile_portfolio);
        portfolioView.setOnAddPortfolioListener(this);
        portfolioView.setOnRemoveFromPortfolioListener(this);
        portfolioView.setType(1);

        // Marks registration progress at step 6 and pushes it to the server.
        Master master = GlobalData.getInstance().getMaster();
        if(master != null){
            master.registration_status = "step6";
            RequestManager.getInstance().putUser(master, new RequestManager.ErrorCallback());
        }

        // Built in onCreateView, so onAddClicked and onRequestPermissionsResult need the view
        // created first. Request code 2727 matches this request's results.
        permissionRequest = new BaseActivity.PermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, new Runnable() {
            @Override
            public void run() {
                AppUtils.pickImage(MasterRegistrationStep6Fragment.this, 3);
            }
        }, 2727);

        Analytics.instance.trackEvent("FragmentMasterRegistrationStep6.start");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the gallery again on every resume and needs a current master. The raw Callback
        // cast lets ContactSyncCallback be passed without a generic type check.
        RequestManager.getInstance().getMasterGallery(GlobalData.getInstance().getMaster().id, (Callback) new ContactSyncCallback(this));
    }

    @Override
    public void onRemoved(final int id, final int photoId, String photo) {
        // A positive photoId marks a photo already stored on the server. On a successful delete
        // its local row is removed by PhotoId; on failure the portfolio is redrawn so the photo
        // shows again.
        if (photoId > 0) {
            RequestManager.getInstance().deleteMasterGallery(photoId, new Callback<Object>() {
                @Override
                public void success(Object model, Response response) {
                    ActiveQuery.delete(Photo.class)
                            .where("PhotoId = ?", Integer.valueOf(photoId)).execute();
                }

                @Override
                public void failure(RetrofitError error) {
                    reloadPhotos(MasterRegistrationStep6Fragment.this);
                }
            });
        } else {
            // An unsaved photo is found by its URI string; only the first match is removed.
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).photo.equals(photo)) {
                    photos.remove(i);
                    break;
                }
            }
        }
    }

    // The synced gallery is shown again, with the pending uploads after it.
    @Override
    public void onContactsSynced() {
        // Skipped before the view exists, since reloadPhotos draws into portfolioView.
        if (portfolioView != null) reloadPhotos(this);
    }

    @Override
    public void onAddClicked() {
        permissionRequest.request(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the request can start the picker once permission is granted.
        permissionRequest.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every menu item, so this step shows no toolbar actions.
        menu.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
