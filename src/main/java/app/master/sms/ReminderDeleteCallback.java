package app.master.sms;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.screens.master_sms.MasterRemindSettingsActivity;

public class ReminderDeleteCallback implements Callback<SmsSetting>
{
	public final MasterRemindSettingsActivity inst;
	public final SmsSetting setting;

	public ReminderDeleteCallback(MasterRemindSettingsActivity inst, SmsSetting setting)
	{
		this.inst = inst;
		this.setting = setting;
	}

	@Override
	public void success(SmsSetting smsSetting, Response response)
	{
		// Removal goes by the key of the setting sent, not the response; a key already gone is
		// skipped, but views still refresh.
		if (inst.masterSettings.containsKey(setting.getKey()))
			inst.masterSettings.remove(inst.masterSettings.findByKey(setting.getKey()));

		inst.refreshViews();
	}

	/**
	 * A failed delete keeps the setting in the list.
	 */
	@Override
	public void failure(RetrofitError error)
	{
	}
}
