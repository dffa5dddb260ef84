/*
 * Sends the fundHz request for an account; the inherited legacy handler parses the response and
 * delivers it.
 */
package cn.com.ralvilix.f.l.request;

import android.os.Handler;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;

public final class FundHzQuery extends LegacyResultHandler {
	public FundHzQuery(final LegacyQueryCallback callback) {
		super(callback);
	}

    public final void query(final LoginAccount account) {
        String sessionKey = "";
        if (account != null) sessionKey = account.sessionKey;
        final String dataMsg = LoginInfoChecker.checkLoginInfo(sessionKey);
        if (dataMsg != null && dataMsg.length() > 0) {
            // 登录信息无效时延迟回调错误
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    callback.onQueryError(dataMsg);
                }
            }, 500);
        } else {
            HttpRequest.sendRequestPlain("fundHz", "tc_mfuncno=1400&tc_sfuncno=1012&" + sessionKey, this);
        }
    }
}
