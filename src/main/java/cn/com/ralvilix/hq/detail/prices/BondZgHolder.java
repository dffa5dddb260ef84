/*
 * Inflates a layout into the given parent and keeps its name, latest price, change and
 * change-percent text views. It also keeps the zgBack container, which starts hidden.
 * StockPricesView attaches its click handler to that container and reads values when it is
 * clicked.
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

public final class BondZgHolder {
    public TextView changePctView;
    public TextView changeView;
    public TextView latestPriceView;
    public TextView nameView;
    /**
     * Read by StockPricesView's click handler to build a StockItem; while it is null, clicks do
     * nothing.
     */
    public EnumMap<StockField, Object> values;
    public View view;

    public BondZgHolder(Context context, ViewGroup viewGroup) {
        View root = LayoutInflater.from(context).inflate(R.layout.bond_zg_view, viewGroup);
        this.nameView = (TextView) root.findViewById(R.id.zgName);
        this.latestPriceView = (TextView) root.findViewById(R.id.zgZjcj);
        this.changePctView = (TextView) root.findViewById(R.id.zgZdf);
        this.changeView = (TextView) root.findViewById(R.id.zgZhd);
        this.view = root.findViewById(R.id.zgBack);
        this.view.setVisibility(View.GONE);
    }
}
