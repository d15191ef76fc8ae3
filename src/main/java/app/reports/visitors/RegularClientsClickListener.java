/*
 * Opens a client list of every client in the loaded visitors report, new and regular alike, shown
 * as Contact records from the current master's salon contact list.
 */
package app.reports.visitors;

import app.storage.SalonUtils;

import android.view.View;

import com.leeloostore.R;

import java.util.ArrayList;

import app.util.AppUtils;
import app.util.option.Predicate;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.VisitReport;
import ru.dalvetix.screens.reports.clients.ClientsReportListActivity;

public class RegularClientsClickListener implements View.OnClickListener {

    public final VisitReportCallback owner;

    public RegularClientsClickListener(VisitReportCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        ArrayList<VisitReport.ReportClient> regularVisits = new ArrayList<>();
        regularVisits.addAll(owner.fragment.report.clients.regular.clients);
        // New clients are added as well, so this list covers all visits. A client present in both
        // lists still counts once, since the filter below only checks whether any entry matches.
        regularVisits.addAll(owner.fragment.report.clients.newClients.clients);

        ArrayList<Contact> visited =
                AppUtils.filter(SalonUtils.getContactList(GlobalData.getInstance().getMaster()), (Predicate<Contact>) contact -> AppUtils.findFirst(regularVisits, client -> client.customer_id == contact.profile_id) != null);

        ClientsReportListActivity.start(owner.fragment.getActivity(), visited,
                owner.fragment.getString(R.string.report_visitors_visited_header));

    }

}
