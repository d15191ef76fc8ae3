/*
 * A loyalty program step (discount for an event count, per master) stored in the LoyaltyStep table
 * and mapped to JSON by LoganSquare through its non-private fields; steps sort by event count.
 */
package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@Table(name = "LoyaltyStep")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class LoyaltyProgramStep extends Model implements Comparable {
    @Column(name = "discount")
    public int discount;

    @Column(name = "EventCount")
    public int events_count;

    @Column(name = "StepId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "MasterId")
    public int masterId;

    /**
     * Orders steps by ascending events_count through subtraction, so 3 against 5 gives -2. A
     * non-step argument fails the cast with ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        LoyaltyProgramStep another = (LoyaltyProgramStep) o;
        return this.events_count - another.events_count;
    }
}
