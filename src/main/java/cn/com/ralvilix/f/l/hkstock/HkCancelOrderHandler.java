/*
 * Cancels a batch of Hong Kong orders in one request and reports the outcome to a
 * TradeResultListener. handleRecords checks the session, then sends the first record's order date
 * together with the joined order serial numbers of all records. handleBytes parses the
 * single-table reply into onResult, onFail or onNotify.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade2.RecordCallback;
import cn.com.ralvilix.trade2.TradeResultListener;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

/**
 * 港股取消委托
 */
//港股撤消委托
public final class HkCancelOrderHandler extends RecordCallback {
    public HkCancelOrderHandler(final TradeResultListener l) {
        super(l);
    }

    @Override
    public final boolean handleRecords(LoginAccount account, List<EnumMap<FieldKey, Object>> records) {
        // A failed login check is reported synchronously through onFail, and the method returns
        // false without sending.
        String error = LoginInfoChecker.checkLoginInfo(account.sessionKey);
        if (error != null && error.length() > 0) {
            listener.onFail(error);
            return false;
        }
        // Every record is sent under the first record's order date, so a batch must share one
        // date; the serial numbers come from joinValues over all records.
        final StringBuilder param = new StringBuilder();
        param.append("tc_mfuncno=").append("1400")
                .append("&tc_sfuncno=").append("1557")
                .append("&").append(account.sessionKey)
                .append("&orderdate=").append(getFirstValue(records, FieldKey.ORDERDATE))
                .append("&snos=").append(joinValues(records, FieldKey.ORDERSNO));
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hksc_cancelOrder"), param.toString(), this);
        return true;
    }

    @Override
    public final void handleBytes(byte[] bytes, ErrorCode errorcode) {
        if (listener != null) {
            if (errorcode != null) {
                listener.onResult(errorcode);
            } else {
                RecordTable result;
                try {
                    result = new RecordTable(bytes);
                } catch (Exception e) {
                    listener.onFail("结果解析错误");
                    return;
                }

                if (result.isError()) {
                    listener.onFail(result.getHeader());
                } else {
                    String success = result.getString("success");
                    String failed = result.getString("failed");
                    // Only the failed field is handed to onNotify; the success value read above is
                    // not passed on.
                    listener.onNotify(failed);
                }
            }
        }
    }
}
