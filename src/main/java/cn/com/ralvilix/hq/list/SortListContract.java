/*
 * Contract between the list fragment and its presenter. The view rebuilds or refreshes its rows
 * and exposes the click listener. The presenter receives lifecycle, sort, scroll and column
 * events.
 */
package cn.com.ralvilix.hq.list;

import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.quote.SortOrder;
import cn.com.ralvilix.quote.StockField;

public interface SortListContract {
    interface View {
        void update();

        OnSectionItemListener getListener();
    }

    interface Presenter {
        void start();

        void stop();

        void onSort(StockField field, SortOrder order);

        void onScrollIdle();

        void onVisibleRange(int firstVisible, int visibleCount);

        void setColumns(StockField[] columns);
    }
}
