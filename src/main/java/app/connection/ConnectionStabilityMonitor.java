/*
 * For a master, forces the app into offline mode when onPingTimeout is called while the app is
 * online and offline mode is allowed, then leaves that mode once the server answers a ping fast
 * enough. Entering forced mode notifies the owner's listeners and schedules a Timer task that
 * pings every 3 seconds. A ping answered within getPingTimeout posts restoreRunnable to the
 * handler, which clears the flag, cancels the task and notifies the listeners again. pingInFlight
 * keeps at most one ping outstanding at a time.
 */
package app.connection;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.api.ApiProvider;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;

/**
 * Keeps tracks of unsteady work of the server, and switches the app into offline mode.
 */
public class ConnectionStabilityMonitor implements ConnectionStateListener {

	public static ConnectionStabilityMonitor instance;

	public Context context;

	/**
	 * Runs on the handler's thread, so clearing the flag and notifying listeners happen there
	 * rather than on the timer or network thread.
	 */
	public Runnable restoreRunnable;
	public Timer timer;
    public Handler handler;
    public TimerTask pingTask;
	public ConnectionOwner owner;

	/**
	 * Read by ConnectionManager.isUsable to treat an online master as offline.
	 */
	public boolean forcedOffline = false;

	public Long cachedDelay;
	/**
	 * Loaded once from preferences and then reused, so later preference changes or a switch of
	 * user are not picked up.
	 */
	public Long cachedPingTimeout;

	/**
	 * Set just before a ping is sent and cleared in both callbacks. Timer ticks that arrive while
	 * it is true do nothing.
	 */
	public boolean pingInFlight = false;

	public ConnectionStabilityMonitor(Context context) {
		this.context = context;
		restoreRunnable = new Runnable() {
			@Override
			public void run() {
				Log.d("ConnectionStability", "switching off forced offline");
				forcedOffline = false;
				if (pingTask != null) {
					pingTask.cancel();
					pingTask = null;
				}
				// Removes the cancelled task from the timer's queue, so the next schedulePing can
				// add a fresh one.
				timer.purge();
				if (owner != null) {
					((ConnectionManager) owner).notifyListeners();
				}
			}
		};
        // A Handler created with no arguments binds to the Looper of the constructing thread, so
        // the constructor must run on a thread that has one.
        handler = new Handler();
        timer = new Timer();

	}

	public long getPingTimeout() {
		if (cachedPingTimeout == null) {
			// Defaults to 1000 ms, meaning a ping must come back within one second to end forced
			// offline mode.
			cachedPingTimeout = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).getLong(getPingTimeoutKey(), 1000);
		}
		return cachedPingTimeout;
	}

	public final String getTimeoutKey(){
    	// Both keys end in the current user's id, so each user keeps their own timeout settings.
    	return "KEY_TIMEOUT_BEFORE_OFFLINE." + (GlobalData.getInstance().getCurrentUser() != null ? Integer.toString(GlobalData.getInstance().getCurrentUser().getUserId()) : "");
    }

	public final String getPingTimeoutKey() {
		return "KEY_PING_TIMEOUT_TO_ONLINE." + (GlobalData.getInstance().getCurrentUser() != null ? Integer.toString(GlobalData.getInstance().getCurrentUser().getUserId()) : "");
	}

	@Override
	public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {
		// Losing the network ends forced mode so the real state applies. pingTask is not cancelled
		// here, but its run checks forcedOffline, so no pings are sent. Because pingTask stays
		// non-null, a later schedulePing reuses that same task.
		if (state != ConnectionManager.ConnectionState.ONLINE && forcedOffline) {
			forcedOffline = false;
		}
	}

	// while forced offline, pings the server every 3 seconds and restores online mode on a fast answer
	public final synchronized void schedulePing() {
		// synchronized together with the null check on pingTask keeps a second task from being
		// scheduled while one exists.
		if (forcedOffline && pingTask == null) {
			pingTask = new TimerTask() {
				@Override
				public void run() {
					Log.d("ConnectionStability", "Timer task fired");
					if (forcedOffline && !pingInFlight) {
						// Timing starts on the timer thread, so elapsed includes any delay before
						// the request is sent. Example: a reply after 800 ms with the default 1000
						// ms limit restores online mode, while one after 1200 ms does not.
						final long startTime = System.currentTimeMillis();
						SalonsAPI api = ApiProvider.getApi();
						pingInFlight = true;
						api.ping(new Callback<String>() {
							@Override
							public void success(String s, Response response) {
								pingInFlight = false;
								long elapsed = System.currentTimeMillis() - startTime;
								Log.d("ConnectionStability", "Ping successful, elapsed: " + elapsed);
								if (elapsed <= getPingTimeout()) {
									// Removing any pending copy first means several fast replies
									// still queue only one restore.
									handler.removeCallbacks(restoreRunnable);
									handler.post(restoreRunnable);
								}
							}

							@Override
							public void failure(RetrofitError error) {
								pingInFlight = false;
								Log.d("ConnectionStability", "Ping failed: " + error.getMessage());
							}
						});
					}
				}
			};

			// The first run comes after 3000 ms, then one run every 3000 ms until the task is
			// cancelled in restoreRunnable.
			timer.scheduleAtFixedRate(pingTask, 3000, 3000);
		}
	}

	//turn on force offline mode
	public void onPingTimeout() {
		Log.d("ConnectionStability", "timeout happens");
		// Requires ConnectionManager.instance to be installed. A timeout while the app is already
		// offline, or while offline mode is not allowed, is ignored.
		if (ConnectionManager.instance.isOnline() && ConnectionManager.instance.isOfflineAllowed()) {
			Log.d("ConnectionStability", "switching on forced offline");
			// Repeated timeouts while already forced offline neither notify listeners again nor
			// reschedule the task.
			if (!forcedOffline) {
				forcedOffline = true;
				if (owner != null) {
					((ConnectionManager) owner).notifyListeners();
				}
				schedulePing();
			}
		}
	}

    /**
     * Declares no methods. Both notification paths cast the owner to ConnectionManager, so an
     * owner of any other type would throw a ClassCastException.
     */
    public interface ConnectionOwner{
	}
}
