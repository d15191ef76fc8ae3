package ru.dalvetix.model;

import java.util.Map;

/**
 * The server's default marketing templates, one set per date event type.
 */
public class MarketingTemplates {
    public Map<String, TemplateSet> types;

    public MarketingTemplates() {
    }

    /**
     * A template with the sending restrictions of its type; id is the server id of the saved
     * date event.
     */
    public static class TemplateSet {
        public String id;
        public MarketingTemplate date_event;
        public MarketingRestrictions restrictions;

        public TemplateSet() {
        }

        public TemplateSet(MarketingTemplate dateEvent, MarketingRestrictions restrictions) {
            this.date_event = dateEvent;
            this.restrictions = restrictions;
        }
    }
}
