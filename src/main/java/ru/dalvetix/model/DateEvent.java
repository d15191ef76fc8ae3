package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;

/**
 * A marketing date event as the server keeps it: a MarketingTemplate with the dates it is sent on.
 */
@Table(name = "DateEvent")
public class DateEvent extends Model {

    /**
     * Saving an event whose TemplateId is already stored replaces that row.
     */
    @Column(index = true, name = "TemplateId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String id;

    @Column(name = "Name")
    public String name;

    @Column(name = "Type")
    public String type;

    @Column(name = "Active")
    public Boolean active;

    @Column(name = "Recurrence")
    public MarketingTemplate.Recurrence recurrence;

    @Column(name = "Notices")
    public ArrayList<MarketingTemplate.Notice> notices;

    public ArrayList<String> datetimes;

    public ArrayList<String> birthdays;

    public DateEvent() {
    }

    /**
     * Shares the recurrence object and the notices and datetimes lists with the template.
     */
    public DateEvent(MarketingTemplate template) {
        this.id = template.id;
        this.name = template.name;
        this.type = template.type;
        this.active = template.active;
        this.recurrence = template.recurrence;
        this.notices = template.notices;
        this.datetimes = template.datetimes;
    }
}
