/*
 * Shares the money received for each paid event among that event's services and totals it per
 * service name, in name order. When the payment meets or exceeds the sum of discounted prices,
 * each service is credited its full discounted price and any excess goes to the group named by the
 * localized service_group_other string. When the payment is short, it is shared in proportion to
 * price. Events with zero or negative received money are skipped.
 */
package app.salon.report;

import android.content.Context;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;

public class ServiceGroupReport extends PeriodReport<Map<String, BigDecimal>> {
    /**
     * Key that collects overpayments, read from resources in the constructor; a service with the
     * same name would share its total.
     */
    public String otherGroupName;

    @Override
    public Map<String, BigDecimal> compute() {
        TreeMap<String, BigDecimal> sumRaw = new TreeMap<>();

        Set<Event> events = loadEvents();
        for (Event e : events) {
            // BigDecimal.equals also compares scale, so 0.00 passes this check; the compareTo test
            // below still skips it.
            if (e.getReceivedMoney().equals(BigDecimal.ZERO)) {
                continue;
            }
            // The services are held in a list so its size can mark the last entry in the
            // partial-payment loop.
            List<EventService> eventServices = new ArrayList<>(e.event_services);
            BigDecimal paidAmount = e.getReceivedMoney();
            if (paidAmount.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            BigDecimal total = BigDecimal.ZERO;
            for (EventService eventService : eventServices) {
                total = total.add(eventService.price_with_discount);
            }
            int cmpResult = paidAmount.compareTo(total);
            // Services with the same name in one event add into the same entry.
            if (cmpResult >= 0) {
                boolean overpaid = paidAmount.compareTo(total) > 0;
                // Covered for whole total, add it to each
                for (EventService service : eventServices) {
                    BigDecimal newValue;
                    String serviceName = service.name;
                    if (sumRaw.containsKey(serviceName)) {
                        newValue = sumRaw.get(serviceName).add(service.price_with_discount);
                    } else {
                        newValue = service.price_with_discount;
                    }
                    sumRaw.put(serviceName, newValue);
                }
                // Example: 550 paid for services totalling 500 adds 50 to the other group.
                if (overpaid) {
                    // Use other group for this amount
                    BigDecimal otherValue;
                    if (sumRaw.containsKey(otherGroupName)) {
                        BigDecimal old = sumRaw.get(otherGroupName);
                        otherValue = old.add(paidAmount.subtract(total));
                    } else {
                        otherValue = paidAmount.subtract(total);
                    }
                    sumRaw.put(otherGroupName, otherValue);
                }
            } else {
                // Can't cover for whole total
                BigDecimal allocated = BigDecimal.ZERO;
                int index = 0;
                for (EventService service : eventServices) {
                    BigDecimal newValue;
                    String serviceName = service.name;
                    index++;
                    // total is above paidAmount, which is positive, so the division never sees
                    // zero. The result keeps the scale of paid × price: 250 × 300.00 / 500.00
                    // gives 150.00.
                    BigDecimal share = index == eventServices.size()
                            ? paidAmount.subtract(allocated)
                            : paidAmount.multiply(service.price_with_discount).divide(total, RoundingMode.FLOOR);
                    allocated = allocated.add(share);
                    if (sumRaw.containsKey(serviceName)) {
                        BigDecimal old = sumRaw.get(serviceName);
                        // Partial payment: each service gets paid × price / total, rounded down,
                        // and the last service gets what remains. Example: 300.00 and 200.00 paid
                        // 250 give 150 and 100.
                        newValue = old.add(share);
                    } else {
                        newValue = share;
                    }
                    sumRaw.put(serviceName, newValue);
                }
            }
        }

        return sumRaw;
    }

    public ServiceGroupReport(Context context, Date startDate, Date endDate) {
        super(startDate, endDate);
        this.otherGroupName = context.getString(R.string.service_group_other);
    }
}
