/*
 * Shows a title text, loaded by a TitleLoader for the current stock code, in the time label of the
 * inherited prices view. The loader is created in onCreate from stockItem.code and queried again
 * on pull refresh, on resume and whenever the page becomes visible to the user; its success
 * callback lands in setTitle.
 */
package cn.com.ralvilix.hq.detail.hq;

import android.os.Bundle;

import cn.com.ralvilix.hq.detail.prices.StockPricesView;

public final class PriceHeaderFragment extends StockHqFragment implements TitleLoader.TitleCallback {
    private TitleLoader presenter;

    @Override
    public final void setTitle(String text) {
        StockPricesView pricesView = this.pricesView;
        // The tszlView may be absent, and the title is then dropped.
        if (pricesView.tszlView != null) {
            pricesView.tszlView.timeView.setText(text);
        }
    }

    @Override
    public final void onRefresh() {
        super.onRefresh();
        presenter.refresh();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TitleLoader(stockItem.code, this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (presenter != null)
            presenter.refresh();
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (presenter != null && isVisibleToUser)
            presenter.refresh();
    }
}
