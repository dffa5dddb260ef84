/*
 * Sends one OTC query (function 1700/19) with the login session key. Its reply is left to the base
 * handler's onResponse, since none is overridden here. Resuming calls send nothing and return
 * false, and history queries are refused.
 */
package cn.com.ralvilix.otc;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;

import java.util.Calendar;

public final class ElectContractQuery extends AbstractDateQueryHandler {

    public ElectContractQuery(AbstractDateQueryHandler.OnPageLoadListener callback) {
        super(callback);
    }

    @Override
    public final boolean doQuery(LoginAccount loginAccount, Calendar fromDate, Calendar toDate, boolean resuming, int pageIndex, int pageSize, String relatedInfo) {
        boolean sent = false;
        if (resuming) {
            return sent;
        }
        StringBuilder sb = new StringBuilder("tc_mfuncno=1700&tc_sfuncno=19&").append(loginAccount.sessionKey);
        sb.append("&oprusercode=wwyh");
        OtcRequests.sendLegacyUncached(requestGuard.appendReqSn("otc_elect_contract"), sb.toString(), this);
        sent = true;
        return sent;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }
}
