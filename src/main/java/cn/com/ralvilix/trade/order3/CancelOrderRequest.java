/*
 * Builds a cancel request from record maps and reports the outcome to the inherited
 * TradeResultListener. handleRecords checks the session and picks the sub-function from the login
 * type. It then reads the order date and order numbers from the records and sends under an id
 * tagged by requestGuard. handleBytes later parses the reply. A false return from handleRecords
 * means nothing was sent.
 */
package cn.com.ralvilix.trade.order3;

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

public final class CancelOrderRequest extends RecordCallback {
    public CancelOrderRequest(TradeResultListener listener) {
        super(listener);
    }

    /**
     * 处理记录构成的消息体
     *
     * @param account 账户
     * @param records 记录
     * @return True 表示发送
     */
    @Override
    public final boolean handleRecords(LoginAccount account, List<EnumMap<FieldKey, Object>> records) {
        String error = LoginInfoChecker.checkLoginInfo(account.sessionKey);
        // A non-empty message from the checker means the session cannot be used, so the listener
        // is told and nothing is sent.
        if (error != null && error.length() > 0) {
            listener.onFail(error);
            return false;
        }
        StringBuilder params = new StringBuilder();
        switch (account.loginType) {
            case LOGIN_TYPE_COMMON:
                params.append("tc_mfuncno=1400&tc_sfuncno=7");
                break;
            case LOGIN_TYPE_CREDIT:
                params.append("tc_mfuncno=1400&tc_sfuncno=514");
                break;
            // Login types other than common and credit return false without notifying the
            // listener.
            default:
                return false;
        }

        params.append("&").append(account.sessionKey);
        // The date is read with getFirstValue and the order numbers with joinValues, both over the
        // same record list.
        params.append("&orderdate=").append(getFirstValue(records, FieldKey.ORDERDATE));
        params.append("&snos=").append(joinValues(records, FieldKey.ORDERSNO));
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("cancelOrder"), params.toString(), this);
        return true;
    }

    @Override
    public final void handleBytes(byte[] bytes, ErrorCode errorCode) {
        // 获取结果
        if (listener == null) {
            return;
        }

        if (errorCode != null) {
            listener.onResult(errorCode);
            return;
        }

        // 解析结果
        RecordTable table;
        try {
            table = new RecordTable(bytes);
        } catch (Exception e) {
            listener.onFail("结果解析错误");
            return;
        }

        if (table.isError()) {
            listener.onFail(table.getHeader());
            return;
        }

        table.getString("success");
        // The text of the failed field is what onNotify receives as the result.
        String fail = table.getString("failed");
        listener.onNotify(fail);
    }
}
