/*
 * Paged events response. It types its base as GenericPaginationResult<Event>, so getItems returns
 * ArrayList<Event> from the events list.
 */
package ru.dalvetix.api.results;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

import ru.dalvetix.model.Event;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class EventsResult extends GenericPaginationResult<Event> {

    public ArrayList<Event> events;

    @Override
    public ArrayList<Event> getItems() {
        return events;
    }
}
