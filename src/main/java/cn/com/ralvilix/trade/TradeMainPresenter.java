/*
 * Loads the trade account summary for one login type and relays the outcome to a
 * TradeResultListener. onStart looks up the session account for that type and, if one exists,
 * sends a FundHzQuery with itself as the callback. Records go to onSummaryLoaded, query error text
 * to onTip, and network errors to onRequestFailed.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.FundHzQuery;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

/**
 * 账户资产信息更新Presenter类
 */
public final class TradeMainPresenter implements LegacyQueryCallback {
    private TradeResultListener view;
    private FundHzQuery requester;
    private LoginType tradeType;

    public TradeMainPresenter(TradeResultListener view, LoginType type) {
        this.view = view;
        // The query object reports back to this presenter, which is why the presenter implements
        // LegacyQueryCallback.
        this.requester = new FundHzQuery(this);
        this.tradeType = type;
    }

    @Override
    public void onQueryError(String tip) {
        if (this.view != null) {
            this.view.onTip(tip);
        }
    }

    @Override
    public void onNetError(ErrorCode errorCode) {
        if (this.view != null) {
            this.view.onRequestFailed(errorCode);
        }
    }


    public void onStart() {
        LoginAccount account = AccountSession.getAccount(this.tradeType);
        // With no account logged in for this type, no request is sent and no callback fires.
        if (account == null) {
            return;
        }
        this.requester.query(account);
    }

    @Override
    public void onRecords(List<EnumMap<FieldKey, Object>> records) {
        view.onSummaryLoaded(records);
    }
}
