/*
 * Sends a paged list query filtered only by fund company code, with no oftrdid, under the
 * "openfundTaFundList" action. company must be set before querying. The date arguments are never
 * read, and history mode is refused.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

/**
 * 该基金公司下基金列表查询
 */
public final class FundTaFundListQuery extends AbstractDateRangeHandler {
    public FundCompany company;

    public FundTaFundListQuery(Callback callback) {
        super(callback);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar startdate, Calendar enddate, boolean isInited, int key, int pageSize, String orderby) {
        // A null company, or a null or empty code, goes to onError and returns false with no
        // request sent.
        if (company == null || company.taCode == null || company.taCode.length() == 0) {
            callback.onError("没有指定基金公司。");
            return false;
        }
        final StringBuilder buffer = new StringBuilder();
        buffer.append("tc_mfuncno=1400&tc_sfuncno=1635&");
        buffer.append(account.sessionKey);
        buffer.append("&tacode=").append(company.taCode);
        // Leaving out oftrdid sets this request apart from the other list queries that share its
        // function numbers.
        buffer.append(buildPageSuffix(key, pageSize, orderby));
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("openfundTaFundList"), buffer.toString(), this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }
}
