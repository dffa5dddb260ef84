/*
 * Sends an unexpired-contract query for the selected account, optionally narrowed by a query type.
 * No date range or paging is sent, even though doQuery receives them. History is refused:
 * isHistoryAllowed is false, and doQuery returns false without sending when queryHistory is set.
 */
package cn.com.ralvilix.orderquery;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler.Callback;

import java.util.Calendar;

/**
 * 未到期合约
 */
public final class ExistContractQuery extends AbstractDateRangeHandler {

    /**
     * When this is null, no qrytype parameter is added to the query.
     */
    private String queryType;

    public ExistContractQuery(String queryType, final Callback callback) {
        super(callback);
        this.queryType = queryType;
    }

    @Override
    public final boolean doQuery(LoginAccount selectedAccount, Calendar start, Calendar end, boolean queryHistory, int pageNo, int pageSize, String fieldname) {
        // Returning false tells the caller that nothing was sent.
        if (queryHistory) return false;
        String query = "tc_mfuncno=1400&tc_sfuncno=1704&";
        query += selectedAccount.sessionKey;
        if (null != queryType)
            query += "&qrytype=" + queryType;
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("ttl_exist_contract"), query, this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }
}
