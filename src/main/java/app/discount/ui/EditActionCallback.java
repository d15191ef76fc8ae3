/*
 * Retrofit callback for a discount request made from EditActionActivity. A successful reply closes
 * that activity with RESULT_OK, and a failure does nothing.
 */
package app.discount.ui;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Discount;
import ru.dalvetix.screens.discount.EditActionActivity;

public class EditActionCallback implements Callback<Discount>
{
	public final EditActionActivity activity;

	//----------------------------------------------------------------------------------------------
	public EditActionCallback(EditActionActivity activity)
	{
		this.activity = activity;
	}
	//----------------------------------------------------------------------------------------------

	@Override
	public void success(Discount discount, Response response)
	{
		// The returned discount is not used; only the result code reaches the caller.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public void failure(RetrofitError error)
	{

	}
}
