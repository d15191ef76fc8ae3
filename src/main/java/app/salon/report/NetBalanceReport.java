/*
 * Computes the net balance for a period: money received for events of kind event by every host
 * master plus the current master, minus the amount of each consumption record dated in the range.
 * It does not use loadEvents, so the employee selection and the state filter do not apply. Events
 * from several masters are merged in a HashSet, so duplicates collapse according to Event's
 * equality.
 */
package app.salon.report;

import app.api.callbacks.ImagePicker;

import app.storage.SalonUtils;

import app.db.ActiveQuery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.consumption.Consume;

public class NetBalanceReport extends PeriodReport<BigDecimal> {
    @Override
    public BigDecimal compute() {
        List<Master> masters = new ArrayList<>();
        masters.addAll(SalonUtils.getHostMasters());
        masters.add(GlobalData.getInstance().getMaster());

        HashSet<Event> events = new HashSet<Event>();
        for (Master master : masters) {
            events.addAll(SalonUtils.getEventsInRange(master, startDate, endDate));
        }

        // Consumes are matched on their Date column against the raw millisecond bounds, both ends
        // inclusive, and made distinct by id through ConsumeIdKey.
        List<Consume> consumes = ImagePicker.distinctBy(ConsumeIdKey.INSTANCE,
                ActiveQuery.from(Consume.class)
                        .where("Date >= ? AND Date <= ?",
                                startDate.getTime(),
                                endDate.getTime())
                        .execute(),
                Consume.class);

        BigDecimal sum = BigDecimal.ZERO;
        for (Event e : events) {
            if (e.getKindOrDefault() == Event.EventType.event) {
                sum = sum.add(e.getReceivedMoney());
            }
        }

        // Every consume is subtracted, so the result can go negative: 500 received and 700
        // consumed gives -200.
        for (Consume c : consumes) {
            sum = sum.subtract(c.amount);
        }

        return sum;
    }

    public NetBalanceReport(Date startDate, Date endDate) {
        super(startDate, endDate);
    }
}
