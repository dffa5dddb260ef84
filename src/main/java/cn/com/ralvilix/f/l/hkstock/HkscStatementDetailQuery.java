/*
 * Requests one Hong Kong settlement statement's detail through function 1400/1565, the same one
 * HkscStatementListQuery uses. It adds requestdetail=1 and the poststr value found among the
 * caller's fields, and BaseQueryHandler handles the reply.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.f.l.request.ResultHandler;
import cn.com.ralvilix.f.l.request.QueryField;

import java.util.ArrayList;

/**
 * 港股结算明细
 */
//港股结算明细
public final class HkscStatementDetailQuery extends BaseQueryHandler {
    public HkscStatementDetailQuery(final ResultHandler.ListLoadListener l) {
        super(l);
    }

    @Override
    public final boolean doQuery(LoginAccount account, ArrayList<QueryField> poststr) {
        StringBuilder param = new StringBuilder();
        // The poststr value is appended without encoding, and the request is sent and true
        // returned without any login check.
        param.append("tc_mfuncno=").append("1400")
                .append("&tc_sfuncno=")
                .append("1565")
                .append("&")
                .append(account.sessionKey)
                .append("&poststr=").append(findFieldValue(poststr, "poststr"))
                .append("&requestdetail=1");
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hkscStatementDetail"), param.toString(), this);
        return true;
    }
}
