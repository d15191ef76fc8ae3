/*
 * Loads pages of stock movements, filtered by optional category, item, user and date range.
 * loadPage reads the filter fields and requests the page on an IO thread, passing the response
 * through RequestManager.saveMovements. On the main thread it then clears the adapter's loading
 * flag and hands a MovementsPageResult to the base loader. Each call reads the current filter
 * values, so set them before requesting a page.
 */
package stock.movement;

import androidx.recyclerview.widget.RecyclerView;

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

import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.MovementsItemResult;

public class MovementPagingLoader extends PaginatedLoader<MovementItem> {

	public MovementPagingLoader(RecyclerView view, BaseListAdapter<MovementItem> adapter, PagedList<MovementItem> items) {
		super(view, adapter, items);
	}

	/**
	 * Any of these filters may be null; a null value is sent as is.
	 */
	public Integer stockCategoryId;
	public Integer stockItemId;
	public Date fromDate;
	public Date toDate;
	public Integer userId;

	@Override
	public void loadPage(int page, int limit) {
		adapter.showLoading = true;
		RequestManager requestManager = RequestManager.getInstance();
		Date fromDate = this.fromDate;
		Date toDate = this.toDate;
		Integer stockItemId = this.stockItemId;
		Integer stockCategoryId = this.stockCategoryId;
		Integer userId = this.userId;
		if (requestManager == null) throw null;

		// Dates are formatted only when set, so a missing bound is sent as null rather than
		// failing.
		String fromDateText = null;
		if (fromDate != null)
			fromDateText = AppUtils.formatDate(fromDate);
		String toDateText = null;
		if (toDate != null)
			toDateText = AppUtils.formatDate(toDate);

		// Unlike the balances loader, this sends the page number unchanged.
		ApiProvider.getApi().getMovementItems(
				requestManager.getSessionKey(),
				true,
				page,
				limit,
				null,
				null,
				stockItemId,
				stockCategoryId,
				userId,
				null,
				null,
				null,
				fromDateText,
				toDateText
		).flatMap(RequestManager::saveMovements)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(new Subscriber() {

					@Override
					public void onNext(Object t) {
						MovementsItemResult movementsItemResult = (MovementsItemResult) t;
						MovementsPageResult pageResult = new MovementsPageResult(this, movementsItemResult);
						pageResult.pagination = movementsItemResult.pagination;
						adapter.showLoading = false;
						onPageLoaded(pageResult);
					}

					@Override
					public void onError(Throwable th) {
						// On error only the loading flag is cleared, and no page reaches the base
						// loader.
						adapter.showLoading = false;
					}

					@Override
					public void onCompleted() {

					}
				});
	}
}
