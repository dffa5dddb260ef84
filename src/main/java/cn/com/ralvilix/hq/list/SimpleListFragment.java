/*
 * Plain list screen for four categories whose model delivers the whole list. The category read
 * from the arguments picks both the request and the row adapter. Any other category gets a null
 * model, so onCreate creates no presenter and the list stays empty.
 */
package cn.com.ralvilix.hq.list;

import android.widget.BaseAdapter;

import cn.com.ralvilix.hq.MarketCategory;
import cn.com.ralvilix.quote.FieldListRequest;
import cn.com.ralvilix.quote.FullStockList;
import cn.com.ralvilix.quote.IndexListRequest;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.SectionListRequest;
import cn.com.ralvilix.quote.SimpleFullStockList;

public final class SimpleListFragment extends SortListFragment {
    @Override
    public final BasePresenter createPresenter(QuoteListener model) {
        return new SimplePresenter(this, (FullStockList) model);
    }

    @Override
    public final void initData() {
        // Passing false selects buildFields() as the column set.
        readRankArgs(false);
    }

    @Override
    public final QuoteListener createModel() {
        // Domestic indexes request exactly the category's buildFields(). The two boolean flags are
        // false here and true in the table variant.
        QuoteListener model = rankType == MarketCategory.IMPORTANT_INDEX ? new IndexListRequest(false)
                : rankType == MarketCategory.DOMESTIC_INDEX ? new FieldListRequest(rankType.buildFields())
                : rankType == MarketCategory.INTERNATIONAL_INDEX ? new SectionListRequest(false)
                : rankType == MarketCategory.FOREIGN_EXCHANGE ? new SimpleFullStockList()
                : null;
        return model;
    }

    @Override
    public final BaseAdapter createAdapter() {
        // There is no context after detach. update then leaves adapter null and builds it on a
        // later call.
        if (getContext() == null)
            return null;
            // Exchange rates use NameListAdapter without colour. International indexes use it with
            // colour. Everything else uses TwoColumnListAdapter.
            return rankType != MarketCategory.INTERNATIONAL_INDEX
                    && rankType != MarketCategory.FOREIGN_EXCHANGE ? new TwoColumnListAdapter(getContext(), model,
                    columns) : new NameListAdapter(getContext(), model, columns,
                    rankType == MarketCategory.FOREIGN_EXCHANGE ? false : true);
    }

}
