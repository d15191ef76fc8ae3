package ru.dalvetix.api.results;

import java.util.ArrayList;

/**
 * A paged response whose items are read through getItems, whatever the list is called in the JSON.
 */
public abstract class GenericPaginationResult<T> extends PaginationResult {

    public abstract ArrayList<T> getItems();
}
