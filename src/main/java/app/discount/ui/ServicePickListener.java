/*
 * Returns the service tapped in ServiceChooserActivity's list to the screen that launched it, as a
 * result intent with RESULT_OK, and then closes the chooser.
 */
package app.discount.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import ru.dalvetix.model.Service;
import ru.dalvetix.screens.discount.ServiceChooserActivity;

public class ServicePickListener implements AdapterView.OnItemClickListener
{
	public final ServiceChooserActivity activity;

	//----------------------------------------------------------------------------------------------
	public ServicePickListener(ServiceChooserActivity activity)
	{
		this.activity = activity;
	}
	//----------------------------------------------------------------------------------------------

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
	{
		// The clicked position indexes the activity's adapter directly, so the list and the
		// adapter must share positions, and the item must be a Service that is also Parcelable.
		Service service = (Service)activity.adapter.getItem(i);

		Intent intent = new Intent();
		intent.putExtra("services", (Parcelable) service);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
