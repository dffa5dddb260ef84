/*
 * Sends a request built from the session key and a link type once the session passes
 * LoginInfoChecker, then hands the matching reply to the notice handling inherited from
 * NoticeCallback.
 */
package cn.com.ralvilix.pledgeloan;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.trade2.NoticeCallback;
import com.net.task.ErrorCode;

public final class PledgeXyyRuleQuery extends NoticeCallback {

    private ReqSnCounter queryBuilder;

    public PledgeXyyRuleQuery(Listener listener) {
        super(listener);

        queryBuilder = new ReqSnCounter();
    }

    @Override
    public final void onResponse(String reqSn, byte[] binary, ErrorCode error) {
        // Replies whose serial fails the ReqSnCounter check are ignored.
        if (this.queryBuilder.checkReqSn(reqSn)) {
            super.handleNoticeBytes(binary, error);
        }
    }

    public final boolean checkXyyRule(LoginAccount account, String linktype) {
        // A null account is checked as an empty session key. A non-empty message reports onError
        // and returns false without sending anything.
        String errMsg = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
        if (errMsg != null && errMsg.length() > 0) {
            listener.onError(errMsg);
            return false;
        }
        String params = "tc_mfuncno=1900&tc_sfuncno=28&" + account.sessionKey;
        params += "&linktype=" + linktype;
        OtcRequests.sendLegacy(this.queryBuilder.appendReqSn("xyyrule"), params, this);
        return true;
    }
}
