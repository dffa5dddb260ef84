/*
 * Requests a local fund risk signature with function numbers 1400/1527. RiskDisclosure reports the
 * returned signature serial or an error.
 */
package cn.com.ralvilix.fund.risk;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;

/**
 * 本地基金风险签名监听器
 */
public final class LocalFundSign extends RiskDisclosure {
    public LocalFundSign(RiskDisclosureListener l) {
        super(l);
    }

    /**
     * The parameter order here is stkcode then oftrdid, the reverse of LocalFundRisk. Returns true
     * only when the request is sent.
     */
    public final boolean signLocalFund(LoginAccount la, String stkcode, String oftrdid) {
        String msg = LoginInfoChecker.checkLoginInfo((la == null) ? "" : la.sessionKey);
        if (msg != null && msg.length() > 0) {
            if (listener != null)
                listener.onSignError(msg);
            return false;
        } else {
            // Example: session key "k=1", stkcode "C" and oftrdid "T" give
            // "tc_mfuncno=1400&tc_sfuncno=1527&k=1&stkcode=C&oftrdid=T".
            String url = "tc_mfuncno=1400&tc_sfuncno=1527&" + la.sessionKey;
            url += ("&stkcode=" + stkcode);
            url += ("&oftrdid=" + oftrdid);
            String reqsn = requestRouter.appendReqSn("localfundsuitsignno");
            HttpRequest.sendRequestPlainWithHandler(reqsn, url, this);
            return true;
        }
    }
}
