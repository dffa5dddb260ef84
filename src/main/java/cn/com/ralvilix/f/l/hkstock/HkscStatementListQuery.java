/*
 * Requests the Hong Kong trading tax and fee settlement list for a date range, page by page,
 * through function 1400/1565. AbstractDateRangeHandler supplies the date and paging fragments and
 * receives the reply.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

/**
 * 港股交易税费结算清单查询(历史)
 * <br>
 * 固定返回历史
 *
 */
//港股交易税费结算清单查询(历史)
public final class HkscStatementListQuery extends AbstractDateRangeHandler {
    public HkscStatementListQuery(final Callback callback) {
        super(callback);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar startDate, Calendar endDate, boolean todayDone, int pageSize, int pageStart, String firstRecord) {
        // todayDone is not consulted, so every call sends a request and returns true, even for a
        // one-day range.
        String url = "tc_mfuncno=1400&tc_sfuncno=1565&" + account.sessionKey + buildDateRange(startDate, endDate);
        url += buildPageSuffix(pageSize, pageStart, firstRecord);
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hkscStatementList"), url, this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}
