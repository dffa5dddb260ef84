/*
 * Requests Hong Kong Connect delivery orders for a date range, one page at a time, through
 * function 1400/1570. AbstractDateRangeHandler supplies the date and paging fragments and handles
 * the reply.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

/**
 * 港股通交割单查询
 * <br>固定返回true.
 */
//港股通交割单查询
public final class HkDeliverOrderQuery extends AbstractDateRangeHandler {
    public HkDeliverOrderQuery(final Callback callback) {
        super(callback);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar startDate, Calendar endDate, boolean todayDone, int pageSize, int pageStart, String firstRecord) {
        StringBuilder param = new StringBuilder();
        // The date range and paging suffix follow the session key; todayDone is ignored, so every
        // call sends the request and returns true.
        param.append("tc_mfuncno=").append("1400")
                .append("&tc_sfuncno=").append("1570")
                .append("&").append(account.sessionKey)
                .append(buildDateRange(startDate, endDate))
                .append(buildPageSuffix(pageSize, pageStart, firstRecord));
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hkscDeliverOrder"), param.toString(), this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}
