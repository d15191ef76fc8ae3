/*
 * Switches the master's reminder setting between sending through Android and sending as push, then
 * saves it on the server. run refreshes the screen, takes setting 24 for the master target or
 * falls back to the first push setting, and sets the two flags from mode. It then sends the
 * setting with putSmsSetting, and the callback records whether the request succeeded before
 * refreshing again. Nothing is sent when the activity holds no settings.
 */
package app.master.sms;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.screens.master_sms.MasterRemindSettingsActivity;

public class PushModeUpdateTask implements Runnable
{
	public final MasterRemindSettingsActivity activity;
	public final int mode;

	public PushModeUpdateTask(MasterRemindSettingsActivity activity, int mode)
	{
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void run()
	{
		// The refresh runs first, including when masterSettings is empty and nothing else happens.
		activity.refreshViews();

		if (!activity.masterSettings.isEmpty())
		{
			SmsSetting s = activity.masterSettings.findSetting(24, SmsSetting.Target.master);
			if (s == null)
				s = activity.masterSettings.getPushSettings(false).get(0);

			// Mode 1: send through Android instead of push
			if (mode == 1)
			{
				s.enable_push = false;
				s.is_send_push_by_android = true;
			}

			// Mode 2: send as push
			if (mode == 2)
			{
				s.enable_push = true;
				s.is_send_push_by_android = false;
			}

			// Progress is shown until the server answers; the callbacks then save true on
			// success and false on failure.
			AppUtils.showProgress(false);
			// A mode other than 1 or 2 leaves both flags as they were, but the setting is still
			// sent.
			RequestManager.getInstance().putSmsSetting(
				s,
				new Callback<SmsSetting>()
				{
					@Override
					public void success(SmsSetting setting, Response response)
					{
						activity.saveNotificationsEnabled(true);
						activity.refreshViews();
					}

					@Override
					public void failure(RetrofitError error)
					{
						activity.saveNotificationsEnabled(false);
						activity.refreshViews();
					}
				}
			);
		}
	}
}
