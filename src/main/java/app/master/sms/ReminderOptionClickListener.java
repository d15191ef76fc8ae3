/*
 * Handles a choice in a reminder options dialog. The chosen position indexes into items to get a
 * setting id, the dialog closes, and the setting is fetched from the server. On success the edit
 * screen opens for that setting; a failed fetch is ignored and nothing opens.
 */
package app.master.sms;

import android.content.DialogInterface;

import java.util.List;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.screens.master_sms.AddReminderSettingActivity;
import ru.dalvetix.screens.master_sms.EditReminderActivity;
import ru.dalvetix.screens.master_sms.ReminderSettingsHost;

public class ReminderOptionClickListener implements DialogInterface.OnClickListener
{
	public final ReminderSettingsHost owner;
	public final List items;

	public ReminderOptionClickListener(
		ReminderSettingsHost owner,
		List items
		)
	{
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, final int which)
	{
		// items is a raw List, so each entry must be an Integer or this cast throws
		// ClassCastException.
		final int id = (Integer) items.get(which);

		dialog.dismiss();

		RequestManager.getInstance().getSmsSetting(id, new Callback<SmsSetting>()
		{
			@Override
			public void success(final SmsSetting smsSettings, Response response)
			{
				// The edit screen is opened from the host's owning activity and uses that
				// activity's mode.
				AddReminderSettingActivity activity = owner.owner;
				EditReminderActivity.start(
					activity,
					smsSettings,
					AddReminderSettingActivity.getMode(activity),
					1
				);
			}

			@Override
			public void failure(RetrofitError error)
			{
			}
		});
	}
}
