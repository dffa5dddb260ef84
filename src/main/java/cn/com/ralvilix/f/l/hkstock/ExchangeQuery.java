/*
 * Sends a single undated query, main function 1400 with sub-function 1567, carrying the account's
 * session key and a count of 999, and hands this handler to HttpRequest as the response target
 * under the exchange_query tag. Load-more calls are refused with false, and history is reported as
 * not allowed.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;

import java.util.Calendar;

public final class ExchangeQuery extends AbstractDateQueryHandler {

    public ExchangeQuery(OnPageLoadListener listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar begin, Calendar end, boolean more, int region, int rows, String position) {
        if (more) return false;
        StringBuilder params = new StringBuilder("tc_mfuncno=1400&tc_sfuncno=1567");
        params.append("&").append(account.sessionKey);
        params.append("&count=999");
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("exchange_query"), params.toString(), this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }
}
