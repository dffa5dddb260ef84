/*
 * Turns one multi-table response into trade and holding lists for a RecordListener. Each table is
 * dispatched by its status: jrtc rows become TalentTradeRecord items, and ggcc rows go through
 * parseHoldings into TalentHoldingRecord items. An error table ends processing with onNoData.
 * Replies that fail the serial check, or arrive with no callback set, are dropped.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class TalentDataLoader implements ResultListener {
    public interface RecordListener {
        void onDataLoaded(ArrayList<TalentTradeRecord> trades, ArrayList<TalentHoldingRecord> merges);
        void onNoData();
        void onRequestError(ErrorCode error);
    }

    public ReqSnCounter validator = null;
    private RecordListener callback;

    public TalentDataLoader(RecordListener cb) {
        validator = new ReqSnCounter();
        callback = cb;
    }

    @Override
    public void onError(String action, ErrorCode err) {
        if (!validator.checkReqSn(action) || callback == null)
            return;
        callback.onRequestError(err);
    }

    @Override
    public void onResponse(String action, RecordTable[] data) {
        if (!validator.checkReqSn(action) || callback == null)
            return;
        // An empty response is reported as no data rather than as two empty lists.
        if (data.length == 0){
            callback.onNoData();
            return;
        }
        // Either list stays null when its table is absent, so onDataLoaded can receive null for
        // one or both; a second table with the same status replaces the earlier list.
        ArrayList<TalentTradeRecord> trades = null;
        ArrayList<TalentHoldingRecord> merges = null;
        RecordTable table;
        int cnt = data.length;
        for(int idx = 0; idx < cnt; ++idx){
            table = data[idx];
            // Tables without a status, or with any status other than the three below, are skipped.
            if (table.status == null)
                continue;
            switch (table.status){
                case "jrtc": {
                    trades = new ArrayList<>();
                    for(table.first(); !table.isAfterEnd(); table.next()){
                        TalentTradeRecord itm = new TalentTradeRecord();
                        itm.recordId = table.getString("zid");
                        itm.name = table.getString("zname");
                        itm.date = table.getString("zdate");
                        itm.action = table.getString("act");
                        itm.result = table.getString("cjjg");
                        itm.count = table.getString("wtsl");
                        itm.description = table.getString("des");
                        itm.statusText = table.getString("cjzt");
                        trades.add(itm);
                    }
                    break;
                }
                case "ggcc":
                    merges = parseHoldings(table);
                    break;
                // An error table stops the loop and reports no data even if a jrtc or ggcc table
                // before it was already parsed; onDataLoaded is then not called.
                case "error":
                    table.getHeader();
                    callback.onNoData();
                    return;
            }
        }
        callback.onDataLoaded(trades, merges);
    }

    /**
     * Builds one holding per row, in table order; an empty table gives an empty, non-null list.
     */
    private static ArrayList<TalentHoldingRecord> parseHoldings(RecordTable table){
        ArrayList<TalentHoldingRecord> merges = new ArrayList<>();
        for(table.first(); !table.isAfterEnd(); table.next()) {
            TalentHoldingRecord itm = new TalentHoldingRecord();
            itm.name = table.getString("zname");
            itm.recordId = table.getString("zid");
            itm.profit = table.getString("zsy");
            itm.cost = table.getString("cw");
            itm.sold = table.getString("sold");
            itm.userId = table.getString("uid");
            itm.ucName = table.getString("ucname");
            itm.photo = table.getString("photo");
            merges.add(itm);
        }
        return merges;
    }
}
