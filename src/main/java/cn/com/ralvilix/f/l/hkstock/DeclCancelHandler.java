/*
 * Sends a Hong Kong declaration cancel request built from the caller's fields and reports the
 * reply to a DeclCancelListener. sendDeclCancel joins the session and eight declaration values
 * into the 1400/1553 query and sends it under a tag passed through appendReqSn. onResponse turns a
 * network error, an unparsable reply, an error table or a success table into one listener call;
 * the success call carries the serial_no field.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.f.l.request.QueryCallback;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class DeclCancelHandler implements ResponseListener {
    /**
     * Each handler owns its own counter, which decorates the decl_cancel tag.
     */
    protected ReqSnCounter api = new ReqSnCounter();
    private DeclCancelListener listener;

    public DeclCancelHandler(DeclCancelListener l) {
        listener = l;
    }

    @Override
    public final void onResponse(String tag, byte[] data, ErrorCode errorcode) {
        // A null listener drops every reply unread.
        if (listener != null) {
            if (errorcode != null) {
                listener.onResult(errorcode);
            } else {
                RecordTable result;
                try {
                    result = new RecordTable(data);
                } catch (Exception e) {
                    listener.onError("结果解析错误");
                    return;
                }

                if (result.isError()) {
                    listener.onError(result.getHeader());
                } else {
                    // On success only serial_no is read from the table and passed on; other fields
                    // are not used.
                    String serial_no = result.getString("serial_no");
                    listener.onSerialNo(serial_no);
                }
            }
        }
    }

    /**
     * Values are appended without encoding, so each must already be valid in a query string; no
     * login check is made, and the method returns true in every case.
     */
    public final boolean sendDeclCancel(LoginAccount account, String stock_code, String hk_type, String trust_type, String trdacct, String declare_quan, String org_no, String market, String declare_no) {

        StringBuilder param = new StringBuilder();
        param.append("tc_mfuncno=").append("1400")
                .append("&tc_sfuncno=").append("1553")
                .append("&").append(account.sessionKey)
                .append("&stk_code=").append(stock_code)
                .append("&hk_type=").append(hk_type)
                .append("&trust_type=").append(trust_type)
                .append("&trdacct=").append(trdacct)
                .append("&declare_quan=").append(declare_quan)
                .append("&org_no=").append(org_no)
                .append("&market=").append(market)
                .append("&declare_no=").append(declare_no);
        String request = param.toString();

        HttpRequest.sendRequestPlain(api.appendReqSn("decl_cancel"), request, this);
        return true;
    }

    public interface DeclCancelListener extends QueryCallback {
        void onSerialNo(String serialNo);
    }
}
