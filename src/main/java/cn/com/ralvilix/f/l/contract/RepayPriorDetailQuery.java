/*
 * Sends the repayment-priority detail request (1400/554 with requestdetail=1) for the given
 * account, paging by the "poststr" selection condition. Reply handling is left to
 * BaseQueryHandler.
 */
package cn.com.ralvilix.f.l.contract;

import java.util.ArrayList;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.ResultHandler;

public final class RepayPriorDetailQuery extends BaseQueryHandler {
    public RepayPriorDetailQuery(final ResultHandler.ListLoadListener listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount account, ArrayList<QueryField> selectCondition) {
        String poststr = findFieldValue(selectCondition, "poststr");
        // For example, poststr "P1" ends the string with "&poststr=P1&requestdetail=1". The
        // session key string is inserted as-is between "&" separators.
        String sb = "tc_mfuncno=" + "1400" +
                "&tc_sfuncno=" + "554" + "&" + account.sessionKey +
                "&poststr=" + poststr +
                "&requestdetail=1";
        // The id is tagged by the inherited requestGuard so the parent can match the reply. The
        // method always returns true.
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("repaypriordetail"), sb, this);
        return true;
    }
}
