/*
 * Requests the pledge contract list filtered by a status code, and adds a trade date range only
 * when the status is "0".
 */
package cn.com.ralvilix.pledgeloan;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.otc.OtcRequests;
import java.util.Calendar;

public final class PledgeContractListQuery extends AbstractDateRangeHandler {

    private String contractStatus;

    public PledgeContractListQuery(AbstractDateRangeHandler.Callback callback, String status) {
        super(callback);

        contractStatus = status;
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar begin, Calendar end, boolean local, int queryNo, int queryId, String lastQueryCode) {
        // Local queries are never served; false means no request was sent.
        if (local) {
            return false;
        }

        String params = "tc_mfuncno=1900&tc_sfuncno=17&" + account.sessionKey;
        params += "&contsts=" + contractStatus;

        // For any other status the begin and end calendars are ignored; for example, status "1"
        // sends only the session key and contsts=1.
        if (contractStatus.equals("0")) {
            params += "&trdbegindate=" + formatDate(begin);
            params += "&trdenddate=" + formatDate(end);
        }

        OtcRequests.sendLegacyUncached(this.requestGuard.appendReqSn("pl_contract_list"), params, this);

        return true;
    }

    /**
     * Matches the date rule in doQuery: only status "0" takes a date range.
     */
    @Override
    public final boolean isHistoryAllowed() {
        return (contractStatus.equals("0"));
    }
}
