/*
 * Sends the open-fund position list request, which carries only the session key; from, to, page,
 * prop and config are not used. When skipWarning is set, nothing is sent and doQuery returns
 * false. isHistoryAllowed reports false.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import java.util.Calendar;

public final class FundPositionListQuery extends AbstractDateRangeHandler {

    public FundPositionListQuery(AbstractDateRangeHandler.Callback callback) {
        super(callback);
    }

    @Override
    public boolean doQuery(LoginAccount account, Calendar from, Calendar to, boolean skipWarning, int page, int prop, String config) {
        boolean success = true;
        if (skipWarning) {
            success = false;
        } else {
            String request = "tc_mfuncno=1400&tc_sfuncno=1631&" + account.sessionKey;
            HttpRequest.sendRequestPlain(requestGuard.appendReqSn("openfundPositionList"), request, this);
        }
        return success;
    }

    @Override
    public boolean isHistoryAllowed() {
        return false;
    }
}
