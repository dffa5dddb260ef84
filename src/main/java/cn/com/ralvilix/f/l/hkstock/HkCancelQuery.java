/*
 * Requests the Hong Kong orders that can still be cancelled, with cancancel=1 and a fixed count of
 * 999, and lets RecordsCallback handle the reply.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.RecordsCallback;

/**
 * 港股可撤消委托查询
 * <br>固定返回true
 */
//港股可撤消委托查询
public final class HkCancelQuery extends RecordsCallback {
    public HkCancelQuery(final RecordListener listener) {
        super(listener);
    }

    /*
    * 港股可撤消委托查询 tc_mfuncno=1400 & tc_sfuncno=1547 & session_key=SERVERID &
    * cancancel=1 & count=999
    */
    @Override
    public final boolean validate(LoginAccount account) {
        String url = "tc_mfuncno=1400&tc_sfuncno=1547&" + account.sessionKey + "&cancancel=1";
        url += "&count=" + 999;
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hks_cancel_Query"), url, this);
        // validate sends the request and returns true without checking the session.
        return true;
    }
}
