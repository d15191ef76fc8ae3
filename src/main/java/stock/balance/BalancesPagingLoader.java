/*
 * Loads pages of stock balances for one stock item over a date range and turns each response into
 * header and movement rows. loadPage marks the adapter as loading and requests the page on an IO
 * thread. On the main thread it then appends the rows to loadedItems and hands the page to the
 * base loader. reset empties loadedItems before the base reset. fromDate, toDate and stockItemId
 * are read on every call, so they must be set first.
 */
package stock.balance;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.ui.service.list.BaseListAdapter;
import app.ui.service.list.PaginatedLoader;
import app.util.AppUtils;
import app.util.PagedList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import ru.dalvetix.model.stock.StockBalances;

public class BalancesPagingLoader extends PaginatedLoader<BalanceRow> {

	public Date fromDate;
	public Date toDate;
	public Integer stockItemId;
	public ArrayList<BalanceRow> loadedItems = new ArrayList<>();

	public BalancesPagingLoader(RecyclerView view, BaseListAdapter<BalanceRow> adapter, PagedList<BalanceRow> items) {
		super(view, adapter, items);
	}

	@Override
	public void loadPage(int page, int limit) {
		adapter.showLoading = true;
		RequestManager requestManager = RequestManager.getInstance();
		Date fromDate = this.fromDate;
		Date toDate = this.toDate;
		// Unboxing here means a null stockItemId throws before any request is made.
		int stockItemId = this.stockItemId;
		if (requestManager == null) throw null;
		boolean load_detailed = true;

		// The page sent is one more than the loader's, so loader page 0 is requested as page 1.
		ApiProvider.getApi().getBalancesItems(
				stockItemId,
				requestManager.getSessionKey(),
				true,
				page + 1,
				limit,
				null,
				null,
				load_detailed,
				AppUtils.formatDate(fromDate),
				AppUtils.formatDate(toDate))
				.flatMap(RequestManager::wrapBalances)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(new Subscriber() {

					@Override
					public void onNext(Object t) {
						StockBalances stockBalances = (StockBalances) t;
						BalancesPageResult pageResult = new BalancesPageResult(this, stockBalances);
						pageResult.pagination = stockBalances.pagination;

						// loadedItems keeps every row received since the last reset, across all
						// pages.
						loadedItems.addAll(pageResult.getItems());
						adapter.showLoading = false;
						onPageLoaded(pageResult);
					}

					@Override
					public void onError(Throwable th) {
						// On failure only the loading flag is cleared, and no page reaches the
						// base loader.
						adapter.showLoading = false;
					}

					@Override
					public void onCompleted() {

					}
				});
	}

	@Override
	public void reset() {
		loadedItems.clear();

		super.reset();
	}
}
