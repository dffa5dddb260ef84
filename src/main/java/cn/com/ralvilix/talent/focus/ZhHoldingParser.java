/*
 * Sends a portfolio holding request and turns the reply into a trade list, a holding list and a
 * position string for ZhHoldingCallback.onParsed. prepare stores zid so each parsed row can be
 * stamped with it, and it sends the request under a qid tagged by validator. Both listener methods
 * drop replies that validator rejects. onResponse dispatches each table on its status string. A
 * transport error calls onParsed with three nulls.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.quote.StockRequests;
import java.util.ArrayList;

import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class ZhHoldingParser implements ResultListener {
    /**
     * Set by prepare and copied into every parsed row at parse time, so a reply parsed after a
     * newer prepare call gets the newer zid.
     */
    public String zid;
    public ReqSnCounter validator = new ReqSnCounter();

    /**
     * Asks for a portfolio's latest trades (zxtc), holdings (zhcc) and position weight (zcw).
     */
    public final void prepare(String zid) {
        this.zid = zid;
        StockRequests.query(validator.appendReqSn("portfolio_holding"), "tc_mfuncno=1100&tc_sfuncno=213&zid=" + zid, this);
    }
    private ZhHoldingCallback callback;

    public ZhHoldingParser(ZhHoldingCallback callback) {
        this.callback = callback;
    }

    /**
     * Walks every row from the first and makes one HoldingPosition per row. An empty table gives
     * an empty list, not null.
     */
    private ArrayList<HoldingPosition> parseHoldings(RecordTable recordTable) {
        ArrayList<HoldingPosition> positionList = new ArrayList<HoldingPosition>();
        recordTable.first();
        while (!recordTable.isAfterEnd()) {
            HoldingPosition position = new HoldingPosition();
            position.zid = zid;
            position.code = recordTable.getString("code");
            position.name = recordTable.getString("name");
            position.sold = recordTable.getString("sold");
            position.snowball = recordTable.getString("snow");
            position.profitRate = recordTable.getString("ykbl");
            position.shares = recordTable.getString("cgsl");
            position.position = recordTable.getString("cw");
            // exchid and classid are read as ints; the other columns are read as strings.
            position.exchangeId = recordTable.getInt("exchid");
            position.classId = recordTable.getInt("classid");
            positionList.add(position);

            recordTable.next();
        }
        return positionList;
    }

    @Override
    public void onError(String qid, ErrorCode errorCode) {
        if (!validator.checkReqSn(qid))
            return;
        // Three nulls have the same shape as a reply that carried none of the three tables, so the
        // callback cannot tell the two apart.
        if (callback != null)
            callback.onParsed(null, null, null);
    }

    @Override
    public void onResponse(String qid, RecordTable[] recordTables) {
        if (!validator.checkReqSn(qid))
            return;
        // With no callback, or with zero tables, nothing is parsed and onParsed is not called.
        if (callback != null && recordTables.length != 0) {
            ArrayList<TalentTradeRecord> tradeList = null;
            ArrayList<HoldingPosition> holdingList = null;
            String zcw = null;
            for (RecordTable table : recordTables) {
                String status = table.status;
                if (status != null) {
                    switch (status) {
                        case "zxtc":
                            // The list is created before the row loop, so a zxtc table with no
                            // rows gives an empty list, while a missing zxtc table leaves null.
                            tradeList = new ArrayList<>();
                            table.first();
                            while (!table.isAfterEnd()) {
                                TalentTradeRecord tradeItem = new TalentTradeRecord();
                                tradeItem.recordId = zid;
                                // Several columns land in TalentTradeRecord fields with different
                                // names: ztime goes to code, code to market, name to exchange,
                                // exchid to flag and classid to status. Consumers must read the
                                // record by this mapping.
                                tradeItem.date = table.getString("zdate");
                                tradeItem.code = table.getString("ztime");
                                tradeItem.market = table.getString("code");
                                tradeItem.exchange = table.getString("name");
                                tradeItem.action = table.getString("act");
                                tradeItem.result = table.getString("cjjg");
                                tradeItem.count = table.getString("wtsl");
                                tradeItem.description = table.getString("des");
                                tradeItem.flag = table.getInt("exchid");
                                tradeItem.status = table.getInt("classid");
                                tradeItem.statusText = table.getString("cjzt");
                                tradeList.add(tradeItem);
                                table.next();
                            }
                            break;
                        case "zhcc":
                            holdingList = parseHoldings(table);
                            break;
                        case "zcw":
                            table.first();
                            // Only the first row's zcw is used; an empty table sets it to null.
                            if (!table.isAfterEnd())
                                zcw = table.getString("zcw");
                            else
                                zcw = null;
                            break;
                        case "error":
                            // an error table aborts parsing without notifying the callback
                            table.getHeader();
                            return;
                    }
                }
            }
            // If a status repeats, the last table of that status wins.
            callback.onParsed(tradeList, holdingList, zcw);
        }
    }

    public interface ZhHoldingCallback {
        void onParsed(ArrayList<TalentTradeRecord> tradeList, ArrayList<HoldingPosition> holdingList, String zcw);
    }
}
