/*
 * On a successful save, puts the setting returned by the server into the activity's settings
 * through replaceSetting and redraws, so the screen shows what the server stored. A failed request
 * is ignored.
 */
package app.master.sms;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.screens.master_sms.MasterRemindSettingsActivity;

public class ReminderSaveCallback implements Callback<SmsSetting>
{
	public final MasterRemindSettingsActivity activity;

	public ReminderSaveCallback(MasterRemindSettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void success(SmsSetting smsSetting, Response response)
	{
		activity.masterSettings.replaceSetting(smsSetting);
		activity.refreshViews();
	}

	@Override
	public void failure(RetrofitError error)
	{
	}
}
