/*
 * Requests a fund risk signature with function numbers 1400/1533 and the account's session key.
 * RiskDisclosure matches the reply and reports the signature serial or an error.
 */
package cn.com.ralvilix.fund.risk;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;

/**
 * ETF风险程度签名监听器
 */
public final class FundSuitSign extends RiskDisclosure {
    public FundSuitSign(RiskDisclosureListener l) {
        super(l);
    }

    /**
     * Login failures go to onSignError with a false return; otherwise the request is sent and true
     * is returned.
     */
    public final boolean checkFundSignature(LoginAccount la,
                                            String gprglx, String ofcode, String market, String secumarket, String iscrossmarket) {
        String msg = LoginInfoChecker.checkLoginInfo((la == null) ? "" : la.sessionKey);
        if (msg != null && msg.length() > 0) {
            if (listener != null)
                listener.onSignError(msg);
            return false;
        } else {
            // Example: session key "k=1", gprglx "G", ofcode "F" and only secumarket "S" give
            // "tc_mfuncno=1400&tc_sfuncno=1533&k=1&gprglx=G&ofcode=F&secumarket=S".
            String url = "tc_mfuncno=1400&tc_sfuncno=1533&" + la.sessionKey;
            url += ("&gprglx=" + gprglx);
            url += ("&ofcode=" + ofcode);
            // Empty or null market parameters are left out, while gprglx and ofcode are always
            // appended.
            if (market != null && market.length() > 0)
                url += ("&market=" + market);
            if (secumarket != null && secumarket.length() > 0)
                url += ("&secumarket=" + secumarket);
            if (iscrossmarket != null && iscrossmarket.length() > 0)
                url += ("&iscrossmarket=" + iscrossmarket);

            String reqsn = requestRouter.appendReqSn("etfsuitsignno");
            HttpRequest.sendRequestPlainWithHandler(reqsn, url, this);
            return true;
        }
    }
}
