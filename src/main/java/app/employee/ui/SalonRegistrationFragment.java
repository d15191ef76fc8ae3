/*
 * Salon-registration screen that lists the salon's employees as rows, lets the user add one or
 * open one in the employee profile screen, and turns part of the SMS hint into a link to a web
 * page. onViewCreated marks the current master's registration step and draws the host masters from
 * SalonUtils at once. onResume then requests the employee list again, and MastersLoadCallback
 * replaces masters and calls renderMasters, which rebuilds every row from that field. The fragment
 * is itself the click listener for the add button and each row, telling them apart by view id.
 */
package app.employee.ui;

import app.storage.SalonUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;

import java.util.List;

import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.client.ui.BaseFragment;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.screens.WebViewActivity;
import ru.dalvetix.screens.salons.EmployeeProfileActivity;

public class SalonRegistrationFragment extends BaseFragment implements View.OnClickListener {
    public ViewGroup employeesContainer;
    public View addEmployeeButton;

    /**
     * List drawn by renderMasters: filled from SalonUtils in onViewCreated, then replaced by
     * MastersLoadCallback after each onResume request; public, like the views, so that callback
     * can set it directly.
     */
    public List<Master> masters;

    public View header;
    public TextView smsSetupHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentRoot = inflater.inflate(R.layout.fragment_salon_registration, container, false);

        header = fragmentRoot.findViewById(R.id.employees_header);
        employeesContainer = (ViewGroup) fragmentRoot.findViewById(R.id.employees_container);
        addEmployeeButton = fragmentRoot.findViewById(R.id.add_employee_button);
        smsSetupHint = (TextView) fragmentRoot.findViewById(R.id.sms_setup_hint);

        fragmentRoot.findViewById(R.id.btn_reg_continue).setOnClickListener(clickListener);

        // Rows built later in renderMasters share this same listener; onClick separates them from
        // the button by its id.
        addEmployeeButton.setOnClickListener(this);

        // Characters 11..21 of the hint act as a link to the web page
        SpannableString spannableString = new SpannableString(smsSetupHint.getText());
        // The span offsets are fixed, so the hint text must be at least 21 characters long or
        // setSpan throws.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent viewIntent = new Intent(getActivity(), WebViewActivity.class);
                viewIntent.putExtra("url_extra", "https://shop.example/salon");
                startActivity(viewIntent);
            }
        }, 11, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The same 11..21 range is colored so the clickable part stands out from the rest of the
        // hint.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)), 11, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        smsSetupHint.setMovementMethod(LinkMovementMethod.getInstance());
        smsSetupHint.setText(spannableString);

        Analytics.instance.trackEvent("SalonFragmentRegistration.start");

        return fragmentRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.showProgress(false);

        // Runs on every resume, so the list is fetched again each time the screen returns, for
        // example after the profile screen opened by onClick closes.
        RequestManager.getInstance().getEmployees(true, new MastersLoadCallback(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Master master = GlobalData.getInstance().getMaster();
        if (master != null) {
            // Records that the current master has reached the salon step and sends the updated
            // user; errors go to the generic ErrorCallback.
            master.registration_status = "step_salon";
            RequestManager.getInstance().putUser(master, new RequestManager.ErrorCallback());
        }

        // Shows the host masters without waiting for the network; isEmpty is called directly, so
        // getHostMasters must return a list here, not null.
        masters = SalonUtils.getHostMasters();
        if (!masters.isEmpty()) {
            header.setVisibility(View.VISIBLE);
            employeesContainer.setVisibility(View.VISIBLE);

            renderMasters();
        }
    }

    @Override
    public String getScreenName() {
        return "SalonFragmentRegistration";
    }

    /**
     * Rebuilds the container from masters: old rows are removed first so repeated calls from
     * onViewCreated and the callback don't duplicate entries, and a null list leaves the container
     * empty. Needs an attached activity for its inflater.
     */
    public final void renderMasters() {
        employeesContainer.removeAllViews();

        if (masters == null) return;

        for (int i = 0; i < masters.size(); i++) {
            Master master = masters.get(i);
            View v = getActivity().getLayoutInflater().inflate(R.layout.list_item_contact, employeesContainer, false);
            v.setTag(master);

            // Identity comparison: the row of the logged-in master gets no click listener and no
            // arrow, so it cannot be opened; every other row opens through onClick using the
            // Master stored as its tag.
            if (master != GlobalData.getInstance().getMaster()) {
                v.setOnClickListener(this);
                v.findViewById(R.id.contact_stupid_arrow).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.contact_stupid_arrow).setVisibility(View.GONE);
            }

            TextView nameText = (TextView) v.findViewById(R.id.contact_name);
            TextView specializationText = (TextView) v.findViewById(R.id.contact_specialization);
            ImageView iconView = (ImageView) v.findViewById(R.id.contact_icon);
            View badgeView = v.findViewById(R.id.contact_badge);

            nameText.setText(master.getName());

            List<MasterKind> masterKinds = master.getMasterKinds();
            if (masterKinds != null && masterKinds.size() > 0) {
                // List.toString gives the form "[a, b]"; cutting the first and last character
                // leaves "a, b", each entry in MasterKind's toString form.
                String masterKindsString = masterKinds.toString();
                specializationText.setText(masterKindsString.substring(1, masterKindsString.length() - 1));
                specializationText.setTextColor(getActivity().getResources().getColor(R.color.new_session_subtext_color));
                specializationText.setVisibility(View.VISIBLE);
            } else {
                specializationText.setVisibility(View.GONE);
            }

            String avatarUrl = master.avatar;
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            // Avatars are cached on disk only; a null or empty avatar URL and a failed load both
            // show the placeholder icon.
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.cacheInMemory(false);
            optionsBuilder.showImageForEmptyUri(R.drawable.ic_profile_placeholder_icon);
            optionsBuilder.showImageOnFail(R.drawable.ic_profile_placeholder_icon);
            imageLoader.displayImage(avatarUrl, iconView, optionsBuilder.build(), new ImageLoadScaleListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View _view, Bitmap loadedImage) {
                            // The parent listener runs first; the image is then replaced by a
                            // circular drawable, and an error there is reported to Crashlytics
                            // instead of crashing, leaving the image the parent set.
                            super.onLoadingComplete(imageUri, _view, loadedImage);

                            try {
                                ((ImageView) _view).setImageDrawable(ImageUtils.circleDrawable(loadedImage));
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
            );

            badgeView.setVisibility(View.GONE);

            employeesContainer.addView(v);
        }
    }

    @Override
    public void onClick(View v) {
        // The add button opens the profile screen with CountryData.DEFAULT_ID as the id; any other
        // click comes from a row whose tag is its Master. Both use request code 1.
        if (v.getId() == R.id.add_employee_button) {
            EmployeeProfileActivity.startForResult(this, CountryData.DEFAULT_ID, 1);
        } else {
            Master master = (Master) v.getTag();
            EmployeeProfileActivity.startForResult(this, master.id, 1);
        }
    }

    @Override
    public void onDetach() {
        // Switches off the action bar's custom view when the fragment detaches, if the activity
        // has an action bar.
        android.app.ActionBar actionBar = getActivity().getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
        }

        super.onDetach();
    }
}
