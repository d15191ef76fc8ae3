/*
 * Stores fetched SMS settings on the global master record and saves it, then runs onDone. onDone
 * also runs on failure, so the caller's next step happens either way.
 */
package app.master.sms;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.SmsSettings;
import ru.dalvetix.screens.master_sms.MasterRemindSettingsActivity;

public class SettingsLoadCallback implements Callback<SmsSettings>
{
	public final Runnable onDone;

	/**
	 * The activity argument is accepted but not kept.
	 */
	public SettingsLoadCallback(MasterRemindSettingsActivity activity, Runnable onDone)
	{
		this.onDone = onDone;
	}

	@Override
	public void success(SmsSettings smsSettings, Response response)
	{
		GlobalData.getInstance().getMaster().smsSettings = smsSettings;
		GlobalData.getInstance().getMaster().save();
		onDone.run();
	}

	@Override
	public void failure(RetrofitError error)
	{
		onDone.run();
	}
}
