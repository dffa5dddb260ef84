/*
 * Listener that turns the first record table of a pledge-list reply into an array of
 * PledgeTradeParcel, one per row, for the callback. Empty replies and server error flags go to
 * onPledgeListError, network failures go to onPledgeListNetworkError, and a null callback drops
 * the result. BorrowTrailHandler.requestTrail reads remark, trdMktCodeRaw and stkCode from such
 * parcels; here those come from the trdmktcode, secacct and stkcode columns.
 */
package cn.com.ralvilix.pledgeloan;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class PledgeListHandler implements ResultListener {
    public interface Callback {
        void onPledgeListError(String msg);
        void onPledgeListNetworkError(ErrorCode ret);
        void onPledgeList(PledgeTradeParcel[] pledgeTrades);
    }

    private Callback callback;

    public PledgeListHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String queryId, ErrorCode ret) {
        if (callback != null) {
            callback.onPledgeListNetworkError(ret);
        }
    }

    @Override
    public final void onResponse(String queryId, RecordTable[] datas) {
        if (callback != null) {
            if (datas.length == 0) {
                callback.onPledgeListError("结果解析错误");
            } else {
                RecordTable data = datas[0];
                if (data.isError()) {
                    callback.onPledgeListError(data.getHeader());
                } else {
                    // The array length equals rowCount and the cursor starts at the first row, so
                    // entry i is row i; zero rows give an empty array.
                    final PledgeTradeParcel[] pledgeTrades =
                            new PledgeTradeParcel[data.rowCount];
                    data.first();
                    for (int i = 0; i < pledgeTrades.length; i++) {
                        final PledgeTradeParcel pt = new PledgeTradeParcel();
                        // Each field is copied as a string from the column named on its own line;
                        // the field name alone does not tell which column it holds, so check the
                        // column name before changing a mapping.
                        pt.trdMktCodeRaw = data.getString("secacct"); //证券账户
                        pt.stkCode = data.getString("stkcode");
                        pt.secName = data.getString("secname");
                        pt.remark = data.getString("trdmktcode"); //交易市场代码
                        pt.market = data.getString("market");
                        pt.contNo = data.getString("pledgerate");
                        pt.underlyingQty = data.getString("custmaxiumcanfinamt");
                        pt.buybackAmt = data.getString("custmaxiumcanpledgeqty");
                        pt.trdMktCode = data.getString("custmincanpledgeqty");
                        pledgeTrades[i] = pt;
                        data.next();
                    }
                    callback.onPledgeList(pledgeTrades);
                }
            }
        }
    }
}
