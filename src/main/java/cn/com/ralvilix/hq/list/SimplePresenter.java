/*
 * Presenter for models that hold the whole list. start refreshes all of it when the fragment is
 * visible, and sorting is done locally on the model. Scroll and visible-range events are ignored.
 */
package cn.com.ralvilix.hq.list;

import cn.com.ralvilix.quote.FieldsConfigurable;
import cn.com.ralvilix.quote.FullStockList;
import cn.com.ralvilix.quote.SortOrder;
import cn.com.ralvilix.quote.StockField;
import com.net.task.ErrorCode;

public final class SimplePresenter extends BasePresenter<SortListFragment, FullStockList> {
    public SimplePresenter(SortListFragment view, FullStockList model) {
        super(view, model);
    }

    @Override
    public final void onFinish() {
        // Setting the window to the full count, with firstVisible still 0, lets onItemClicked see
        // every row; for example, 30 rows gives rows 0 to 29.
        visibleCount = model.getCount();
        view.update();
    }

    @Override
    public final void onException(ErrorCode error) {
    }

    @Override
    public final void onVisibleRange(int firstVisible, int visibleCount) {
    }

    @Override
    public final void onScrollIdle() {
    }

    @Override
    public final void start() {
        if (view.getUserVisibleHint()) model.refresh();
    }

    @Override
    public final void stop() {
        model.cancelPending();
    }

    @Override
    public final void onError(String message) {
    }

    @Override
    public final void onSort(StockField field, SortOrder order) {
        FullStockList m = model;
        m.sortField = field;
        m.sortOrder = order;
        // Sorts in memory and fires the finish callback directly, so no request is made.
        m.sort();
        m.listener.onFinish();
    }


    @Override
    public final void setColumns(StockField[] columns) {
        if (model instanceof FieldsConfigurable)
            ((FieldsConfigurable) model).setFields(columns);
    }
}
