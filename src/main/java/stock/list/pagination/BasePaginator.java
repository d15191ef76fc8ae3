/*
 * Holds what a paged list screen needs, a list, adapter, loader and selection listener, for
 * subclasses to fill in their constructors; the base constructor sets nothing, so every field
 * stays null until a subclass assigns it. applyItem and replaceItem update the shown list after an
 * item changes.
 */
package stock.list.pagination;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.service.list.BaseListAdapter;
import app.ui.service.list.PaginatedLoader;
import app.util.PagedList;

public abstract class BasePaginator<Type, PaginationController extends PaginatedLoader<Type>, Adapter extends BaseListAdapter<Type>> {
    public BasePaginator(RecyclerView recyclerView, Activity context) {

    }

    public interface OnItemSelectedListener<Type> {
        void onItemSelected(Type item);
    }

    public OnItemSelectedListener<Type> listener;
    public PagedList<Type> list;
    public Adapter adapter;
    public PaginationController paginator;

    public abstract void applyItem(Type item);
    public abstract void replaceItem(Type oldItem, Type newItem);
}
