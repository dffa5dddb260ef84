/*
 * Sends a query under the key "phcx" for the logged-in account, adding the caller's extra
 * parameter text. The inherited LegacyResultHandler handles replies, and problems found before
 * sending go to callback.onQueryError.
 */
package cn.com.ralvilix.trade.order3;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;

public final class ExchangeRecordQuery extends QueryTask {
    public ExchangeRecordQuery(LegacyQueryCallback callback) {
        super(callback);
    }

    @Override
    public final void runQuery(LoginAccount account, String param) {


        // A null account reaches the checker as an empty session key; execution reaches the switch
        // only if the checker returns null or an empty message.
        String errorMsg = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
        if (errorMsg != null && errorMsg.length() > 0) {
            callback.onQueryError(errorMsg);
            return;
        }

        StringBuilder query = new StringBuilder();

        switch (account.loginType) {
            case LOGIN_TYPE_COMMON:
                query.append("tc_mfuncno=1400&tc_sfuncno=23");
                break;
            case LOGIN_TYPE_CREDIT:
                query.append("tc_mfuncno=1400&tc_sfuncno=541");
                break;
            default:
                callback.onQueryError("交易类型错误");
                return;
        }

        query.append("&").append(account.sessionKey);
        // param is appended as ready-made query text such as "a=1&b=2", without encoding; null or
        // empty adds nothing.
        if (param != null && param.length() > 0) {
            query.append("&").append(param);
        }

        HttpRequest.sendRequestPlain("phcx", query.toString(), this);
    }
}
