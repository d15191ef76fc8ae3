/*
 * Pairs a CalendarDayPageFragment with one Master as a ScheduleSlotsDialog listener; it declares
 * no methods beyond its constructor.
 */
package app.client.ui;

import app.session.dialogs.ScheduleSlotsDialog;

import ru.dalvetix.model.Master;

public class MasterRowListener implements ScheduleSlotsDialog.ScheduleSlotsListener {
    public final CalendarDayPageFragment owner;
    public final Master master;

    public MasterRowListener(CalendarDayPageFragment owner, Master master) {
        this.owner = owner;
        this.master = master;
    }
}
