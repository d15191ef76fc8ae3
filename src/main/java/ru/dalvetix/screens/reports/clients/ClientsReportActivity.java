/*
 * Shows a clients report as a table of six rows, each a category count followed by a line naming
 * its source, and opens the matching contacts when a row is tapped. When online it fetches the
 * report with the current session key, stores it as JSON in preferences and renders it. When
 * offline it renders the last stored copy, or hides the table and explains that the report needs a
 * connection. Row index i ties together the count, title, source text and client group built in
 * showReport, and ClientsReportListActivity receives the filtered contacts.
 */
package ru.dalvetix.screens.reports.clients;

import app.storage.SalonUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.clients.report.ClientsReportLoader;
import app.clients.report.ClientsReportRequest;
import app.net.convert.GsonFactory;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;
import app.util.option.Predicate;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.ClientsReport;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.User;

public class ClientsReportActivity extends BaseActivity
{
	/**
	 * Preferences key under which the last successfully fetched report is kept as JSON; the
	 * offline branch reads the same key.
	 */
	private static final String KEY_REPORT_DATA = "ClientsReportActivity.KEY_REPORT_DATA";
	public LinearLayout container;
	public ClientsReportLoader reportLoader;

	/**
	 * Launches the screen from a fragment with no extras, because the report is loaded in
	 * onCreate.
	 */
	public static void start(Fragment fragment)
	{
		Intent intent = new Intent(fragment.getActivity(), ClientsReportActivity.class);
		fragment.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		reportLoader = new ClientsReportLoader();

		setActionBarTitle(getString(R.string.report_clients));
		setContentView(R.layout.activity_clients_report);

		// container is looked up before any loading starts, so that the callbacks, the offline
		// branch and showReport can all use it.
		container = findView(R.id.container);

		AppUtils.showProgress(true);

		if (isOnline())
		{
			// The request carries the session key from RequestManager, and its result arrives
			// through the Retrofit callback below.
			ClientsReportRequest request = new ClientsReportRequest(RequestManager.getInstance().getSessionKey());
			reportLoader.fetch(request, new Callback<ClientsReport>()
			{
				@Override
				public void success(ClientsReport report, Response response)
				{
					// Cache the report so it can be shown offline later
					getSharedPreferences("salon_preferences", MODE_PRIVATE)
						.edit()
						.putString(KEY_REPORT_DATA, GsonFactory.getGson().toJson(report))
						.commit();
					showReport(report);
				}

				@Override
				public void failure(RetrofitError error)
				{
					// On failure the table is hidden and the error message is shown;
					// String.valueOf turns a null message into the text "null" instead of
					// throwing.
					container.setVisibility(View.GONE);
					Toast.makeText(ClientsReportActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
				}
			});
		}
		else
		{
			final SharedPreferences preferences = getSharedPreferences("salon_preferences", MODE_PRIVATE);
			// A value is present here only after an earlier successful fetch, and it is parsed
			// back with the same Gson instance that wrote it.
			if (preferences.contains(KEY_REPORT_DATA))
			{
				ClientsReport report = GsonFactory.getGson().fromJson(preferences.getString(KEY_REPORT_DATA, null), ClientsReport.class);
				showReport(report);
			}
			else
			{
				container.setVisibility(View.GONE);
				AppUtils.showToast(this, R.string.available_online_only);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the up button is handled, by closing the screen; other items return false without
		// reaching the base class.
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
		}

		return false;
	}

	public void showReport(final ClientsReport report)
	{
		// counts, titles, sources and groups are parallel lists in the same order (total, regular,
		// sleeping, lost, not visited, new), so index 2 means sleeping in all four.
		final List<Integer> counts = new ArrayList<>();
		counts.add(report.clients.total);
		counts.add(report.clients.regular.total);
		counts.add(report.clients.sleeping.total);
		counts.add(report.clients.lost.total);
		counts.add(report.clients.not_visited.total);
		counts.add(report.clients.new_clients.total);

		final List<String> titles = new ArrayList<>();
		titles.add(getString(R.string.report_clients_total));
		titles.add(getString(R.string.report_clients_regular));
		titles.add(getString(R.string.report_clients_sleeping));
		titles.add(getString(R.string.report_clients_lost));
		titles.add(getString(R.string.report_clients_not_visited));
		titles.add(getString(R.string.report_clients_new));

		final List<String> sources = new ArrayList<>();
		// The total row has no source line, so index 0 holds an empty string to keep the lists
		// aligned.
		sources.add("");
		sources.add(getString(R.string.report_clients_source_regular));
		sources.add(getString(R.string.report_clients_source_sleeping));
		sources.add(getString(R.string.report_clients_source_lost));
		sources.add(getString(R.string.report_clients_source_not_visited));
		sources.add(getString(R.string.report_clients_source_new));

		// The first group holds the clients of all categories together
		final List<List<ClientsReport.ReportClient>> groups = new ArrayList<>();
		List<ClientsReport.ReportClient> allClients = new ArrayList<>();
		allClients.addAll(report.clients.regular.clients);
		allClients.addAll(report.clients.sleeping.clients);
		allClients.addAll(report.clients.lost.clients);
		allClients.addAll(report.clients.not_visited.clients);
		allClients.addAll(report.clients.new_clients.clients);
		groups.add(allClients);

		groups.add(report.clients.regular.clients);
		groups.add(report.clients.sleeping.clients);
		groups.add(report.clients.lost.clients);
		groups.add(report.clients.not_visited.clients);
		groups.add(report.clients.new_clients.clients);

		final View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag set on each row below is its index into groups and titles.
				int i = (int) v.getTag();
				final List<ClientsReport.ReportClient> clients = groups.get(i);

				List<Contact> fullClientList = SalonUtils.getContactList((User) GlobalData.getInstance().getMaster());

				// Keeps only the master's contacts whose id equals some contact_id in the tapped
				// group, using a linear search for each contact. Report entries with no matching
				// contact are dropped, so the list need not match the count shown on the row.
				ArrayList<Contact> selectedList = AppUtils.filter(fullClientList, new Predicate<Contact>()
				{
					@Override
					public boolean apply(final Contact contact)
					{
						return AppUtils.findFirst(clients, new Predicate<ClientsReport.ReportClient>()
						{
							@Override
							public boolean apply(ClientsReport.ReportClient info)
							{
								return info.contact_id == contact.id;
							}
						}) != null;
					}
				});

				ClientsReportListActivity.start(ClientsReportActivity.this, selectedList, titles.get(i));
			}
		};

		LayoutInflater inflater = LayoutInflater.from(this);
		// The 24dp bottom padding under each source line separates it from the next row, and
		// sources are indented 10dp.
		int padding = (int) AppUtils.dpToPx(24, this);
		int sourceIndent = (int) AppUtils.dpToPx(10, this);

		for (int i = 0; i < titles.size(); i++)
		{
			// The row is inflated with the container as parent but not attached, so its layout
			// params suit the container; it is added at the end of the loop.
			ViewGroup row = (ViewGroup) inflater.inflate(R.layout.view_report_table_row_clients, container, false);
			((TextView) row.getChildAt(0)).setText(titles.get(i));
			((TextView) row.getChildAt(1)).setText(Integer.toString(counts.get(i)));

			// Both cells get 1dp margins on the left, top and bottom but none on the right; the
			// casts require the row's children to carry TableRow.LayoutParams.
			int rowBorder = Math.round(AppUtils.dpToPx(1, this));
			((TableRow.LayoutParams) row.getChildAt(0).getLayoutParams()).setMargins(rowBorder, rowBorder, 0, rowBorder);
			((TableRow.LayoutParams) row.getChildAt(1).getLayoutParams()).setMargins(rowBorder, rowBorder, 0, rowBorder);

			row.setOnClickListener(clickListener);
			row.setTag(i);

			TextView sourceView = (TextView) inflater.inflate(R.layout.list_item_simple_text, container, false);
			sourceView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			sourceView.setText(sources.get(i));
			sourceView.setPadding(sourceIndent, 0, 0, padding);

			// Each row is followed by its source line, so six titles give twelve children in the
			// container.
			container.addView(row);
			container.addView(sourceView);
		}
	}
}
