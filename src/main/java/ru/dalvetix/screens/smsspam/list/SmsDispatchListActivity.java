/*
 * Shows the current master's SMS dispatches in a list and labels each row with the state the SMS
 * service reports for it. The list is filled first from the local ActiveQuery store and then from
 * the API. The adapter holds two lists: dispatches drives the row count and ids, and progresses is
 * refilled from the service in onStart and on every DispatchHolder event while the activity is
 * started. Tapping a row opens the editor when the dispatch has no progress or has completed, and
 * opens the state screen otherwise. A successful edit result reloads the list from the API.
 */
package ru.dalvetix.screens.smsspam.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.api.callbacks.SmsDispatchListCallback;
import app.salon.ui.BaseActivity;
import app.sms2.DispatchHolder;
import app.sms2.SmsServiceManager;
import app.db.ActiveQuery;
import app.util.AppUtils;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.smsdispatch.SmsDispatch;
import ru.dalvetix.model.smsdispatch.SmsDispatchInProgress;

public class SmsDispatchListActivity extends BaseActivity {
	/**
	 * onActivityResult tells results apart by these codes; only REQUEST_CREATE_SMS_DISPATCH causes
	 * a reload, and the state screen's result is not acted on here.
	 */
	private static final int REQUEST_CREATE_SMS_DISPATCH = 8273;
	private static final int REQUEST_SHOW_SMS_DISPATCH_IN_PROGRESS = 1839;

	/**
	 * Rows come only from dispatches; each row looks up its progress, so a progress with no
	 * matching dispatch is never shown.
	 */
	public static class SmsDispatchAdapter extends BaseAdapter {
		public ArrayList<SmsDispatch> dispatches = new ArrayList<>();
		public ArrayList<SmsDispatchInProgress> progresses = new ArrayList<>();

		/**
		 * Compares the progress's smsDispatchId directly with the dispatch id, with no database
		 * lookup; the click handler uses this.
		 */
		public static boolean isForDispatch(int dispatchId, SmsDispatchInProgress progress) {
			return progress.smsDispatchId == dispatchId;
		}

		@Override
		public int getCount() {
			return dispatches.size();
		}

		@Override
		public Object getItem(int index) {
			return dispatches.get(index);
		}

		@Override
		public long getItemId(int index) {
			return dispatches.get(index).id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ActiveQuery.inflate(parent, R.layout.list_item_sms_dispatch, parent, false);
			}

			TextView caption = convertView.findViewById(R.id.dispatch_caption);
			final SmsDispatch dispatch = dispatches.get(position);
			caption.setText(dispatch.name);

			// Finds the row's progress by loading the local SmsDispatch whose SmsDispatchId column
			// equals the progress's smsDispatchId, then comparing that record's id with this row's
			// id. A progress with no such local record is skipped. This runs one query per
			// progress each time a row is drawn.
			SmsDispatchInProgress dispatchInProgress = AppUtils.findFirst(progresses, p -> {
				SmsDispatch inProgressDispatch = ActiveQuery.from(SmsDispatch.class)
						.where("SmsDispatchId = ?", p.smsDispatchId).executeSingle();
				if (inProgressDispatch == null) return false;
				return inProgressDispatch.id == dispatch.id;
			});

			TextView stateTextView = convertView.findViewById(R.id.dispatch_state);

			if (dispatchInProgress != null) {
				String text = "";
				// A state other than these four leaves text empty, which hides the state line
				// below, just as having no progress does.
				switch (dispatchInProgress.state) {
					case SmsDispatchInProgress.STATE_IN_PROGRESS: // in progress
						text = parent.getContext().getString(R.string.sms_dispatch_state_in_progress,
								dispatchInProgress.getProgressPercent());
						break;

					case SmsDispatchInProgress.STATE_ERROR: // error
						text = parent.getContext().getString(R.string.sms_dispatch_state_error);
						break;

					case SmsDispatchInProgress.STATE_COMPLETED: // completed
						text = parent.getContext().getString(R.string.sms_dispatch_state_completed);
						break;
					case SmsDispatchInProgress.STATE_WAITING: // waiting for begin
						Date curDate = new Date();
						// compareTo is negative while the start time is still ahead, so the label
						// shows when sending will begin; once it has passed, the plain waiting
						// text is used. The pattern gives the unpadded hour, the minutes, the day
						// and the full month name in the device locale.
						if (curDate.compareTo(dispatchInProgress.startTime) < 0) {
							SimpleDateFormat sdf = new SimpleDateFormat(
								"H:mm, d MMMM", Locale.getDefault());
							String timeStr = sdf.format(dispatchInProgress.startTime);
							text = parent.getContext().getString(R.string
								.sms_dispatch_state_waiting_for, timeStr);
						} else {
							text = parent.getContext().getString(R.string.sms_dispatch_state_waiting);
						}
						break;
				}

				if (!TextUtils.isEmpty(text)) {
					stateTextView.setVisibility(View.VISIBLE);
					stateTextView.setText(text);
				} else {
					stateTextView.setVisibility(View.GONE);
				}
			} else {
				stateTextView.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	public ListView listView;
	public SmsDispatchAdapter adapter = new SmsDispatchAdapter();

	public static void start(Activity activity) {
		ActiveQuery.startActivity(activity, SmsDispatchListActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logScreenStart();

		setContentView(R.layout.activity_sms_dispatch);
		listView = findView(R.id.list);
		listView.setEmptyView(findView(R.id.list_empty_view));

		listView.setAdapter(adapter);
		setActionBarTitle(getString(R.string.sms_dispatch_title));

		listView.setOnItemClickListener((parent, view, position, id) -> {
			final SmsDispatch dispatch = adapter.dispatches.get(position);
			// This uses the direct id match rather than the adapter's database lookup, and the
			// first matching progress wins.
			SmsDispatchInProgress dispatchInProgress = AppUtils.findFirst(adapter.progresses, p-> {
				return SmsDispatchAdapter.isForDispatch(dispatch.id, p);
			});

			// completed dispatches are opened for editing again
			if (dispatchInProgress == null || dispatchInProgress.state == SmsDispatchInProgress.STATE_COMPLETED) {
				SmsDispatchEditActivity.startForResult(this, dispatch, REQUEST_CREATE_SMS_DISPATCH);
			} else {
				// Running, waiting and failed dispatches open the state screen, which needs both
				// the progress and the dispatch.
				SmsDispatchStateActivity.start(this, dispatchInProgress, dispatch,
					REQUEST_SHOW_SMS_DISPATCH_IN_PROGRESS);
			}
		});

		// Shows the current master's locally stored dispatches at once, so the list has content
		// before any network reply arrives.
		adapter.dispatches.clear();
		adapter.dispatches.addAll(
			ActiveQuery.from(SmsDispatch.class).where("MasterId = ?", GlobalData.getInstance().getMaster().id).execute());
		adapter.notifyDataSetChanged();
		// The API reload happens here only when isOffline() returns true; otherwise the local rows
		// stay until an edit result comes back.
		if (isOffline()) {
			reloadDispatches();
		}

		// Settings sync waits for the service connection and is skipped entirely when the SMS app
		// is not compatible.
		if (SmsServiceManager.instance.isSmsAppCompatible()) {
			SmsServiceManager.instance.runWhenConnected(()-> {
				SmsServiceManager.instance.syncSettings();
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed create or edit reloads from the API; backing out of the editor leaves
		// the list unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CREATE_SMS_DISPATCH) {
			reloadDispatches();
		}
	}

	/**
	 * Fetches the list with the stored token through SmsDispatchListCallback, which wraps the
	 * callback below. On success the adapter's dispatches are replaced wholesale and the list is
	 * redrawn.
	 */
	public final void reloadDispatches() {
		RequestManager client = RequestManager.getInstance();
		Callback<List<SmsDispatch>> callback = new Callback<List<SmsDispatch>>() {
			@Override
			public void success(List<SmsDispatch> dispatch, Response response) {
				adapter.dispatches.clear();
				adapter.dispatches.addAll(dispatch);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void failure(RetrofitError error) {

			}
		};
		AppUtils.showProgress(false);
		ApiProvider.getApi().getSmsDispatchList(client.getToken(), new SmsDispatchListCallback(client, callback));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_dispatch, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("all")
	public void onEventMainThread(DispatchHolder holder) {
		adapter.progresses.clear();
		List<SmsDispatchInProgress> list = new ArrayList<>();

		if (SmsServiceManager.instance.isConnected()) {
			try {
				list = SmsServiceManager.instance.service.getDispatchesInProgress();
			} catch (RemoteException e) {
				// service unreachable: show no dispatches in progress
			}
		}

		adapter.progresses.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.action_add_dispatch: {
				// A new empty SmsDispatch starts the editor blank. It shares the create request
				// code, so saving it also reloads the list.
				SmsDispatchEditActivity.startForResult(this, new SmsDispatch(), REQUEST_CREATE_SMS_DISPATCH);
				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Progresses are refreshed on each start because events posted while the activity was
		// stopped are not delivered to it.
		adapter.progresses.clear();
		List<SmsDispatchInProgress> list = new ArrayList<>();

		if (SmsServiceManager.instance.isConnected()) {
			try {
				list = SmsServiceManager.instance.service.getDispatchesInProgress();
			} catch (RemoteException e) {
				// service unreachable: show no dispatches in progress
			}
		}

		adapter.progresses.addAll(list);
		adapter.notifyDataSetChanged();

		// Registering after the first refresh and unregistering in onStop limits event handling to
		// the started period.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
}
