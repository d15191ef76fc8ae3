/*
 * Bridges PagedList change events to a RecyclerView adapter: each inserted, removed or changed
 * range is forwarded with the same start and count, so only the affected rows are updated.
 */
package app.ui.service.list;

import androidx.recyclerview.widget.RecyclerView;

import app.util.PagedList;

public abstract class AdapterListObserver<T> extends PagedList.PagedListObserver<T> {

    public RecyclerView.Adapter adapter;

    public AdapterListObserver(RecyclerView.Adapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onItemRangeInserted(int start, int count){
        adapter.notifyItemRangeInserted(start, count);
    }

    @Override
    public void onItemRangeRemoved(int start, int count) {
        adapter.notifyItemRangeRemoved(start, count);
    }

    @Override
    public void onItemRangeChanged(int start, int count) {
        adapter.notifyItemRangeChanged(start, count);
    }
}
