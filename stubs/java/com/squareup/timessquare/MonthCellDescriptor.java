// Stand-in for Times Square (fork; AAR only, not served as a jar): one day cell of a month grid. The fork
// exposes its state as fields that callers change before redrawing the list.
package com.squareup.timessquare;

import java.util.Date;

public class MonthCellDescriptor {
    public final Date date;
    public final int value;
    public boolean isCurrentMonth;
    public boolean isSelected;
    public boolean isToday;
    public boolean isSelectable;
    public boolean isHighlighted;
    /** Shaded as available when true (the fork's availability mark). */
    public boolean active = true;
    /** Extra text shown under the day number (the fork's label). */
    public String label;

    public MonthCellDescriptor(Date date, boolean currentMonth, boolean selectable, boolean selected,
            boolean today, boolean highlighted, int value) {
        this.date = date;
        this.isCurrentMonth = currentMonth;
        this.isSelectable = selectable;
        this.isSelected = selected;
        this.isToday = today;
        this.isHighlighted = highlighted;
        this.value = value;
    }

    @Override
    public String toString() {
        return "MonthCellDescriptor{date=" + date + ", value=" + value + ", isCurrentMonth=" + isCurrentMonth
                + ", isSelected=" + isSelected + ", isToday=" + isToday + ", isSelectable=" + isSelectable
                + ", isHighlighted=" + isHighlighted + ", active=" + active + ", label=" + label + '}';
    }
}
