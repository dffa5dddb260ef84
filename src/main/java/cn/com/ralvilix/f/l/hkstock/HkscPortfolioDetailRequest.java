/*
 * Fetches the detail of one portfolio row by sending function 1400/1572 with the poststr field
 * taken from the query fields and requestdetail=1. The reply is delivered to this handler.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.ResultHandler;

import java.util.ArrayList;

public final class HkscPortfolioDetailRequest extends BaseQueryHandler {

    public HkscPortfolioDetailRequest(final ResultHandler.ListLoadListener listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount lastLoginAccount, ArrayList<QueryField> fields) {
        String queryPost = "tc_mfuncno=1400&tc_sfuncno=1572" + "&" + lastLoginAccount.sessionKey;
        // The function numbers are the same as in HkscPortfolioCostRequest. This body differs by
        // carrying poststr and requestdetail=1 in place of paging values.
        queryPost = queryPost + "&poststr=" + findFieldValue(fields, "poststr");
        queryPost = queryPost + "&requestdetail=1";

        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hkscPortfolioDetail"), queryPost, this);
        return true;
    }

}
