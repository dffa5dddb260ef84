/*
 * Presenter for a paged rank list that fetches only the rows on screen. The row count is loaded
 * first, and the first update builds the adapter. After that, the visible window is loaded when it
 * first appears, when scrolling stops and on start. Load results only refresh the view, and errors
 * are ignored.
 */
package cn.com.ralvilix.hq.list;

import cn.com.ralvilix.quote.SortOrder;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRankList;
import com.net.task.ErrorCode;

public final class ListPresenter extends BasePresenter<SortListFragment, StockRankList> implements StockRankList.StockRankListener {
    public ListPresenter(SortListFragment view, StockRankList model) {
        super(view, model);
    }

    @Override
    public final void onError(String message) {

    }

    @Override
    public final void onSort(StockField field, SortOrder order) {
        model.cancelPending();
        model.setSort(field, order);
        // Resetting the window to zero makes the next onVisibleRange with rows load the new order
        // at once. It also keeps onScrollIdle from loading until then.
        visibleCount = 0;
    }

    @Override
    public final void onScrollIdle() {
        if (visibleCount > 0) model.loadRange(firstVisible, visibleCount);
    }

    @Override
    public final void onFinish() {
        view.update();
    }

    @Override
    public final void start() {
        // Loads only when the window is known and the fragment is visible to the user.
        if (visibleCount > 0 && view.getUserVisibleHint()) {
            model.loadRange(firstVisible, visibleCount);
        }
    }

    @Override
    public final void stop() {
        model.cancelPending();
    }

    @Override
    public final void onVisibleRange(int visibleIndex, int visibleCount) {
        int oldCount = this.visibleCount;
        firstVisible = visibleIndex;
        this.visibleCount = visibleCount;
        //首次出现可见行时立即加载
        if (oldCount == 0 && visibleCount > 0 && view.getUserVisibleHint()) {
            model.loadRange(firstVisible, visibleCount);
        }
    }

    @Override
    public final void setColumns(StockField[] columns) {
        model.setFields(columns);
    }

    @Override
    public final void onException(ErrorCode error) {

    }

    public final void loadRowCount() {
        model.loadCount();
    }

    @Override
    public final void onCountLoaded() {
        view.update();
    }
}
