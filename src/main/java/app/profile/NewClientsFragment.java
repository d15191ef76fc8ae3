/*
 * Shows the master's catalogue listing state and drives the requests that change it. The state
 * comes from the master in GlobalData and the recommendations kept through ImagePicker.
 * updateStatus redraws the status text, instructions and buttons from that state, and it runs on
 * bind, on resume, on each currentUser emission, and after a hide or request succeeds. A request
 * first opens the rules screen and is only sent when that screen returns RESULT_OK. Hiding is sent
 * after a confirmation dialog. An HTTP 422 reply is turned into error rows and a recommendations
 * row, and their buttons lead through handleFixAction or RecommendationActivity to other screens,
 * often by posting a FragmentEvent on EventBus and finishing the host activity.
 */
package app.profile;

import app.storage.SalonUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.leeloostore.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.api.ApiProvider;
import app.api.callbacks.MarketplaceStatusCallback;
import app.api.callbacks.MasterMarketplaceCallback;
import app.api.callbacks.RequestManager;
import app.availability.InviteClients;
import app.config.AppConfig;
import app.api.callbacks.ImagePicker;
import app.onboarding.CourseManager;
import app.ui.base.ViewHolder;
import app.ui.base.ViewHolderFragment;
import app.util.AppUtils;
import app.util.FontManager;
import app.util.LinkSpanBuilder;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MPRecommendations;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;
import ru.dalvetix.model.marketplace.MarketplaceOpsError;
import ru.dalvetix.screens.EditAboutMasterActivity;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.PlaceChooserActivity;
import ru.dalvetix.screens.SettingsMasterWebOrderingActivity;
import ru.dalvetix.screens.SpecializationChooseActivity;
import ru.dalvetix.screens.WebViewActivity;
import ru.dalvetix.screens.profile.MarketplaceRulesActivity;
import ru.dalvetix.screens.profile.ProfileServicesActivity;
import ru.dalvetix.screens.profile.RecommendationActivity;
import ru.dalvetix.screens.profile.ReferralCodeActivity;

/**
 * Every method that casts holder to CatalogViewHolder assumes createHolder has already built it.
 * The subscription made in onAttach is released in onDetach, so those two calls must stay paired.
 */
public class NewClientsFragment extends ViewHolderFragment {

    /**
     * Holds the fragment for a DelayedRefreshTask; the field is read when the task runs.
     */
    public static class RefreshHolder {
        public NewClientsFragment fragment;
    }

    /**
     * Dispatches on the clicked view's id. bindHolder attaches it to the request, hide, referral
     * and commission buttons, and an id with no case does nothing.
     */
    public View.OnClickListener catalogButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.catalog_request:
                    // open the marketplace rules before sending the request
                    Intent rulesIntent = new Intent(getActivity(), MarketplaceRulesActivity.class);
                    // The rules screen is given a page address under the "url_extra" key.
                    rulesIntent.putExtra("url_extra", "https://store.example/catalog");
                    // Request code 7643 is the one onActivityResult matches to send the request.
                    // Backing out or any result other than RESULT_OK sends nothing.
                    startActivityForResult(rulesIntent, 7643);
                    break;
                case R.id.catalog_hide:
                    // show hide confirmation dialog
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.profile_catalogue_hide_confirmation)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Runs only when OK is pressed. The negative button
                                            // has a null listener, so cancelling just dismisses
                                            // the dialog.
                                            RequestManager requestManager = RequestManager.getInstance();
                                            Callback<JsonElement> callback = new Callback<JsonElement>() {
                                                @Override
                                                public void success(JsonElement result, Response response) {
                                                    // The reply can arrive after the fragment has left
                                                    // its activity; skipping the redraw then avoids
                                                    // touching a missing screen.
                                                    if (getActivity() == null) {
                                                        return;
                                                    }
                                                    refreshStatus(NewClientsFragment.this);
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    // handleRequestError makes its own attached check,
                                                    // so a late failure is dropped there.
                                                    handleRequestError(NewClientsFragment.this, error);
                                                }
                                            };
                                            AppUtils.showProgress(false);
                                            SalonsAPI api = ApiProvider.getApi();
                                            // The plain callback is wrapped together with the
                                            // request manager, and the wrapper is what the API
                                            // receives.
                                            MasterMarketplaceCallback hideCallback =
                                                    new MasterMarketplaceCallback(requestManager, callback);
                                            // The session key from RequestManager is sent with the
                                            // hide call, just as it is for the request and unhide
                                            // calls.
                                            api.postMasterMarketplaceHide(requestManager.getSessionKey(), hideCallback);
                                        }
                                    })
                            .setNegativeButton(R.string.cancel, null)
                            .show();

                    break;
                case R.id.referral_button:
                    ReferralCodeActivity.openFromFragment(NewClientsFragment.this);
                    break;
                case R.id.commission_button:
                    // PRODUCTION gets one host, and every other environment gets the staging host.
                    // The session key is appended raw as the query value, so a key "abc" ends the
                    // URL with "session_key=abc".
                    String url = AppConfig.environment == SalonApp.Environment.PRODUCTION ?
                            "https://store.example/masters/me?session_key=" :
                            "https://stage.store.example/masters/me?session_key=";
                    url += RequestManager.getInstance().getSessionKey();
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url_extra", url);
                    getActivity().startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Starts as an empty subscription so it is never null. onAttach replaces it and onDetach
     * releases it.
     */
    public Subscription userSubscription = Subscriptions.empty();

    /**
     * Looks each view up once in the fragment_new_clients layout, and the casts require the layout
     * to use matching widget types.
     */
    public class CatalogViewHolder extends ViewHolder {
        public TextView instructionsText;
        public TextView statusText;
        public TextView requestButton;
        public View hideButton;
        public TextView referralButton;
        public TextView bonusCodeButton;
        public LinearLayout errorsLayout;
        public TextView commissionButton;
        public View liftBanner;

        public CatalogViewHolder(View view) {
            super(view);
            instructionsText = (TextView) view.findViewById(R.id.profile_catalogue_instructions);
            statusText = (TextView) view.findViewById(R.id.profile_catalogue_status);
            requestButton = (TextView) view.findViewById(R.id.catalog_request);
            hideButton = view.findViewById(R.id.catalog_hide);
            // The view must be a Button for the cast to pass. It is then stored as a TextView,
            // which Button extends.
            referralButton = (Button) view.findViewById(R.id.referral_button);
            bonusCodeButton = (TextView) view.findViewById(R.id.bonus_code_button);
            errorsLayout = (LinearLayout) view.findViewById(R.id.errors_layout);
            liftBanner = view.findViewById(R.id.lift_banner);
            commissionButton = (TextView) view.findViewById(R.id.commission_button);

            //fonts
            ((TextView)view.findViewById(R.id.lift_header)).setTypeface(FontManager.fontHeavy);
            ((TextView)view.findViewById(R.id.lift_text)).setTypeface(FontManager.fontMediumAlt);
            ((TextView)view.findViewById(R.id.status)).setTypeface(FontManager.fontBoldAlt);
            ((TextView)view.findViewById(R.id.profile_catalogue_status)).setTypeface(FontManager.fontMediumAlt);
            ((TextView) view.findViewById(R.id.profile_catalogue_instructions)).setTypeface(FontManager.fontBoldAlt);
            ((TextView)view.findViewById(R.id.referral_button)).setTypeface(FontManager.fontMediumAlt);
            ((TextView)view.findViewById(R.id.catalog_request)).setTypeface(FontManager.fontMediumAlt);
            ((TextView)view.findViewById(R.id.catalog_hide)).setTypeface(FontManager.fontMediumAlt);
        }


    }

    /**
     * Rebuilds the whole status block from the current master. Each call first resets the
     * commission and bonus buttons and the instructions colour, so repeated calls with the same
     * master give the same screen.
     */
    public final void updateStatus() {
        // Read before the guard. Only the in_review_restricted and approved_restricted cases use
        // it.
        MPRecommendations mpRecommendations = ImagePicker.getRecommendations();

        // Returns before touching holder when there is no master or the fragment is not attached.
        if (getMaster() == null || getActivity() == null || !isAdded()) {
            return;
        }


        // The commission button shows for not_payed. It also shows for approved or
        // approved_restricted when SalonUtils.isFeatureAvailable() is false and the tariff is not
        // premium. For example, an approved master with the feature unavailable and a non-premium
        // tariff sees it.
        Master me = getMaster();
        ((CatalogViewHolder) holder).commissionButton.setVisibility(View.GONE);

        if (me == null || getActivity() == null) {
            // do nothing
        } else {
            if (me.getMarketplaceStatus() == Master.MarketplaceStatus.not_payed) {
                ((CatalogViewHolder) holder).commissionButton.setVisibility(View.VISIBLE);
            } else if (me.getMarketplaceStatus() == Master.MarketplaceStatus.approved ||
                    me.getMarketplaceStatus() == Master.MarketplaceStatus.approved_restricted) {
                if (!SalonUtils.isFeatureAvailable()) {
                    // Logs the tariff at verbose level under the tag "tariff" before it is
                    // compared.
                    Log.v("tariff",me.current_tariff.toString());
                    if (me.current_tariff != Master.Tariff.premium) {
                        ((CatalogViewHolder) holder).commissionButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        ((CatalogViewHolder) holder).bonusCodeButton.setVisibility(View.GONE);

        ((CatalogViewHolder) holder).instructionsText.setTextColor(
                getResources().getColor(R.color.dark_accent));

        // The request button shows only for out, hidden and rejected, and the hide button only for
        // approved and approved_restricted. in_review_restricted sets no instructions, so the
        // instructions view keeps whatever text it had before.
        switch (getMaster().getMarketplaceStatus()) {
            case out:
                ((CatalogViewHolder) holder).statusText.setText(R.string.profile_catalogue_status_out);
                showInstructions(R.string.profile_catalogue_instructions_out);
                ((CatalogViewHolder) holder).requestButton.setVisibility(View.VISIBLE);
                ((CatalogViewHolder) holder).hideButton.setVisibility(View.GONE);
                break;
            case in_review:
                ((CatalogViewHolder) holder).statusText.setText(R.string.profile_catalogue_status_review);
                showInstructions(R.string.profile_catalogue_instructions_review);
                ((CatalogViewHolder) holder).requestButton.setVisibility(View.GONE);
                ((CatalogViewHolder) holder).hideButton.setVisibility(View.GONE);
                break;
            case in_review_restricted:
                ((CatalogViewHolder) holder).statusText.setText(R.string.profile_catalogue_status_review);
                // Passing null errors shows only the recommendations row, if its own conditions
                // hold.
                showErrorsAndRecommendations(null, mpRecommendations);

                ((CatalogViewHolder) holder).requestButton.setVisibility(View.GONE);
                ((CatalogViewHolder) holder).hideButton.setVisibility(View.GONE);
                break;
            case approved:
                ((CatalogViewHolder) holder).statusText.setText(R.string.profile_catalogue_status_approved);
                showInstructions(R.string.profile_catalogue_instructions_approved);
                ((CatalogViewHolder) holder).requestButton.setVisibility(View.GONE);
                ((CatalogViewHolder) holder).hideButton.setVisibility(View.VISIBLE);
                break;
            case approved_restricted:
                ((CatalogViewHolder) holder).statusText.setText(R.string.profile_catalogue_status_approved_restricted);
                // Recommendations are drawn before the instructions. The instructions are then
                // recoloured with the status colour, which overrides the dark_accent set above.
                showErrorsAndRecommendations(null, mpRecommendations);
                showInstructions(R.string.profile_catalogue_instructions_approved_restricted);
                ((CatalogViewHolder) holder).requestButton.setVisibility(View.GONE);
                ((CatalogViewHolder) holder).hideButton.setVisibility(View.VISIBLE);
                ((CatalogViewHolder) holder).instructionsText.setTextColor(statusColor(getMaster().getMarketplaceStatus()));

                break;
            case blocked:
                ((CatalogViewHolder) holder).statusText.setText(R.string.profile_catalogue_status_blocked);
                showInstructions(R.string.profile_catalogue_instructions_blocked);
                ((CatalogViewHolder) holder).requestButton.setVisibility(View.GONE);
                ((CatalogViewHolder) holder).hideButton.setVisibility(View.GONE);
                break;
            case not_payed:
                ((CatalogViewHolder) holder).statusText.setText(R.string.profile_catalogue_status_blocked_not_payed);
                showInstructions(R.string.profile_catalogue_instructions_blocked_not_payed);
                ((CatalogViewHolder) holder).requestButton.setVisibility(View.GONE);
                ((CatalogViewHolder) holder).hideButton.setVisibility(View.GONE);
                break;
            case hidden:
                ((CatalogViewHolder) holder).statusText.setText(R.string.profile_catalogue_status_hidden);
                showInstructions(R.string.profile_catalogue_instructions_hidden);
                ((CatalogViewHolder) holder).requestButton.setVisibility(View.VISIBLE);
                ((CatalogViewHolder) holder).hideButton.setVisibility(View.GONE);
                break;
            case rejected:
                ((CatalogViewHolder) holder).statusText.setText(R.string.profile_catalogue_status_rejected);
                showInstructions(R.string.profile_catalogue_instructions_rejected);
                ((CatalogViewHolder) holder).requestButton.setVisibility(View.VISIBLE);
                ((CatalogViewHolder) holder).hideButton.setVisibility(View.GONE);
                break;
            case suspended:
                ((CatalogViewHolder) holder).statusText.setText(R.string.profile_catalogue_status_suspended);
                showInstructions(R.string.profile_catalogue_instructions_suspended);
                ((CatalogViewHolder) holder).requestButton.setVisibility(View.GONE);
                ((CatalogViewHolder) holder).hideButton.setVisibility(View.GONE);
                break;
        }

        ((CatalogViewHolder) holder).statusText.setTextColor(statusColor(
                getMaster().getMarketplaceStatus()));

        ((CatalogViewHolder) holder).requestButton.setText(getMaster().getMarketplaceStatus() ==
                Master.MarketplaceStatus.rejected ? R.string.profile_catalogue_resend_request :
                R.string.profile_send_catalogue_request);

    }

    /**
     * Returns an opaque ARGB colour. Both review states share one value and approved has its own.
     * Null and every other status, approved_restricted included, get the same fallback as null.
     */
    public static int statusColor(Master.MarketplaceStatus status) {
        if (status == null) {
            return 0xFFC05050;
        }

        switch (status) {
            case in_review:
            case in_review_restricted:
                return 0xFFC0C050;
            case approved:
                return 0xFF50C050;
            default:
                return 0xFFC05050;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are acted on, but super is called for every result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 7643:
                    // send request
                    final String comment;
                    // The comment is the bonus code button's text, sent only while the status is
                    // out and the text is not empty. TextView.length() counts the characters of
                    // that text; otherwise null is sent.
                    if (GlobalData.getInstance().getMaster().getMarketplaceStatus() == Master.MarketplaceStatus.out &&
                            (((CatalogViewHolder) holder).bonusCodeButton.length() > 0)) {
                        comment = ((CatalogViewHolder) holder).bonusCodeButton.getText().toString();
                    } else {
                        comment = null;
                    }
                    RequestManager requestManager = RequestManager.getInstance();
                    Callback<JsonElement> callback = new Callback<JsonElement>() {
                        @Override
                        public void success(JsonElement result, Response response) {
                            if(getActivity()==null){
                                return;
                            }
                            // On success it redraws the status and then lets CourseManager
                            // continue the onboarding course with the current activity.
                            updateStatus();
                            CourseManager.instance.continueCourse(getActivity());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            handleRequestError(NewClientsFragment.this, error);
                        }
                    };
                    AppUtils.showProgress(false);
                    SalonsAPI api = ApiProvider.getApi();
                    MarketplaceStatusCallback statusCallback = new MarketplaceStatusCallback(requestManager, callback);
                    // out and rejected post a new request carrying the comment. Any other status
                    // posts an unhide, which carries no comment, so a hidden master who returns
                    // from the rules screen is unhidden.
                    if (GlobalData.getInstance().getMaster() != null &&
                            (GlobalData.getInstance().getMaster().getMarketplaceStatus() == Master.MarketplaceStatus.out
                            || GlobalData.getInstance().getMaster().getMarketplaceStatus() == Master.MarketplaceStatus.rejected)) {
                        api.postMasterMarketplaceRequest(requestManager.getSessionKey(), comment, statusCallback);
                    } else {
                        api.postMasterMarketplaceUnhide(requestManager.getSessionKey(), statusCallback);
                    }
                    break;
                // Returned by RecommendationActivity, which showErrorsAndRecommendations starts
                // with this code. The selected key picks the destination.
                case 3844:
                    final String source = RecommendationActivity.getSelectedRecommendation(data);
                    if (getActivity() == null) {
                        break;
                    }
                    // The three service keys open ProfileServicesActivity with that key as its
                    // source. The rest post a FragmentEvent naming a MainActivity tab and finish
                    // the host activity. event_review_presence also carries a lambda that calls
                    // InviteClients.sendInvite with the activity it is given. A key with no case
                    // does nothing.
                    switch (source) {
                        case "service_description_presence":
                            ProfileServicesActivity.startFromSource(getActivity(),"service_description_presence");
                            break;
                        case "master_kind_for_service_presence":
                            ProfileServicesActivity.startFromSource(getActivity(),"master_kind_for_service_presence");
                            break;
                        case "standardize_service_name":
                            ProfileServicesActivity.startFromSource(getActivity(),"standardize_service_name");
                            break;
                        case "at_least_10_photo":
                            EventBus.getDefault().post(new MainActivity.FragmentEvent(MainActivity.FragmentType.FRAGMENT_PROFILE));
                            getActivity().finish();
                            break;
                        case "fill_in_calendar":
                            EventBus.getDefault().post(new MainActivity.FragmentEvent(MainActivity.FragmentType.FRAGMENT_CALENDAR));
                            getActivity().finish();
                            break;
                        case "event_review_presence":
                            EventBus.getDefault().post(new MainActivity.FragmentEvent(MainActivity.FragmentType.FRAGMENT_PROFILE,
                                    activity -> InviteClients.sendInvite(activity)));
                            getActivity().finish();
                            break;
                    }
                    break;
                // Returned by EditAboutMasterActivity, which handleFixAction starts with this
                // code. The local master's about text is updated first, then the same value is
                // sent to the server through putMasterField with a RequestManager.ErrorCallback.
                case 1848:
                    GlobalData.getInstance().getMaster().about = data.getStringExtra(EditAboutMasterActivity.resultAboutTextExtra);
                    RequestManager.getInstance().putMasterField("about", data.getStringExtra(EditAboutMasterActivity.resultAboutTextExtra),
                            new RequestManager.ErrorCallback());
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each user emission posts updateStatus onto the view's queue, so the redraw runs on the
        // UI thread. Emissions that arrive while there is no view are dropped.
        userSubscription = GlobalData.getInstance().currentUser.subscribe(new Action1<User>() {
            @Override
            public void call(User result) {
                if (getView() != null) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            updateStatus();
                        }

                    });
                }
            }
        });
    }

    @Override
    public void onDetach() {
        // Reports onboarding task 11 while getActivity() still returns the activity, which is
        // before super.onDetach.
        CourseManager.instance.completeTask(11, getActivity());
        userSubscription.unsubscribe();
        super.onDetach();
    }

    /**
     * Static and takes the fragment as an argument, so callbacks can pass it in. Only replies with
     * status 422 change the screen; other statuses, and errors with no response, leave it
     * unchanged.
     */
    public static void handleRequestError(NewClientsFragment fragment, RetrofitError error) {
        if (fragment.getActivity() == null || !fragment.isAdded()) {
            return;
        }
        if (error != null &&
                error.getResponse() != null &&
                error.getResponse().getStatus() == 422) {// HTTP_UNPROCESSABLE_ENTITY
            // The error body is read as MarketplaceOpsError. When there is no body or it has no
            // recommendation map, nothing is stored or shown.
            MarketplaceOpsError reason = (MarketplaceOpsError) error.getBodyAs(MarketplaceOpsError.class);
            if (reason == null || reason.marketplace_recommendations == null) {
                return;
            }
            // Recommendations are copied only when reason.errors is present, and the status is
            // copied either way. The object is stored through ImagePicker, so later updateStatus
            // calls read it.
            MPRecommendations mpRecommendations = new MPRecommendations();
            mpRecommendations.marketplace_status = reason.marketplace_status;
            if (reason.errors != null) {
                mpRecommendations.marketplace_recommendations = reason.marketplace_recommendations;
            }

            ImagePicker.setRecommendations(mpRecommendations);

            LinkedHashMap<String, String> marketplaceErrors = reason.marketplace_errors;


            // A second object built the same way, and this one is what the screen displays.
            MPRecommendations recommendations = new MPRecommendations();
            recommendations.marketplace_status = reason.marketplace_status;
            if (reason.errors != null) {
                recommendations.marketplace_recommendations = reason.marketplace_recommendations;
            }

            // Each entry of marketplace_errors becomes a row whose fix button carries the entry's
            // key.
            fragment.showErrorsAndRecommendations(marketplaceErrors, recommendations);

            // Built by two loops. When marketplace_errors is absent, each marketplace_status
            // message gets ".\n", plus one blank line if promo-code errors follow; then each
            // promo-code message gets ".\n". For example, ["Few photos"] and ["Bad code"] give
            // "Few photos.\n\nBad code.\n". The result replaces the instructions text, and an
            // empty string clears it.
            String errorString = "";

            if (reason.marketplace_errors == null && reason.errors != null) {
                if (reason.errors.marketplace_status != null) {
                    for (String err : reason.errors.marketplace_status) {
                        errorString += err;
                        errorString += ".\n";
                    }
                    if (reason.errors.referral_promocode != null) {
                        errorString += "\n";
                    }
                }

            }

            if (reason.errors != null && reason.errors.referral_promocode != null) {
                for (String err : reason.errors.referral_promocode) {
                    errorString += err;
                    errorString += ".\n";
                }
            }

            ((CatalogViewHolder) fragment.holder).instructionsText.setText(errorString);
        }
    }

    /**
     * Maps a fix key to a destination. Most keys post a FragmentEvent to MainActivity and finish
     * the host activity so that screen is shown. about_info_presence and enable_web_ordering open
     * an activity without finishing. Unknown keys are ignored.
     */
    public static void handleFixAction(NewClientsFragment fragment,String action){
        switch (action) {
            case "avatar_presence":
                EventBus.getDefault().post(new MainActivity.FragmentEvent(MainActivity.FragmentType.FRAGMENT_PROFILE));
                fragment.getActivity().finish();
                break;
            case "cover_photo_presence":
                EventBus.getDefault().post(new MainActivity.FragmentEvent(MainActivity.FragmentType.FRAGMENT_PROFILE));
                fragment.getActivity().finish();
                break;
            case "about_info_presence":
                // Starts the editor with the current about text. Its result returns to
                // onActivityResult under code 1848.
                EditAboutMasterActivity.start(fragment,GlobalData.getInstance().getMaster().about,1848);
                break;
            case "master_kinds_presence":
                EventBus.getDefault().post(new MainActivity.FragmentEvent(
                        MainActivity.FragmentType.FRAGMENT_PROFILE,
                        activity -> activity.startActivity(new Intent(activity,SpecializationChooseActivity.class))));
                fragment.getActivity().finish();
                break;
            case "service_prices_presence":
                // After the profile tab is shown, the lambda opens ProfileServicesActivity from
                // that activity.
                EventBus.getDefault().post(new MainActivity.FragmentEvent(
                        MainActivity.FragmentType.FRAGMENT_PROFILE, activity -> {
                    Fragment current = activity.getSupportFragmentManager().getFragments().get(0);
                    ProfileServicesActivity.start(activity);
                }));

                fragment.getActivity().finish();
                break;
            case "address_presence":
                EventBus.getDefault().post(new MainActivity.FragmentEvent(MainActivity.FragmentType.FRAGMENT_PROFILE));
                fragment.getActivity().finish();
                break;
            case "place_presence":
                EventBus.getDefault().post(new MainActivity.FragmentEvent(MainActivity.FragmentType.FRAGMENT_PROFILE,
                        activity -> PlaceChooserActivity.startForResultFromFragment(activity,null,GlobalData.getInstance().getMaster().place,false, 123)));
                fragment.getActivity().finish();
                break;
            case "at_least_3_photo":
                EventBus.getDefault().post(new MainActivity.FragmentEvent(MainActivity.FragmentType.FRAGMENT_PROFILE));
                fragment.getActivity().finish();
                break;
            case "at_least_5_events":
                EventBus.getDefault().post(new MainActivity.FragmentEvent(MainActivity.FragmentType.FRAGMENT_CALENDAR));
                fragment.getActivity().finish();
                break;
            case "enable_web_ordering":
                SettingsMasterWebOrderingActivity.start(fragment.getActivity());
                break;
        }
    }

    /**
     * Static entry point used by the hide callback; it redraws through updateStatus.
     */
    public static void refreshStatus(NewClientsFragment fragment) {
        fragment.updateStatus();
    }

    /**
     * Formats the template with the master's status comment as its %s argument and colours that
     * comment. If the comment is empty, an empty string is inserted and nothing is coloured.
     */
    public final void showInstructions(int stringId) {


        SpannableStringBuilder reasonsHolder = new SpannableStringBuilder();

        // When present, the comment is wrapped in newlines. A rejected master gets it inside the
        // rejected-reasons string instead of bare.
        if (GlobalData.getInstance().getMaster() != null &&
                !TextUtils.isEmpty(GlobalData.getInstance().getMaster().comment_to_marketplace_status)) {
            reasonsHolder.append('\n');
            reasonsHolder
                    .append(
                            GlobalData.getInstance().getMaster().getMarketplaceStatus() ==
                                    Master.MarketplaceStatus.rejected ?
                                    getString(
                                    R.string.profile_catalogue_instructions_rejected_reasons,
                                    GlobalData.getInstance().getMaster().comment_to_marketplace_status) :
                                    GlobalData.getInstance().getMaster().comment_to_marketplace_status);

            reasonsHolder.append('\n');
        }

        // Taken from the unformatted template, so it only lines up with the inserted text when
        // nothing before the last %s changes length during formatting. -1 (no %s) and 0 fail the >
        // 0 check below.
        int hightlightIndex = getString(stringId).lastIndexOf("%s");


        TextView tv = ((CatalogViewHolder) holder).instructionsText;
        // String formatting ignores extra arguments, so a template without %s shows no comment.
        String resString = getString(stringId, reasonsHolder.toString());
        String msgString = reasonsHolder.toString();

        SpannableString str = new SpannableString(resString);

        if (GlobalData.getInstance().getMaster() != null &&
                !TextUtils.isEmpty(GlobalData.getInstance().getMaster().comment_to_marketplace_status) &&
                hightlightIndex > 0) {
            ForegroundColorSpan cs = new ForegroundColorSpan(0xFFFF5050);
            // For example, with the template "Status: %s" and the comment "late", the index is 8
            // and the inserted text is "\nlate\n", so the span covers 8 to 14.
            str.setSpan(cs, hightlightIndex, hightlightIndex + msgString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv.setText(str);

        // Applied after setText so that it works on the final text of the view.
        new LinkSpanBuilder(getActivity())
                .apply(((CatalogViewHolder) holder).instructionsText);
    }

    @Override
    public ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Builds the holder that every later cast to CatalogViewHolder relies on.
        return new CatalogViewHolder(inflater.inflate(R.layout.fragment_new_clients, parent, false));
    }

    @Override
    public void bindHolder(View view) {
        ((CatalogViewHolder) holder).requestButton.setOnClickListener(catalogButtonListener);
        ((CatalogViewHolder) holder).hideButton.setOnClickListener(catalogButtonListener);
        ((CatalogViewHolder) holder).referralButton.setOnClickListener(catalogButtonListener);
        ((CatalogViewHolder) holder).commissionButton.setOnClickListener(catalogButtonListener);
        ((CatalogViewHolder) holder).liftBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same account page as the commission button, with show_wizard_page=premium
                // added after the session key.
                String url = AppConfig.environment == SalonApp.Environment.PRODUCTION ?
                        "https://store.example/masters/me?session_key=" :
                        "https://stage.store.example/masters/me?session_key=";
                url += RequestManager.getInstance().getSessionKey();
                url += "&show_wizard_page=premium";
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url_extra", url);
                getActivity().startActivity(intent);

            }
        });

        // Listeners are wired before the first redraw, so the view shows current state as soon as
        // it is bound.
        updateStatus();
    }

    /**
     * Empties errorsLayout and refills it: one row per error, a divider if there was at least one
     * error, then a recommendations summary. Disabled recommendation keys are removed from the map
     * passed in, so the caller's object changes too.
     */
    public final void showErrorsAndRecommendations(Map<String, String> errors,
                                              MPRecommendations recommendations) {
        if (recommendations != null && recommendations.marketplace_recommendations != null) {
            if (!ImagePicker.isServiceNameStandardizationEnabled()) {
                recommendations.marketplace_recommendations.remove("standardize_service_name");
            }
            if (!ImagePicker.isMorePhotosRecommendationEnabled()) {
                recommendations.marketplace_recommendations.remove("at_least_10_photo");
            }
        }

        ((CatalogViewHolder) holder).errorsLayout.removeAllViews();

        // Row layouts are inflated from the current activity and added to errorsLayout.
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (errors != null) {
            View.OnClickListener click = new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String key = (String) v.getTag();
                    handleFixAction(NewClientsFragment.this,key);

                }
            };
            // Rows follow the iteration order of the given map, which for a LinkedHashMap is
            // insertion order. Each fix button's tag holds its key for the shared click handler.
            for (String key : errors.keySet()) {
                ViewGroup errorView = (ViewGroup) inflater.inflate(
                        R.layout.item_marketplace_error,
                        ((CatalogViewHolder) holder).errorsLayout, false);
                TextView tv = (TextView) errorView.findViewById(pro.userx.R.id.text);
                TextView fix = (TextView) errorView.findViewById(R.id.fix_button);
                fix.setTag(key);
                fix.setOnClickListener(click);
                tv.setText(errors.get(key));
                ((CatalogViewHolder) holder).errorsLayout.addView(errorView);
            }
            // An empty map adds no rows and no divider.
            if (!errors.isEmpty()) {
                inflater.inflate(R.layout.view_divider, ((CatalogViewHolder) holder).errorsLayout,
                        true);
            }
        }

        // The status tested here is the one stored in the recommendations, not the master's
        // current one. Blocked, hidden and the other remaining states show no summary.
        if (recommendations != null && recommendations.marketplace_recommendations != null &&
                !recommendations.marketplace_recommendations.isEmpty() &&
                (recommendations.marketplace_status == Master.MarketplaceStatus.approved
                || recommendations.marketplace_status == Master.MarketplaceStatus.in_review
                || recommendations.marketplace_status == Master.MarketplaceStatus.in_review_restricted
                || recommendations.marketplace_status == Master.MarketplaceStatus.approved_restricted
        )) {
            ViewGroup groups = (ViewGroup) inflater.inflate(R.layout.item_marketplace_recomendations,
                    ((CatalogViewHolder) holder).errorsLayout, true);
            TextView count = (TextView) groups.findViewById(R.id.count);
            count.setTypeface(FontManager.fontBoldAlt);

            TextView tv = (TextView) groups.findViewById(pro.userx.R.id.text);
            tv.setTypeface(FontManager.fontMediumAlt);

            // Counts the keys left after the removals above. For example, three keys with
            // at_least_10_photo disabled leave "2".
            count.setText(Integer.toString(new LinkedHashMap<>(recommendations.marketplace_recommendations).size()));
            groups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show recommendations
                    RecommendationActivity.startForResult(NewClientsFragment.this, 3844);
                }
            });
        }

    }

    @Override
    public String getScreenName() {
        return "NewClientsFragment";
    }

    /**
     * Reads GlobalData on every call instead of caching, so each use sees the current master.
     */
    public final Master getMaster() {
        return GlobalData.getInstance().getMaster();
    }

    /**
     * Redraws at once from the data already held, then fetches the status. A successful reply
     * shows only recommendations, and only while attached. A failure is ignored, so the screen
     * keeps the cached view.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateStatus();
        RequestManager.getInstance().getMarketplaceStatus(new Callback<MPRecommendations>() {
            @Override
            public void success(MPRecommendations mpRecommendations, Response response) {


                if (getActivity() == null || !isAdded()) {
                    return;
                }



                showErrorsAndRecommendations(null, mpRecommendations);


            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }


}
