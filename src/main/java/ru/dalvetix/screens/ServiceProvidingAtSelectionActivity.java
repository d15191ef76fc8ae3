/*
 * Edits where a service is provided, shown as one checkbox per label, over a
 * Service.ProvidingParams that is passed in and returned. start puts the params in the intent and
 * onCreate reads them into providingParams. The adapter's check listener writes each toggle
 * straight into that field. Save returns the params only when isProvidedAnywhere is true;
 * otherwise the save item falls through to the base handler and the screen stays open.
 */
package ru.dalvetix.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.salon.ui.BaseActivity;

import ru.dalvetix.model.Service;

public class ServiceProvidingAtSelectionActivity extends BaseActivity
{
	/**
	 * One key for both the incoming params and the returned result, so extractParams reads either
	 * intent.
	 */
	private static final String EXTRA_POVIDE_AT_PARAMS = "ServiceVisibilitySelectionActivity.EXTRA_POVIDE_AT_PARAMS";
	public Service.ProvidingParams providingParams;

	public static void start(Fragment fragment, Service.ProvidingParams params, int requestCode)
	{
		// Only a null activity is checked here; unlike the photos screen, isAdded is not checked.
		if (fragment.getActivity() == null)
			return;
		final Intent intent = new Intent(fragment.getActivity(), ServiceProvidingAtSelectionActivity.class);
		intent.putExtra(EXTRA_POVIDE_AT_PARAMS, params);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static Service.ProvidingParams extractParams(Intent intent)
	{
		return intent.getParcelableExtra(EXTRA_POVIDE_AT_PARAMS);
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		logScreenStart();
		providingParams = getIntent().getParcelableExtra(EXTRA_POVIDE_AT_PARAMS);
		setActionBarTitle(getString(R.string.create_service_online_ordering));
		setContentView(R.layout.activity_service_visibility_list);

		ListView listView = (ListView) findView(R.id.list_view);
		listView.setAdapter(new ProvidingAtListAdapter(this));
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.edit_session, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
			finish();
			return true;
		}

		if (id == R.id.action_save)
		{
			// With no option selected, no result is set and finish is not called, so the user
			// stays on the screen.
			if(providingParams.isProvidedAnywhere()) {
				Intent data = new Intent();
				data.putExtra(EXTRA_POVIDE_AT_PARAMS, providingParams);
				setResult(RESULT_OK, data);
				finish();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	public class ProvidingAtListAdapter extends BaseAdapter
	{
		// Disabled while getView sets the checkbox state so the params are not overwritten
		public boolean listening = true;

		/**
		 * Row positions map to fields: 0 is salon, 1 is masterHome, 2 is customerHome.
		 */
		public String[] labels;

		public ProvidingAtListAdapter(Context context)
		{
			this.labels = Service.ProvidingParams.getProvidingOptions(context);
		}

		public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Integer position = (Integer) buttonView.getTag();
				// A missing tag, or the listening flag being off during binding, means the toggle
				// is ignored.
				if (position != null && listening)
				{
					Service.ProvidingParams params = providingParams;
					int index = position;
					if (index == 0)
					{
						params.salon = isChecked;
					} else if (index == 1)
					{
						params.masterHome = isChecked;
					} else if (index == 2)
					{
						params.customerHome = isChecked;
					}
				}
			}
		};

		@Override public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Listeners are attached once, at inflation; recycled rows reuse them.
				convertView = app.db.ActiveQuery.inflate(parent, R.layout.list_item_simple_text_checkbox, parent, false);
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				checkBox.setOnCheckedChangeListener(checkListener);
				convertView.setOnClickListener(rowClickListener);
			}
			TextView nameView = (TextView) convertView.findViewById(R.id.name);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			nameView.setText(labels[position]);
			checkBox.setTag(position);
			listening = false;
			boolean checked;
			// Any position other than 1 or 2 reads salon, which matches index 0 in checkListener.
			if (position == 1)
			{
				checked = providingParams.masterHome;
			} else if (position == 2)
			{
				checked = providingParams.customerHome;
			} else
			{
				checked = providingParams.salon;
			}
			checkBox.setChecked(checked);
			listening = true;
			return convertView;
		}

		@Override public int getCount()
		{
			return labels.length;
		}

		@Override public Object getItem(int position)
		{
			return labels[position];
		}

		@Override public long getItemId(int position)
		{
			return position;
		}

		public View.OnClickListener rowClickListener = new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
				// performClick toggles the box and fires checkListener, taking the same path as a
				// direct tap on the checkbox.
				checkBox.performClick();
			}
		};
	}
}
