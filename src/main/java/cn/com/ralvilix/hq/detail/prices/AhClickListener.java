/*
 * Turns a tap on the paired-price block into a StockItem and hands it to a StockClickListener. The
 * StockItem is built from the quote map the AhPriceHolder carries at the moment of the tap, so it
 * always reflects the map that was set last.
 */
package cn.com.ralvilix.hq.detail.prices;

import android.view.View;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.hq.StockItem;

import java.util.EnumMap;

final class AhClickListener implements View.OnClickListener {
    final AhPriceHolder holder;
    final StockClickListener clickListener;

    AhClickListener(AhPriceHolder holder, StockClickListener clickListener) {
        this.holder = holder;
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(View v) {
        // Before any quote map is set, a tap does nothing and the click listener is never called.
        if (holder.quoteValues != null) {
            EnumMap<StockField, Object> quoteValues = holder.quoteValues;
            StockItem stock = new StockItem();
            Object name = quoteValues.get(StockField.NAME);
            if (name != null) {
                stock.name = name.toString();
            }
            Object code = quoteValues.get(StockField.CODE);
            if (code != null) {
                stock.code = code.toString();
            }
            Object classId = quoteValues.get(StockField.CLASSID);
            // Only Number values are converted, so a missing or non-numeric class id leaves typeId
            // at its default.
            if (classId instanceof Number) {
                stock.typeId = ((Number) classId).intValue();
            }
            Object exchangeId = quoteValues.get(StockField.EXCHID);
            if (exchangeId instanceof Number) {
                stock.marketId = ((Number) exchangeId).intValue();
            }
            clickListener.onStockClick(stock);
        }
    }
}
