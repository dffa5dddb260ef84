/*
 * Relays the three LegacyQueryCallback outcomes to a QueryListener: a query error message goes to
 * onError, a network ErrorCode to onFailure, and the record list to onDataLoaded unchanged. The
 * listener comes in through the constructor and must not be null, since every callback calls it
 * without a check.
 */
package cn.com.ralvilix.trade.newstock;

import java.util.EnumMap;
import java.util.List;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade.order3.QueryTask;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import com.net.task.ErrorCode;

public final class QueryCallback implements LegacyQueryCallback {
    LoginType loginType;
    QueryTask presenter;
    private QueryListener callback;

    public QueryCallback(QueryListener callback, LoginType loginType) {
        this.loginType = loginType;
        this.callback = callback;
    }

    @Override
    public final void onQueryError(String errMsg) {
        this.callback.onError(errMsg);
    }

    @Override
    public final void onNetError(ErrorCode errObj) {
        this.callback.onFailure(errObj);
    }

    @Override
    public final void onRecords(List<EnumMap<FieldKey, Object>> data) {
        this.callback.onDataLoaded(data);
    }

    public interface QueryListener {
        void onFailure(ErrorCode errorCode);

        void onError(String errMsg);

        void onDataLoaded(List<EnumMap<FieldKey, Object>> data);
    }
}
