/*
 * Sends a query for orders with cancancel=1 and a count of 999, choosing the sub-function by login
 * type. The inherited RecordsCallback handles the reply under the id tagged by requestGuard.
 */
package cn.com.ralvilix.trade.order3;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.RecordsCallback;

public final class CancelQueryRequest extends RecordsCallback {
    public CancelQueryRequest(RecordsCallback.RecordListener listener) {
        super(listener);
    }

    @Override
    public final boolean validate(LoginAccount account) {
        StringBuilder params = new StringBuilder();

        switch (account.loginType) {
            case LOGIN_TYPE_COMMON:
                params.append("").append("tc_mfuncno=1400&tc_sfuncno=8");
                break;
            case LOGIN_TYPE_CREDIT:
                params.append("").append("tc_mfuncno=1400&tc_sfuncno=513");
                break;
            // Other login types return false and send nothing.
            default:
                return false;
        }

        // The session key string is appended as it is after an ampersand, as in the other requests
        // here.
        params.append("&").append(account.sessionKey).append("&cancancel=1");
        params.append("&count=999");
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("cancelQuery"), params.toString(), this);
        return true;
    }
}
