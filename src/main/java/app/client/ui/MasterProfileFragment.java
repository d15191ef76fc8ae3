/*
 * Lets the current master edit their profile. Form views are filled from a cached copy of the
 * master and written back into GlobalData's master whenever the profile is saved. onCreate
 * prepares the gallery permission request, bindHolder wires the clicks, and onViewCreated takes a
 * snapshot of the master and builds the service picker handler. onResume binds the views, loads
 * services and stored photos on a background thread, then may reload the master and its gallery
 * from the server. Image results go through ImagePicker.cropImage, and a static uriCallback
 * decides what happens to the cropped URI. New portfolio photos wait in `photos` with a temporary
 * id, and the `shouldRefresh` and `addressChanged` flags stop onResume from reloading after the
 * user returns from a picker.
 */
package app.client.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import app.api.callbacks.LoginCallback;
import app.api.callbacks.BradaVelCallback;
import app.api.callbacks.RequestManager;
import app.ui.base.ViewHolder;
import app.ui.base.ViewHolderFragment;
import app.connection.ConnectionManager;
import app.api.callbacks.ImagePicker;
import app.api.ApiProvider;
import l.a.n.reflect.sync.ChangeSynchronizer;
import app.salon.ui.BaseActivity;
import app.profession.ServicePickerResultHandler;
import app.availability.InviteClients;
import app.availability.UriCallback;
import app.util.AppUtils;
import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;
import app.util.ThrottledClickListener;

import common.callback.BiCallback;

import app.storage.SalonUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.BradaVel;
import ru.dalvetix.model.Photo;
import ru.dalvetix.model.Place;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.User;
import ru.dalvetix.screens.ActivityProfileServiceOutside;
import ru.dalvetix.screens.ChangePhoneActivity;
import ru.dalvetix.screens.EditAboutMasterActivity;
import ru.dalvetix.screens.MasterReviewActivity;
import ru.dalvetix.screens.PlaceChooserActivity;
import ru.dalvetix.screens.ServiceActivity;
import ru.dalvetix.screens.SpecializationChooseActivity;
import ru.dalvetix.screens.ZipCodeInputActivity;
import ru.dalvetix.screens.profile.ProfileMasterPersonalSiteActivity;
import ru.dalvetix.screens.profile.ProfileServicesActivity;
import ru.dalvetix.view.CountryPhoneView;
import ru.dalvetix.view.PlaceAddressView;
import ru.dalvetix.view.PlaceInputView;
import ru.dalvetix.view.PortfolioView;

/**
 * Profile editing screen for the current master. Edits are written into GlobalData's master and
 * stored through ImagePicker.update. Request codes handled in onActivityResult: 1 avatar, 2
 * cover, 3 single portfolio image, 4 about text, 5 multi-select gallery, 15 phone change, 1432
 * place chooser, 4782 zip code input, 203 forwarded to ImagePicker.
 */
public class MasterProfileFragment extends ViewHolderFragment implements PortfolioView.OnAddPictureListener, PortfolioView.OnPictureRemovedListener {

    /**
     * Replaced, not mutated, on onResume's background thread with the master's services sorted by
     * name. onCancelled reads it to build the name list passed to ServiceActivity.
     */
    public ArrayList<Service> services = new ArrayList<>();
    /**
     * Portfolio photos added on this screen that are not yet in the stored master photo list. Each
     * carries Photo.TEMPORARY_ID. They are appended to portfolioView after every setPicturesList
     * call so they survive a rebuild. onRemoved drops them by matching photo string.
     */
    public ArrayList<Photo> photos = new ArrayList<>();
    /**
     * When true, onResume's post step reloads the master (if online) and requests the master
     * gallery. The avatar and cover results set it false, and so does the address callback for
     * country code br.
     */
    public Boolean shouldRefresh = true;


    /**
     * Taken from the global master in onViewCreated and replaced after a server load. Its id and
     * value are the key for ImagePicker.update and cache, while form edits go into
     * GlobalData's master.
     */
    public Master master;
    /**
     * True only while bindMasterToViews writes the stored email into emailInput. Anything that
     * checks it during that setText sees a change made by code rather than by typing.
     */
    public boolean ignoreEmailChange = false;

    /**
     * Chooses the branch in photoPicker's onCancelled. When true, ServiceActivity opens with the
     * service names; when false, ProfileServicesActivity opens. The service list button clears it
     * before calling onCancelled.
     */
    public boolean isServiceListMode = false;

    /**
     * Rebuilt as a MasterEmailUpdater on every bindMasterToViews call. onStop removes any pending
     * post of it from emailInput's queue so it does not run after the screen stops.
     */
    public Runnable saveRunnable;

    /**
     * Built in onViewCreated. It receives every activity result before the RESULT_OK check, and
     * its listener is also called directly by the service list button.
     */
    public ServicePickerResultHandler photoPicker;
    /**
     * Set by the address callback for country code br. The next onResume then skips
     * bindMasterToViews once and clears the flag, so the cached values do not overwrite the
     * address just chosen.
     */
    public boolean addressChanged = false;
    /**
     * Created in onCreate and added to permissionListeners. onAddClicked calls request on it, and
     * its runnable opens the multi-select image chooser with request code 5.
     */
    public BaseActivity.PermissionRequest permissionRequest;
    /**
     * The PhotoUploadTask for a multi-image selection, first posted on a main-thread Handler.
     */
    public Runnable uploadNextRunnable;
    /**
     * Inflates with attachToRoot false: the container only supplies layout params, and the
     * fragment framework adds the view itself.
     */
    @Override
    public ViewHolder createHolder(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProfileViewHolder(inflater.inflate(R.layout.fragment_profile, container, false));
    }

    /**
     * Wires every click target of the holder. Request codes started here: avatar 1, cover 2, phone
     * 15. The about editor uses 4, and the address view forwards place chooser results back here.
     */
    @Override
    public void bindHolder(View view) {
        ((ProfileViewHolder)holder).addServiceButton.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both this button and the specialization row open SpecializationChooseActivity,
                // and both do nothing while GlobalData has no master.
                if (GlobalData.getInstance().getMaster() == null) return;

                Intent intent = new Intent(getActivity(), SpecializationChooseActivity.class);
                startActivity(intent);
            }
        }));

        ((ProfileViewHolder)holder).changePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(GlobalData.getInstance().getMaster().getPhone())) {
                }
                // Starts ChangePhoneActivity with the number and country code currently typed, not
                // the stored ones. A RESULT_OK under 15 shows a toast and reloads the master from
                // the server.
                Intent intent = new Intent(getActivity(), ChangePhoneActivity.class);
                CountryPhoneView.FullPhone fullPhone = ((ProfileViewHolder) holder).phoneInput.getFullPhone();
                intent.putExtra("phone_number", fullPhone.number);
                intent.putExtra("country_code", fullPhone.countryCode);
                startActivityForResult(intent, 15);
            }
        });

        ((ProfileViewHolder)holder).specializationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobalData.getInstance().getMaster() == null) return;

                Intent intent = new Intent(getActivity(), SpecializationChooseActivity.class);
                startActivity(intent);
            }
        });

        // One listener serves both the avatar image and its hint, so tapping either starts the
        // same pick under request code 1.
        View.OnClickListener avatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.pickImage(MasterProfileFragment.this, 1);
            }
        };

        ((ProfileViewHolder)holder).avatarImage.setOnClickListener(avatarClickListener);
        ((ProfileViewHolder)holder).avatarHint.setOnClickListener(avatarClickListener);

        ((ProfileViewHolder) holder).avatarImage.setVisibility(View.INVISIBLE);

        ((ProfileViewHolder)holder).coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.pickImage(MasterProfileFragment.this, 2);
            }
        });

        ((ProfileViewHolder) holder).portfolioView.setOnAddPortfolioListener(this);
        ((ProfileViewHolder) holder).portfolioView.setOnRemoveFromPortfolioListener(this);
        ((ProfileViewHolder) holder).portfolioView.setType(1);

        ((ProfileViewHolder) holder).addressView.setFragment(this);

        ((ProfileViewHolder) holder).aboutMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAboutEditor();
            }
        });

        ((ProfileViewHolder) holder).pageAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileMasterPersonalSiteActivity.start(getActivity());
            }
        });

        ((ProfileViewHolder) holder).reviewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reviews open only while online; offline, only a short toast is shown.
                if (isOnline()) {
                    MasterReviewActivity.startFromFragment(MasterProfileFragment.this);
                } else {
                    Toast.makeText(getActivity(), R.string.not_available_offline, Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((ProfileViewHolder) holder).outsideServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProfileServiceOutside.start(getActivity());
            }
        });

        ((ProfileViewHolder) holder).serviceListButton.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With list mode cleared, onCancelled opens ProfileServicesActivity.
                isServiceListMode = false;
                photoPicker.listener.onCancelled();
            }
        }));
    }

    /**
     * Called from the crop uriCallback set for request code 1. It writes the cropped URI into the
     * live master, then passes ImagePicker.update the snapshot's id, the snapshot and the live
     * master.
     */
    public void saveAvatar(Uri uri) {
        GlobalData.getInstance().getMaster().avatar = uri.toString();
        ImagePicker.update(master.id, master, GlobalData.getInstance().getMaster());
    }

    /**
     * Same as saveAvatar but for cover_photo; wired to the crop under request code 2.
     */
    public void saveCoverPhoto(Uri uri) {
        GlobalData.getInstance().getMaster().cover_photo = uri.toString();
        ImagePicker.update(master.id, master, GlobalData.getInstance().getMaster());
    }

    public void openAboutEditor() {
        // Opens the editor with the live master's about text; its result comes back under request
        // code 4.
        EditAboutMasterActivity.start(this, GlobalData.getInstance().getMaster().about, 4);
    }

    /**
     * Enablement of both views reads isOnline() at call time. onResume's post step calls this
     * method with a state that is itself derived from isOnline().
     */
    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {
        boolean enabled = false;
        switch (state) {
            default:
            case ONLINE:
                enabled = true;
                break;
            case OFFLINE:
                break;
        }

        ((ProfileViewHolder) holder).changePhoneButton.setEnabled(isOnline());
        ((ProfileViewHolder) holder).specializationLayout.setEnabled(isOnline());
    }

    @Override
    public void onAddClicked() {
        // PortfolioView's add callback. It goes through the storage permission request, whose
        // runnable opens the gallery chooser.
        permissionRequest.request(this);
    }

    /**
     * Rebuilds the portfolio from the stored master photos and then appends each pending photo at
     * index -1. onRemoved calls it when a server delete fails, which puts the removed picture back
     * on screen.
     */
    public void refreshPhotos() {
        if (((ProfileViewHolder) holder).portfolioView == null) {
            return;
        }

        List<Photo> masterPhotos = SalonUtils.getMasterPhotos(GlobalData.getInstance().getMaster());

        ((ProfileViewHolder) holder).portfolioView.setPicturesList(masterPhotos);
        for (Photo photo : photos) {
            ((ProfileViewHolder) holder).portfolioView.addPicture(photo, -1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A copy, so form edits to GlobalData's master do not change it. Its id and value stay the
        // key used by ImagePicker.update and ImagePicker.cache until a server load replaces it.
        master = GlobalData.getInstance().getMaster().copy();

        // onCancelled branches on isServiceListMode. onServiceSelected opens
        // ProfileServicesActivity only outside list mode.
        photoPicker = new ServicePickerResultHandler(new ServicePickerResultHandler.ServiceSelectionListener() {
            @Override
            public void onCancelled() {
                if (isServiceListMode) {
                    Intent intent = new Intent(getActivity(), ServiceActivity.class);
                    ArrayList<CharSequence> serviceNames = new ArrayList<>();
                    for (Service service : services) {
                        serviceNames.add(service.name);
                    }
                    intent.putCharSequenceArrayListExtra("service_names", serviceNames);
                    startActivity(intent);
                } else {
                    ProfileServicesActivity.start(getActivity());
                }
            }

            @Override
            public void onServiceSelected(Service service) {
                if (!isServiceListMode) {
                    ProfileServicesActivity.start(getActivity());
                }
            }
        });

    }

    @Override
    public String getScreenName() {
        return "ProfileFragment";
    }

    /**
     * Saves the form whenever the screen pauses. Focus is cleared first from whichever input holds
     * it.
     */
    @Override
    public void onPause() {
        if (getView() != null) {
            getView().clearFocus();
        }

        // saveProfile calls success synchronously, so this runs inside onPause. It runs only when
        // a master exists and both names are non-empty; otherwise neither success nor failure is
        // called.
        saveProfile(new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                if (holder != null) {
                    PlaceAddressView addressView = ((ProfileViewHolder) holder).addressView;
                    if (addressView != null) {
                        PlaceInputView placeInput = addressView.placeInput;
                        // Paid status is requested only when the address view holds a preset or
                        // selected place, and both of its callbacks ignore the result.
                        if (placeInput.presetPlace != null || placeInput.place != null) {
                            RequestManager requestManager = RequestManager.getInstance();
                            Callback<BradaVel> paidCallback = new Callback<BradaVel>() {
                                @Override
                                public void success(BradaVel bradaVel, Response response) {

                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            };
                            ApiProvider.getApi().getPaidStatus(requestManager.getSessionKey(), new BradaVelCallback(requestManager, paidCallback));
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        // This check runs after the save, whether or not the save passed validation. Leaving with
        // no place always shows the warning.
        PlaceInputView placeInput = ((ProfileViewHolder) holder).addressView.placeInput;
        if (placeInput.presetPlace == null && placeInput.place == null) {
            AppUtils.showAlert(getActivity(), getString(R.string.warning_title), getString(R.string.profile_error_loading_place));
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        ((ProfileViewHolder) holder).emailInput.removeCallbacks(saveRunnable);
        super.onStop();
    }

    /**
     * photoPicker sees every result, including cancelled ones, before the RESULT_OK gate. After
     * that gate, 1432 and 4782 are handled by separate ifs and the remaining codes by the switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        photoPicker.handleActivityResult(requestCode, resultCode, data);

        if(resultCode != Activity.RESULT_OK) return;

        PlaceAddressView addressView = ((ProfileViewHolder) holder).addressView;
        PlaceInputView placeInput = addressView.placeInput;

        // place picked in the place chooser
        if (requestCode == 1432) {
            placeInput.setPlaceSelected((Place) data.getParcelableExtra(PlaceChooserActivity.extraPlaceKey));
        }

        // zip code input; without a result the place chooser is opened instead
        if (requestCode == 4782) {
            // With a result, the place and address go first to the address change listener (which
            // saves the profile for country code br) and then into the views.
            if (data != null) {
                Place place = (Place) data.getParcelableExtra(ZipCodeInputActivity.EXTRA_PLACE);
                String address = data.getStringExtra(ZipCodeInputActivity.EXTRA_ADDRESS);
                BiCallback<Place, String> onAddressChanged = addressView.addressChangeListener;
                if (onAddressChanged != null) {
                    onAddressChanged.onResult(place, address);
                }
                addressView.placeInput.setPlaceSelected(place);
                addressView.setAddressString(address);
            } else {
                // Without a result, the chooser is reopened under 1432, the edit interceptor is
                // cleared and the listener is told (null, null). For br that sets the flags but
                // skips the save.
                PlaceInputView input = addressView.placeInput;
                PlaceChooserActivity.startForResultFromFragment((Activity) input.getContext(), addressView.fragment, input.getPlace(), input.showPreset, 1432);
                addressView.addressView.setEditInterceptor(null);
                BiCallback<Place, String> onAddressChanged = addressView.addressChangeListener;
                if (onAddressChanged != null) {
                    onAddressChanged.onResult(null, null);
                }
            }
        }

        switch (requestCode) {
            case 1: {
                // Stops the following onResume from reloading the master and gallery while the
                // picked avatar is being cropped.
                shouldRefresh = false;

                if(data == null) return;
                // uriCallback is a static slot on ImagePicker. Each image branch replaces it, so
                // the most recent crop request decides what the cropped URI is used for. The
                // crop's own result is forwarded to ImagePicker under 203.
                ImagePicker.cropImage(this, data.getData(), 1, 1);
                ImagePicker.uriCallback = new UriCallback() {
                    @Override
                    public void handleUri(Uri uri) {
                        saveAvatar(uri);
                    }
                };
                break;
            }

            case 2: {
                shouldRefresh = false;

                // Breaking here has the same effect as returning in the avatar case, because
                // nothing follows the switch.
                if (data == null)
                    break;

                ImagePicker.cropImage(this, data.getData(), 2, 1);
                ImagePicker.uriCallback = new UriCallback() {
                    @Override
                    public void handleUri(Uri uri) {
                        saveCoverPhoto(uri);
                    }
                };
                break;
            }

            case 15:
            {
                // After a confirmed phone change, the master is reloaded from the server. That
                // replaces the snapshot and rebinds the form when the fragment is resumed.
                Toast.makeText(getActivity(), getResources().getString(R.string.toast_change_phone), Toast.LENGTH_LONG).show();
                loadMasterFromServer();
            }
            break;

            case 5: {
                // upload the selected images one by one
                ArrayList<Uri> uris = new ArrayList<>();
                // Clip data carries a multi-item selection. A single pick arrives through getData
                // instead and is cropped like request code 3.
                if (data.getClipData() != null) {

                    int count = data.getClipData().getItemCount();
                    for(int i = 0; i < count; i++) {
                        Uri imageUri = data.getClipData().getItemAt(i).getUri();
                        uris.add(imageUri);
                    }

                    if (!uris.isEmpty()) {
                        if ((getActivity() != null)) {
                            // The latch starts at the number of images picked; for three images it
                            // starts at 3, and the dialog message is formatted with that count.
                            final CountDownLatch latch = new CountDownLatch(uris.size());
                            final ProgressDialog dialog = new ProgressDialog(getActivity());
                            dialog.setTitle(R.string.profile_photos_loading);
                            dialog.setMessage(getString(R.string.profile_photos_loading_remains,latch.getCount()));
                            // The dialog cannot be dismissed by the user while the batch runs.
                            dialog.setCancelable(false);
                            dialog.show();
                            ArrayList<Photo> actualPhotos = new ArrayList<>();
                            // Every picked image becomes a Photo with the live master's id and a
                            // temporary id. It is added to `photos` and shown in the portfolio at
                            // once, before any upload.
                            for (Uri uri : uris) {
                                Photo photo = new Photo();

                                photo.master_id = GlobalData.getInstance().getMaster().id;
                                photo.setPhoto(uri.toString());
                                photo.id = Photo.TEMPORARY_ID;

                                photos.add(photo);
                                ((ProfileViewHolder) holder).portfolioView.addPicture(photo, -1);
                                actualPhotos.add(photo);
                            }

                            // A no-argument Handler binds to the current thread's looper, which
                            // here is the main thread running onActivityResult.
                            final Handler handler = new Handler();
                            uploadNextRunnable = new PhotoUploadTask(this,
                                    actualPhotos, latch, dialog,
                                    handler);
                            handler.post(uploadNextRunnable);
                        }
                    }
                } else if (data.getData() != null) {
                    // A single selected image is cropped first. Once cropped, it is stored as a
                    // pending photo, an upload is posted and the picture is added to the
                    // portfolio.
                    ImagePicker.cropImage(this, data.getData(), 1, 1);
                    ImagePicker.uriCallback = new UriCallback() {
                        @Override
                        public void handleUri(Uri uri) {
                            Photo photo = new Photo();

                            photo.master_id = GlobalData.getInstance().getMaster().id;
                            photo.setPhoto(uri.toString());
                            photo.id = Photo.TEMPORARY_ID;

                            photos.add(photo);
                            new Handler().post(new SelectedPhotoUploadTask(MasterProfileFragment.this, photo));
                            ((ProfileViewHolder) holder).portfolioView.addPicture(photo, -1);
                        }
                    };
                }
                break;
            }
            case 3: {
                if (data == null) return;

                // A result with no URI cannot be cropped. A toast explains this only while the
                // fragment is still attached.
                if (data.getData() == null) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.choose_image_error, Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                ImagePicker.cropImage(this, data.getData(), 1, 1);
                ImagePicker.uriCallback = new UriCallback() {
                    @Override
                    public void handleUri(Uri uri) {
                        Photo photo = new Photo();

                        photo.master_id = GlobalData.getInstance().getMaster().id;
                        photo.setPhoto(uri.toString());
                        photo.id = Photo.TEMPORARY_ID;

                        photos.add(photo);
                        new Handler().post(new SelectedPhotoUploadTask(MasterProfileFragment.this, photo));
                        ((ProfileViewHolder) holder).portfolioView.addPicture(photo, -1);
                    }
                };
                break;
            }
            case 4:
                // The edited about text goes straight into the live master and is saved, with
                // ErrorCallback as the callback.
                GlobalData.getInstance().getMaster().about = data.getStringExtra(EditAboutMasterActivity.resultAboutTextExtra);
                saveProfile(new RequestManager.ErrorCallback<Object>());
                break;
            case 203:
                // The crop result is handed to ImagePicker, which owns the uriCallback set by the
                // image branches above.
                ImagePicker.handleResult(requestCode, resultCode, data);
                break;
        }


    }

    /**
     * Copies the form into GlobalData's master and stores it. It returns early, without calling
     * the callback, when there is no master or either name field is empty; the empty-name case
     * also shows a toast. The local `master` shadows the field, so `this.master` below is the
     * snapshot.
     */
    public final void saveProfile(Callback<Object> callback) {
        Master master = GlobalData.getInstance().getMaster();
        if (master == null) {
            return;
        }

        if ((((ProfileViewHolder) holder).firstNameInput.getText().length() == 0) || (((ProfileViewHolder) holder).lastNameInput.getText().length() == 0)) {
            AppUtils.showToast(getContext(), R.string.recover_toast_text_empty);
            return;
        }

        master.first_name = ((ProfileViewHolder) holder).firstNameInput.getText().toString();
        master.last_name = ((ProfileViewHolder) holder).lastNameInput.getText().toString();

        CountryPhoneView.FullPhone fullPhone = ((ProfileViewHolder) holder).phoneInput.getFullPhone();

        master.phone = fullPhone.number;
        // The nickname is set to mirror the phone number on every save.
        master.moiprofi_nickname = master.phone;
        master.country_code = fullPhone.countryCode;
        master.address = ((ProfileViewHolder) holder).addressView.getAddressString();
        master.place = ((ProfileViewHolder) holder).addressView.getPlace();

        master.email = ((ProfileViewHolder) holder).emailInput.getText().toString();

        // A null callback is replaced by ErrorCallback, so callers such as the about editor branch
        // may pass one without a null check.
        if (callback == null) {
            callback = new RequestManager.ErrorCallback<>();
        }

        // The update is keyed by the snapshot's id and receives both the snapshot and the edited
        // live master.
        ImagePicker.update(this.master.id, this.master, GlobalData.getInstance().getMaster());

        // Success is reported synchronously with the live master and a null Response. Callbacks
        // must not read the response.
        callback.success(GlobalData.getInstance().getMaster(), null);

        // The save triggers a synchronization and then clears RequestManager's syncTimes.
        ChangeSynchronizer.instance.sync();

        RequestManager.getInstance().syncTimes.clear();
    }

    /**
     * The permission runnable opens an ACTION_GET_CONTENT chooser for images with multiple
     * selection allowed, and its result comes back as request code 5.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionRequest = new BaseActivity.PermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                try {
                    // Starting is skipped once the fragment is detached. Any exception, such as no
                    // activity able to handle the intent, is recorded to Crashlytics instead of
                    // being thrown.
                    if (isAdded()) {
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), 5);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }, 22);
        permissionListeners.add(permissionRequest);
    }

    /**
     * Fills the form from ImagePicker.cache for the snapshot. It does nothing when the views are
     * gone, the cache returns null or the fragment is not resumed. A server reload that completes
     * after onPause therefore leaves the views unchanged.
     */
    public final void bindMasterToViews() {
        Master master = (Master) ImagePicker.cache(this.master.id, this.master);

        if (((ProfileViewHolder) holder).firstNameInput == null || master == null || !isResumed()) {
            return;
        }

        ((ProfileViewHolder) holder).firstNameInput.setText(master.first_name, TextView.BufferType.EDITABLE);
        ((ProfileViewHolder) holder).lastNameInput.setText(master.last_name, TextView.BufferType.EDITABLE);
        String email = master.email;
        ignoreEmailChange = true;
        ((ProfileViewHolder) holder).emailInput.setText(email, TextView.BufferType.EDITABLE);
        ignoreEmailChange = false;
        (((ProfileViewHolder) holder).addressView).setAddressString(master.address);
        ((ProfileViewHolder) holder).phoneInput.setPhone(master.getPhone(), master.country_code);

        // A null place leaves whatever place the address view already holds.
        if (master.place != null) {
            (((ProfileViewHolder) holder).addressView).setPlace(master.place);
        }

        ((ProfileViewHolder) holder).changePhoneStatus.setVisibility(View.GONE);
        ((ProfileViewHolder) holder).changePhoneButton.setText(R.string.profile_phone_edit);

        // Specializations are joined with ", ". Kinds named Hair and Nails give "Hair, Nails"; a
        // null or empty list gives an empty string.
        String masterKindName = "";
        List<MasterKind> masterKinds = master.getMasterKinds();

        if (masterKinds != null && masterKinds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            boolean fs = true;
            for (MasterKind mk : masterKinds) {
                if (fs) {
                    fs = false;
                } else {
                    sb.append(", ");
                }

                sb.append(mk.name);
            }

            masterKindName = sb.toString();
        }
        ((ProfileViewHolder) holder).specializationText.setText(masterKindName);

        String avatarUrl = master.avatar;
        if (!AppUtils.isEmpty(avatarUrl)) {
            // Images are cached on disk only, not in memory, for both the avatar and the cover.
            DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
            displayBuilder.cacheOnDisk(true);
            displayBuilder.cacheInMemory(false);
            ImageLoader.getInstance().displayImage(avatarUrl, ((ProfileViewHolder) holder).avatarImage, displayBuilder.build(), new ImageLoadScaleListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    // The avatar is rounded on its left side for left-to-right locales and on its
                    // right side otherwise.
                    int textLayoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
                    ((ImageView) view).setImageDrawable(textLayoutDirection == View.LAYOUT_DIRECTION_LTR ? ImageUtils.roundedLeftDrawable(loadedImage) : ImageUtils.roundedRightDrawable(loadedImage));

                    // The avatar becomes visible and the hint is hidden only after a successful
                    // load.
                    if (((ProfileViewHolder) holder).avatarImage != null) {
                        ((ProfileViewHolder) holder).avatarImage.setVisibility(View.VISIBLE);
                    }

                    if (((ProfileViewHolder) holder).avatarHint != null) {
                        ((ProfileViewHolder) holder).avatarHint.setVisibility(View.GONE);
                    }
                }
            });
        }

        if (!AppUtils.isEmpty(master.cover_photo)) {
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();

            options.cacheOnDisk(true);
            options.cacheInMemory(false);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(master.cover_photo, ((ProfileViewHolder) holder).coverImage, options.build(), new ImageLoadScaleListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);

                    if (((ProfileViewHolder) holder).coverImage != null) {
                        ((ProfileViewHolder) holder).coverImage.setVisibility(View.GONE);
                        ((ProfileViewHolder) holder).coverGradient.setVisibility(View.GONE);
                        ((ProfileViewHolder) holder).coverText.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    if (((ProfileViewHolder) holder).coverImage != null) {
                        ((ProfileViewHolder) holder).coverImage.setVisibility(View.VISIBLE);
                        ((ProfileViewHolder) holder).coverGradient.setVisibility(View.VISIBLE);
                        ((ProfileViewHolder) holder).coverText.setVisibility(View.GONE);
                    }
                }
            });
        }

        // A fresh email updater and text watcher are created each time this method gets past its
        // early-return checks.
        saveRunnable = new MasterEmailUpdater(this);

        ((ProfileViewHolder) holder).emailInput.addTextChangedListener(new SearchTextWatcher(this));
    }

    /**
     * Requests the current master with the session key through a LoginCallback. A non-null user is
     * cast to Master, copied into the snapshot and bound to the views. A null user or a failure
     * changes nothing.
     */
    public final void loadMasterFromServer() {
        RequestManager requestManager = RequestManager.getInstance();
        Callback<User> callback = new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                if (user == null)
                    return;
                master = ((Master) user).copy();

                bindMasterToViews();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        };
        SalonsAPI api = ApiProvider.getApi();
        api.getMeMaster(requestManager.getSessionKey(), new LoginCallback(requestManager, callback, false));
    }

    /**
     * Binds the form unless an address was just changed, in which case only the flag is cleared.
     * Services and stored photos are then loaded off the main thread.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!addressChanged) {
            bindMasterToViews();
        } else {
            addressChanged = false;
        }

        new AsyncTask<Void, Void, Void>() {
            private List<Photo> masterPhotos;

            @Override
            protected Void doInBackground(Void... voids) {
                // Names are compared case-insensitively, with null treated as "". For example,
                // [null, "b", "A"] sorts to [null, "A", "b"].
                services = (ArrayList<Service>) SalonUtils.getServicesForMaster(GlobalData.getInstance().getMaster());
                Collections.sort(services, new Comparator<Service>() {
                    @Override
                    public int compare(Service left, Service right) {
                        String leftName = "";
                        String rightName = "";
                        if (left.name != null) {
                            leftName = left.name;
                        }

                        if (right.name != null) {
                            rightName = right.name;
                        }

                        return leftName.compareToIgnoreCase(rightName);
                    }
                });

                masterPhotos = SalonUtils.getMasterPhotos(GlobalData.getInstance().getMaster());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // If the fragment has been detached, the results are dropped.
                if (getActivity() == null) return;

                onConnectionStateChanged(isOnline() ? ConnectionManager.ConnectionState.ONLINE : ConnectionManager.ConnectionState.OFFLINE);
                // Rebuilds the portfolio the same way refreshPhotos does, using the photos loaded
                // in the background.
                if (((ProfileViewHolder) holder).portfolioView != null) {
                    ((ProfileViewHolder) holder).portfolioView.setPicturesList(masterPhotos);
                    for (Photo photo : photos) {
                        ((ProfileViewHolder) holder).portfolioView.addPicture(photo, -1);
                    }

                    // Unless a picker turned refreshing off, the master reloads only when online,
                    // while the gallery request is always sent.
                    if (shouldRefresh) {
                        if (isOnline()) {
                            loadMasterFromServer();
                        }
                        RequestManager.getInstance().getMasterGallery(GlobalData.getInstance().getMaster().id, new ServicesLoadCallback(MasterProfileFragment.this));
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * A positive id marks a photo stored on the server. It is deleted there and then locally; if
     * the delete fails, refreshPhotos redraws the list so the picture returns. Any other id is
     * treated as pending, and only the first entry in `photos` with the same photo string is
     * removed.
     */
    @Override
    public void onRemoved(int index, final int id, String photo) {
        if (id > 0) {
            RequestManager.getInstance().deleteMasterGallery(id, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    SalonUtils.deletePhoto(id);
                }

                @Override
                public void failure(RetrofitError error) {
                    refreshPhotos();
                }
            });

            return;
        }

        for (int i = 0; i < photos.size(); ++i) {
            if (photos.get(i).photo.equals(photo)) {
                photos.remove(i);
                break;
            }
        }
    }

    /**
     * Inner holder that looks up every view once. It attaches the address listener only when the
     * live master's country code is br, and flags empty name fields as they are edited.
     */
    public class ProfileViewHolder extends ViewHolder {
        public final MasterProfileFragment fragment = MasterProfileFragment.this;
        public TextView coverText;
        public RelativeLayout coverLayout;
        public ImageView coverImage;
        public ImageView coverGradient;

        public EditText firstNameInput;
        public EditText lastNameInput;
        public TextView changePhoneStatus;
        public CountryPhoneView phoneInput;
        public TextView changePhoneButton;
        public EditText emailInput;
        public TextView specializationText;
        public View addServiceButton;
        public ImageView avatarImage;
        public View avatarHint;
        public View serviceListButton;
        public PlaceAddressView addressView;
        public PortfolioView portfolioView;
        public View aboutMeButton;
        public View pageAddressButton;
        public View reviewsButton;
        public View outsideServiceButton;
        public RelativeLayout specializationLayout;

        public ProfileViewHolder(View v) {
            super(v);

            firstNameInput = (EditText) v.findViewById(R.id.profile_name);
            lastNameInput = (EditText) v.findViewById(R.id.profile_last_name);
            phoneInput = (CountryPhoneView) v.findViewById(R.id.registration_view_phone);
            changePhoneButton = (TextView) v.findViewById(R.id.profile_phone_edit);
            avatarImage = (ImageView) v.findViewById(R.id.profile_avatar);
            avatarHint = v.findViewById(R.id.choose_avatar_hint);
            changePhoneStatus = (TextView) v.findViewById(R.id.tv_status_change_phone);
            emailInput = (EditText) v.findViewById(R.id.registration_view_email);
            specializationText = (TextView) v.findViewById(R.id.profile_specialization);
            addServiceButton = v.findViewById(R.id.service_list_add_service);
            addressView = (PlaceAddressView) v.findViewById(R.id.place_address);

            if (GlobalData.getInstance().getMaster().country_code.equalsIgnoreCase("br")) {
                addressView.setOnAddressChanged(new BiCallback<Place, String>() {
                    @Override
                    public void onResult(Place value, String address) {
                        // Both flags make the next onResume skip rebinding and skip the server and
                        // gallery reload, so the chosen address stays on screen.
                        addressChanged = true;
                        shouldRefresh =  false;

                        // The save runs only when both place and address are present; the zip code
                        // path reports (null, null) when it falls back to the chooser.
                        if (value != null && address != null) {
                            GlobalData.getInstance().getMaster().place = value;
                            GlobalData.getInstance().getMaster().address =  address;
                            saveProfile(new SetPlaceCallback(ProfileViewHolder.this, value, address));
                        }
                    }
                });
            }

            specializationLayout = (RelativeLayout) v.findViewById(R.id.profile_specialization_ll);
            serviceListButton = v.findViewById(R.id.service_list_show);
            coverText = (TextView) v.findViewById(R.id.profile_cover_text);
            coverLayout = (RelativeLayout) v.findViewById(R.id.profile_cover);
            coverImage = (ImageView) v.findViewById(R.id.profile_cover_image);
            coverGradient = (ImageView) v.findViewById(R.id.profile_cover_gradient);
            portfolioView = (PortfolioView) v.findViewById(R.id.profile_portfolio);
            aboutMeButton = v.findViewById(R.id.profile_about_me);
            pageAddressButton = v.findViewById(R.id.page_address);
            reviewsButton = v.findViewById(R.id.profile_reviews);
            outsideServiceButton = v.findViewById(R.id.outside_service);

            // Shows an inline error while the first name is empty, the same condition that makes
            // saveProfile refuse to save.
            firstNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The error text is read only while the fragment has a context.
                    if (s.length() == 0 && MasterProfileFragment.this.getContext() != null) {
                        firstNameInput.setError(getOwner().getContext().getString(R.string.recover_toast_text_empty));
                    } else {
                        firstNameInput.setError(null);
                    }

                }
            });

            // Same inline empty check for the last name.
            lastNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0 && MasterProfileFragment.this.getContext() != null) {
                        lastNameInput.setError(getOwner().getContext().getString(R.string.recover_toast_text_empty));
                    } else {
                        lastNameInput.setError(null);
                    }
                }
            });

        }

        /**
         * Gives the inner watchers the owning fragment, used to reach its context for error
         * strings.
         */
        protected final MasterProfileFragment getOwner() {
            return MasterProfileFragment.this;
        }
    }

    /**
     * Adds the share menu, whose item sends a client invite through InviteClients.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.schedule_share, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                InviteClients.sendInvite(getActivity());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
