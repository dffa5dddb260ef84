/*
 * Inflates the same-type bond layout into the given parent and keeps its bondBack view, which
 * StockPricesView uses as the click target.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


public final class BondSameTypeHolder {
    View view;

    public BondSameTypeHolder(Context context, ViewGroup viewGroup) {
        this.view = LayoutInflater.from(context).inflate(R.layout.bond_same_type_view, viewGroup).findViewById(R.id.bondBack);
    }
}
