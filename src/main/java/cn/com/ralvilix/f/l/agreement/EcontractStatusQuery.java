/*
 * Date-range query that ignores its account-independent arguments (dates, index, sort and token)
 * and sends one fixed request for the account's session.
 */
package cn.com.ralvilix.f.l.agreement;

import java.util.Calendar;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

public final class EcontractStatusQuery extends AbstractDateRangeHandler {
    public EcontractStatusQuery(AbstractDateRangeHandler.Callback callback) {
        super(callback);
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar from, Calendar to, boolean isLoading, int queryIndex, int sortBy, String token) {
        // While isLoading is true, nothing is sent and false is returned; true means a request
        // went out.
        if (isLoading) {
            return false;
        }
        // requestGuard appends a serial number to the request name, and this object is passed as
        // the listener.
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("econtractstatuslist"), "tc_mfuncno=1400&tc_sfuncno=245&" + account.sessionKey, this);
        return true;
    }
}
