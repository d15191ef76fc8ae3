package ru.dalvetix.model;

/**
 * One date event template of a page; the template's id comes from the item.
 */
public class MarketingPaginationItem {
    public String id;
    public MarketingTemplate date_event;
}
