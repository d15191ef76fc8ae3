/*
 * Shows one dispatch's live state: its message body, the targeted contacts with the progress
 * passed to their adapter, a state line, and buttons to retry after an error or cancel. The
 * dispatch and progress arrive as intent extras from start. Each DispatchHolder event replaces the
 * progress and calls updateState, which finishes the screen once the progress is null. Both
 * buttons set a new state through the SMS service, post a DispatchHolder so subscribers refresh,
 * sync settings and close the screen.
 */
package ru.dalvetix.screens.smsspam.list;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.salon.ui.BaseActivity;
import app.salon.ui.smsdispatch.contacts.ContactsAdapter;
import app.sms2.DispatchHolder;
import app.sms2.SmsServiceManager;
import app.util.AppUtils;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.smsdispatch.SmsDispatch;
import ru.dalvetix.model.smsdispatch.SmsDispatchInProgress;

public class SmsDispatchStateActivity extends BaseActivity {
	public SmsDispatchInProgress progress;
	public SmsDispatch dispatch;
	public ListView contactsList;
	public ContactsAdapter contactsAdapter;
	public View retryButton;
	public View cancelButton;
	public TextView notificationText;
	public TextView stateText;

	/**
	 * These extra keys must match the ones read in onCreate, which uses both values.
	 */
	public static void start(
		Activity activity, SmsDispatchInProgress dispatchInProgress, SmsDispatch dispatch, int code)
	{
		Intent intent = new Intent(activity, SmsDispatchStateActivity.class);
		intent.putExtra("SmsDispatchConfirmActivity.EXTRA_DISPATCH_IN_PROGRESS", dispatchInProgress);
		intent.putExtra("SmsDispatchConfirmActivity.EXTRA_DISPATCH", dispatch);
		activity.startActivityForResult(intent, code);
	}

	/**
	 * Runs for events from any sender, including this screen's own buttons; a holder carrying null
	 * closes the screen through updateState.
	 */
	public void onEventMainThread(DispatchHolder dispatchInProgress) {
		progress = dispatchInProgress.dispatch;
		updateState();
	}

	public void updateState() {
		if (progress == null) {
			finish();
			return;
		}

		String text = "";
		// Completed, cancelled and any other state leave text empty, so the state line shows its
		// template with a blank state.
		switch (progress.state) {
			case SmsDispatchInProgress.STATE_IN_PROGRESS: // in progress
				text = getString(R.string.sms_dispatch_state_in_progress, progress.getProgressPercent());
				break;

			case SmsDispatchInProgress.STATE_ERROR: // error
				// Unlike the list row, the error label here includes the service's error message.
				text = getString(R.string.sms_dispatch_state_error_details, progress.errorMessage);
				break;

			case SmsDispatchInProgress.STATE_WAITING: // waiting for begin
				Date curDate = new Date();
				// A negative result means the start is still ahead, so the formatted start time is
				// shown; otherwise the plain waiting text is used.
				if (curDate.compareTo(progress.startTime) < 0) {
					SimpleDateFormat sdf = new SimpleDateFormat(
						"H:mm, d MMMM", Locale.getDefault());
					String timeStr = sdf.format(progress.startTime);
					text = getString(R.string.sms_dispatch_state_waiting_for, timeStr);
				} else {
					text = getString(R.string.sms_dispatch_state_waiting);
				}
				break;
		}

		// The adapter gets the new progress before the redraw, so the contact rows reflect the
		// latest state.
		contactsAdapter.dispatchInProgress = progress;
		contactsAdapter.notifyDataSetChanged();
		stateText.setText(getString(R.string.sms_dispatch_state_text, text));

		retryButton.setVisibility(progress.state == SmsDispatchInProgress.STATE_ERROR ? View.VISIBLE : View.GONE);
		// Listeners are set again on every update. They read the progress field at click time, so
		// a click uses the most recently received progress.
		retryButton.setOnClickListener(v-> {
			if (SmsServiceManager.instance.isConnected()) {
				try {
					// put the dispatch back into the waiting state
					SmsServiceManager.instance.service.setDispatchState(progress, SmsDispatchInProgress.STATE_WAITING);
				} catch (RemoteException e) {

				}
			}

			// The event is posted whether or not the service call succeeded. finish follows, and
			// this screen stops receiving events in onDestroy.
			EventBus.getDefault().post(new DispatchHolder(progress));
			SmsServiceManager.instance.syncSettings();
			finish();
		});

		cancelButton.setOnClickListener((v) -> {
			if (SmsServiceManager.instance.isConnected()) {
				try {
					// mark the dispatch as canceled by the user
					SmsServiceManager.instance.service.setDispatchState(
						progress, SmsDispatchInProgress.STATE_CANCELLED);
				} catch (RemoteException ignore) {}
			}
			EventBus.getDefault().post(new DispatchHolder(progress));
			SmsServiceManager.instance.syncSettings();
			finish();
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logScreenStart();

		dispatch = getIntent().getParcelableExtra("SmsDispatchConfirmActivity.EXTRA_DISPATCH");
		progress = getIntent().getParcelableExtra("SmsDispatchConfirmActivity.EXTRA_DISPATCH_IN_PROGRESS");

		setActionBarTitle(getString(R.string.sms_dispatch_state_title));
		setContentView(R.layout.activity_sms_dispatch_state);

		stateText = findView(R.id.dispatch_state);
		notificationText = findView(R.id.notification_text);
		contactsList = findView(R.id.list);
		cancelButton = findView(R.id.sms_cancel);
		retryButton = findView(R.id.sms_retry);

		// Only contacts of the current user whose id is in the progress's contactIdsToSend are
		// listed, so progress must already be read from the intent here.
		Collection<Contact> curMasterContacts = SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser());

		List<Contact> inViewList = AppUtils.filter(curMasterContacts, c -> {
			return (progress.contactIdsToSend.contains(c.id));
		});

		contactsAdapter = new ContactsAdapter(this, inViewList);
		contactsList.setAdapter(contactsAdapter);
		notificationText.setText(dispatch.body);

		// updateState runs before registration so the first draw uses the intent's progress;
		// events posted before registration are not received.
		updateState();

		// The screen stays registered until onDestroy, so updates keep arriving while it is
		// stopped but not yet destroyed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}
}
