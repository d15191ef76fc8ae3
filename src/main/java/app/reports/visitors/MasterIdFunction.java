/*
 * Stateless singleton Func1 that maps a Master to its id; VisitorsReportFragment uses it to turn
 * the selected masters into the id list of a report request.
 */
package app.reports.visitors;

import rx.functions.Func1;

import ru.dalvetix.model.Master;

public final class MasterIdFunction implements Func1 {

    public static final MasterIdFunction INSTANCE = new MasterIdFunction();

    private MasterIdFunction() {
    }

    @Override
    public final Object call(Object object) {
        Master master = (Master) object;
        return master.id;
    }
}
