/*
 * Opens a client list of the new clients in the loaded visitors report, shown as Contact records
 * from the current master's salon contact list.
 */
package app.reports.visitors;

import app.storage.SalonUtils;

import android.view.View;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.option.Predicate;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.VisitReport;
import ru.dalvetix.screens.reports.clients.ClientsReportListActivity;

public class NewClientsClickListener implements View.OnClickListener {

    public final VisitReportCallback owner;

    public NewClientsClickListener(VisitReportCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        List<VisitReport.ReportClient> newVisits = owner.fragment.report.clients.newClients.clients;
        // Keeps each contact whose profile_id equals the customer_id of some new client. Every
        // contact gets a linear scan of the clients, report clients with no matching contact are
        // left out, and the result keeps contact-list order.
        ArrayList<Contact> visited =
                AppUtils.filter(SalonUtils.getContactList(GlobalData.getInstance().getMaster()), (Predicate<Contact>) contact -> AppUtils.findFirst(newVisits, client -> client.customer_id == contact.profile_id) != null);

        ClientsReportListActivity.start(owner.fragment.getActivity(), visited,
                owner.fragment.getString(R.string.report_visitors_visited_new_header));

    }

}
