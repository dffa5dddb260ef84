/*
 * Holds two Hong Kong Connect permission requests. The outer query sends function 1400/3011 with
 * the customer code read from the session key's custid parameter. The nested RightQuery plugs into
 * the trade right-check flow and sends function 1400/1558 with only the session. Both send under
 * tags passed through appendReqSn and return true.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.QueryStrings;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

/**
 * 港股通通道权限查询
 * <br>
 * 固定返回false
 */
//港股通通道权限查询
public final class HkscRightQuery extends AbstractDateRangeHandler {
    public HkscRightQuery(final Callback callback) {
        super(callback);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar startDate, Calendar endDate, boolean todayDone, int pageSize, int pageStart, String firstRecord) {
        // QueryStrings.getParam reads custid out of the session key text, so the key must carry
        // that parameter for cust_code to be filled.
        final String url = "tc_mfuncno=1400&tc_sfuncno=3011&" + account.sessionKey + "&cust_code=" + QueryStrings.getParam(account.sessionKey, "custid");
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hkscQueryRight"), url, this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }

    public static final class RightQuery extends cn.com.ralvilix.trade.right.RightQuery {

        public RightQuery(RightCallback listener) {
            super(listener);
        }

        @Override
        public final boolean isAllowed(LoginAccount account) {
            StringBuilder params = new StringBuilder("tc_mfuncno=1400&tc_sfuncno=1558");
            params.append("&").append(account.sessionKey);
            // The nested query uses the base class's urlHelper for its tag, not the outer class's
            // requestGuard.
            HttpRequest.sendRequestPlain(urlHelper.appendReqSn("queryright"), params.toString(), this);
            return true;
        }
    }
}
