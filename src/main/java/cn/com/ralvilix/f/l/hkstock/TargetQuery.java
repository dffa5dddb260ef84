/*
 * Queries sub-function 1556 of function 1400 in two ways that share the target_query tag. doQuery
 * sends the session key with the inherited paging suffix built from region, rows and position.
 * queryByCode sends one request filtered by stkcode with a 999-row count. History is reported as
 * not allowed.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;

import java.util.Calendar;

public final class TargetQuery extends AbstractDateQueryHandler {

    public TargetQuery(OnPageLoadListener listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar begin, Calendar end, boolean more, int region, int rows, String position) {
        // There is no more check here: every call, load-more included, sends a page request and
        // returns true.
        StringBuilder params = new StringBuilder("tc_mfuncno=1400&tc_sfuncno=1556");
        params.append("&").append(account.sessionKey);
        params.append(buildPageSuffix(region, rows, position));
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("target_query"), params.toString(), this);
        return true;
    }

    public final void queryByCode(LoginAccount account, String stockCode) {
        StringBuilder params = new StringBuilder("tc_mfuncno=1400&tc_sfuncno=1556");
        params.append("&").append(account.sessionKey);
        params.append("&stkcode=").append(stockCode);
        params.append("&count=999");
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("target_query"), params.toString(), this);
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }
}
