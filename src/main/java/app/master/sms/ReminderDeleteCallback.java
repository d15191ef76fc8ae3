/*
 * After the server confirms a deletion, removes the matching setting from the activity's settings
 * by key and redraws the screen. A failed request changes nothing.
 */
package app.master.sms;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.screens.master_sms.MasterRemindSettingsActivity;

public class ReminderDeleteCallback implements Callback<SmsSetting>
{
	public final MasterRemindSettingsActivity activity;
	public final SmsSetting setting;

	public ReminderDeleteCallback(MasterRemindSettingsActivity activity, SmsSetting setting)
	{
		this.activity = activity;
		this.setting = setting;
	}

	@Override
	public void success(SmsSetting smsSetting, Response response)
	{
		// The key comes from the setting given at construction, not from the server's reply. The
		// containsKey check skips the removal when that setting is already gone.
		if (activity.masterSettings.containsKey(setting.getKey()))
			activity.masterSettings.remove(activity.masterSettings.findByKey(setting.getKey()));

		activity.refreshViews();
	}

	@Override
	public void failure(RetrofitError error)
	{
	}
}
