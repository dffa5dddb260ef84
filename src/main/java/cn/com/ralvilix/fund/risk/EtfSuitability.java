/*
 * Sends one ETF suitability check with function numbers 1400/1532 and the account's session key.
 * SuitabilityBase handles the reply, matching the serial and reporting questions, completion or
 * errors.
 */
package cn.com.ralvilix.fund.risk;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;

/**
 * ETF风险适当性监听器
 */
public final class EtfSuitability extends SuitabilityBase {
    public EtfSuitability(SuitabilityListener l) {
        super(l);
    }

    /**
     * Reports through onError and returns false when the login check fails; otherwise it sends the
     * request and returns true.
     */
    public final boolean checkEtfSuitability(LoginAccount la, String gprglx, String ofcode, String market,
                                             String secumarket, String iscrossmarket) {
        String msg = LoginInfoChecker.checkLoginInfo((la == null) ? "" : la.sessionKey);
        if (msg != null && msg.length() > 0) {
            if (listener != null)
                listener.onError(msg);
            return false;
        } else {
            // Example: session key "k=1", gprglx "G", ofcode "F" and only market "M" give
            // "tc_mfuncno=1400&tc_sfuncno=1532&k=1&gprglx=G&ofcode=F&market=M".
            String url = "tc_mfuncno=1400&tc_sfuncno=1532&" + la.sessionKey;
            url += ("&gprglx=" + gprglx);
            url += ("&ofcode=" + ofcode);
            // The three market parameters are appended only when non-empty, while gprglx and
            // ofcode are always sent, as the text "null" when null.
            if (market != null && market.length() > 0)
                url += ("&market=" + market);
            if (secumarket != null && secumarket.length() > 0)
                url += ("&secumarket=" + secumarket);
            if (iscrossmarket != null && iscrossmarket.length() > 0)
                url += ("&iscrossmarket=" + iscrossmarket);

            String reqsn = requestRouter.appendReqSn("etfrisksuitablycheck");
            HttpRequest.sendRequestPlainWithHandler(reqsn, url, this);
            return true;
        }
    }
}
