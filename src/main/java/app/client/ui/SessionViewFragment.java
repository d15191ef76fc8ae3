/*
 * Shows one stored Event and turns its state into a coloured badge, a set of action buttons, and
 * the client, service, photo, review, loyalty, promocode and comment blocks. onCreate loads the
 * event by the "event_id" argument from local storage. onCreateView caches the view references.
 * onResume may request a fresh copy through SessionLoadCallback and then rebinds. bindState is the
 * central rebinder: refresh, refreshUi and connection changes all call it. Button taps go through
 * SessionAction, where each handler is gated by runIfAllowed, and screens launched for a result
 * report back to onActivityResult by request code. The event field is shared state: network and
 * transaction callbacks replace it and then rebind.
 */
package app.client.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.config.AppConfig;
import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.connection.OnlineAwareFragment;
import app.log.EventLogger;
import app.schedule.ScheduleChangedEvent;
import app.notifications.worker.NewClientAlarmService;
import app.calendar.sync.GoogleCalendarSync;
import app.transaction.TransactionManager;
import app.transaction.googlesync.CancelEventTransaction;
import app.transaction.googlesync.RejectEventTransaction;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;
import app.util.ClickableLinkSpan;
import app.util.CountryData;
import app.util.EventCache;
import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;
import app.util.LinkSpanBuilder;
import app.ui.widget.ServiceView;
import app.storage.SalonUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.EntityChanges;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import com.activeandroid.Model;
import ru.dalvetix.model.Photo;
import ru.dalvetix.model.marketplace.Review;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.screens.ContactActivity;
import ru.dalvetix.screens.EditReviewActivity;
import ru.dalvetix.screens.EventRejectReasonActivity;
import ru.dalvetix.screens.PromoDescriptionActivity;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.screens.WebViewActivity;
import ru.dalvetix.screens.chat.ChatActivity;
import ru.dalvetix.screens.prepayment.PrepaymentSessionEditActivity;
import ru.dalvetix.screens.prepayment.PrepaymentSessionViewActivity;
import ru.dalvetix.screens.stock.session.SessionMovementListActivity;
import ru.dalvetix.view.EventActionsView;
import ru.dalvetix.view.PortfolioView;

/**
 * Screen for one Event. It binds the state badge, client, services, photos and review, and builds
 * the action buttons from the event state. Accept, reject and cancel go through a calendar-sync
 * transaction when sync is enabled, and through a direct RequestManager action otherwise.
 */
public class SessionViewFragment extends OnlineAwareFragment implements View.OnClickListener {

    /**
     * View references are filled in onCreateView. onDestroyView clears stateText among others, and
     * bindState checks stateText first, so a rebind that arrives after the view is gone returns at
     * once.
     */
    public TextView dateText, sumText, clientNameText, stateText, newClientStatus,
            moneyText, commentText, hostEmployeeName, statusText, loyaltyAffectedText,
            prepaymentText, promocodeText;
    public ImageView avatarImage, backImage;
    public RelativeLayout clientBackLayout;
    public LinearLayout servicesContainer, commentsContainer, commentContainer, moneyContainer,
            reviewContainer, hostEmployeeLayout;
    public PortfolioView portfolioView;
    public TextView photosTitle;
    /**
     * Loaded in onCreate from SalonUtils by id and replaced by accept or reject results.
     * bindState, onClick and onCreateOptionsMenu return early when it is null. The SessionAction
     * handlers and runIfAllowed dereference it directly, so they rely on it being set.
     */
    public Event event;
    /**
     * Holds the first review returned by getEventReviews. Once it is non-null,
     * updateReviewVisibility can show the review block even outside customer mode.
     */
    public Review review;
    public EventActionsView actionsView;
    public View openChatView, stockListView;
    public View promocodeLayout, promoInfoView;

    public RatingBar ratingBar;
    public TextView reviewText;

    /**
     * execute sets this before posting the accept request, so a repeated tap returns without
     * sending a second request. This class only ever sets it to true.
     */
    public boolean acceptInProgress = false;
    /**
     * Built in onCreate for CALL_PHONE with request code 8384. onClick starts it, and
     * onRequestPermissionsResult forwards the answers back to it.
     */
    public BaseActivity.PermissionRequest permissionRequest;

    /**
     * Receives CountryData.DIALOG_POSITIVE from the reject dialog in onReject, and from onActivityResult
     * when cancelAfterResult is true. Any other message code is ignored.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles only the positive dialog code, so dismissing or choosing "no" leaves the
            // event untouched.
            if (msg.what == CountryData.DIALOG_POSITIVE) {
                if (event != null) {
                    // With calendar sync on, the reject runs as a transaction through
                    // TransactionManager. Its onSuccess clears cached events for the event's date
                    // so schedule lists reload, then rebinds.
                    if (GoogleCalendarSync.sharedInstance.isSyncEnabled()) {
                        RejectEventTransaction rejectTx = new RejectEventTransaction(event) {
                            @Override
                            public void onSuccess() {
                                EventCache.getInstance().invalidateCache(event.date);
                                // The transaction's result is cast to Event. A null result keeps
                                // the current event, so the badge is redrawn from the old state.
                                Event changedEvent = (Event) result;
                                if (changedEvent != null) {
                                    SessionViewFragment.this.event = changedEvent;
                                }
                                refreshUi(SessionViewFragment.this);
                            }
                        };
                        TransactionManager.instance.submit(rejectTx);
                    } else {
                        // Without sync, the REJECT action is posted directly. The failure callback
                        // does nothing, so a failed request leaves the screen showing the earlier
                        // state with no message.
                        RequestManager.getInstance().postEventAction(event, new retrofit.Callback<Event>() {
                            @Override
                            public void success(Event updatedEvent, Response response) {
                                if (updatedEvent != null) {
                                    event = updatedEvent;
                                }
                                refreshUi(SessionViewFragment.this);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        }, RequestManager.EventAction.REJECT);
                    }

                }
            }
        }
    };
    /**
     * A single SessionAction instance. bindState passes its methods as method references to
     * EventActionsView.Builder, so every button ends up calling into this object.
     */
    public EventActionsView.EventActionsCallback actionsListener = new SessionAction();

    /**
     * Each callback wraps its work in runIfAllowed. Actions on an event belonging to another
     * master therefore need either the available feature or the "can_be_employer" subscription.
     */
    public class SessionAction implements EventActionsView.EventActionsCallback {
        public final SessionViewFragment outer = SessionViewFragment.this;

        @Override
        public void onAccept() {
            // Accept does no work here. It defers to execute, which holds the duplicate-request
            // and missing-date checks.
            SessionViewFragment.this.runIfAllowed(this::execute);
        }

        @Override
        public void onChange() {
            SessionViewFragment.this.runIfAllowed(() -> {
                // For thanks_to_moiprofi events, changing first shows a warning. The positive
                // button hands off to SessionExitDialogListener, and the negative button has no
                // listener, so it only dismisses the dialog.
                if (event.thanks_to_moiprofi) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.warning_title)
                            .setMessage(R.string.view_session_from_mp_move_message)
                            .setPositiveButton(R.string.view_session_move,
                                    new SessionExitDialogListener(SessionViewFragment.this))
                            .setNegativeButton(R.string.call, null)
                            .create();
                    dialog.setOnShowListener(new SessionDialogShowListener(SessionViewFragment.this, dialog));
                    dialog.show();
                } else {
                    ((SessionActivity) getActivity()).startEditSession();
                }
            });
        }

        @Override
        public void onCancel() {
            runIfAllowed(() -> {
                // The analytics event is logged before branching, so both the reason-screen path
                // and the confirm-dialog path are counted.
                logAnalyticsEvent("Otmena_seansa", "Отмена сеанса");
                // thanks_to_moiprofi events ask for a reason first, with cancelAfterResult false,
                // so the later result goes to a CancelHandler. Other events confirm in a dialog
                // whose "yes" goes straight to a CancelHandler.
                if (event.thanks_to_moiprofi) {
                    startRejectReason(SessionViewFragment.this, false);
                } else {
                    AppUtils.showConfirmDialog(getActivity(),
                            new CancelHandler(SessionViewFragment.this),
                            getResources().getString(R.string.alert_dialog_delete_service_title),
                            getResources().getString(R.string.alert_dialog_delete_event_msg),
                            getResources().getString(R.string.alert_dialog_yes),
                            getResources().getString(R.string.alert_dialog_no)
                    );
                }
            });
        }

        @Override
        public void onRetry() {
            runIfAllowed(() -> {
                // Retry passes two gates: runIfAllowed, then the "repeat_event" subscription
                // check. Only after both does the single/sequence choice appear.
                runIfSubscribed("repeat_event", () -> {
                    showRepeatDialog(SessionViewFragment.this);
                });
            });
        }

        @Override
        public void onDo() {
            runIfAllowed(() -> {
                // The activity must be a SessionActivity, or the cast throws. This fragment is
                // replaced by EventDetailsFragment in the session container, which gets the event
                // id as an argument and the activity as a field.
                SessionActivity activity = (SessionActivity) getActivity();
                EventDetailsFragment fragment = new EventDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("event_id", event.id);
                fragment.setArguments(bundle);
                fragment.sessionActivity = activity;
                FragmentManager fragmentManager = activity.fragmentManager;
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.activity_session_container, fragment, null);
                // commitAllowingStateLoss lets the swap go through even after the activity saved
                // its state. The trade-off is that the change can be lost if the activity is
                // recreated.
                transaction.commitAllowingStateLoss();
                activity.fragmentType = SessionActivity.FragmentType.FRAGMENT_DO_SESSION;
                activity.setActionBarTitle(activity.getString(R.string.do_session_title));
                EventLogger.instance.log("Session", "SessionDoFragment.start");
            });
        }

        @Override
        public void onReject() {
            runIfAllowed(() -> {
                // thanks_to_moiprofi events open the reason screen with cancelAfterResult true, so
                // its OK result is sent to resultHandler as a reject. Other events show a confirm
                // dialog wired to the same resultHandler.
                if (event.thanks_to_moiprofi) {
                    startRejectReason(SessionViewFragment.this, true);
                } else {
                    AppUtils.showConfirmDialog(getActivity(),
                            resultHandler,
                            getResources().getString(R.string.warning_title),
                            getResources().getString(R.string.alert_message_go_rejected_session),
                            getResources().getString(R.string.alert_dialog_yes),
                            getResources().getString(R.string.alert_dialog_no)
                    );
                }
            });
        }

        /**
         * No request is sent when the event has no date, or while an earlier accept is still
         * pending.
         */
        public void execute() {
            if (event.date == null) return;
            if (acceptInProgress) return;

            acceptInProgress = true;
            // EventFetchCallback receives the fragment so it can handle the accepted event
            // returned by the server.
            EventFetchCallback callback = new EventFetchCallback(SessionViewFragment.this);
            RequestManager.getInstance().postEventAction(event, callback, RequestManager.EventAction.ACCEPT);
        }
    }

    /**
     * Stores the flag that onActivityResult reads when request 7428 returns RESULT_OK. True routes
     * the result to resultHandler (reject); false routes it to a new CancelHandler (cancel).
     */
    public static void startRejectReason(SessionViewFragment fragment, boolean cancelAfterResult) {
        fragment.cancelAfterResult = cancelAfterResult;
        EventRejectReasonActivity.openForResult(fragment, fragment.event.id, 7428);
    }

    /**
     * Offers a choice between repeating as a single session and repeating as a sequence. The
     * positive button goes to RepeatSessionClickListener and the negative button to
     * SessionClickListener.
     */
    public static void showRepeatDialog(SessionViewFragment fragment) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(fragment.getString(R.string.session_single) + "/" + fragment.getString(R.string.session_sequence))
                .setMessage(R.string.session_sequence_message)
                .setPositiveButton(R.string.session_single, new RepeatSessionClickListener(fragment))
                .setNegativeButton(R.string.session_sequence, new SessionClickListener(fragment))
                .show();
    }

    public boolean cancelAfterResult;

    /**
     * Used by the anonymous callbacks above. It rebinds only the state-driven parts, not the
     * client, services or photos.
     */
    public static void refreshUi(SessionViewFragment fragment) {
        fragment.bindState();
    }

    /**
     * Static entry to the instance gate, for code that holds the fragment rather than being inside
     * it.
     */
    public static void runIfAllowed(SessionViewFragment fragment, Runnable runAction) {
        fragment.runIfAllowed(runAction);
    }

    /**
     * Holds the fragment through a WeakReference, which does not keep it from being garbage
     * collected while a dialog or result is pending. The success paths check get() and
     * getActivity() before acting.
     */
    public static class CancelHandler extends Handler {

        public final WeakReference<SessionViewFragment> activityRef;

        public CancelHandler(SessionViewFragment fragment) {
            this.activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Acts only on the positive dialog code, and only while the fragment is reachable and
            // still has an event.
            if (msg.what == CountryData.DIALOG_POSITIVE && activityRef.get().event != null) {
                if (GoogleCalendarSync.sharedInstance.isSyncEnabled()) {
                    // With sync on, the cancel runs as a CancelEventTransaction. On success it
                    // deletes the local event row and closes the screen, because the cancelled
                    // event is not shown any further.
                    CancelEventTransaction cancelTransaction = new CancelEventTransaction(activityRef.get().event) {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            if (activityRef.get() != null && activityRef.get().getActivity() != null) {
                                // The event is cast to an ActiveAndroid Model so SalonUtils can
                                // delete its stored row.
                                SalonUtils.deleteModel((Model) activityRef.get().event);
                                activityRef.get().getActivity().finish();
                            }
                        }
                    };
                    TransactionManager.instance.submit(cancelTransaction);
                } else {
                    // Without sync, the CANCEL action is posted directly. Success deletes the
                    // local row and finishes the activity; failure is ignored, leaving the screen
                    // open.
                    RequestManager.getInstance().postEventAction(activityRef.get().event, new retrofit.Callback<Event>() {
                        @Override
                        public void success(Event event, Response response) {
                            if (activityRef.get() != null && activityRef.get().getActivity() != null) {
                                SalonUtils.deleteModel((Model) activityRef.get().event);
                                activityRef.get().getActivity().finish();
                                // Only customers post ScheduleChangedEvent, after the activity is
                                // already finishing.
                                if (SalonApp.instance.isCustomer()) {
                                    de.greenrobot.event.EventBus.getDefault().post(new ScheduleChangedEvent());
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    }, RequestManager.EventAction.CANCEL);
                }
            }
        }
    }

    /**
     * True only for events that belong to someone else. Example: owner_id 5, current master id 3,
     * kind not busy gives true. owner_id 0, or a busy block, gives false whatever the ids are.
     */
    public final boolean isForeignEvent(Event event) {
        return event.owner_id > 0
                && event.owner_id != GlobalData.getInstance().getMaster().id
                && event.getKindOrDefault() != Event.EventType.busy;
    }

    /**
     * Looks up the local Event row whose OriginalEventId equals this event's id, which is the
     * event it was moved to. Returns the first match or null; the int id is concatenated straight
     * into the where clause.
     */
    public final Event findMovedEvent(Event eventFrom) {
        return new Select()
                .from(Event.class)
                .where("OriginalEventId = " + eventFrom.id)
                .executeSingle();
    }

    /**
     * Needs an event, its contact and a live view; without any of them nothing is bound.
     */
    public final void bindClient() {
        if (event == null || event.contact == null) {
            return;
        }

        if (getView() == null) {
            return;
        }

        String name = event.contact.getName();
        clientNameText.setText(name != null ? name : "");
        // The call button is only ever made visible here, never hidden, so its hidden state comes
        // from the layout.
        if (!TextUtils.isEmpty(event.contact.getDigitsPhone())) {
            getView().findViewById(R.id.view_session_call).setVisibility(View.VISIBLE);
        }
        // The avatar is cached on disk but not in memory. The profile icon stands in while
        // loading, for an empty URL, and on failure.
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.cacheInMemory(false);
        optionsBuilder.showImageForEmptyUri(R.drawable.ic_profile);
        optionsBuilder.showImageOnFail(R.drawable.ic_profile);
        optionsBuilder.showImageOnLoading(R.drawable.ic_profile);
        imageLoader.displayImage(event.contact.getAvatarUrl(),
                avatarImage,
                optionsBuilder.build(),
                new ImageLoadScaleListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The avatarImage check covers a load that finishes after onDestroyView
                        // cleared the field.
                        if (loadedImage != null && avatarImage != null) {
                            // The avatar gets a circular drawable; the background image gets the
                            // raw bitmap and the client block gets its backdrop colour.
                            Drawable drawable = ImageUtils.circleDrawable(loadedImage);
                            ((ImageView) view).setImageDrawable(drawable);
                            avatarImage.setImageDrawable(drawable);
                            backImage.setImageBitmap(loadedImage);
                            clientBackLayout.setBackgroundColor(getResources().getColor(R.color.client_background_blure));
                        }
                    }
                });

    }

    /**
     * Clears the container before adding, so repeated binds do not duplicate rows. There is one
     * ServiceView per EventService, flagged as discounted when discount_id > 0.
     */
    public final void bindServices() {
        if (event == null) return;

        servicesContainer.removeAllViews();
        for (EventService service : event.event_services) {
            servicesContainer.addView(new ServiceView(getActivity(), service, service.discount_id > 0, null, R.drawable.ic_edit_green));
        }
    }


    /**
     * Does nothing once detached. Otherwise it invalidates the options menu so onCreateOptionsMenu
     * re-runs with the current event, and shares the event with SessionActivity.
     */
    public void refresh() {
        if (getActivity() == null) return;

        getActivity().invalidateOptionsMenu();

        ((SessionActivity) getActivity()).event = event;
        bindState();

        // The full rebind order is: state and buttons, the one-time viewed toast, client,
        // services, then photos.
        markViewed();
        bindClient();
        bindServices();
        bindPhotos();
        GlobalData.getInstance().getMaster().hasMasterSettings();
    }

    @Override
    public void onDetach() {
        try {
            // Clears the alarm for this event id and restarts the notification check. An
            // IllegalStateException from either call is swallowed so detaching still reaches
            // super.onDetach.
            if (event != null) NewClientAlarmService.clearAlarm(SalonApp.instance, event.id);
            NewClientAlarmService.startCheckNotification(SalonApp.instance);
        } catch (IllegalStateException e) {
            //ignore
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = this.getArguments();
        if (args != null) {
            int eventId = args.getInt("event_id");
            // A fresh copy is requested only when isOffline() returns true and the argument id is
            // positive. The progress indicator appears only when nothing about the client is
            // displayable yet.
            if (isOffline() && eventId > 0) {
                if (event == null || event.contact == null) {
                    AppUtils.showProgress(true);
                }
                RequestManager.getInstance().getEvent(eventId,
                        new SessionLoadCallback(SessionViewFragment.this));
            }

            // For a foreign event, the owning employee's name is shown. If that master is not
            // stored locally, the layout keeps its current visibility.
            if (event != null && isForeignEvent(event)) {
                Master master = SalonUtils.getMasterById(event.owner_id);
                if (master != null) {
                    hostEmployeeLayout.setVisibility(View.VISIBLE);
                    hostEmployeeName.setText(getString(R.string.salon_session_for_employee, master.getName()));
                }
            } else {
                // Reached both for the screen's own events and when event is null.
                hostEmployeeLayout.setVisibility(View.GONE);
            }
        }

        // Rebinds only when the event's contact maps to a locally stored profile contact via
        // profile_id. Otherwise views stay as they were from earlier binds.
        Contact eventContact = event != null ? event.contact : null;
        Contact currentContact = eventContact != null ? SalonUtils.getProfileContact(eventContact.profile_id) : null;

        if (currentContact != null) {

            bindState();

            markViewed();
            bindClient();
            bindServices();
            bindPhotos();
        }
    }

    /**
     * Acts only when the event lists images. With an empty list, the title and portfolio keep
     * their visibility, which onCreateView sets to GONE. The cast needs getEventPhotos to return
     * an ArrayList.
     */
    public final void bindPhotos() {
        if (event != null && event.images != null && !event.images.isEmpty()) {
            ArrayList<Photo> photos = (ArrayList<Photo>) SalonUtils.getEventPhotos(event);
            if (event != null) {
                if (photos.size() == 0) {
                    photosTitle.setVisibility(View.GONE);
                    portfolioView.setVisibility(View.GONE);
                } else {
                    portfolioView.setPicturesList(photos);
                    photosTitle.setVisibility(View.VISIBLE);
                    portfolioView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedState) {
        // Looks up and caches every view the binders use, and wires the clickable ones to onClick.
        // No event data is bound here; onResume and refresh do that.
        View v = inflater.inflate(R.layout.fragment_view_session, viewGroup, false);
        dateText = (TextView) v.findViewById(R.id.view_session_date);
        sumText = (TextView) v.findViewById(R.id.view_session_sum);
        clientNameText = (TextView) v.findViewById(R.id.view_session_client_name);
        clientNameText.setOnClickListener(this);
        v.findViewById(R.id.view_session_call).setOnClickListener(this);
        stateText = (TextView) v.findViewById(R.id.view_session_state);
        newClientStatus = (TextView) v.findViewById(R.id.view_new_client_status);
        promocodeText = (TextView) v.findViewById(R.id.view_session_promocode);
        promoInfoView = v.findViewById(R.id.view_session_promo_info);
        promocodeLayout = v.findViewById(R.id.view_session_promocode_layout);
        promoInfoView.setOnClickListener(this);
        avatarImage = (ImageView) v.findViewById(R.id.view_session_contact_avatar);
        backImage = (ImageView) v.findViewById(R.id.view_session_back);
        clientBackLayout =(RelativeLayout)v.findViewById(R.id.view_session_client_back);
        servicesContainer = (LinearLayout) v.findViewById(R.id.view_session_services_container);
        commentsContainer = (LinearLayout) v.findViewById(R.id.view_session_comments_container);
        commentContainer = (LinearLayout) v.findViewById(R.id.view_session_comment_container);
        moneyContainer = (LinearLayout) v.findViewById(R.id.view_session_money_container);
        reviewContainer = (LinearLayout) v.findViewById(R.id.view_session_review_container);
        hostEmployeeLayout = (LinearLayout) v.findViewById(R.id.host_employee_layout);
        moneyText = (TextView) v.findViewById(R.id.view_session_money);
        commentText = (TextView) v.findViewById(R.id.view_session_comment);
        hostEmployeeName = (TextView) v.findViewById(R.id.host_employee_name);
        prepaymentText = (TextView) v.findViewById(R.id.view_session_prepayment);
        prepaymentText.setOnClickListener(this);
        openChatView = v.findViewById(R.id.client_open_chat);
        openChatView.setOnClickListener(this);

        // The review block is clickable only in customer mode. onClick routes a click to
        // EditReviewActivity with request code 1.
        if (SalonApp.instance.isCustomer()) {
            reviewContainer.setOnClickListener(this);
        }

        portfolioView = (PortfolioView) v.findViewById(R.id.session_view_portfolio);
        // Hidden until bindPhotos finds stored photos.
        portfolioView.setType(3);
        portfolioView.setVisibility(View.GONE);

        photosTitle = (TextView) v.findViewById(R.id.view_session_photos_title);
        photosTitle.setVisibility(View.GONE);

        // The rating and text are looked up inside the review container rather than the whole
        // view.
        ratingBar = (RatingBar) reviewContainer.findViewById(R.id.view_session_review_rating);
        reviewText = (TextView) reviewContainer.findViewById(R.id.view_session_review_text);

        statusText = (TextView)v.findViewById(R.id.view_session_status_text);
        loyaltyAffectedText = (TextView)v.findViewById(R.id.view_session_loyalty_affected);

        actionsView = (EventActionsView) v.findViewById(R.id.view_session_state_buttons_block);

        stockListView = v.findViewById(R.id.stock_list);
        return v;
    }

    /**
     * Skips a missing event, cases where isOffline() returns false, unsaved events (id <= 0) and
     * foreign events. Only the first review in the response is used; an empty or null list keeps
     * the existing review.
     */
    public final void loadReview() {
        if (event == null || !isOffline() || event.id <= 0 || isForeignEvent(event)) {
            return;
        }
        RequestManager.getInstance().getEventReviews(event.id, new Callback<List<Review>>() {
            @Override
            public void success(List<Review> reviews, Response response) {
                if (reviews != null && !reviews.isEmpty()) {
                    review = reviews.get(0);
                    ratingBar.setRating(review.rating);
                    reviewText.setText(review.body);
                    // Visibility is re-evaluated only after a review arrives, because having a
                    // review is one of the conditions for showing the block.
                    updateReviewVisibility();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        }, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent. The event is read from local
            // storage, not the network.
            int eventId = args.getInt("event_id");
            event = SalonUtils.getEventById(eventId);
            // The review is fetched only once per instance, while none has been loaded yet.
            if (event != null && review == null) {
                loadReview();
            }
        }
        setHasOptionsMenu(true);

        // The runnable re-checks both the activity and the granted permission before dialling,
        // because the request can be answered after the fragment has left the screen.
        permissionRequest = new BaseActivity.PermissionRequest(Manifest.permission.CALL_PHONE, new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.callPhone(getContext(), event.contact.getDigitsPhone());
                }
            }
        }, 8384);

    }

    @Override
    public void onDestroyView() {
        // Clears the cached view references after the view is destroyed; bindState's stateText
        // check then stops later rebinds.
        super.onDestroyView();

        dateText=null;
        sumText=null;
        clientNameText=null;
        stateText=null; newClientStatus=null;
        backImage=null; clientBackLayout=null;
        avatarImage=null;
        servicesContainer=null; commentsContainer=null; commentContainer=null;
        moneyContainer=null; moneyText=null; commentText=null;
        portfolioView=null; photosTitle=null;
    }

    /**
     * Customer mode only. The toast appears the first time any session is viewed, tracked by one
     * "event_viewed" flag in "salon_preferences", and never again after that.
     */
    public final void markViewed() {
        if (SalonApp.instance.isCustomer()) {
            SharedPreferences pref = getActivity().getSharedPreferences("salon_preferences", ContextWrapper.MODE_PRIVATE);
            if (!pref.getBoolean("event_viewed", false)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.alert_message_viewed_session), Toast.LENGTH_LONG).show();
                pref.edit().putBoolean("event_viewed", true).apply();
            }
        }
    }

    public final void bindState() {
        // Returns before any work when the view is gone. The badge and promocode are hidden first,
        // so a null event leaves them hidden.
        if (stateText == null) return;
        stateText.setVisibility(View.INVISIBLE);
        promocodeText.setVisibility(View.GONE);

        if (event == null) return;

        ArrayList<MovementItem> stockMovements = event.stock_movements;
        // The stock block appears only when the event has movements and the feature is available.
        // The click reads event.stock_movements again at click time, so it sees the current list.
        if (stockMovements != null && !stockMovements.isEmpty() && SalonUtils.isFeatureAvailable()) {
            stockListView.setVisibility(View.VISIBLE);
            stockListView.setOnClickListener(v -> {
                ArrayList<MovementItem> movements = event.stock_movements;
                SessionMovementListActivity.startWithMovements(this, movements, event.id,
                        movements == null || movements.isEmpty(), 7218
                );
            });

        } else {
            stockListView.setVisibility(View.GONE);
        }

        updateReviewVisibility();

        // Chat is offered only for a real, non-submissive contact, and only when chat is enabled.
        openChatView.setVisibility(event.contact != null
                && !event.contact.isSubmissive()
                && event.contact.isReal()
                && GlobalData.getInstance().isChatEnabled(getContext()) ? View.VISIBLE : View.GONE
        );

        // Collects the buttons. Later steps may clear and replace them, and only the final list
        // reaches actionsView.setState.
        EventActionsView.Builder actionsBuilder = new EventActionsView.Builder();
        //статусы
        GradientDrawable circleDrawable = (GradientDrawable) stateText.getBackground();

        GradientDrawable colorDrawableNoDp = (GradientDrawable) newClientStatus.getBackground();

        stateText.setVisibility(View.VISIBLE);
        newClientStatus.setVisibility(View.INVISIBLE);
        // Accepted event: once it has ended, purple with do and retry; before then, green with
        // cancel and retry.
        if (event.state == Event.EventState.accepted) {
            if (event.getEndTime().before(new Date())) { //DO SESSION
                stateText.setText(R.string.session_state_accepted_past);

                circleDrawable.setColor(getResources().getColor(R.color.event_bg_purple));
                colorDrawableNoDp.setColor(getResources().getColor(R.color.event_bg_purple));

                actionsBuilder.addAction(R.string.view_session_do,
                        actionsListener::onDo, 10);
                actionsBuilder.addAction(R.string.view_session_retry,
                        actionsListener::onRetry);
            } else { //CANCEL, RETRY
                actionsBuilder.addAction(R.string.view_session_cancel,
                        actionsListener::onCancel);
                actionsBuilder.addAction(R.string.view_session_retry,
                        actionsListener::onRetry);
                stateText.setText(R.string.session_state_accepted);

                circleDrawable.setColor(getResources().getColor(R.color.event_bg_green));
                colorDrawableNoDp.setColor(getResources().getColor(R.color.event_bg_green));
            }

        } else if (event.state == Event.EventState.waiting) {
            // Waiting and approved by this user: yellow. After the end time it offers retry and
            // do; before it, change, plus cancel in customer mode.
            if (event.isApprovedByCurrentUser()) {
                stateText.setText(R.string.session_state_waiting);

                circleDrawable.setColor(getResources().getColor(R.color.event_bg_yellow));
                colorDrawableNoDp.setColor(getResources().getColor(R.color.event_bg_yellow));
                if (event.getEndTime().before(new Date())) {
                    actionsBuilder.addAction(R.string.view_session_retry,
                            actionsListener::onRetry);
                    actionsBuilder.addAction(R.string.view_session_do,
                            actionsListener::onDo,
                            10);
                } else {
                    //CHANGE, CANCEL (if customer)
                    actionsBuilder.addAction(R.string.view_session_change,
                            actionsListener::onChange);
                    if(SalonApp.instance.isCustomer()&&!event.getEndTime().before(new Date())) {
                        actionsBuilder.addAction(R.string.view_session_cancel,
                                actionsListener::onCancel);
                    }
                }
            } else {
                // Waiting but not yet approved by this user: red "accept required" with accept and
                // reject.
                actionsBuilder.addAction(R.string.view_session_accept,
                        actionsListener::onAccept, 10);
                actionsBuilder.addAction(R.string.view_session_reject, actionsListener::onReject);
                stateText.setText(R.string.session_state_accept_required);

                circleDrawable.setColor(getResources().getColor(R.color.event_bg_red));
                colorDrawableNoDp.setColor(getResources().getColor(R.color.event_bg_red));
            }

        } else if (event.state == Event.EventState.rejected) {
            // A rejected event gets a red badge and no buttons.
            stateText.setText(R.string.session_state_rejected);

            circleDrawable.setColor(getResources().getColor(R.color.event_bg_red));
            colorDrawableNoDp.setColor(getResources().getColor(R.color.event_bg_red));

        //Отмененный сеанс
        } else if (event.state == Event.EventState.canceled) {
            stateText.setText(R.string.session_state_canceled);

            circleDrawable.setColor(getResources().getColor(R.color.event_bg_red));
            colorDrawableNoDp.setColor(getResources().getColor(R.color.event_bg_red));

            // A cancelled event can only be repeated.
            actionsBuilder.addAction(R.string.view_session_retry,
                    actionsListener::onRetry);
        } else if (event.state == Event.EventState.moved) {
            // A moved event gets no button here; the chain walk below may add one that leads to
            // the event that replaced it.
            stateText.setText(R.string.session_state_moved);

            circleDrawable.setColor(getResources().getColor(R.color.event_bg_red));
            colorDrawableNoDp.setColor(getResources().getColor(R.color.event_bg_red));

        } else if(event.state == Event.EventState.done) {
            stateText.setText(R.string.session_state_done);

            circleDrawable.setColor(getResources().getColor(R.color.event_bg_blue));
            colorDrawableNoDp.setColor(getResources().getColor(R.color.event_bg_blue));
            // A done event always offers change, and offers retry too once its end time has
            // passed.
            if (event.getEndTime().before(new Date())) {
                actionsBuilder.addAction(R.string.view_session_retry,
                        actionsListener::onRetry);

            }
            actionsBuilder.addAction(R.string.view_session_change,
                    actionsListener::onChange);
        }else if (event.state == Event.EventState.not_sync) {
            // A not_sync event gets a purple badge and no buttons. Any state not listed keeps its
            // previous badge text, with no buttons.
            stateText.setText(R.string.session_state_not_sync);

            circleDrawable.setColor(getResources().getColor(R.color.event_bg_purple));
            colorDrawableNoDp.setColor(getResources().getColor(R.color.event_bg_purple));
        }

        stateText.setBackground(circleDrawable);
        newClientStatus.setBackground(colorDrawableNoDp);

        // For thanks_to_moiprofi events that are still live, the state buttons are replaced. Not
        // approved gives only accept and reject; approved and not past gives only cancel.
        if (event.state != Event.EventState.canceled && event.state != Event.EventState.rejected && event.state != Event.EventState.moved) {
            if (event.thanks_to_moiprofi && !event.isApprovedByCurrentUser()) {
                actionsBuilder.actions.clear();
                actionsBuilder.addAction(R.string.view_session_accept, actionsListener::onAccept);
                actionsBuilder.addAction(R.string.view_session_reject, actionsListener::onReject);
            } else if (event.thanks_to_moiprofi && event.isApprovedByCurrentUser() && !event.isPast()) {
                actionsBuilder.actions.clear();
                actionsBuilder.addAction(R.string.view_session_cancel, actionsListener::onCancel);
            } else if (event.thanks_to_moiprofi && event.isApprovedByCurrentUser() && !event.isPast()) {
                actionsBuilder.actions.clear();
                actionsBuilder.addAction(R.string.view_session_do, actionsListener::onDo);
                actionsBuilder.addAction(R.string.view_session_retry, actionsListener::onRetry);
            }
        } else {
            Event movedEvent = event;
            if (movedEvent.state == Event.EventState.moved) {
                // follow the chain of moves to the event that replaced this one
                do {
                    movedEvent = findMovedEvent(movedEvent);
                } while (movedEvent != null && movedEvent.state == Event.EventState.moved);

                if (movedEvent != null && movedEvent.state != Event.EventState.moved && movedEvent.state != Event.EventState.rejected && movedEvent.state != Event.EventState.canceled) {
                    final Event finalMovedEvent = movedEvent;
                    actionsBuilder.addAction(R.string.view_session_moved_actual, () -> {
                        Intent intent = new Intent(getActivity(), SessionActivity.class);
                        intent.putExtra("view", true);
                        intent.putExtra("event_id", finalMovedEvent.id);
                        startActivity(intent);
                    });
                }
            }
        }

        // Builds the date line as the formatted date, a space, then the start and end slots
        // through the interval string.
        String timeInterval = getActivity().getString(R.string.interval,
                AppUtils.formatTime(event.start_slot),
                AppUtils.formatTime(event.getEndSlot())
        );
        String strDate = AppUtils.formatDate(event.date);
        String time = (strDate + " " + timeInterval);
        dateText.setText(time);

        // The sum uses getCurrencyCode, so master mode shows the master's currency rather than the
        // event's.
        sumText.setText(AppUtils.formatPrice(event.getPrice(), getCurrencyCode(event)));

        boolean serviceHasDiscount = false;
        // Stops at the first discounted service. If any service is discounted, the loyalty and
        // promocode blocks below are skipped and keep whatever visibility they had.
        for (EventService service : event.event_services) {
            serviceHasDiscount = service.discount_id > 0;
            if (serviceHasDiscount) break;
        }

        if (!serviceHasDiscount) {
            // A null price_buff_kind counts as none. For bonus_points, the text shows total_price
            // minus total_price_with_discount; for example 1000 minus 850 shows 150, in the
            // event's own currency name.
            if ((event.price_buff_kind != null ? event.price_buff_kind : Event.PriceModifierType.none)
                    == Event.PriceModifierType.bonus_points) {
                loyaltyAffectedText.setVisibility(View.VISIBLE);
                loyaltyAffectedText.setText(getString(R.string.view_session_bonus_discount, AppUtils.formatPrice(
                        event.total_price.subtract(event.total_price_with_discount),
                        event.getCurrencyName())));
            } else if (event.getLoyaltyProgramDiscount() == 0) {
                if (event.participates_in_loyalty_program) {
                    loyaltyAffectedText.setVisibility(View.VISIBLE);
                    loyaltyAffectedText.setText(R.string.view_session_loyalty_affected);
                }
            } else {
                loyaltyAffectedText.setVisibility(View.VISIBLE);
                loyaltyAffectedText.setText(getString(R.string.view_session_loyalty_discount,
                        event.getLoyaltyProgramDiscount(),
                        AppUtils.formatPrice(event.getPrice(), getCurrencyCode(event))
                ));
            }

            // The promocode text gets a second line only when promocode_discount is above zero.
            // The info button appears only when there is a description to open.
            if (!TextUtils.isEmpty(event.promocode)) {
                promocodeLayout.setVisibility(View.VISIBLE);
                promocodeText.setVisibility(View.VISIBLE);

                StringBuilder promocodeTextBuilder = new StringBuilder();
                promocodeTextBuilder.append(getString(R.string.view_session_promocode, event.promocode));

                if (event.promocode_discount > 0) {
                    promocodeTextBuilder.append('\n');
                    promocodeTextBuilder.append(getString(R.string.view_session_promocode_discount, event.promocode_discount));
                }

                promocodeText.setText(promocodeTextBuilder.toString());
                promoInfoView.setVisibility(TextUtils.isEmpty(event.promocode_description) ? View.GONE : View.VISIBLE);
            }
        }
        boolean showComments = event.getTrimmedComment() != null && event.getTrimmedComment().length() != 0;
        // compareTo ignores scale, so a received amount of 0.00 counts as zero just like 0. The
        // comments container shows if either the comment or the money is present.
        boolean showMoney = event.getReceivedMoney().compareTo(BigDecimal.ZERO) != 0;

        commentsContainer.setVisibility((showComments || showMoney ? View.VISIBLE : View.GONE));
        moneyContainer.setVisibility(showMoney ? View.VISIBLE : View.GONE);
        commentContainer.setVisibility(showComments ? View.VISIBLE : View.GONE);
        moneyText.setText(AppUtils.formatPrice(event.getReceivedMoney(), getCurrencyCode(event)));
        if (showComments) {
            commentText.setText(event.getTrimmedComment());
        }

        // When isOffline() returns false, or the event is unsaved (id < 0), all buttons are
        // replaced by a single reject or cancel that only records a local change.
        if (!isOffline() || event.id < 0) {
            if (event.state != Event.EventState.canceled && event.state != Event.EventState.rejected && event.state != Event.EventState.moved) {
                if (!event.isApprovedByCurrentUser()) {
                    actionsBuilder.actions.clear();
                    actionsBuilder.addAction(R.string.view_session_reject,
                            () -> {
                                // A saved event gets an EntityChanges record, applied to the event
                                // and stored. An unsaved one is deleted outright. Either way, the
                                // date's cache is cleared and the screen closes.
                                if (event.id > 0) {
                                    EntityChanges change = EntityChanges.buildChange(12, event.id, event, event);
                                    change.applyChanges(event);
                                    change.save();
                                } else {
                                    event.delete();
                                }
                                EventCache.getInstance().invalidateCache(event.date);
                                getActivity().finish();
                            });
                } else if (event.isApprovedByCurrentUser()) {
                    actionsBuilder.actions.clear();
                    actionsBuilder.addAction(R.string.view_session_cancel,
                            () -> {
                                if (event.id > 0) {
                                    EntityChanges change = EntityChanges.buildChange(11, event.id, event, event);
                                    change.applyChanges(event);
                                    change.save();
                                } else {
                                    event.delete();
                                }
                                EventCache.getInstance().invalidateCache(event.date);
                                getActivity().finish();
                            });
                }
            }
        }
        // Every branch above only edits the builder; this call is what actually replaces the
        // buttons shown.
        actionsView.setState(actionsBuilder.build());

        if(event!=null){
            // The status line exists only for thanks_to_moiprofi events. The case is picked by
            // whether the event has ended, then by state and approval.
            if(event.thanks_to_moiprofi){
                statusText.setVisibility(View.VISIBLE);
                //проверка на окончание услуги завершена или нет
                long end=event.getEndCalendar().getTimeInMillis();
                long now=System.currentTimeMillis();

                if(end < now){
                    // For an ended event, the message depends on is_paid_conversion; only the paid
                    // case gets a tappable link.
                    if(!event.is_paid_conversion){
                        statusText.setText(R.string.view_session_status_message_past_no_comission);
                    }else {
                        statusText.setText(R.string.view_session_status_message_past);
                        LinkSpanBuilder spanBuilder = new LinkSpanBuilder(getActivity());
                        CharSequence text = spanBuilder.toSpannable(statusText);
                        String link = getString(R.string.profile_commission_pay);

                        Runnable action = () -> {
                            // The link opens a WebViewActivity. The host is chosen by build type,
                            // and the current session key is appended.
                            String url = (AppConfig.buildType == SalonApp.Environment.PRODUCTION ?
                                    "https://app.example/masters/me?session_key=" :
                                    "https://stage.app.example/masters/me?session_key=")
                                    +RequestManager.getInstance().getSessionKey();
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url_extra", url);
                            getActivity().startActivity(intent);
                        };

                        // The link text is found by a case-insensitive search of the rendered
                        // status. Spans are added only when it is found after the first character;
                        // otherwise the plain resource text stays.
                        int start = text.toString().toLowerCase().indexOf(link.toLowerCase());
                        if (start > 0) {
                            int linkEnd = start + link.length();
                            ((Spannable) text).setSpan(new ClickableLinkSpan(spanBuilder, action), start, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ((Spannable) text).setSpan(new ForegroundColorSpan(spanBuilder.context.getResources().getColor(R.color.main_green)), start, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            statusText.setMovementMethod(LinkMovementMethod.getInstance());

                            statusText.setText(text);
                        }
                    }
                }else if(event.state == Event.EventState.waiting&& !event.isApprovedByCurrentUser()){
                    if(event.is_paid_conversion){
                        statusText.setText(R.string.view_session_status_message_waiting);
                    }else{
                        statusText.setText(R.string.view_session_status_message_waiting_no_commission);
                    }
                }else {
                    statusText.setText(R.string.view_session_status_message_confirmed);
                }

            }else {
                statusText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Visible only when isOffline() returns true and either customer mode is on or a review has
     * been loaded.
     */
    public final void updateReviewVisibility() {
        boolean isCustomerMode = SalonApp.instance.isCustomer();
        boolean hasReview = review != null;
        boolean visible = (isCustomerMode || hasReview) && isOffline();
        reviewContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final String getCurrencyCode(Event event) {
        SalonApp salonApp = (SalonApp) getActivity().getApplicationContext();
        // In master mode, the master's own currency is used for every event. Otherwise the event's
        // currency name is used.
        String currency = salonApp.isMaster() ? GlobalData.getInstance().getMaster().currency.name : event.getCurrencyName();
        return currency;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until an event is loaded.
        if (v == null || event == null) return;

        switch (v.getId()) {
            case R.id.view_session_review_container:
                EditReviewActivity.start(SessionViewFragment.this, event.id, 1);
                break;
            case R.id.client_open_chat:
                ChatActivity.openChatWith(getActivity(), event.contact.getProfileKey(), event.contact.getName());
                break;
            case R.id.view_session_call: {
                // For a thanks_to_moiprofi event not yet approved, tapping call asks for a chat
                // with the contact through CustomerCallCallback instead of dialling. Otherwise it
                // goes through the CALL_PHONE permission flow.
                if (event.thanks_to_moiprofi && !event.isApprovedByCurrentUser()) {
                    RequestManager.getInstance().getChatWithUser(event.contact.getProfileKey(), new CustomerCallCallback(this));
                } else {
                    permissionRequest.request(this);
                }
                break;
            }
            case R.id.view_session_client_name:
                if (event == null || event.contact == null) {
                    break;
                }
                Intent intent = new Intent(getActivity(), ContactActivity.class);
                Contact contact = event.contact;
                intent.putExtra("contact_id", contact != null ? contact.id : Event.INVALID_ID);
                getActivity().startActivity(intent);
                break;
            case R.id.view_session_promo_info:
                PromoDescriptionActivity.start(getActivity(), event.promocode_description);
                break;
            case R.id.view_session_prepayment:
                // Request code 9422 is matched in onActivityResult, which opens the read-only
                // prepayment editor next.
                PrepaymentSessionViewActivity.startView(this, event.id, 9422);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared first, so returning early leaves no edit item.
        menu.clear();

        if (event == null) {
            return;
        }

        // In customer mode, edit appears only for an ended accepted event, an unapproved waiting
        // event or a done event, and only when isOffline() returns true.
        if (SalonApp.instance.isCustomer()) {
            boolean pastAccepted = event.state == Event.EventState.accepted && event.getEndTime().before(new Date());
            boolean waitingForApproval = event.state == Event.EventState.waiting && !event.isApprovedByCurrentUser();
            if (!pastAccepted && !waitingForApproval && event.state != Event.EventState.done) {
                return;
            }
            if (!isOffline()) {
                return;
            }
        } else {
            // Otherwise edit needs isOffline() to return true and a saved event that is not
            // cancelled, rejected or moved.
            if (!isOffline()) {
                return;
            }
            if (event.id <= 0 || event.state == Event.EventState.canceled || event.state == Event.EventState.rejected || event.state == Event.EventState.moved) {
                return;
            }
        }

        inflater.inflate(R.menu.view_session_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_edit) {
            return super.onOptionsItemSelected(item);
        }

        // Edit goes through the same ownership gate as the action buttons.
        runIfAllowed(() -> {
            ((SessionActivity) getActivity()).startEditSession();
        });

        return true;
    }

    public final void runIfAllowed(Runnable runAction) {
        // Ownership here is judged by master_id, while isForeignEvent uses owner_id. Own events,
        // or an available feature, run the action at once.
        boolean foreignEvent = event.master_id != GlobalData.getInstance().getMaster().id;
        boolean canBeEmployer = SalonUtils.isFeatureAvailable();

        if (!foreignEvent || canBeEmployer) {
            runAction.run();
        } else {
            // Otherwise the action runs only after the "can_be_employer" subscription check, and
            // only if the fragment is still attached by then.
            runIfSubscribed("can_be_employer", () -> {
                if (getActivity() != null) {
                    runAction.run();
                }
            });
        }
    }

    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {
        // A connection change can alter both the menu rules and the button set, since both depend
        // on isOffline().
        getActivity().invalidateOptionsMenu();
        bindState();
    }

    @Override
    public String getScreenName() {
        return "SessionViewFragment";
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from EditReviewActivity; a saved review is fetched again.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loadReview();
        }

        if (requestCode == 7428 && resultCode == Activity.RESULT_OK) {

            // Turns the reason screen's OK into the same positive message the confirm dialogs
            // send, picking reject or cancel from cancelAfterResult. The message is queued, so the
            // action starts after this method returns.
            Handler handlerToUse = cancelAfterResult ? resultHandler : new CancelHandler(this);
            Message message = Message.obtain(null, CountryData.DIALOG_POSITIVE, 0);
            handlerToUse.sendMessage(message);
        }

        // Code 9422 is the prepayment row's screen; once it closes, the visit's prepayment and what was paid show read-only.
        if (requestCode == 9422) {
            // This runs for any result code, cancel included. Request code 9423 is not handled in
            // this method.
            PrepaymentSessionEditActivity.startReadOnly(this, event.prepayment, event.id, 9423);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so permissionRequest can match code 8384 and place the call.
        permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
