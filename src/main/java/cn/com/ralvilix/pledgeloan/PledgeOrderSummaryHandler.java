/*
 * Turns an order summary reply into three totals and a list of PledgeTradeItem rows for a
 * PledgeOrderSummaryCallback. Head tables supply totalbuybackamt, totalinittrdamt and totalfee.
 * Tail tables supply one item per row with its market and security fields.
 */
package cn.com.ralvilix.pledgeloan;

import cn.com.ralvilix.f.l.request.QueryCallback;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import java.util.ArrayList;

public final class PledgeOrderSummaryHandler implements ResultListener {
    protected PledgeOrderSummaryCallback callback;

    public PledgeOrderSummaryHandler(PledgeOrderSummaryCallback callback) {
        this.callback = callback;
    }

    /**
     * A transport error reaches onResult from QueryCallback, whereas an empty or error reply
     * reaches onError with a message.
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
        // The three totals stay empty strings when no head table arrives, and a later head table
        // overwrites an earlier one.
        String totalbuybackamt = "";
        String totalinittrdamt = "";
        String totalfee = "";
        for (RecordTable rec : tables) {
            // An error table anywhere ends handling at once, so items from earlier tail tables are
            // discarded and onSuccess is skipped.
            if (rec.isError()) {
                this.callback.onError(rec.getHeader());
                return;
            }
            if (rec.status.startsWith("head")) {
                totalbuybackamt = rec.getString("totalbuybackamt");
                totalinittrdamt = rec.getString("totalinittrdamt");
                totalfee = rec.getString("totalfee");
            } else if (rec.status.startsWith("tail")) {
                // Rows are read from the first until the cursor passes the end; contNo and
                // buybackAmt are not set here and stay null.
                rec.first();
                while (!rec.isAfterEnd()) {
                    PledgeTradeItem item = new PledgeTradeItem();

                    item.trdMktCode = rec.getString("trdmktcode");
                    item.stkCode = rec.getString("stkcode");
                    item.secName = rec.getString("secname");
                    item.underlyingQty = rec.getString("underlyingqty");
                    item.market = rec.getString("market");

                    list.add(item);
                    rec.next();
                }
            }
        }
        this.callback.onSuccess(totalbuybackamt, totalinittrdamt, totalfee, list);
    }

    public interface PledgeOrderSummaryCallback extends QueryCallback {

        void onSuccess(String totalbuybackamt,String totalinittrdamt, String totalfee,ArrayList<PledgeTradeItem> list);
    }
}
