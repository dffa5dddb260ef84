/*
 * Turns a portfolio detail reply into a ZhBasicInfo and a QuoteSnapshot and passes both to
 * ZhDetailCallback.onParsed. prepare sends the request under a qid tagged by validator. Both
 * listener methods drop any reply whose qid validator.checkReqSn rejects. onResponse walks every
 * returned table and dispatches on its status string, skipping tables whose status is null or
 * unrecognised. Either result can reach the callback as null when its table is missing or has no
 * rows.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class ZhDetailParser implements ResultListener {
    private ZhDetailCallback callback;
    /**
     * Shared by prepare, which tags the outgoing qid, and by both listener methods, which check
     * the incoming one.
     */
    public ReqSnCounter validator = new ReqSnCounter();

    /**
     * Asks for a portfolio's header (zhbasic) and its yields (zhzsy).
     */
    public final void prepare(String zid) {
        StockRequests.query(validator.appendReqSn("portfolio_basic"), "tc_mfuncno=1100&tc_sfuncno=211&zid=" + zid, this);
    }

    public ZhDetailParser(ZhDetailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(String qid, ErrorCode errorCode) {
        // After the qid filter nothing is reported, so a failed request never produces an onParsed
        // call.
        if (!validator.checkReqSn(qid))
            return;
    }

    @Override
    public void onResponse(String qid, RecordTable[] recordTables) {
        if (!validator.checkReqSn(qid))
            return;
        // With no callback, or with zero tables, nothing is parsed and onParsed is not called.
        if (callback != null && recordTables.length != 0) {
            ZhBasicInfo basicInfo = null;
            QuoteSnapshot zsyInfo = null;
            // Tables are handled in arrival order. If a status repeats, the later table overwrites
            // the earlier result, and an empty later table resets it to null.
            for (RecordTable table : recordTables) {
                String status = table.status;
                if (status != null) {
                    switch (status) {
                        case "zhbasic":
                            // Only the first row is read; any further rows are ignored.
                            table.first();
                            if (!table.isAfterEnd()) {
                                basicInfo = new ZhBasicInfo();
                                basicInfo.zoneName = table.getString("zname");
                                basicInfo.zoneDesc = table.getString("zdesc");
                                basicInfo.zoneTag = table.getString("ztag");
                                basicInfo.uid = table.getString("uid");
                                basicInfo.ucName = table.getString("ucname");
                                basicInfo.photo = table.getString("photo");
                                basicInfo.contact = table.getString("contact");
                                basicInfo.focusNum = table.getString("focusnum");
                            } else {
                                basicInfo = null;
                            }
                            break;
                        case "zhzsy":
                            table.first();
                            if (!table.isAfterEnd()) {
                                zsyInfo = new QuoteSnapshot();
                                // Each zhzsy column goes into a fixed QuoteSnapshot field whose
                                // name differs from the column: zsy into open, tqdp into price,
                                // exp1 into high, down60 into low, chg60 into close, suc250 into
                                // volume, exp5 into amount, exp20 into turnover, exp60 into
                                // peRatio and exp250 into pbRatio. Readers must follow this
                                // mapping, not the field names.
                                zsyInfo.symbol = table.getString("zsdate");
                                zsyInfo.open = new KeyValue();
                                // getFieldTextByName supplies the column's display label for desc,
                                // and getString supplies its value.
                                zsyInfo.open.desc = table.getFieldTextByName("zsy");
                                zsyInfo.open.value = table.getString("zsy");
                                zsyInfo.price = new KeyValue();
                                zsyInfo.price.desc = table.getFieldTextByName("tqdp");
                                zsyInfo.price.value = table.getString("tqdp");
                                zsyInfo.high = new KeyValue();
                                zsyInfo.high.desc = table.getFieldTextByName("exp1");
                                zsyInfo.high.value = table.getString("exp1");
                                zsyInfo.low = new KeyValue();
                                zsyInfo.low.desc = table.getFieldTextByName("down60");
                                zsyInfo.low.value = table.getString("down60");
                                zsyInfo.close = new KeyValue();
                                zsyInfo.close.desc = table.getFieldTextByName("chg60");
                                zsyInfo.close.value = table.getString("chg60");
                                zsyInfo.volume = new KeyValue();
                                zsyInfo.volume.desc = table.getFieldTextByName("suc250");
                                zsyInfo.volume.value = table.getString("suc250");
                                zsyInfo.amount = new KeyValue();
                                zsyInfo.amount.desc = table.getFieldTextByName("exp5");
                                zsyInfo.amount.value = table.getString("exp5");
                                zsyInfo.turnover = new KeyValue();
                                zsyInfo.turnover.desc = table.getFieldTextByName("exp20");
                                zsyInfo.turnover.value = table.getString("exp20");
                                zsyInfo.peRatio = new KeyValue();
                                zsyInfo.peRatio.desc = table.getFieldTextByName("exp60");
                                zsyInfo.peRatio.value = table.getString("exp60");
                                zsyInfo.pbRatio = new KeyValue();
                                zsyInfo.pbRatio.desc = table.getFieldTextByName("exp250");
                                zsyInfo.pbRatio.value = table.getString("exp250");
                            } else {
                                zsyInfo = null;
                            }
                            break;
                        case "errinfo":
                            // an error table aborts parsing without notifying the callback
                            table.getHeader();
                            return;
                    }
                }
            }
            // Reached only after every table is seen without an errinfo table.
            callback.onParsed(basicInfo, zsyInfo);
        }
    }

    public interface ZhDetailCallback {
        void onParsed(ZhBasicInfo basicInfo, QuoteSnapshot zsyInfo);
    }
}
