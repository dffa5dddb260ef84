package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;

import java.util.Calendar;

public final class FundHistoryOrderQuery extends AbstractDateQueryHandler {
    public FundHistoryOrderQuery(OnPageLoadListener callback) {
        super(callback);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar begindate, Calendar enddate, boolean hasresult, int index, int pageSize, String sort) {
        // No result check here. Every page call sends the date range plus the paging suffix, so
        // history can be paged.
        StringBuilder parambuf = new StringBuilder();
        parambuf.append("tc_mfuncno=1400&tc_sfuncno=1634&");
        parambuf.append(account.sessionKey);
        parambuf.append(buildDateRange(begindate, enddate));
        parambuf.append(buildPageSuffix(index, pageSize, sort));
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("fundhisOrder"), parambuf.toString(), this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}
