/*
 * Sends an offline cancel request built from the chosen records and reports the outcome to a
 * TradeResultListener. handleRecords checks the login and then sends the records' sysdate through
 * getFirstValue and their ORDERSNO3 values through joinValues. handleBytes parses the reply.
 */
package cn.com.ralvilix.f.l.request;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.RecordCallback;
import cn.com.ralvilix.trade2.TradeResultListener;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public final class OfflineCancelOrderHandler extends RecordCallback {
	public OfflineCancelOrderHandler(final TradeResultListener listener) {
		super(listener);
	}

	@Override
	public final boolean handleRecords(final LoginAccount account, final List<EnumMap<FieldKey, Object>> records) {
		// account must be non-null here. A failed check is reported through onFail before any
		// request is sent.
		final String dataMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
		if (dataMsg!=null && dataMsg.length() > 0) {
			listener.onFail(dataMsg); return false;
		}
		String params = "";
		params += "tc_mfuncno=1400&tc_sfuncno=1521";
		params += "&" + account.sessionKey;
		params += "&sysdate=" + getFirstValue(records, FieldKey.SYSDATE);
		params += "&snos=" + joinValues(records, FieldKey.ORDERSNO3);
		HttpRequest.sendRequestPlain(requestGuard.appendReqSn("offline_cancelOrder"), params, this);
		return true;
	}

    @Override
    public final void handleBytes(final byte[] body, final ErrorCode err) {
        if (listener == null) return;
        if (err != null) {
            listener.onResult(err);
        } else {
            RecordTable recTab;
            try {
                recTab = new RecordTable(body);
            } catch (Exception e) {
                listener.onFail("结果解析错误"); return;
            }
            if (recTab.isError()) {
                listener.onFail(recTab.getHeader());
            } else {
				recTab.getString("success");
				// The table's failed string is passed to onNotify, while an error table's header
				// goes to onFail instead.
				final String failed = recTab.getString("failed");
				listener.onNotify(failed);
            }
        }
    }
}
