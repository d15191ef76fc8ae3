/*
 * Loads stock items from RequestManager one page at a time, wraps each response in a
 * StockRemainsResult and hands it to onPageLoaded. The adapter's hintEnabled flag is raised while
 * a request runs and lowered on success or error, which the fragment's scroll listener uses to
 * avoid starting overlapping loads.
 */
package app.stock.remains;

import androidx.recyclerview.widget.RecyclerView;

import app.api.callbacks.RequestManager;
import app.ui.service.list.BaseListAdapter;
import app.ui.service.list.PaginatedLoader;
import app.util.PagedList;

import rx.Subscriber;

import ru.dalvetix.model.stock.StockItemResult;

public class StockRemainsPaginator extends PaginatedLoader<StockRow> {
    public StockRemainsPaginator(RecyclerView recyclerView, BaseListAdapter<StockRow> adapter, PagedList<StockRow> list) {
        super(recyclerView, adapter, list);
    }

    @Override
    public void loadPage(int page, int itemsPerPage) {
        this.adapter.hintEnabled = true;
        // The requested page number is one higher than the loader's, so page 0 is requested as
        // page 1.
        RequestManager.getInstance().getStockItems(page + 1, itemsPerPage).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                StockItemResult stockItemResult = (StockItemResult) o;
                StockRemainsPaginator.this.adapter.hintEnabled = false;
                StockRemainsResult stockRemainsResult = new StockRemainsResult(this, stockItemResult);
                stockRemainsResult.pagination = stockItemResult.pagination;
                StockRemainsPaginator.this.onPageLoaded(stockRemainsResult);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable th) {
                StockRemainsPaginator.this.adapter.hintEnabled = false;
            }
        });
    }

    @Override
    public int getPageSize() {
        return 99;
    }
}
