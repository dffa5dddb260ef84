/*
 * Sends an open-end fund suitability check with function numbers 1400/1639. SuitabilityBase turns
 * the reply into questions, completion or an error.
 */
package cn.com.ralvilix.fund.risk;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;

/**
 * 开放式基金风险适当性监听器
 */
public final class OpenFundRisk extends SuitabilityBase {
    public OpenFundRisk(SuitabilityListener l) {
        super(l);
    }

    /**
     * Returns false after onError when the login check fails; otherwise it sends the request and
     * returns true.
     */
    public final boolean checkOpenFundRisk(LoginAccount la, String oftrdid, String ofcode, String tacode) {
        String msg = LoginInfoChecker.checkLoginInfo((la == null) ? "" : la.sessionKey);
        if (msg != null && msg.length() > 0) {
            if (listener != null)
                listener.onError(msg);
            return false;
        } else {
            // Example: session key "k=1", oftrdid "T", ofcode "F" and tacode "A" give
            // "tc_mfuncno=1400&tc_sfuncno=1639&k=1&oftrdid=T&ofcode=F&tacode=A".
            String url = "tc_mfuncno=1400&tc_sfuncno=1639&" + la.sessionKey;
            url += ("&oftrdid=" + oftrdid);
            url += ("&ofcode=" + ofcode);
            url += ("&tacode=" + tacode);
            String reqsn = requestRouter.appendReqSn("openfundrisksuitablycheck");
            HttpRequest.sendRequestPlainWithHandler(reqsn, url, this);
            return true;
        }
    }
}
