/*
 * Stock quote table adapter for the watchlist that uses its own row layout and adds a stock badges
 * view to each row. It takes all column binding from StockTableAdapter and, after the base row
 * binding, uses the stock code and exchange id to update and show the badges. createHolder
 * supplies ZxgViewHolder, which finds the badges view and hides it again when the row is purged,
 * so rows without the needed values keep no old badges.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.View;

import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.hq.list.StockTableAdapter;
import cn.com.ralvilix.hq.list.StockTableAdapter.TableHolder;
import cn.com.ralvilix.hq.widget.StockBadgesView;
import cn.com.ralvilix.widget.ScrollSynchronizer;

import java.util.EnumMap;

/**
 * 列表显示的Adapter
 */
public final class ZxgTableAdapter extends StockTableAdapter {

    /**
     * 构造函数
     * @param context Context context
     * @param quoteListener 行情接收回调函数
     * @param scrollGroup 滚动组
     * @param columns 列
     * @param widths 宽度
     */
    public ZxgTableAdapter(final Context context,
                           final QuoteListener quoteListener,
                           final ScrollSynchronizer scrollGroup,
                           final StockField[] columns,
                           final int[] widths) {
        super(context, quoteListener, scrollGroup, columns, widths);
        // Rows use zxg_table_item, which must contain a stockBadges view because ZxgViewHolder
        // looks it up.
        super.layoutRes = R.layout.zxg_table_item;
    }


    /**
     * 更新列表行内容
     * @param holder TableHolder
     * @param rowValues 一行的列值
     * @see StockTableAdapter#bindRow(TableHolder, EnumMap)
     */
    @Override
    protected void bindRow(final TableHolder holder, final EnumMap<StockField, Object> rowValues) {
        // The base binding fills the quote columns first; the badges are added on top of it.
        super.bindRow(holder, rowValues);
        // 更新股票特性标志
        final String stockCode = (String) rowValues.get(StockField.CODE);
        final Object exchId = rowValues.get(StockField.EXCHID);
        // Badges are only updated and shown when both values exist; otherwise the view stays as
        // purge left it.
        if (stockCode != null && exchId != null) {
            // The exchange id is read as text and parsed, so a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            int type = Integer.parseInt(exchId.toString());
            // The cast works because createHolder below always builds ZxgViewHolder.
            final ZxgViewHolder myHolder = (ZxgViewHolder) holder;
            myHolder.stockBadges.updateBadges(stockCode, type);
            myHolder.stockBadges.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 构造ViewHolder
     *
     * @param itemView View
     * @return TableHolder
     */
    @Override
    protected TableHolder createHolder(final View itemView) {
        // Builds the holder subclass that bindRow casts to, using the column and width arrays from
        // the base adapter.
        return new ZxgViewHolder(itemView, columns, widths);
    }

    /**
     * 列表行ViewHolder
     */
    protected static final class ZxgViewHolder extends StockTableAdapter.TableHolder {
        /**
         * 股票标志View
         */
        public final StockBadgesView stockBadges;

        /**
         * 构造ViewHolder
         * @param layout 布局
         * @param columns 列
         * @param widths 宽度
         */
        public ZxgViewHolder(final View layout,
                             final StockField[] columns,
                             final int[] widths) {
            super(layout, columns, widths);
            // Looks up the badges view once per row.
            stockBadges = (StockBadgesView) layout.findViewById(R.id.stockBadges);
        }

        /**
         * 清除内容
         *
         * @see TableHolder#purge()
         */
        @Override
        public void purge() {
            super.purge();
            // Hides the badges when a row is cleared, so a recycled row shows none until bindRow
            // finds a code and exchange id.
            stockBadges.setVisibility(View.GONE);
        }
    }
}
