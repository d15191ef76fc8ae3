package ru.dalvetix.model.marketplace;

/**
 * How the marketplace search was reached. The order is part of the parcel format through
 * ordinal(), so new constants go at the end.
 */
public enum NavMode {
    undefined,
    list,
    map,
    catalog
}
