/*
 * Lists the salon's employees as inflated rows inside a container, with a button for adding an
 * employee. On view creation the rows come from SalonUtils.getHostMasters. Each onResume requests
 * the employee list again, and SalonMastersCallback replaces masters and rebuilds the rows.
 * Tapping a row or the add button opens EmployeeProfileActivity for a result with request code 1.
 * The custom action bar view is switched on in bindHolder and off in onDetach.
 */
package app.employee.ui;

import app.storage.SalonUtils;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;

import java.util.List;
import java.util.Locale;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.api.callbacks.RequestManager;
import app.ui.base.ViewHolder;
import app.ui.base.ViewHolderFragment;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.screens.salons.EmployeeProfileActivity;

public class SalonFragment extends ViewHolderFragment implements View.OnClickListener {

    /**
     * Current rows' data, set here from SalonUtils and later replaced by SalonMastersCallback,
     * which may set it to null.
     */
    public List<Master> masters;

    @Override
    public String getScreenName() {
        return "SalonFragment";
    }

    @Override
    public ViewHolder createHolder(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new SalonViewHolder(inflater.inflate(R.layout.fragment_salon, container, false));
    }

    /**
     * Wires the add button and hides the SMS setup hint every time the holder is bound.
     */
    @Override
    public void bindHolder(View view) {

        ((SalonViewHolder)holder).addEmployeeButton.setOnClickListener(this);

        ActionBar abar = getActivity().getActionBar();

        if (abar != null) {
            abar.setDisplayShowCustomEnabled(true);
        }

        ((SalonViewHolder)holder).smsSetupHint.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Rows are first built from SalonUtils. The header and container are shown only when that
        // list has entries.
        masters = SalonUtils.getHostMasters();

        if (!masters.isEmpty()) {
            ((SalonViewHolder)holder).headerView.setVisibility(View.VISIBLE);
            ((SalonViewHolder)holder).employeesContainer.setVisibility(View.VISIBLE);

            populateEmployees();
        }
    }

    /**
     * Refreshes from the server on every resume, so returning from a profile screen shows its
     * changes once the callback runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppUtils.showProgress(false);

        RequestManager.getInstance().getEmployees(true, new SalonMastersCallback(this));
    }

    /**
     * Undoes the custom action bar display enabled in bindHolder, so later screens in the activity
     * don't keep it.
     */
    @Override
    public void onDetach() {
        ActionBar abar = getActivity().getActionBar();

        if (abar != null) {
            abar.setDisplayShowCustomEnabled(false);
        }

        super.onDetach();
    }

    /**
     * Rebuilds every row from masters. Clearing the container first keeps repeated calls from
     * duplicating rows, and a null list leaves it empty.
     */
    public final void populateEmployees() {

        ((SalonViewHolder)holder).employeesContainer.removeAllViews();

        if (masters == null) {
            return;
        }

        for (int i = 0; i < masters.size(); i++) {
            Master master = masters.get(i);
            View view = getActivity().getLayoutInflater().inflate(R.layout.list_item_contact, ((SalonViewHolder)holder).employeesContainer, false);

            // The tag carries the row's Master, so onClick can recover it without any index
            // lookup.
            view.setTag(master);

            // The current user's own entry is not clickable
            if (master != GlobalData.getInstance().getMaster()) {
                view.setOnClickListener(this);
                view.findViewById(R.id.contact_stupid_arrow).setVisibility(View.VISIBLE);
            } else {
                // != compares references, so only the very object held by GlobalData is made
                // non-clickable. An equal copy would still get a listener.
                view.findViewById(R.id.contact_stupid_arrow).setVisibility(View.GONE);
            }

            TextView nameText = (TextView)view.findViewById(R.id.contact_name);
            TextView specText = (TextView)view.findViewById(R.id.contact_specialization);
            ImageView icon = (ImageView)view.findViewById(R.id.contact_icon);
            View badge = view.findViewById(R.id.contact_badge);

            nameText.setText(master.getName());

            List<MasterKind> specs = master.getMasterKinds();

            if (specs == null || specs.size() <= 0) {
                specText.setVisibility(View.GONE);
            } else {

                // The list's toString joins each kind's toString inside brackets. For example,
                // "[Stylist, Colorist]" becomes "Stylist, Colorist" after the first and last
                // characters are cut.
                String specView = specs.toString();

                //Remove brackets
                specView = specView.substring(1, specView.length() - 1);

                specText.setText(specView);
                specText.setTextColor(getActivity().getResources().getColor(R.color.new_session_subtext_color));
                specText.setVisibility(View.VISIBLE);
            }

            String avatarUrl = master.avatar;

            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.cacheOnDisk(true);
            options.cacheInMemory(false);
            // A null or empty avatar URL and a failed load both show the profile placeholder icon.
            options.showImageForEmptyUri(R.drawable.ic_profile_placeholder_icon);
            options.showImageOnFail(R.drawable.ic_profile_placeholder_icon);

            // After ImageLoadScaleListener does its own handling, the loaded bitmap is replaced
            // with a copy rounded on the left in left-to-right locales and on the right otherwise.
            // Errors are logged to Crashlytics.
            imageLoader.displayImage(avatarUrl, icon, options.build(), new ImageLoadScaleListener(){

               @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    try {
                        if(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())==View.LAYOUT_DIRECTION_LTR) {
                            ((ImageView) view).
                                    setImageDrawable(
                                            ImageUtils.roundedLeftDrawable(loadedImage));
                        }else{
                            ((ImageView) view).
                                    setImageDrawable(
                                            ImageUtils.roundedRightDrawable(loadedImage));
                        }
                    }catch (Exception ex){
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
           });

            // The badge is always hidden on this screen.
            badge.setVisibility(View.GONE);

            ((SalonViewHolder)holder).employeesContainer.addView(view);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.add_employee_button:

                // Adding requires the "can_be_employer" subscription check to pass. The profile
                // screen then opens with CountryData.CODE_B as its id argument.
                runIfSubscribed("can_be_employer", () -> EmployeeProfileActivity.startForResult(SalonFragment.this, CountryData.CODE_B, 1));

                break;

            default:
                // Any click that is not the add button comes from a row, whose tag holds its
                // Master.
                Master master = (Master)view.getTag();

                EmployeeProfileActivity.startForResult(this, master.id, 1);

                // Clears RequestManager's shared syncTimes after opening the profile screen.
                RequestManager.getInstance().syncTimes.clear();

                break;
        }
    }

    /**
     * Looks up the fragment's views once, so SalonFragment and SalonMastersCallback can reach them
     * through the holder.
     */
    public class SalonViewHolder extends ViewHolder {
        public View headerView;
        public ViewGroup employeesContainer;
        public View addEmployeeButton;
        public TextView smsSetupHint;

        public SalonViewHolder(View view) {
            super(view);

            headerView = view.findViewById(R.id.employees_header);
            employeesContainer = (ViewGroup)view.findViewById(R.id.employees_container);
            addEmployeeButton = view.findViewById(R.id.add_employee_button);
            smsSetupHint = (TextView)view.findViewById(R.id.sms_setup_hint);
        }
    }
}
