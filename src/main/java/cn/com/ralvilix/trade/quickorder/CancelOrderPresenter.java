/*
 * Runs order queries and cancel requests on behalf of a QuickOrderListener and relays each outcome
 * to it. Queries go through requester, which createRequester builds so that a subclass can swap
 * it. Cancels go through a CancelOrderListener. Both report back to this object, which forwards
 * records, success, query errors, warnings and network errors to the listener, skipping each call
 * when the listener is null.
 */
package cn.com.ralvilix.trade.quickorder;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade.order3.CancelOrderListener;
import cn.com.ralvilix.trade.order3.TodayOrderQuery;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public class CancelOrderPresenter implements LegacyQueryCallback, CancelOrderListener.CancelOrderCallback {

    protected TodayOrderQuery requester;
    protected QuickOrderListener callback;
    protected CancelOrderListener queryHelper;
    public CancelOrderPresenter(QuickOrderListener callback) {
        this.callback = callback;
        // Called from the constructor, so an override runs before any subclass field initialisers.
        this.createRequester();
        this.queryHelper = new CancelOrderListener(this);
    }

    protected void createRequester(){
        this.requester = new TodayOrderQuery(this);
    }

    @Override
    public final void onQueryError(String err) {
        if (this.callback != null) {
            this.callback.showMessage(err);
        }
    }

    /**
     * Warnings go to showWarning, which also dismisses the cancel progress.
     */
    @Override
    public final void onError(String err) {
        if (this.callback != null) {
            this.callback.showWarning(err);
        }
    }

    public final void queryOrders(String date, String snos, LoginAccount account) {
        this.requester.queryTodayOrders(date, snos, account);
    }

    public final void cancelOrder(String date, String snos, LoginAccount account) {
        this.queryHelper.cancelOrder(date, snos, account);
    }

    @Override
    public final void onNetError(ErrorCode code) {
        if (this.callback != null) {
            this.callback.onOrderError(code);
        }
    }

    @Override
    public final void onRecords(List<EnumMap<FieldKey, Object>> datum) {
        if (this.callback != null) {
            this.callback.showQueryResults(datum);
        }
    }

    @Override
    public final void onSuccess() {
        if (this.callback != null) {
            this.callback.onCancelSuccess();
        }
    }

    /**
     * A cancel response carrying an error code reaches the listener as onCancelError.
     */
    @Override
    public final void onResponse(ErrorCode code) {
        if (this.callback != null) {
            this.callback.onCancelError(code);
        }
    }
}
