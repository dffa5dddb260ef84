package cn.com.ralvilix.hq.list;

import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.ScrollSynchronizer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Table form of a sorted list: the rank's columns as a field list, one width per column (ids) and
 * the scroll group that moves the rows' value cells together.
 */
public abstract class TableListFragment extends SortListFragment<BasePresenter, QuoteListener> {
    protected ArrayList<StockField> fieldList;
    protected int[] ids;
    protected final ScrollSynchronizer scrollGroup = new ScrollSynchronizer();

    /**
     * readRankArgs must have set the columns first.
     */
    @Override
    protected void initData() {
        fieldList = new ArrayList<>(Arrays.asList(columns));
        ids = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            ids[i] = (int) ResUtil.dpToPx(getContext(), 80);
        }
    }
}
