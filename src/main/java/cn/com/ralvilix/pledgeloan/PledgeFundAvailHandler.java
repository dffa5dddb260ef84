/*
 * Turns a fund-availability reply into the available fund string plus a list of PledgeTradeItem
 * rows for a PledgeFundAvailCallback. Head tables give fundavl, and tail tables give one item per
 * row.
 */
package cn.com.ralvilix.pledgeloan;

import cn.com.ralvilix.f.l.request.QueryCallback;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import java.util.ArrayList;

public final class PledgeFundAvailHandler implements ResultListener {
    protected PledgeFundAvailCallback callback;

    public PledgeFundAvailHandler(PledgeFundAvailCallback callback) {
        this.callback = callback;
    }

    /**
     * Transport errors go to the onResult method inherited from QueryCallback; server errors use
     * onError with a message.
     */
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
        // Stays empty when no head table arrives; with several head tables, the last one wins.
        String fundavl = "";
        for (RecordTable rec : tables) {
            // An error table at any position aborts the whole reply: items already collected are
            // dropped and onSuccess is not called.
            if (rec.isError()) {
                this.callback.onError(rec.getHeader());
                return;
            }
            if (rec.status.startsWith("head")) {
                fundavl = rec.getString("fundavl");
            } else if (rec.status.startsWith("tail")) {
                // Resets the cursor to the first row; each loop step reads the current row, then
                // advances.
                rec.first();
                while (!rec.isAfterEnd()) {
                    PledgeTradeItem item = new PledgeTradeItem();

                    item.contNo = rec.getString("contno");
                    item.trdMktCode = rec.getString("trdmktcode");
                    item.stkCode = rec.getString("stkcode");
                    item.secName = rec.getString("secname");
                    item.underlyingQty = rec.getString("underlyingqty");
                    item.buybackAmt = rec.getString("buybackamt");
                    item.market = rec.getString("market");

                    list.add(item);
                    rec.next();
                }
            }
        }
        this.callback.onSuccess(fundavl, list);
    }

    public interface PledgeFundAvailCallback extends QueryCallback {

        void onSuccess(String fundavl, ArrayList<PledgeTradeItem> list);
    }
}
