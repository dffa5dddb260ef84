package cn.com.ralvilix.hq.list;

import cn.com.ralvilix.hq.R;
import android.content.Context;

import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.widget.ScrollSynchronizer;

/**
 * StockTableAdapter with the name table row layout. layoutRes is replaced after the super constructor
 * runs.
 */
public final class TableAdapter extends StockTableAdapter {
    public TableAdapter(Context context, QuoteListener model,
                        ScrollSynchronizer scroller, StockField[] fields, int[] ids) {
        super(context, model, scroller, fields, ids);
        layoutRes = R.layout.name_table_item;
    }
}
