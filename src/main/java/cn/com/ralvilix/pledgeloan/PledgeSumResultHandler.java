/*
 * Turns a batch result reply into a summary string plus a list of per-security results for a
 * PledgeSumResultCallback. Head tables give sumresult, and tail tables give one PledgeTradeItem
 * per row holding only stkCode, result and remark.
 */
package cn.com.ralvilix.pledgeloan;

import cn.com.ralvilix.f.l.request.QueryCallback;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import java.util.ArrayList;

public final class PledgeSumResultHandler implements ResultListener {
    protected PledgeSumResultCallback callback;

    public PledgeSumResultHandler(PledgeSumResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String reqSn, ErrorCode error) {
        this.callback.onResult(error);
    }

    @Override
    public final void onResponse(String reqSn, RecordTable[] tables) {
        if (tables.length == 0) {
            this.callback.onError("结果解析错误");
            return;
        }
        ArrayList<PledgeTradeItem> list = new ArrayList<>();
        // Passed to onSuccess through the parameter named fundavl; it stays empty when no head
        // table arrives.
        String sumresult = "";
        for (RecordTable rec : tables) {
            // An error table anywhere aborts with its header and skips onSuccess, dropping rows
            // already read.
            if (rec.isError()) {
                this.callback.onError(rec.getHeader());
                return;
            }
            if (rec.status.startsWith("head")) {
                sumresult = rec.getString("sumresult");
            } else if (rec.status.startsWith("tail")) {
                // Each tail table is read from its first row until the cursor passes the end.
                rec.first();
                while (!rec.isAfterEnd()) {
                    PledgeTradeItem item = new PledgeTradeItem();

                    item.stkCode = rec.getString("stkcode");
                    item.result = rec.getString("result");
                    item.remark = rec.getString("remark");

                    list.add(item);
                    rec.next();
                }
            }
        }
        this.callback.onSuccess(sumresult, list);
    }

    public interface PledgeSumResultCallback extends QueryCallback {

        void onSuccess(String fundavl, ArrayList<PledgeTradeItem> list);
    }
}
