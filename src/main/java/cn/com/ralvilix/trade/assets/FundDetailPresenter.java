/*
 * Joins the FundHzHandler that receives fund query replies to the screen. The handler is built
 * with this presenter as its callback. Each callback is passed straight on to the FundDetailView:
 * query error text to onMessage, network errors to onError and records to onFundsLoaded.
 */
package cn.com.ralvilix.trade.assets;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.FundHzHandler;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public final class FundDetailPresenter implements LegacyQueryCallback {
    /**
     * Package-visible so the fragment can hand it to the request it sends.
     */
    FundHzHandler loader;
    private FundDetailView view;

    public FundDetailPresenter(FundDetailView view) {
        loader = new FundHzHandler(this);
        this.view = view;
    }

    // LegacyQueryCallback impl

    @Override
    public final void onQueryError(String msg) {
        view.onMessage(msg);
    }

    @Override
    public final void onNetError(ErrorCode err) {
        view.onError(err);
    }

    @Override
    public final void onRecords(List<EnumMap<FieldKey, Object>> records) {
        view.onFundsLoaded(records);
    }

    public interface FundDetailView {
        void onMessage(String msg);

        void onError(ErrorCode msg);

        void onFundsLoaded(List<EnumMap<FieldKey, Object>> records);
    }

}
