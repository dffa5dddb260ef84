/*
 * Inflates the paired-price block into the parent and keeps its text views for callers to fill.
 * The block starts hidden, and callers must make it visible themselves. Callers also write
 * quoteValues directly, and the tap listener reads that map on each tap.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;

import java.util.EnumMap;

public final class AhPriceHolder {
    public TextView nameView;
    public TextView zjcjView;
    public TextView zdfView;
    public TextView diffView;
    public View ahContainer;
    /**
     * AhClickListener reads this map at tap time, so replacing it changes which stock the next tap
     * opens; while it is null, taps are ignored.
     */
    public EnumMap<StockField, Object> quoteValues;

    public AhPriceHolder(Context context, ViewGroup parent) {
        // Because a parent is passed, inflate attaches the layout to it and returns the parent, so
        // the lookups below search the whole parent.
        final View root = LayoutInflater.from(context).inflate(R.layout.stock_ah_view, parent);

        nameView = (TextView) root.findViewById(R.id.tvName);
        zjcjView = (TextView) root.findViewById(R.id.tvAhZjcj);
        zdfView = (TextView) root.findViewById(R.id.tvAhZdf);
        diffView = (TextView) root.findViewById(R.id.tvDiff);
        ahContainer = root.findViewById(R.id.ahView);
        // GONE also removes the block's layout space until a caller shows it.
        ahContainer.setVisibility(View.GONE);
    }

    /**
     * A tap on the block opens the paired stock of the quote map set last.
     */
    public final void setOnClickListener(StockClickListener clickListener) {
        ahContainer.setOnClickListener(new AhClickListener(this, clickListener));
    }
}
