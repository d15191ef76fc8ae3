/*
 * Bus host that, on initialize, asks RequestManager for the master kind groups while a progress
 * indicator is shown; neither callback body reads the result.
 */
package app.registration.service;

import app.api.callbacks.RequestManager;
import bus.host.DefaultBusHost;
import app.util.AppUtils;

import app.storage.SalonUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.ProfGroup;

public class MasterKindsLoader extends DefaultBusHost
{
	@Override
	public void initialize()
	{
		// запрашиваем группы, только если их ещё нет
		if (SalonUtils.getProfGroups().isEmpty())
		{
			// Progress is shown only on the fetching path, not when groups are already present.
			AppUtils.showProgress(false);
			RequestManager.getInstance().getMasterKindsGroups(new Callback<List<ProfGroup>>()
			{
				@Override
				public void success(List<ProfGroup> profGroups, Response response)
				{
				}

				@Override
				public void failure(RetrofitError error)
				{

				}
			});
		}
	}
}
