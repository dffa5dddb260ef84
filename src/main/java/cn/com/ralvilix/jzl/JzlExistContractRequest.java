/*
 * Sends an unpaged, undated query for function 1400/1720 under the current session, and refuses
 * history loads.
 */
package cn.com.ralvilix.jzl;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

public final class JzlExistContractRequest extends AbstractDateRangeHandler {

    public JzlExistContractRequest(final Callback listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(final LoginAccount lastLoginAccount, final Calendar startDate, final Calendar endDate,
                                          final boolean history, final int begin, final int count, final String key) {
        // A history call returns false without sending anything, in line with isHistoryAllowed.
        // The dates, begin, count and key arguments are not used.
        if (history) {
            return false;
        }

        String queryPost = "";
        queryPost = queryPost + "tc_mfuncno=1400&tc_sfuncno=1720";
        queryPost = queryPost + "&" + lastLoginAccount.sessionKey;
        // The body holds only the function numbers and the session key.
        HttpRequest.sendRequestPlain(this.requestGuard.appendReqSn("jzl_exist_contract"), queryPost, this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }

}
