/*
 * Shows the form for adding a new employee or editing an existing one. The form covers avatar,
 * first and last name, specializations and services. Picks from other screens come back through
 * onActivityResult under request codes 1 (avatar), 2 (specializations) and 3 (services), and they
 * replace this fragment's working lists. Those lists and the avatar path survive recreation
 * through onSaveInstanceState and onCreate. Saving builds a JSON body and sends it with a PUT for
 * an existing id or a POST otherwise. The reply goes to a MasterAvatarUploadCallback, which wraps
 * an EmployeeSaveCallback.
 */
package app.employee.ui;

import app.storage.SalonUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.api.ApiProvider;
import app.api.callbacks.MasterAvatarUploadCallback;
import app.api.callbacks.RequestManager;
import app.connection.OnlineAwareFragment;
import app.api.callbacks.ImagePicker;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;
import app.util.ImageUtils;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.salons.EmployeeCredentialsActivity;
import ru.dalvetix.screens.salons.EmployeeServicesSelectionActivity;
import ru.dalvetix.screens.salons.EmployeeSpecializationsActivity;

public class EmployeeProfileFragment extends OnlineAwareFragment implements View.OnClickListener {

    /**
     * Argument key for the edited master's id. newInstance writes it only for positive ids, so its
     * absence means add mode.
     */
    public static final String EXTRA_MASTER_ID = EmployeeProfileFragment.class.getName() + ".EXTRA_MASTER_ID";

    /**
     * Bundle keys used by onSaveInstanceState, which writes them, and onCreate, which reads them
     * back after recreation.
     */
    public static final String PHOTO_PATH = EmployeeProfileFragment.class.getName() + ".PHOTO_PATH";
    public static final String KEY_SERVICES = EmployeeProfileFragment.class.getName() + ".KEY_SERVICES";
    public static final String KEY_SPECIALIZATIONS = EmployeeProfileFragment.class.getName() + ".KEY_SPECIALIZATIONS";

    public ImageView avatarView;
    public View avatarHintView;
    public TextView nameInput;
    public TextView lastNameInput;
    public View specializationsLayout;
    public View servicesLayout;
    public View deleteButton;
    /**
     * Local file path of the avatar picked and cropped on this screen. It stays null or empty
     * until one is chosen, and while empty, onViewCreated loads the master's remote avatar
     * instead.
     */
    public String photoPath;
    /**
     * Working selection of services. It is edited through the selection screen, sent on save and
     * compared with the master's list in confirmExit.
     */
    public ArrayList<Service> services;
    public ArrayList<MasterKind> masterKinds;
    /**
     * Stays null in add mode until save creates a new Master. Several views and branches key off
     * whether it is null.
     */
    public Master master;

    public View credentialsLayout;

    /**
     * An id of 0 or less leaves the bundle empty, which opens the fragment in add mode.
     */
    public static EmployeeProfileFragment newInstance(int masterId){
        Bundle bundle = new Bundle();

        if(masterId > 0) {
            bundle.putInt(EXTRA_MASTER_ID, masterId);
        }

        EmployeeProfileFragment fragment = new EmployeeProfileFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public String getScreenName() {
        return "EmployeeProfileFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookup runs only when the id argument exists. If SalonUtils finds no master for it,
        // master stays null and the fragment behaves as in add mode.
        if(getArguments() != null &&  getArguments().containsKey(EXTRA_MASTER_ID)){
            int masterId =  getArguments().getInt(EXTRA_MASTER_ID, -1);

            master = SalonUtils.getMasterById(masterId);
        }

        // Both lists are always created, so later code can call equals, clear and addAll on them
        // without null checks. They can still be replaced by picker results.
        services = new ArrayList<>();
        masterKinds = new ArrayList<>();

        // When editing, the lists start as copies of the master's own lists, so edits here don't
        // change the master object before saving.
        if(master != null){
            List<Service> serviceList = master.getEmployeeServices();

            if(serviceList != null){
                services.addAll(serviceList);
            }

            List<MasterKind> masterKindList = master.getMasterKinds();

            if(masterKindList != null){
                masterKinds.addAll(masterKindList);
            }

        }else{
            // A new employee starts with the services and specializations of the signed-in user's
            // master from GlobalData.
            List<Service> serviceList = SalonUtils.getServicesForMaster(GlobalData.getInstance().getMaster());

            if(serviceList != null){
                services.addAll(serviceList);
            }

            List<MasterKind> masterKindList = GlobalData.getInstance().getMaster().getMasterKinds();

            if(masterKindList != null){
                masterKinds.addAll(masterKindList);
            }

        }

        if(savedInstanceState != null) {
            // Restores a picked avatar so onViewCreated shows the local file instead of reloading
            // the remote one.
            photoPath = savedInstanceState.getString(PHOTO_PATH);

            // Saved selections replace the initial ones
            ArrayList<Service> savedServices = (ArrayList<Service>) savedInstanceState.getSerializable(KEY_SERVICES);
            if (savedServices != null) {
                services.clear();
                services.addAll(savedServices);
            }
            ArrayList<MasterKind> savedMasterKinds = (ArrayList<MasterKind>) savedInstanceState.getSerializable(KEY_SPECIALIZATIONS);
            if (savedMasterKinds != null) {
                masterKinds.clear();
                masterKinds.addAll(savedMasterKinds);
            }
        }

        ((BaseActivity)getActivity()).setActionBarTitle(getString(R.string.employee));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_employee_profile, container, false);

        //UI
        avatarView = (ImageView) view.findViewById(R.id.profile_avatar);
        avatarHintView = view.findViewById(R.id.choose_avatar_hint);
        nameInput = (TextView) view.findViewById(R.id.profile_name);
        lastNameInput = (TextView) view.findViewById(R.id.profile_last_name);
        specializationsLayout = view.findViewById(R.id.profile_specializations_layout);
        servicesLayout = view.findViewById(R.id.profile_services_layout);
        deleteButton = view.findViewById(R.id.delete_employee);
        credentialsLayout = view.findViewById(R.id.profile_credentials_layout);

        specializationsLayout.setOnClickListener(this);
        servicesLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        credentialsLayout.setOnClickListener(this);

        // Credentials and delete only make sense for an employee that already exists, so both are
        // hidden in add mode. This also keeps the credentials click from reaching master.id while
        // master is null.
        credentialsLayout.setVisibility(master!=null?View.VISIBLE:View.GONE);
        deleteButton.setVisibility(master==null?View.GONE:View.VISIBLE);

        return view;
    }

    /**
     * Every result is passed to ImagePicker first, and only RESULT_OK results are handled here.
     * Codes 2 and 3 replace the whole working list with the list returned by the selection screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ImagePicker.handleResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: // avatar picked
                    if (data != null) {
                        ImagePicker.cropImage(this, data.getData(), 1, 1);
                        // The listener is stored in a static ImagePicker field, and the crop
                        // started just above delivers its result later. When it runs, it resolves
                        // the cropped image's file path and, if that path is not empty, hides the
                        // hint and shows the image.
                        ImagePicker.listener = imageUri -> {
                            photoPath = AppUtils.getFilePath(getActivity(), imageUri);

                            if (!TextUtils.isEmpty(photoPath)) {
                                avatarHintView.setVisibility(View.GONE);

                                // In left-to-right locales the avatar gets its left corners
                                // rounded, otherwise its right corners, matching which edge of the
                                // layout it sits on.
                                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
                                    avatarView.setImageDrawable(ImageUtils.roundedLeftDrawable(ImageUtils.decodeSampledFile(photoPath, avatarView.getWidth())));
                                } else {
                                    avatarView.setImageDrawable(ImageUtils.roundedRightDrawable(ImageUtils.decodeSampledFile(photoPath, avatarView.getWidth())));
                                }
                            }
                        };
                    }
                    break;

                case 2: // specializations selected
                    // A cancelled pick never reaches here, because the RESULT_OK check above
                    // filters it out, so the previous selection is kept.
                    masterKinds =(ArrayList<MasterKind>) data.getSerializableExtra(EmployeeSpecializationsActivity.extraSpecializations);
                    break;

                case 3: // services selected
                    services =(ArrayList<Service>) data.
                            getSerializableExtra(EmployeeServicesSelectionActivity.extraMasterId);
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_session, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A local photoPath, set by a pick or restored from saved state, takes priority over the
        // master's stored avatar URL.
        if(TextUtils.isEmpty(photoPath)){
            if(master != null){
                final String url = master.avatar;

                if(!AppUtils.isEmpty(url)) {
                    // The remote avatar is cached on disk but not in memory. ImageLoadListener
                    // receives the fragment to finish the display.
                    DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
                    options.cacheOnDisk(true);
                    options.cacheInMemory(false);
                    ImageLoader.getInstance().displayImage(url, avatarView, options.build(), new ImageLoadListener(this));
                }
            }
        }else{
            // Restored local images are shown as a plain BitmapDrawable, without the rounded
            // corners used right after picking.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), ImageUtils.decodeSampledFile(photoPath, avatarView.getWidth()));
            avatarView.setImageDrawable(bitmapDrawable);
        }

        // Only non-empty names are filled in, so an empty server value leaves the field as the
        // layout set it.
        if(master != null) {
            if (!TextUtils.isEmpty(master.first_name)) {
                nameInput.setText(master.first_name);
            }

            if (!TextUtils.isEmpty(master.last_name)) {
                lastNameInput.setText(master.last_name);
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the working lists as well as the path, so picks that have not been saved survive
        // rotation. onCreate puts them back in place of the master's lists.
        outState.putString(PHOTO_PATH, photoPath);
        outState.putSerializable(KEY_SERVICES, services);
        outState.putSerializable(KEY_SPECIALIZATIONS, masterKinds);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case android.R.id.home:

                confirmExit();

                break;

            case R.id.action_save:

                // A save is refused only when both names are empty. For example, first name "Anna"
                // with an empty last name is accepted.
                if(TextUtils.isEmpty(nameInput.getText()) && TextUtils.isEmpty(lastNameInput.getText())){
                    AppUtils.showToast(getActivity(), R.string.warning_message_add_client_empty_name);
                }else{

                    // The flag is wrapped in a one-element array and handed to
                    // EmployeeSaveCallback, so the callback holds a reference to the same array.
                    final boolean[] isAdding = {false};

                    if(master == null) {
                        isAdding[0] = true;
                        // In add mode a fresh Master is created here. From this point master is
                        // non-null even if the request later fails.
                        master = new Master();
                    }

                    master.first_name = nameInput.getText().toString();
                    master.last_name = lastNameInput.getText().toString();

                    AppUtils.showProgress(false);

                    RequestManager requestManager = RequestManager.getInstance();
                    // The request goes through MasterAvatarUploadCallback, which also receives
                    // photoPath and this save callback.
                    EmployeeSaveCallback saveCallback = new EmployeeSaveCallback(this, isAdding);

                    SalonsAPI api = ApiProvider.getApi();
                    JsonObject masterJson = new JsonObject();

                    if (master.first_name != null) {
                        masterJson.addProperty("first_name", master.first_name);
                    }

                    if (master.last_name != null) {
                        masterJson.addProperty("last_name", master.last_name);
                    }

                    // The request body looks like {"master": {"first_name": ..., "last_name": ...,
                    // "master_kind_ids": [...], "services_from_employer_ids": [...]}}. Each id is
                    // converted with Integer.valueOf. A list that is null leaves its key out,
                    // while an empty list sends [].
                    if (masterKinds != null) {
                        JsonArray masterKindIds = new JsonArray();
                        for (MasterKind kind : masterKinds) {
                            masterKindIds.add(new JsonPrimitive(Integer.valueOf(kind.id)));
                        }
                        masterJson.add("master_kind_ids", masterKindIds);
                    }

                    if (services != null) {
                        JsonArray serviceIds = new JsonArray();
                        for (Service service : services) {
                            serviceIds.add(new JsonPrimitive(Integer.valueOf(service.id)));
                        }
                        masterJson.add("services_from_employer_ids", serviceIds);
                    }

                    JsonObject body = new JsonObject();
                    body.add("master", masterJson);

                    MasterAvatarUploadCallback callback = new MasterAvatarUploadCallback(requestManager, photoPath, saveCallback);

                    // Existing employees are updated, new ones are created
                    if (master.id > 0) {
                        // The id path parameter and the token from RequestManager go with the same
                        // body in both calls.
                        api.putEmployee(master.id, requestManager.getToken(), body, callback);
                    } else {
                        api.postEmployee(requestManager.getToken(), body, callback);
                    }
                }

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs when the home button is pressed. It finishes the activity at once if nothing changed,
     * and otherwise asks for confirmation first.
     */
    public void confirmExit() {
        // In add mode the form always counts as changed, so leaving always asks for confirmation.
        boolean profileChanged = master == null;

        if (master != null) {
            // List equals is order-sensitive, so the same services in another order count as a
            // change. A null master list also never equals the working list.
            if (
                    !services.equals(master.getEmployeeServices())||
                            !masterKinds.equals(master.getMasterKinds())||
                            !nameInput.getText().toString().equals(master.first_name)||
                            !lastNameInput.getText().toString().equals(master.last_name)) {

                profileChanged = true;
            }
        }
        if (profileChanged) {

            // Choosing no just closes the dialog and keeps the screen open. Choosing yes finishes
            // the host activity without saving.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.alert_dialog_exit_title)
                    .setMessage(R.string.alert_dialog_exit_msg)
                    .setNegativeButton(R.string.alert_dialog_no, null)
                    .setPositiveButton(R.string.alert_dialog_yes,  new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    })
                    .show();

        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The selection screens are started with the current working lists and request codes 2 and
        // 3. onActivityResult uses those codes to tell the results apart.
        switch ((view.getId())){
            case R.id.profile_specializations_layout:
                EmployeeSpecializationsActivity.start(EmployeeProfileFragment.this, masterKinds, 2);
                break;

            case R.id.profile_services_layout:
                EmployeeServicesSelectionActivity.start(EmployeeProfileFragment.this, services, 3);
                break;

            case R.id.delete_employee:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(R.string.edit_client_dialog_remove_title);
                builder.setMessage(R.string.delete_employee_question);

                // The confirmed delete is handled by DeleteEmployeeListener, which is given this
                // fragment. Cancel only dismisses the dialog.
                builder.setPositiveButton(android.R.string.ok, new DeleteEmployeeListener(this));

                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
                break;

            case R.id.profile_avatar:
                // Asks for any image from external media through a chooser with request code 1.
                // The result goes through onActivityResult and the crop step.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");

                // Failures to start the chooser are reported to Crashlytics instead of crashing
                // the screen.
                try {
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), 1);
                }catch (Exception ex){
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
                break;

            case R.id.profile_credentials_layout:
                // This view is only visible when master is non-null, so master.id is set here.
                EmployeeCredentialsActivity.start(this, master.id);
                break;
        }
    }
}
