package app.client.ui;

import java.util.Date;

import ru.dalvetix.model.Master;

/**
 * Captures owner, master, date and slot, so that CalendarDayFragment2.showSlotsDialog can run later as a
 * Runnable.
 */
public class BookSlotTask implements Runnable {

    public final CalendarDayFragment2 owner;
    public final Date date;
	public final Master master;
	public final int slot;

    public BookSlotTask(CalendarDayFragment2 owner, Master master, Date date, int slot) {
        this.owner = owner;
        this.date = date;
	    this.master = master;
	    this.slot = slot;
    }

    @Override
    public void run() {
	    CalendarDayFragment2.showSlotsDialog(owner, master, date, slot);
    }
}
