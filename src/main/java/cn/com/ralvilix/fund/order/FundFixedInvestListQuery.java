package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

/**
 * 定投操作列表查询
 */
public final class FundFixedInvestListQuery extends AbstractDateRangeHandler {
	public FundCompany company;

	public FundFixedInvestListQuery(Callback callback) {
		super(callback);
	}

	@Override
	public final boolean doQuery(LoginAccount account, Calendar startdate, Calendar enddate, boolean isInited, int key, int pageSize, String orderby) {
		// Needs a company with a non-empty taCode. Otherwise the error goes to the callback and
		// nothing is sent.
		if (company == null || company.taCode == null || company.taCode.length() == 0) {
			callback.onError("没有指定基金公司代码。");
			return false;
		}
		final StringBuilder buffer = new StringBuilder();
		buffer.append("tc_mfuncno=1400&tc_sfuncno=1635&");
		buffer.append(account.sessionKey);
		buffer.append("&tacode=").append(company.taCode);
		// oftrdid 2 selects the fixed-invest list on the shared function number.
		buffer.append("&oftrdid=").append(2);
		buffer.append(buildPageSuffix(key, pageSize, orderby));
		HttpRequest.sendRequestPlain(requestGuard.appendReqSn("openfundFixedInvestList"), buffer.toString(), this);
		return true;
	}

	@Override
	public final boolean isHistoryAllowed() {
		return false;
	}
}
