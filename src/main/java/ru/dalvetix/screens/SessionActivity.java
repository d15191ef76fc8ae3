/*
 * Hosts the screens for viewing, creating and editing one session, and for editing non-working
 * time, inside a single container. onCreate reads the intent extras, builds a SessionViewFragment
 * or SessionEditFragment with matching arguments, and records which screen is shown in
 * fragmentType. The start methods let other code swap the shown fragment later. Back and the home
 * button go through confirmExit. It compares the edit fragment's fields with its event and either
 * finishes the activity at once or first asks the user to confirm losing changes.
 */
package ru.dalvetix.screens;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.api.callbacks.ImagePicker;
import app.salon.ui.BaseActivity;
import app.salon.ui.SessionDialogClickListener;
import app.salon.ui.SessionFinishRunnable;
import app.client.ui.SessionEditFragment;
import app.client.ui.SessionViewFragment;
import app.util.AppUtils;
import app.storage.SalonUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.adjust.sdk.Adjust;
import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;

public class SessionActivity extends BaseActivity implements View.OnClickListener {
    public enum FragmentType {
        FRAGMENT_VIEW_SESSION,
        FRAGMENT_EDIT_SESSION,
        FRAGMENT_NEW_SESSION,
        FRAGMENT_DO_SESSION,
        FRAGMENT_EDIT_NON_WORKING //НПВ в самого себя
    };

    /**
     * Public so code outside this class can reach it; confirmExit and the back handling read these
     * fields to decide how leaving behaves.
     */
    public FragmentManager fragmentManager;
    public FragmentType fragmentType;
    /**
     * Set only by the "new", "new_from_contact" and "edit_non_working" branches and by
     * startNewSession and startEditSession. The wizard fragments are kept in locals, so on that
     * path this stays null.
     */
    public SessionEditFragment sessionFragment;
    /**
     * Loaded from storage by the "view" and "edit_non_working" branches. startEditSession and the
     * FRAGMENT_DO_SESSION exit path read its id, so it must be non-null before they run.
     */
    public Event event;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

	    // With no master loaded the user is sent back to onboarding. finish() does not stop this
	    // method, but the extras check further down returns early for the same condition.
	    if (GlobalData.getInstance().getMaster() == null) {
		    RequestManager.getInstance().clearSession();
		    Intent intent = new Intent(SessionActivity.this, OnboardingActivity2.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    finish();
	    }

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.activity_view_session);
        getActionBar();

        fragmentManager = getSupportFragmentManager();
        Bundle extras = getIntent().getExtras();

        if (extras == null || GlobalData.getInstance().getMaster() == null) {
            this.finish();
            return;
        }



        // A wizard intent builds its own SessionEditFragment with sessionType 1. If the intent
        // also carries one of the keys checked after this block, that branch replaces the wizard
        // fragment in the same container.
        if (extras.containsKey("WIZARD")) {
	        Intent intent = getIntent();
	        // Only the presence of "new_non_working" matters here. Its value is never read.
	        boolean isNonWorking = extras.containsKey("new_non_working");

	        long dateTime = intent.getLongExtra("date", 0);
	        float startTime;

	        if (isNonWorking) {

		        startTime = intent.getFloatExtra("start_time", 0f);
		        SessionEditFragment wizardFragment = new SessionEditFragment();
		        wizardFragment.activity = SessionActivity.this;
		        Bundle bundle = new Bundle();
		        bundle.putLong("date", dateTime);
		        bundle.putFloat("start_time", startTime);
		        bundle.putSerializable("new_non_working", true);
		        bundle.putBoolean("WIZARD", true);
		        wizardFragment.setArguments(bundle);

		        wizardFragment.sessionType = 1;
		        FragmentTransaction sessionTransaction = fragmentManager.beginTransaction();
		        sessionTransaction.replace(R.id.activity_session_container, wizardFragment, null);
		        sessionTransaction.commitAllowingStateLoss();

		        fragmentType = FragmentType.FRAGMENT_EDIT_NON_WORKING;
		        setActionBarTitle(getString(R.string.view_session_title));

	        } else {

		        startTime = intent.getFloatExtra("start_time", 0f);
		        int contactId = intent.getIntExtra("contact_id", 0);
		        // May be null when the extra is absent. It is passed on to the fragment unchanged.
		        ArrayList<EventService> eventServices = (ArrayList<EventService>) intent.getSerializableExtra("service");


		        SessionEditFragment wizardFragment = new SessionEditFragment();
		        wizardFragment.activity = SessionActivity.this;
		        Bundle bundle = new Bundle();
		        bundle.putLong("date", dateTime);
		        bundle.putFloat("start_time", startTime);
		        bundle.putInt("contact_id", contactId);
		        bundle.putSerializable("event_service_list", eventServices);
		        bundle.putBoolean("WIZARD", true);
		        wizardFragment.setArguments(bundle);

		        wizardFragment.sessionType = 1;
		        FragmentTransaction sessionTransaction = fragmentManager.beginTransaction();
		        sessionTransaction.replace(R.id.activity_session_container, wizardFragment, null);
		        sessionTransaction.commitAllowingStateLoss();

		        fragmentType = FragmentType.FRAGMENT_EDIT_SESSION;
		        setActionBarTitle(getString(R.string.view_session_title));
	        }
        }

        if (extras.containsKey("view")) {
            int eventId = extras.getInt("event_id");

            event = SalonUtils.getEventById(eventId);
            startViewSession(eventId);

        } else if (extras.containsKey("new")) {
            FragmentTransaction sessionTransaction;

            long dateTime = extras.getLong("date", 0);
            Float defaultStartTime;
            // Missing extras fall back to Event.INVALID_TIME and Event.INVALID_ID, and the
            // fragment receives those sentinels as they are.
            defaultStartTime = extras.getFloat("start_time", Event.INVALID_TIME);
            int eventId = extras.getInt("event_id", Event.INVALID_ID);

            sessionFragment = new SessionEditFragment();
            // A real event id makes this sessionType 5. Without one it is 1, the same value the
            // wizard uses.
            sessionFragment.sessionType = (eventId != Event.INVALID_ID) ? 5 : 1;

            Bundle bundle = new Bundle();
            bundle.putLong("date", dateTime);
            bundle.putFloat("start_time", defaultStartTime);
            bundle.putInt("event_id", eventId);
            sessionFragment.setArguments(bundle);
            sessionFragment.activity = SessionActivity.this;
            sessionTransaction = fragmentManager.beginTransaction();
            sessionTransaction.replace(R.id.activity_session_container, sessionFragment, null);
            sessionTransaction.commitAllowingStateLoss();
            fragmentType = FragmentType.FRAGMENT_NEW_SESSION;
            setActionBarTitle(getString(R.string.new_session_title));

        } else if (extras.containsKey("new_from_contact")) {
	        int contactId = extras.getInt("contact_id");
	        // The contact is looked up by id and passed through ImagePicker.cache before use. If
	        // the lookup yields null, startNewSession adds no fragment.
	        Contact contact = (Contact) ImagePicker.cache(contactId, SalonUtils.getContact(contactId));
	        // The service extra is optional. Without it startNewSession leaves "event_service" out
	        // of the fragment arguments.
	        EventService service = extras.containsKey("service") ? (EventService)extras.get("service") : null;
	        startNewSession(contact, service);
        } else if (extras.containsKey("edit_non_working")) {
            event = SalonUtils.getEventById(extras.getInt("event_id"));
            sessionFragment = new SessionEditFragment();

	        // If the event no longer exists, the fragment gets no arguments at all. It is still
	        // shown with sessionType 4.
	        if (event != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("event_id", event.id);
                sessionFragment.setArguments(bundle);
            }

            sessionFragment.activity = SessionActivity.this;
            sessionFragment.sessionType = 4;
            FragmentTransaction sessionTransaction = fragmentManager.beginTransaction();
            sessionTransaction.replace(R.id.activity_session_container, sessionFragment, null);
            sessionTransaction.commitAllowingStateLoss();

            fragmentType = FragmentType.FRAGMENT_EDIT_NON_WORKING;
            setActionBarTitle(getString(R.string.edit_session_non_working_time_title));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

	/**
	 * Replaces the container with a read-only view of the given event and switches exits to the
	 * finish-at-once behaviour. When fragmentManager is null the fragment is skipped, but the
	 * analytics event is still tracked.
	 */
	public void startViewSession(int eventId) {

		if (fragmentManager != null) {
			Fragment viewSessionFragment;
			viewSessionFragment = new SessionViewFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("event_id", eventId);
			viewSessionFragment.setArguments(bundle);
			FragmentTransaction sessionTransaction = fragmentManager.beginTransaction();
			sessionTransaction.replace(R.id.activity_session_container, viewSessionFragment, null);
			sessionTransaction.commitAllowingStateLoss();

			fragmentType = FragmentType.FRAGMENT_VIEW_SESSION;
			setActionBarTitle(getString(R.string.view_session_title));
		}

		Analytics.instance.trackEvent("SessionViewFragment.start");
	}


    /**
     * Opens a new-session editor prefilled with the contact, and with the service when one is
     * given (sessionType 2). A null contact leaves the current screen and fragmentType unchanged.
     */
    public void startNewSession(Contact contact, EventService eventService) {
        FragmentTransaction sessionTransaction;

        if (contact != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("contact_id", contact.id);
            sessionFragment = new SessionEditFragment();

            if (eventService != null) {
                bundle.putSerializable("event_service", eventService);
            }

            sessionFragment.setArguments(bundle);
            sessionFragment.activity = SessionActivity.this;
            sessionFragment.sessionType = 2;
            sessionTransaction = fragmentManager.beginTransaction();

            sessionTransaction.replace(R.id.activity_session_container, sessionFragment, null);
            sessionTransaction.commitAllowingStateLoss();

            fragmentType = FragmentType.FRAGMENT_NEW_SESSION;
            setActionBarTitle(getString(R.string.new_session_title));
        }
    }

    /**
     * Reopens the current event in the editor (sessionType 3). It reads event.id, so the event
     * must already be loaded.
     */
    public void startEditSession() {
    	Bundle bundle = new Bundle();
        bundle.putInt("event_id", event.id);
        sessionFragment = new SessionEditFragment();
		sessionFragment.setArguments(bundle);

        sessionFragment.activity = SessionActivity.this;
		sessionFragment.sessionType = 3;

        FragmentTransaction sessionTransaction = fragmentManager.beginTransaction();
        sessionTransaction.replace(R.id.activity_session_container, sessionFragment, null);
        sessionTransaction.commitAllowingStateLoss();

        fragmentType = FragmentType.FRAGMENT_EDIT_SESSION;
        setActionBarTitle(getString(R.string.edit_session_title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // None of this activity's own fields are written here. On recreation onCreate rebuilds
        // them from the intent extras.
        super.onSaveInstanceState(savedInstanceState);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The soft keyboard is hidden first so it is not left open while the exit dialog shows
            // or the activity closes.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // No screen was chosen, which happens when no branch of onCreate matched, so there is
            // nothing to confirm.
            if (fragmentType == null) {
                finish();
            } else {
                confirmExit();
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
	    super.onResume();
	    Adjust.onResume();
    }

    @Override
    public void onPause() {
	    super.onPause();
	    Adjust.onPause();
    }

    @Override
    public void onBackPressed() {
        if (sessionFragment != null) {
            // While the edit fragment reports a pending transaction, back presses are swallowed
            // entirely.
            if (sessionFragment.transactionPending) {
                return;
            }
        }

        if (fragmentType != null) {
            // A true result means confirmExit has already finished the activity or shown a dialog.
            // A false result falls through to the default back handling.
            if (confirmExit()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * No view ids are handled, so every click is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
	        default:
	            break;
        }
    }

    /**
     * Returns true when it has taken over the exit itself. A read-only view finishes at once. The
     * editing screens either run the finish runnable directly or ask first. Any other state
     * returns false so the caller can continue.
     */
    public final boolean confirmExit() {
        boolean askForClose = false;
        switch (this.fragmentType) {
            case FRAGMENT_VIEW_SESSION:
                finish();
                return true;
            case FRAGMENT_EDIT_SESSION:
            case FRAGMENT_EDIT_NON_WORKING:
            case FRAGMENT_NEW_SESSION:
                if (sessionFragment != null) {
                    // the session counts as unchanged only if every edited value still matches the original event
                    askForClose = true;
                    // If the fragment's view was never created, askForClose stays true and the
                    // user is asked.
                    if (sessionFragment.contentView != null) {
                        Event original = sessionFragment.event;
                        // The contact check passes when both sides have a contact or both lack
                        // one, or whenever the no-contact box is ticked.
                        if (original.start_slot == sessionFragment.startSlot && original.duration == sessionFragment.duration
                                && ((original.contact == null) == (sessionFragment.contactPicker.getContact() == null)
                                        || sessionFragment.noContactCheckBox.isChecked())) {
                            Date selectedDate = sessionFragment.selectedDate;
                            // compareTo ignores scale, so an entered "100.0" matches a stored
                            // price of 100. The zero passed alongside the text is parseAmount's
                            // fallback value.
                            if ((selectedDate == null || selectedDate.equals(sessionFragment.event.date))
                                    && AppUtils.parseAmount(sessionFragment.priceEdit.getText().toString(), BigDecimal.ZERO)
                                            .compareTo(sessionFragment.event.getPrice()) == 0
                                    && sessionFragment.commentEdit.getText().toString().equals(sessionFragment.event.getTrimmedComment())) {
                                ArrayList<EventService> services = sessionFragment.servicesAdapter.getServices();
                                List<EventService> originalServices = sessionFragment.event.event_services;
                                boolean sameServices = false;
                                // The services must match in count and pairwise in order. A null
                                // original list always counts as changed.
                                if (originalServices != null && services.size() == originalServices.size()) {
                                    sameServices = true;
                                    Iterator<EventService> iterator = services.iterator();
                                    Iterator<EventService> originalIterator = originalServices.iterator();
                                    while (iterator.hasNext()) {
                                        if (!iterator.next().equals(originalIterator.next())) {
                                            sameServices = false;
                                            break;
                                        }
                                    }
                                }
                                // Only with identical services and no added or deleted items does
                                // the exit skip the dialog.
                                if (sameServices && sessionFragment.addedItems.isEmpty()
                                        && sessionFragment.itemList.getDeletedIds().isEmpty()) {
                                    askForClose = false;
                                }
                            }
                        }
                    }
                } else {
                    // Without an edit fragment there is nothing to compare, so the user is always
                    // asked. This covers the wizard path.
                    askForClose = true;
                }
                SessionFinishRunnable finishRunnable = new SessionFinishRunnable(this);

                if (askForClose) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);

                    alert.setTitle(R.string.alert_dialog_exit_title);
                    alert.setMessage(R.string.alert_dialog_exit_msg);
                    alert.setNegativeButton(R.string.alert_dialog_no, null);
                    // "No" just closes the dialog. "Yes" hands the same finish runnable to
                    // SessionDialogClickListener.
                    alert.setPositiveButton(R.string.alert_dialog_yes, new SessionDialogClickListener(this, finishRunnable));
                    alert.show();
                } else {
                    finishRunnable.run();
                }
                return true;

            case FRAGMENT_DO_SESSION:
                // Switches back to the read-only view and returns false, so onBackPressed then
                // also runs the default back handling.
                startViewSession(event.id);
                return false;
        }
        return false;
    }
}
