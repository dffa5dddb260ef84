/*
 * Handles two requests by exact id: the stockholder status query and the GEM transfer-condition
 * query. The status reply is scanned table by table, collecting account rows from "ktxx" tables
 * and a notice from a "wxts" table. The condition reply is scanned in parseGemTransferCondition
 * for a notice table and an account-info table. In both, the first error table stops the scan and
 * only that error is reported. Network errors go to the matching raw callback, and other ids are
 * ignored.
 */
package cn.com.ralvilix.f.l.contract;

import java.util.ArrayList;

import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade2.RecordInfo;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class StockholderStatusHandler implements ResultListener {
    private static final String REQUEST_STOCKHOLDER_STATUS = "stockholderstatus";
    private static final String REQUEST_GEM_TRANSFER_CONDITION = "gemtransfercondition";

    public interface Listener {
        void onStatusRaw(ErrorCode ec);
        void onStatusError(String errorMsg);
        void onStockholderStatus(ArrayList<RecordInfo> records, String notice);

        void onConditionRaw(ErrorCode ec);
        void onTransferConditionError(String errorMsg);
        void onTransferCondition(Notice notice, String transWays, String comment, String tips);

    }

    private Listener listener;

    public StockholderStatusHandler(final Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void onError(String id, ErrorCode ec) {
        switch (id) {
            case REQUEST_STOCKHOLDER_STATUS:
                listener.onStatusRaw(ec);
                break;
            case REQUEST_GEM_TRANSFER_CONDITION:
                listener.onConditionRaw(ec);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResponse(String resultId, RecordTable[] records) {
        switch (resultId) {
            case REQUEST_STOCKHOLDER_STATUS:
                if (records.length == 0) {
                    listener.onStatusError("结果解析错误");
                } else {
                    ArrayList<RecordInfo> list = new ArrayList<>();
                    String notice = "";

                    // Tables are scanned in order. An error table found after some "ktxx" rows
                    // reports only the error, and the rows gathered so far are dropped.
                    for (RecordTable rt : records) {
                        if (rt.isError()) {
                            listener.onStatusError(rt.getHeader());
                            return;
                        } else if (rt.status.startsWith("ktxx")) {
                                rt.first();
                                while (!rt.isAfterEnd()) {
                                    RecordInfo rc = new RecordInfo();
                                    rc.code = rt.getString("market");
                                    rc.amount = rt.getString("status");
                                    rc.price = rt.getString("~status");
                                    rc.secuid = rt.getString("secuid");
                                    list.add(rc);
                                    rt.next();
                                }
                        } else if (rt.status.startsWith("wxts")) {
                                // If several "wxts" tables appear, the last one's content is kept;
                                // with none, notice stays "".
                                notice = rt.getString("content");
                        }
                    }
                    // Reported even when no table matched, giving an empty list and "".
                    listener.onStockholderStatus(list, notice);
                }
                break;
            case REQUEST_GEM_TRANSFER_CONDITION:
                parseGemTransferCondition(records);
                break;
            default:
                break;
        }
    }

    /**
     * Fills one Notice of type "T" from an "fxts" table, and a name and phone number from a "zhxx"
     * table. Later matching tables overwrite earlier ones, and the strings stay "" when no table
     * matches.
     */
    private void parseGemTransferCondition(RecordTable[] records) {
        if (records.length == 0) {
            listener.onTransferConditionError("结果解析错误");
            return;
        }

        Notice notice = new Notice();
        String tips = "";
        String name = "";
        String tel = "";

        for (RecordTable rt : records) {
            if (rt.isError()) {
                listener.onTransferConditionError(rt.getHeader());
                return;
            } else if (rt.status.startsWith("fxts")) {
                notice.type = "T";
                notice.title = rt.getString("title");
                notice.content = rt.getString("content");
                tips = rt.getString("tips");
            } else if (rt.status.startsWith("zhxx")) {
                name = rt.getString("name");
                tel = rt.getString("mobile_tel");
            }
        }
        // Delivered even when neither table is present, with a newly created Notice and empty
        // strings.
        listener.onTransferCondition(notice, tips, name, tel);
    }
}
