/*
 * Pagination result for marketing templates whose page items come from the date_event_templates
 * list.
 */
package ru.dalvetix.model;

import java.util.ArrayList;

import ru.dalvetix.api.results.GenericPaginationResult;

public class MarketingTemplatePagination extends GenericPaginationResult<MarketingPaginationItem> {
    /**
     * Copies each item's id onto that item's date_event and returns those same objects, so they
     * are changed in place. A null list or a null date_event throws NullPointerException.
     */
    public ArrayList<MarketingTemplate> extractTemplates() {
        ArrayList<MarketingTemplate> list = new ArrayList<>();
        for (MarketingPaginationItem item : date_event_templates) {
            MarketingTemplate t = item.date_event;
            t.id = item.id;
            list.add(t);
        }
        return list;
    }

    @Override
    public ArrayList<MarketingPaginationItem> getItems() {
        return date_event_templates;
    }

    public ArrayList<MarketingPaginationItem> date_event_templates;
}
