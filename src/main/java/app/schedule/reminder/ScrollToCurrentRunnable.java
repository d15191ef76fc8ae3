/*
 * Scrolls each of the three reminder lists to position 48, or to the adapter's item count when
 * that is smaller. ReminderSlotsCallback posts it after filling the adapters.
 */
package app.schedule.reminder;

public class ScrollToCurrentRunnable implements Runnable {

    public final ReminderSlotsCallback callback;

    public ScrollToCurrentRunnable(ReminderSlotsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activityOwner.activity.leftList.scrollToPosition(Math.min(2 * 24, callback.activityOwner.activity.leftAdapter.getItemCount()));
        callback.activityOwner.activity.centerList.scrollToPosition(Math.min(2 * 24, callback.activityOwner.activity.centerAdapter.getItemCount()));
        callback.activityOwner.activity.rightList.scrollToPosition(Math.min(2 * 24, callback.activityOwner.activity.rightAdapter.getItemCount()));
    }
}
