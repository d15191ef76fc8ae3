/*
 * Counts the loaded events of kind event in the period and sums their received money. The events
 * come from PeriodReport.loadEvents, so the selected masters and the state filter apply. With no
 * matching events the result is a count of 0 and BigDecimal.ZERO.
 */
package app.salon.report;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;

import ru.dalvetix.model.Event;

public class IncomeReport extends PeriodReport<IncomeReport.Result> {

    @Override
    public Result compute() {
        HashSet<Event> events = loadEvents();

        int count = 0;
        BigDecimal amount = BigDecimal.ZERO;
        for (Event e : events) {
            // Other event kinds are neither counted nor summed.
            if (e.getKindOrDefault() == Event.EventType.event) {
                ++count;
                amount = amount.add(e.getReceivedMoney());
            }
        }

        return new Result(count, amount);
    }

    public static class Result {
        public int count;
        public BigDecimal total;

        public Result(int count, BigDecimal total) {
            this.count = count;
            this.total = total;
        }
    }

    public IncomeReport(Date startDate, Date endDate) {
        super(startDate, endDate);
    }
}
