/*
 * Looks up one address string for a follow entry and reports it through AddressCallback. load
 * sends the request under an id tagged by requestGuard.appendReqSn, with this object as listener.
 * onError and onResponse go on only when requestGuard.checkReqSn accepts the id they receive.
 * Transport failures go to onResult, server or parse problems go to onError, and a non-empty
 * netaddr goes to onAddress.
 */
package cn.com.ralvilix.trade.order3;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.trade2.FollowInfo;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class AddressQuery implements ResultListener {
    public ReqSnCounter requestGuard = new ReqSnCounter();
    public AddressCallback callback;

    @Override
    public final void onError(String requestId, ErrorCode errorCode) {
        if (! requestGuard.checkReqSn(requestId)) {
            return;
        }

        if ( callback != null ) {
            callback.onResult(errorCode);
        }
    }

    @Override
    public final void onResponse(String requestId, RecordTable[] tables) {
        if( ! requestGuard.checkReqSn(requestId) ) {
            return;
        }

        if (callback == null) {
            return;
        }

        // An empty table array has no row to read, so it is reported as a parse error instead of
        // indexing tables[0].
        if (tables.length == 0) {
            callback.onError("结果解析错误");
            return;
        }

        RecordTable table = tables[0];
        if (table.isError()) {
            callback.onError(table.getHeader());
            return;
        }

        // Only the first row is read. With no rows, address stays null and the call ends in
        // onError with "no data", the same result as an empty netaddr.
        table.first();
        String address=null;
        if (!table.isAfterEnd()) {
            address = table.getString("netaddr");
        }

        if (address != null && address.length() > 0) {
            callback.onAddress(address);
            return;
        }
        callback.onError("no data");
    }

    public interface AddressCallback {

        void onResult(ErrorCode errorCode);   // 连接失败

        void onError(String errorMsg);

        void onAddress(String address); // 查询成功
    }

    public AddressQuery(AddressCallback callback) {
        this.callback = callback;
    }

    /**
     * Asks for the order address of a followed adviser portfolio (the follow info's value), which
     * the follow order then carries as its netaddr.
     */
    public final void load(LoginAccount account, FollowInfo follow) {
        HttpRequest.sendRequest(requestGuard.appendReqSn("followAddress"),
                "tc_mfuncno=1400&tc_sfuncno=1019&" + account.sessionKey + "&zid=" + follow.value, this);
    }
}
