/*
 * Requests the details of one pledge loan order. It picks tc_sfuncno 21 for a repayment order and
 * 22 otherwise, and passes the rptcontsno value taken from the query fields.
 */
package cn.com.ralvilix.pledgeloan;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.ResultHandler;
import cn.com.ralvilix.otc.OtcRequests;
import java.util.ArrayList;

public final class PledgeLoanOrderDetailQuery extends BaseQueryHandler {

    private boolean isRepayment;

    public PledgeLoanOrderDetailQuery(ResultHandler.ListLoadListener callback, boolean isRepayment) {
        super(callback);

        this.isRepayment = isRepayment;
    }

    /**
     * Always returns true because the request is sent without any local check; rptcontsno is
     * looked up by name in queryParams and appended unchanged.
     */
    @Override
    public final boolean doQuery(LoginAccount account, ArrayList<QueryField> queryParams) {
        String params = "";

        if (isRepayment)
            params += "tc_mfuncno=1900&tc_sfuncno=21";
        else
            params += "tc_mfuncno=1900&tc_sfuncno=22";

        params += "&" + account.sessionKey;

        params += "&rptcontsno=" + findFieldValue(queryParams, "rptcontsno");

        OtcRequests.sendLegacyUncached(this.requestGuard.appendReqSn("PledgeLoanOrderDetail"), params, this);

        return true;
    }
}
