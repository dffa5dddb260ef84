/*
 * Two-column list adapter that binds each row the way its parent does, then resets the second
 * value column to the primary text size from resources.
 */
package cn.com.ralvilix.hq.section;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.util.TypedValue;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRankList;
import cn.com.ralvilix.hq.list.TwoColumnListAdapter;

import java.util.EnumMap;

public final class SectionItemAdapter extends TwoColumnListAdapter {
    public SectionItemAdapter(Context context, StockRankList model, StockField[] columns) {
        super(context, model, columns);
    }

    @Override
    protected final void bindRow(ItemHolder row, EnumMap<StockField, Object> fields) {
        // The size is set after super.bindRow, so it replaces any size the parent applied;
        // getDimension yields pixels, hence COMPLEX_UNIT_PX.
        super.bindRow(row, fields);
        float normalSize = row.valueView2.getContext().getResources().getDimension(R.dimen.global_textsize_primary);
        row.valueView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
    }
}
