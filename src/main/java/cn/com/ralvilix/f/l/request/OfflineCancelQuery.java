/*
 * Sends the offline-cancel list request with the account's session key and returns true. validate
 * runs no login check, so account must be non-null.
 */
package cn.com.ralvilix.f.l.request;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.RecordsCallback;

public final class OfflineCancelQuery extends RecordsCallback {
	public OfflineCancelQuery(final RecordsCallback.RecordListener listener) {
		super(listener);
	}

	@Override
	public final boolean validate(final LoginAccount account) {
		String params = "";
		params += "tc_mfuncno=1400&tc_sfuncno=1520";
		params += "&" + account.sessionKey;
		HttpRequest.sendRequestPlain(requestGuard.appendReqSn("offline_cancel_Query"), params, this);
		return true;
	}
}
