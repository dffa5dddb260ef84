/*
 * Sends a paged list query scoped to one fund company, with oftrdid 1, under the
 * "openfundPurchaseList" action. The caller must set company first. The date arguments are never
 * read, and history mode is refused.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

/**
 * 购买操作列表查询
 */
public final class FundPurchaseListQuery extends AbstractDateRangeHandler {
	public FundCompany company;

	public FundPurchaseListQuery(Callback callback) {
		super(callback);
	}

	@Override
	public final boolean doQuery(LoginAccount account, Calendar startdate, Calendar enddate, boolean isInited, int key, int pageSize, String orderby) {
		// A missing company or an empty code ends in onError and a false return with no request.
		// FundRollinListQuery instead answers the same case with an empty list.
		if (company == null || company.taCode == null || company.taCode.length() == 0) {
			callback.onError("没有指定基金公司。");
			return false;
		}
		final StringBuilder buffer = new StringBuilder();
		buffer.append("tc_mfuncno=1400&tc_sfuncno=1635&");
		buffer.append(account.sessionKey);
		buffer.append("&tacode=").append(company.taCode);
		buffer.append("&oftrdid=").append(1);
		// isInited is never checked, so every page call sends a request.
		buffer.append(buildPageSuffix(key, pageSize, orderby));
		HttpRequest.sendRequestPlain(requestGuard.appendReqSn("openfundPurchaseList"), buffer.toString(), this);
		return true;
	}

	@Override
	public final boolean isHistoryAllowed() {
		return false;
	}
}
