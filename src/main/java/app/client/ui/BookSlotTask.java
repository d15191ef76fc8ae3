package app.client.ui;

import java.util.Date;

import ru.dalvetix.model.Master;

/**
 * Captures owner, master, date and slot, so that CalendarDayPageFragment.showSlotsDialog can run later as a
 * Runnable.
 */
public class BookSlotTask implements Runnable {

    public final CalendarDayPageFragment owner;
    public final Date date;
	public final Master master;
	public final int slot;

    public BookSlotTask(CalendarDayPageFragment owner, Master master, Date date, int slot) {
        this.owner = owner;
        this.date = date;
	    this.master = master;
	    this.slot = slot;
    }

    @Override
    public void run() {
	    CalendarDayPageFragment.showSlotsDialog(owner, master, date, slot);
    }
}
