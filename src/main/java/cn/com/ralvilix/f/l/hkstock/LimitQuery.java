/*
 * Issues sub-function 1563 under main function 1400 with the logged-in account's session key,
 * asking for up to 999 rows in one request that the inherited request guard tags as limit_query. A
 * load-more call returns false without sending, and history is reported as not allowed.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;

import java.util.Calendar;

public final class LimitQuery extends AbstractDateQueryHandler {

    public LimitQuery(OnPageLoadListener listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar begin, Calendar end, boolean more, int region, int rows, String position) {
        if (more) return false;
        StringBuilder params = new StringBuilder("tc_mfuncno=1400&tc_sfuncno=1563");
        params.append("&").append(account.sessionKey);
        params.append("&count=999");
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("limit_query"), params.toString(), this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }
}
