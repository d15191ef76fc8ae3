package app.storage;

import java.util.Date;

import app.util.option.Predicate;

import ru.dalvetix.model.Discount;

/**
 * Keeps the discounts that apply to one slot of one day (the day at midnight).
 */
public class DiscountAvailable implements Predicate<Discount> {
    public final Date day;
    public final int daySlot;

    public DiscountAvailable(Date day, int daySlot) {
        this.day = day;
        this.daySlot = daySlot;
    }

    @Override
    public boolean apply(Discount discount) {
        return discount.isSlotAvailable(day, daySlot);
    }
}
