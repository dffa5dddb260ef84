package cn.com.ralvilix.otc;

import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class RedeemOrder implements ResponseListener {

    public interface RedeemCallback {

        void onOrderNumber(String number);

        void onError(String error);

        void onRaw(ErrorCode error);
    }

    public RedeemCallback callback;

    public RedeemOrder(RedeemCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String funcNo, byte[] rawResult, ErrorCode error) {
        if (callback == null) return;
        // Only "otc_redeem" replies are handled, and only while a callback is set.
        if (!funcNo.equals("otc_redeem")) return;

        if (error != null) {
            callback.onRaw(error);
            return;
        }

        RecordTable rt;
        try {
            // The reply is parsed as a single table. A parse failure is logged under funcNo and
            // reported as a parse error.
            rt = new RecordTable(rawResult);
        } catch (Exception e) {
            callback.onError("结果解析错误");
            Log.w(funcNo, e.toString());
            return;
        }

        if (rt.isError()) {
            callback.onError(rt.getHeader());
        } else {
            callback.onOrderNumber(rt.getString("ordersno"));
        }
    }
}
