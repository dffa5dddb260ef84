/*
 * Adapts DiagnoseHandler callbacks to a ValueListener. The constructor builds the handler with
 * itself as listener, and the package-visible request field is what callers pass to
 * StockRequests.send.
 */
package cn.com.ralvilix.hq.detail;

import cn.com.ralvilix.f.f.cache.DiagnoseHandler;

public final class StockDiagnosePresenter implements DiagnoseHandler.DiagnoseListener {
    private ValueListener view;
    DiagnoseHandler request;

    public StockDiagnosePresenter(ValueListener view) {
        this.view = view;
        request = new DiagnoseHandler(this);
    }

    @Override
    public void onUrl(String url) {
        if (view != null) view.showUrl(url);
    }

    @Override
    public void onError(String error) {
        if (view != null) view.showError(error);
    }
}
