/*
 * Sends an appointment query for the selected account as a plain HTTP request, and this handler
 * receives the reply through its base class. The request is built from a fixed function-number
 * prefix, the account's session key, the date range and the paging suffix. History is allowed, and
 * doQuery ignores queryHistory, so both cases send the same request.
 */
package cn.com.ralvilix.orderquery;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler.Callback;

import java.util.Calendar;

// 预约查询
public final class AppointmentOrderQuery extends AbstractDateRangeHandler {

    public AppointmentOrderQuery(final Callback callback) {
        super(callback);
    }

    @Override
    public final boolean doQuery(LoginAccount selectedAccount, Calendar start, Calendar end, boolean queryHistory, int pageNo, int pageSize, String fieldname) {
        final String query = "tc_mfuncno=1400&tc_sfuncno=1714&" + selectedAccount.sessionKey + buildDateRange(start, end) + buildPageSuffix(pageNo, pageSize, fieldname);
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("ttl_appointments"), query, this);
        // Always true, because this query never refuses to send.
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}
