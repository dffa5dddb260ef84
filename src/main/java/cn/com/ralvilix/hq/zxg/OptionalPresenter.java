/*
 * Loads the watchlist, passes it to the OrderQuoteList and an OrderStatusQuery, and drives column
 * sorting for the view. start asks WatchlistManager for the "default" list; onResult shows it,
 * then either sends the status query and waits (order mode) or reloads the visible page. The first
 * header click only records a pending field with DESCEND and sends the query; onSuccess then
 * adopts that field and configures the model. onOrderStatusError and onNetworkError undo a wait
 * through resetSort. firstVisible and visibleCount come from scrolling and choose the page each
 * reload asks for.
 */
package cn.com.ralvilix.hq.zxg;

import android.widget.TextView;

import cn.com.ralvilix.common.ResultCallback;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.SortOrder;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.f.watchlist.OrderQuoteList;
import cn.com.ralvilix.f.watchlist.OrderStatusQuery;
import cn.com.ralvilix.f.watchlist.WatchlistEntry;
import cn.com.ralvilix.f.watchlist.WatchlistManager;
import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.list.BasePresenter;
import cn.com.ralvilix.hq.list.SortListContract;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * 自选股Presenter
 */
public final class OptionalPresenter
		extends BasePresenter<OptionalPresenter.OptionalView, OrderQuoteList>
		implements ResultCallback, QuoteListener.Callback, OrderQuoteList.OrderQuoteCallback, OrderStatusQuery
		.OrderStatusCallback {

	/**
	 * Built with the presenter as callback; its maxStockCount and zxgId go into each sorted
	 * model.configure call.
	 */
	private OrderStatusQuery quoteRequest;

	/**
	 * True from the point where onResult sends the status query in order mode until a reply or
	 * failure arrives. While true, onSuccess only reloads without changing the sort, and failures
	 * reset the sort.
	 */
	private boolean waitingData = false;

	int lastScrollPosition;

	/**
	 * 最后排序View
	 */
	private TextView pendingView, sortView, lastSortView;

	/**
	 * 最后的排序指标
	 */
	private StockField pendingField, sortField;

	/**
	 * 最后的排序序
	 */
	private SortOrder sortOrder;

	/**
	 * Acts only while waiting: it clears the sort, switches the model to unsorted, clears the last
	 * header, and reloads from the first row.
	 */
	private void resetSort() {
		if (waitingData) {
			waitingData = false;
			sortField = null;
			sortOrder = null;
			model.configure(false, null, null, 0, null);

			view.updateSortState(false, null, null,lastSortView);

			this.firstVisible = 0;
			model.setPageAndReload(firstVisible, visibleCount);
		}
	}

	public OptionalPresenter(OptionalView view, OrderQuoteList model) {
		super(view, model);
		model.orderQuoteCallback = this;
		quoteRequest = new OrderStatusQuery(this, "0");
	}

	@Override
	public void onError(final String _message) {

	}

	@Override
	public void onOrderStatusError(String message) {
		// Empty or null messages are not shown.
		if (message != null && message.length() > 0) {
			view.showMessage(message);
		}
		resetSort();
	}

	@Override
	public void onSuccess(String message) {
		// With no sort order set there is nothing to apply, so the reply is ignored.
		if (sortOrder == null) {
			return;
		}

		// Outside a wait, this reply confirms a first header click: the arrow is drawn, the
		// pending field and view become current, the model is configured, and the list starts
		// again from the top.
		if (!waitingData) {
			view.updateSortState(true, pendingView,sortOrder,sortView);

			this.sortField = this.pendingField;
			this.sortView = this.pendingView;
			model.configure(true, sortField, sortOrder, quoteRequest.maxStockCount, quoteRequest.zxgId);

			this.firstVisible = 0; //第一页展示
		}

		waitingData = false;
		// Both paths reload the current window.
		model.setPageAndReload(firstVisible, visibleCount);

		if (message != null && message.length() > 0) {
			view.showMessage(message);
		}
	}

	@Override
	public void onResult(final Object _data) {

		// The result is cast without a check and then goes to the view, the model and the query,
		// in that order.
		final ArrayList<WatchlistEntry> entries = (ArrayList<WatchlistEntry>) _data;

		view.showStockList(entries);

		model.setSelected(entries);

		quoteRequest.setSelected(entries);

		// In order mode the reload waits until the status query answers.
		if (model.orderMode) {
			waitingData = true;
			quoteRequest.sendIfChanged();
		} else {
			model.setPageAndReload(firstVisible, visibleCount);
		}
	}

	public void onColumnClick(TextView v, StockField column) {
		// Sorting is ignored while the default watchlist is missing or empty.
		ArrayList<WatchlistEntry> list = WatchlistManager.getInstance().getList("default");
		if (list == null || list.size() == 0) {
			return;
		}

		// First sort click: nothing is applied until onSuccess confirms it.
		if (sortField == null) {
			this.pendingField = column;
			this.pendingView = v;
			this.sortOrder = SortOrder.DESCEND;
			quoteRequest.sendIfChanged();
			return;
		}

		this.lastSortView = sortView;
		// Repeated clicks on one column cycle DESCEND, ASCEND, then unsorted, and a different
		// column starts at DESCEND; for example, three clicks on one price header give descending,
		// ascending, then the unsorted list from its first row.
		if (sortField == column) {
			if (sortOrder == SortOrder.ASCEND) {
				this.sortField = null;
				this.sortOrder = null;

				this.firstVisible = 0; //第一页展示
				model.configure(false, null, null, 0, null);
				model.setPageAndReload(firstVisible, visibleCount);
				view.updateSortState(false, null, null, lastSortView);

				lastSortView = null;
				return;
			} else if (sortOrder == SortOrder.DESCEND) {
				sortOrder = SortOrder.ASCEND;
			}
		} else {
			this.sortField = column;
			this.sortOrder = SortOrder.DESCEND;
		}
		// Later clicks configure the model directly without another status query, and reload the
		// current window without resetting it to the top.
		model.configure(true, sortField, sortOrder, quoteRequest.maxStockCount, quoteRequest.zxgId);

		model.setPageAndReload(firstVisible, visibleCount);
		view.updateSortState(true, v,sortOrder,lastSortView);
		this.sortView = v;
	}

	@Override
	public void onSort(StockField field, SortOrder order) {
	}

	/**
	 * 打开股票信息
	 *
	 * @param listener    监听器
	 * @param clickedItem 点击对象
	 */
	public void openStockDetail(final OnSectionItemListener listener, final int clickedItem) {
		if (listener == null) {
			return;
		}

		final ArrayList<StockItem> stocks = new ArrayList<>();
		StockItem clickedStock = null;

		// Only the rows in the visible window are turned into stocks, and rows lacking a code or
		// market are skipped. The index passed on is the clicked stock's place in this filtered
		// list; e.g. with rows 10 to 14 visible and row 11 empty, clicking row 12 gives index 1.
		int curPos = firstVisible;
		final int stopAt = firstVisible + visibleCount;
		while (curPos < stopAt) {
			final StockItem stockItem;
			final EnumMap<StockField, Object> map = model.getRowFields(curPos);
			if (map == null) {
				stockItem = null;
			} else {
				final Object nameObj = map.get(StockField.NAME);
				// When the row holds a nested map under AH_A, the code, market and type come from
				// that map, while the name still comes from the outer row.
				Object valObj = map.get(StockField.AH_A);
				if (valObj instanceof EnumMap) {
					valObj = (EnumMap) valObj;
				} else {
					valObj = map;
				}
				final Object codeObj = ((EnumMap) valObj).get(StockField.CODE);
				final Object marketObj = ((EnumMap) valObj).get(StockField.EXCHID);
				final Object typeObj = ((EnumMap) valObj).get(StockField.CLASSID);

				if (codeObj == null || marketObj == null) {
					stockItem = null;
				} else {
					stockItem = new StockItem();
					stockItem.code = codeObj.toString();
					stockItem.name = (nameObj == null) ? "" : nameObj.toString();
					// A market or type that is not a Number leaves the StockItem's default value.
					if (marketObj instanceof Number) {
						stockItem.marketId = ((Number) marketObj).intValue();
					}
					if (typeObj instanceof Number) {
						stockItem.typeId = ((Number) typeObj).intValue();
					}
				}
			}
			if (clickedItem == curPos) {
				clickedStock = stockItem;
			}
			if (stockItem != null) {
				stocks.add(stockItem);
			}
			curPos++;
		}

		// A click outside the window, or on a row without code or market, opens nothing.
		if (clickedStock == null) {
			return;
		}

		final int clickedStockIndex = stocks.indexOf(clickedStock);
		if (clickedStockIndex == -1) {
			return;
		}

		listener.onSectionItemSelected(clickedStockIndex, stocks);
	}

	@Override
	public void onVisibleRange(int first, int visible) {
		int lastVisibleCount = visibleCount;
		this.firstVisible = first;
		this.visibleCount = visible;
		// Reloads only when the window goes from empty to non-empty; later changes wait for
		// onScrollIdle.
		if (lastVisibleCount == 0 && visible > 0) {
			model.setPageAndReload(first, visible);
		}
	}

	@Override
	public void setColumns(final StockField[] _columns) {
		model.setFields(_columns);
	}

	@Override
	public void onException(final ErrorCode _error) {
	}

	@Override
	public void onNetworkError(final ErrorCode _error) {
		resetSort();
	}

	@Override
	public void onFinish() {

		// Each finished load sends the model's page rows to the index list, and refreshes the
		// quote rows once a window is known.
		view.showStockData(model.getPageMaps());

		if (visibleCount != 0) {
			view.update();
		}
	}

	@Override
	public void onScrollIdle() {
		lastScrollPosition = firstVisible;
		if (visibleCount > 0) {
			model.setPageAndReload(firstVisible, visibleCount);
		}
	}

	@Override
	public void onRetryNeeded() {
		quoteRequest.zxgId = null;
		quoteRequest.sendIfChanged();
	}

	public interface OptionalView extends SortListContract.View {

		void showMessage(String message);

		void updateSortState(boolean isSortReady, TextView currentSortView, SortOrder sortOrder, TextView oldSortView);

		void showStockList(ArrayList<WatchlistEntry> list);

		void showStockData(ArrayList<EnumMap<StockField, Object>> list);
	}

	@Override
	public void start() {
		// The "default" list is loaded with this presenter as its ResultCallback, so the entries
		// arrive in onResult.
		WatchlistManager.getInstance().loadList("default", this);
	}

	@Override
	public void stop() {
		// Stopping cancels the model's pending loads and sends nothing new.
		model.cancelPending();
	}
}
