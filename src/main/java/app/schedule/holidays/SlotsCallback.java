package app.schedule.holidays;

/**
 * Marker interface with no methods. Users cast it to the type they need.
 */
public interface SlotsCallback {
}
