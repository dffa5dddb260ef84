/*
 * Sends a query under the key "lszq" with the login type's sub-function, the session key and
 * optional extra text. Replies are handled by the inherited LegacyResultHandler, while problems
 * found before sending go to callback.onQueryError.
 */
package cn.com.ralvilix.trade.order3;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;

public final class HistoryOrderQuery extends QueryTask {

    public HistoryOrderQuery(LegacyQueryCallback callback) {
        super(callback);
    }

    @Override
    public final void runQuery(LoginAccount account, String param) {


        // With a null account the checker receives an empty string; only a null or empty message
        // from it lets the code reach account.loginType.
        String errorMsg = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
        if (errorMsg != null && errorMsg.length() > 0) {
            callback.onQueryError(errorMsg);
            return;
        }

        StringBuilder query = new StringBuilder();

        switch (account.loginType) {
            case LOGIN_TYPE_COMMON:
                query.append("tc_mfuncno=1400&tc_sfuncno=1010");
                break;
            case LOGIN_TYPE_CREDIT:
                query.append("tc_mfuncno=1400&tc_sfuncno=543");
                break;
            // Unknown login types are reported through the callback instead of being sent.
            default:
                callback.onQueryError("交易类型错误");
                return;
        }

        query.append("&").append(account.sessionKey);
        if (param != null && param.length() > 0) {
            query.append("&").append(param);
        }

        HttpRequest.sendRequestPlain("lszq", query.toString(), this);
    }

}
