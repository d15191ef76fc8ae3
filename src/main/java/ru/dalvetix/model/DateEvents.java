package ru.dalvetix.model;

import java.util.List;

/**
 * A page of the master's marketing date events.
 */
public class DateEvents {
    public List<DateEvent> date_events;
}
