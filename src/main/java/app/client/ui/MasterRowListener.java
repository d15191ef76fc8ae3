package app.client.ui;

import app.session.dialogs.ScheduleSlotsDialog;

import ru.dalvetix.model.Master;

/**
 * Holds the day fragment and master for ScheduleSlotsDialog callbacks. It declares no methods of
 * its own.
 */
public class MasterRowListener implements ScheduleSlotsDialog.ScheduleSlotsListener {
    public final CalendarDayFragment2 owner;
    public final Master master;

    public MasterRowListener(CalendarDayFragment2 owner, Master master) {
        this.owner = owner;
        this.master = master;
    }
}
