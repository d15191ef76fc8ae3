/*
 * Deletes the discount shown by an EditActionActivity when a dialog button is clicked. The click
 * reads the activity's discount and sends a delete request with its id and the RequestManager
 * token. The reply goes through a DiscountCallback that wraps an inner callback.
 */
package app.discount.ui;

import android.app.Activity;
import android.content.DialogInterface;

import app.api.ApiProvider;
import app.api.callbacks.DiscountCallback;
import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Discount;
import ru.dalvetix.screens.discount.EditActionActivity;

public class DeleteDiscountListener implements DialogInterface.OnClickListener
{
	public final EditActionActivity activity;

	//----------------------------------------------------------------------------------------------
	public DeleteDiscountListener(EditActionActivity activity)
	{
		this.activity = activity;
	}
	//----------------------------------------------------------------------------------------------

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		RequestManager manager = RequestManager.getInstance();
		// The discount is read at click time, so the activity must hold it before the button is
		// pressed.
		Discount discount = activity.discount;
		Callback<Discount> callback = new Callback<Discount>()
		{
			@Override
			public void success(Discount discount, Response response)
			{
				// RESULT_OK tells the launching screen that the deletion succeeded, and then this
				// screen closes.
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}

			@Override
			public void failure(RetrofitError error)
			{

			}
		};

		AppUtils.showProgress(false);
		ApiProvider.getApi().deleteDiscount(discount.id, manager.getToken(), new DiscountCallback(manager, callback));
	}
}
