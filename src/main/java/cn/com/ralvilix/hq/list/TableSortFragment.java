/*
 * Table screen for the same four whole-list categories as SimpleListFragment. It pairs each
 * category with a table request, SimplePresenter, and a table adapter that shares scrollGroup and
 * ids. Categories outside the four get a null model.
 */
package cn.com.ralvilix.hq.list;

import android.widget.BaseAdapter;

import cn.com.ralvilix.hq.MarketCategory;
import cn.com.ralvilix.quote.FieldListRequest;
import cn.com.ralvilix.quote.FullStockList;
import cn.com.ralvilix.quote.IndexListRequest;
import cn.com.ralvilix.quote.SectionListRequest;
import cn.com.ralvilix.quote.SimpleFullStockList;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.QuoteListener;

public final class TableSortFragment extends TableListFragment {
    @Override
    public final BasePresenter createPresenter(QuoteListener model) {
        // Reads the model field rather than the argument; the cast requires a FullStockList.
        return new SimplePresenter(this, (FullStockList) this.model);
    }

    @Override
    public final void initData() {
        // Passing true selects getDefaultFields() as the columns before the parent's initData
        // runs.
        readRankArgs(true);
        super.initData();
    }

    @Override
    public final QuoteListener createModel() {
        FullStockList model = null;
        if (rankType == MarketCategory.IMPORTANT_INDEX) {
            model = new IndexListRequest(true);
        } else if (rankType == MarketCategory.DOMESTIC_INDEX) {
            // Domestic indexes request the fields in fieldList, not the category's buildFields().
            StockField[] fields = this.fieldList.toArray(new StockField[fieldList.size()]);
            model = new FieldListRequest(fields);
        } else if (rankType == MarketCategory.INTERNATIONAL_INDEX) {
            model = new SectionListRequest(true);
        } else if (rankType == MarketCategory.FOREIGN_EXCHANGE) {
            model = new SimpleFullStockList();
        }
        return model;
    }

    @Override
    public final BaseAdapter createAdapter() {
        // Returns null when there is no context, so update can retry later.
        if (getContext() == null)
            return null;
        // International indexes and exchange rates use TableAdapter. Every other category uses
        // StockTableAdapter.
        return rankType != MarketCategory.INTERNATIONAL_INDEX
                && rankType != MarketCategory.FOREIGN_EXCHANGE ? new StockTableAdapter(getContext(), model,
                    scrollGroup, columns, ids) : new TableAdapter(getContext(), model, scrollGroup,
                    columns, ids);
    }
}
