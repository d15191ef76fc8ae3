package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DispatchTicket")
public class DispatchTicket extends Model {

    public interface SmsSender {

    }


    public enum Type {
        marketing,
        sessionBefore,
        dispatch
    }

    /**
     * Saving a ticket with an existing TicketId replaces the stored row instead of adding a second
     * one.
     */
    @Column(index = true, name = "TicketId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String id;


    @Column(name = "Type")
    public Type type;

    @Column(name = "Payload")
    public String payload;


    @Column(name = "SourceId")
    public String sourceId;

    @Column(name = "AllSent")
    public boolean allSent;
}
