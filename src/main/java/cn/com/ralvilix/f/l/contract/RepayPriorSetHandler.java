/*
 * Sends the repayment-priority setting request 1400/555 and reports the "success" and "failed"
 * values of the first reply table. The request id is always "repaypriorset". Network errors are
 * forwarded only for that id, while onResponse does not check the id.
 */
package cn.com.ralvilix.f.l.contract;

import cn.com.ralvilix.account.query.HttpRequest;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class RepayPriorSetHandler implements ResultListener {
    public interface Listener {
        void onRaw(ErrorCode ec);
        void onError(String errorMsg);
        void onResult(String success, String failed);
    }

    private Listener listener;

    public RepayPriorSetHandler(final Listener listener) {
        this.listener = listener;
    }

    /**
     * account is inserted as a raw parameter string, and a null or empty bundle leaves out the
     * bundle parameter. For example, bundle "x" gives
     * "tc_mfuncno=1400&tc_sfuncno=555&<account>&bundle=x". The method always returns true,
     * whatever happens to the send.
     */
    public final boolean setRepayPrior(String account, String bundle) {
        String params = "tc_mfuncno=1400&tc_sfuncno=555&" + account;
        if (bundle != null && bundle.length() > 0) {
            bundle = params + "&bundle=" + bundle;
            params = bundle;
        }
        HttpRequest.sendRequestPlainWithHandler("repaypriorset", params, this);
        return true;
    }

    @Override
    public final void onError(String id, ErrorCode ec) {
        if (id.equals("repaypriorset")) {
            listener.onRaw(ec);
        }
    }

    @Override
    public final void onResponse(String resultId, RecordTable[] tables) {
        if (tables.length == 0) {
            listener.onError("结果解析错误");
        } else {
            RecordTable t = tables[0];
            if (t.isError()) {
                listener.onError(t.getHeader());
            } else {
                // Both values are passed on as the raw strings of the first table.
                String success = t.getString("success");
                String failed = t.getString("failed");
                listener.onResult(success, failed);
            }
        }
    }
}
