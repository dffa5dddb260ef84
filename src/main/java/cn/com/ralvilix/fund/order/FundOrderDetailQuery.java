/*
 * Sends a detail query for one fund order. It copies the "poststr" and "ofcode" values found in
 * the supplied query fields into the request and always asks for requestdetail=1. The reply comes
 * back to this handler under a tag passed through requestGuard.appendReqSn.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import java.util.ArrayList;

public final class FundOrderDetailQuery extends BaseQueryHandler {
    public FundOrderDetailQuery(ListLoadListener listener) {
        super(listener);
    }

    @Override
    public boolean doQuery(LoginAccount account, ArrayList<QueryField> queryFields) {
        String request = "tc_mfuncno=1400&tc_sfuncno=1635&" + account.sessionKey;
        String para = findFieldValue(queryFields, "poststr");
        request += "&poststr=" + para;
        request += "&requestdetail=1";
        para = findFieldValue(queryFields, "ofcode");
        request += "&ofcode=" + para;
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("openfundDetail"), request, this);
        // Returns true unconditionally once the request is sent.
        return true;
    }
}
