package cn.com.ralvilix.hq.list;

import cn.com.ralvilix.hq.R;
import android.content.Context;

import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;

/**
 * TwoColumnListAdapter with the name list row layout. Value colouring can be switched off.
 */
public final class NameListAdapter extends TwoColumnListAdapter {
    public NameListAdapter(Context context, QuoteListener model, StockField[] fields, boolean enableColor) {
        super(context, model, fields);
        layoutRes = R.layout.name_list_2_item;
        setColorEnabled(enableColor);
    }
}
