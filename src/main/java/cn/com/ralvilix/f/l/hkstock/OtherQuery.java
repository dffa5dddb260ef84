/*
 * Sends sub-function 1575 of function 1400 with the session key and count=999, tagged other_query.
 * Its bgn_date and end_date come from the begin and end calendars through the inherited
 * formatDate. Only the first load sends anything, since a more call returns false, and
 * isHistoryAllowed returns true to match the dated request.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;

import java.util.Calendar;

public final class OtherQuery extends AbstractDateQueryHandler {

    public OtherQuery(OnPageLoadListener listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar begin, Calendar end, boolean more, int region, int rows, String position) {
        if (more) return false;
        StringBuilder params = new StringBuilder("tc_mfuncno=1400&tc_sfuncno=1575");
        params.append("&").append(account.sessionKey);
        params.append("&bgn_date=").append(formatDate(begin));
        params.append("&end_date=").append(formatDate(end));
        params.append("&count=999");
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("other_query"), params.toString(), this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}
