package cn.com.ralvilix.fund.trade.transfer;

import android.os.Handler;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;

/**
 * Adds nothing to LegacyResultHandler; all response handling is inherited.
 */
public final class ProductRequest extends LegacyResultHandler {
	public ProductRequest(LegacyQueryCallback callback) {
		super(callback);
	}

	/**
	 * Fund flow (资金流水) between two dates (yyyyMMdd); a missing login is reported later on the
	 * main thread, like a server error.
	 */
	public final void requestTradeList(String startDate, String endDate, LoginAccount loginInfo) {
		String errMsg = loginInfo == null ? "没有登录信息" : LoginInfoChecker.checkLoginInfo(loginInfo.sessionKey);
		if (errMsg != null && errMsg.length() > 0) {
			new Handler().post(new ProductRequestErrorTask(this, errMsg));
			return;
		}
		HttpRequest.sendRequestPlain("tradelist", "tc_mfuncno=1400&tc_sfuncno=24&" + loginInfo.sessionKey
				+ "&strdate=" + startDate + "&enddate=" + endDate, this);
	}
}
