/*
 * Sends a local fund suitability check with function numbers 1400/1526. SuitabilityBase turns the
 * reply into questions, completion or an error.
 */
package cn.com.ralvilix.fund.risk;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;

/**
 * 本地基金风险适当性监听器
 */
public final class LocalFundRisk extends SuitabilityBase {

    public LocalFundRisk(SuitabilityListener l) {
        super(l);
    }

    /**
     * Returns false after onError when the login check fails; otherwise it sends the request and
     * returns true.
     */
    public final boolean checkLocalFundRisk(LoginAccount la, String oftrdid, String stkcode) {
        String msg = LoginInfoChecker.checkLoginInfo((la == null) ? "" : la.sessionKey);
        if (msg != null && msg.length() > 0) {
            if (listener != null)
                listener.onError(msg);
            return false;
        } else {
            // Example: session key "k=1", oftrdid "T" and stkcode "C" give
            // "tc_mfuncno=1400&tc_sfuncno=1526&k=1&oftrdid=T&stkcode=C".
            String url = "tc_mfuncno=1400&tc_sfuncno=1526&" + la.sessionKey;
            url += ("&oftrdid=" + oftrdid);
            url += ("&stkcode=" + stkcode);
            String reqsn = requestRouter.appendReqSn("localfundrisksuitablycheck");
            HttpRequest.sendRequestPlainWithHandler(reqsn, url, this);
            return true;
        }
    }
}
