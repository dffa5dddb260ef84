/*
 * Date-range handler that ignores the range and sampling arguments and sends the
 * repayment-priority list request 1400/554 with only the account's session key.
 */
package cn.com.ralvilix.f.l.contract;

import java.util.Calendar;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

/**
 * 还款优先查询
 */
public final class RepayPriorQuery extends AbstractDateRangeHandler {
    public RepayPriorQuery(final Callback listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar begDate, Calendar endDate, boolean compress, int samples, int precision, String additionalParams) {
        boolean isquery = false;
        // A compressed request sends nothing: compress=true returns false with no network call.
        if (!compress) {
            String params = "tc_mfuncno=" + "1400" + "&tc_sfuncno=" + "554" + "&" + account.sessionKey;
            HttpRequest.sendRequestPlain(requestGuard.appendReqSn("repayprior"), params, this);
            isquery = true;
        }
        return isquery;
    }

    /**
     * Always true, so history ranges are accepted, although doQuery does not use the dates.
     */
    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}
