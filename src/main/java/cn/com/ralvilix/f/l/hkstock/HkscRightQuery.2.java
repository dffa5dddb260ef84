package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.trade.right.RightQuery;
import cn.com.ralvilix.core.trade.right.RightQuery.RightCallback;

/**
 * The access check is replaced by a server query for rights.
 */
public final class HkscRightQuery extends RightQuery {

    public HkscRightQuery(RightCallback listener) {
        super(listener);
    }

    @Override
    protected final boolean isAllowed(LoginAccount account) {
        StringBuilder params = new StringBuilder("tc_mfuncno=1400&tc_sfuncno=1558");
        params.append("&").append(account.sessionKey);
        HttpRequest.sendRequestPlain(urlHelper.appendReqSn("queryright"), params.toString(), this);
        return true;
    }
}
