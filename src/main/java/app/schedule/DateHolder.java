/*
 * Mutable wrapper that holds a single Date in a public field.
 */
package app.schedule;

import java.util.Date;

public class DateHolder {
    public Date date;


    public DateHolder(Date date) {
        this.date = date;
    }
}
