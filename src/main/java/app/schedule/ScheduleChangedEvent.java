package app.schedule;

/**
 * Posted on the event bus after a session is created or canceled, so the lists that show
 * sessions reload.
 */
public class ScheduleChangedEvent {
}
