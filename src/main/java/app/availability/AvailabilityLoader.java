package app.availability;

/**
 * Whether the calendar view on screen shows free time: the today, day and week views do, the
 * month view does not.
 */
public class AvailabilityLoader {

    public static AvailabilityLoader instance = new AvailabilityLoader();

    public boolean loading = true;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
