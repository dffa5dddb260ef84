/*
 * Callback StockPricesView runs when its same-type bond view is clicked.
 */
package cn.com.ralvilix.hq.detail.prices;

public interface BondSameTypeClickListener {
    void onSameTypeClick();
}
