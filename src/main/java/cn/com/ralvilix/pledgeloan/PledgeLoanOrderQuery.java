/*
 * Requests pledge loan orders for a date range: one request form covers a single day, and another
 * with explicit dates covers longer ranges.
 */
package cn.com.ralvilix.pledgeloan;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.otc.OtcRequests;
import java.util.Calendar;

public final class PledgeLoanOrderQuery extends AbstractDateRangeHandler {

    public PledgeLoanOrderQuery(AbstractDateRangeHandler.Callback callback) {
        super(callback);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar begin, Calendar end, boolean local, int queryNo, int queryId, String lastQueryCode) {
        String params = "";

        // Only a same-day query can be refused as local. When begin and end fall on one day, the
        // request sends tc_sfuncno=19 with no dates. A range over two days sends tc_sfuncno=20
        // with beginorderdate and endorderdate, even when local is true.
        if (isSameDay(begin, end)) {
            if (local)
                return false;
            params += "tc_mfuncno=1900&tc_sfuncno=19";
        } else
            params += "tc_mfuncno=1900&tc_sfuncno=20";

        params += "&" + account.sessionKey;

        if (!isSameDay(begin, end)) {
            params += "&beginorderdate=" + formatDate(begin);
            params += "&endorderdate=" + formatDate(end);
        }

        OtcRequests.sendLegacyUncached(this.requestGuard.appendReqSn("PledgeLoanOrderQuery"), params, this);

        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}
