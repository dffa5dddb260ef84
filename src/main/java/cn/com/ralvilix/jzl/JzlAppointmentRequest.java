/*
 * Lists appointments through function 1400/1726. The body is built in a fixed order: function
 * numbers, session key, the date range from buildDateRange, then the paging values from
 * buildPageSuffix. The history flag itself is never sent.
 */
package cn.com.ralvilix.jzl;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

public final class JzlAppointmentRequest extends AbstractDateRangeHandler {
    
    public JzlAppointmentRequest(final Callback listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(final LoginAccount lastLoginAccount, final Calendar startDate, final Calendar endDate, final boolean history, final int begin, final int count, final String key) {
        String queryPost = "";
        queryPost = queryPost + "tc_mfuncno=1400&tc_sfuncno=1726";
        queryPost = queryPost + "&" + lastLoginAccount.sessionKey;
        // Unlike the Hksc list requests, this one puts the chosen start and end dates into the
        // body, before the paging suffix.
        queryPost = queryPost + this.buildDateRange(startDate, endDate);
        queryPost = queryPost + buildPageSuffix(begin, count, key);
        HttpRequest.sendRequestPlain(this.requestGuard.appendReqSn("jzlappointment"), queryPost, this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}
