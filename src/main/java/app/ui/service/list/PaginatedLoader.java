/*
 * Drives page-by-page loading into a PagedList. Subclasses fetch a page in loadPage and pass the
 * result to onPageLoaded, which appends the items and stores the server's pagination. loadNextPage
 * then requests the page after current_page until the list reaches total_objects.
 */
package app.ui.service.list;

import androidx.recyclerview.widget.RecyclerView;

import app.util.PagedList;

import ru.dalvetix.api.results.GenericPaginationResult;
import ru.dalvetix.api.results.PaginationResult;

public abstract class PaginatedLoader<T> {

    public RecyclerView recyclerView;
    public PaginationResult.Pagination pagination;

    public PagedList<T> list;
    public BaseListAdapter<T> adapter;

    public PaginatedLoader(RecyclerView rv, BaseListAdapter<T> adapter, PagedList<T> list){
        this.adapter = adapter;
        this.list = list;
        this.recyclerView = rv;
    }

    public abstract void loadPage(int pageNumber, int itemsPerPage);
    public int getPageSize(){
        return 25;
    }

    public void onPageLoaded(GenericPaginationResult<T> result){
        // A null pagination marks the first page after a reset, so the list scrolls back to the
        // top.
        if (pagination == null){
            recyclerView.scrollToPosition(0);
        }
        pagination = result.pagination;
        if (result.getItems() != null && !result.getItems().isEmpty()) {
            list.addAll(result.getItems());
        }
    }

    public boolean hasMorePages(){
        return pagination == null || list.size < pagination.total_objects;
    }

    public void reset(){
        pagination = null;
        loadPage(0, getPageSize());
    }

    public void loadNextPage(){
        if (pagination == null){
            reset();
        } else {
            // Loading stops once the list holds total_objects items; for 60 objects at 25 per
            // page, that happens after three pages.
            if (list.size < pagination.total_objects) {
                loadPage(pagination.current_page + 1, getPageSize());
            }
        }
    }
}
