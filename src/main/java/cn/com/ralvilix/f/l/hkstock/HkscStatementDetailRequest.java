/*
 * Fetches the detail of one statement row by sending function 1400/1571, the same numbers
 * NonSettlementListRequest uses for its list, with poststr and requestdetail=1. The reply is
 * delivered to this handler.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.ResultHandler;

import java.util.ArrayList;

public final class HkscStatementDetailRequest extends BaseQueryHandler {

    public HkscStatementDetailRequest(final ResultHandler.ListLoadListener listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount lastLoginAccount, ArrayList<QueryField> fields) {
        String queryPost = "tc_mfuncno=1400&tc_sfuncno=1571" + "&" + lastLoginAccount.sessionKey;
        // findFieldValue picks poststr out of the fields, and its result is appended straight
        // after the session key. No date or paging values are sent.
        queryPost = queryPost + "&poststr=" + findFieldValue(fields, "poststr");
        queryPost = queryPost + "&requestdetail=1";

        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hkscStatementDetail"), queryPost, this);
        return true;
    }
}
