/*
 * Requests an open-end fund risk signature with function numbers 1400/1646. RiskDisclosure reports
 * the signature serial or an error.
 */
package cn.com.ralvilix.fund.risk;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;

/**
 * 开放式基金风险程度签名监听器
 */
public final class OpenFundSign extends RiskDisclosure {
    public OpenFundSign(RiskDisclosureListener l) {
        super(l);
    }

    /**
     * Login failures go to onSignError with a false return; otherwise the request is sent and true
     * is returned.
     */
    public final boolean signOpenFund(LoginAccount la, String ofcode, String tacode) {
        String msg = LoginInfoChecker.checkLoginInfo((la == null) ? "" : la.sessionKey);
        if (msg != null && msg.length() > 0) {
            if (listener != null)
                listener.onSignError(msg);
            return false;
        } else {
            // Example: session key "k=1", ofcode "F" and tacode "A" give
            // "tc_mfuncno=1400&tc_sfuncno=1646&k=1&ofcode=F&tacode=A".
            String url = "tc_mfuncno=1400&tc_sfuncno=1646&" + la.sessionKey;
            url += ("&ofcode=" + ofcode);
            url += ("&tacode=" + tacode);
            String reqsn = requestRouter.appendReqSn("openfundsuitsignno");
            HttpRequest.sendRequestPlainWithHandler(reqsn, url, this);
            return true;
        }
    }
}
