/*
 * Builds a trading-backend condition query from the configured statement type, sends it, and turns
 * the first returned table into rows of field entries. queryByType picks the sub-function number
 * for the type, appends the caller's post string, and sends it under a request id tagged by
 * requestHelper. onResponse acts only when that same helper accepts the returned id. Network
 * errors go to onRaw, empty or error results to onError, and parsed rows to onResults.
 */
package cn.com.ralvilix.f.l.contract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.StatementType;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

/**
 * 按条件查询，结果按行逐字段解析.
 */
public final class ConditionQueryHandler implements ResultListener {
    /**
     * Tags outgoing ids in queryByType and checks incoming ids in onResponse, so both must go
     * through this one instance.
     */
    protected ReqSnCounter requestHelper = new ReqSnCounter();

    /**
     * One column of one row. key is the mapped FieldKey or null, label is the column's display
     * text, and mValue is the value as a string; note that the constructor's second argument
     * becomes label and its third becomes mValue.
     */
    public static final class ResultItem implements Serializable {
        public FieldKey key;
        public String mValue;
        public String label;
        public ResultItem(final FieldKey k, final String n, final String v) {
            key = k;
            mValue = v;
            label = n;
        }
    }

    public interface Listener {
        void onRaw(ErrorCode ec);
        void onError(String errorMsg);
        void onResults(List<ArrayList<ResultItem>> results);
    }
    private StatementType queryType;
    private Listener listener;

    public ConditionQueryHandler(final Listener listener, final StatementType queryType) {
        this.listener = listener;
        this.queryType = queryType;
    }

    @Override
    public final void onError(String id, ErrorCode ec) {
        listener.onRaw(ec);
    }

    @Override
    public final void onResponse(String resultId, RecordTable[] tables) {
        // A response whose id fails this check is ignored without any callback.
        if (requestHelper.checkReqSn(resultId)) {
            // An empty table array is reported as a parse error ("结果解析错误").
            if (tables.length == 0) {
                listener.onError("结果解析错误");
            } else {
                // Only the first table is read; any further tables are ignored.
                RecordTable t = tables[0];
                if (t.isError()) {
                    listener.onError(t.getHeader());
                } else {
                    listener.onResults(parseRecord(t));
                }
            }
        }
    }

    /**
     * Moves the cursor from first to after-end, building one list per row with one ResultItem per
     * column in column order. For example, 2 rows of 3 columns give 2 lists of 3 items each. The
     * cursor is left past the end.
     */
    private List<ArrayList<ResultItem>> parseRecord(final RecordTable t) {

        List<ArrayList<ResultItem>> results = new ArrayList<>();
        t.first();
        while (!t.isAfterEnd()) {
            ArrayList<ResultItem> list = new ArrayList<>();
            for (int i = 0; i < t.columnCount; ++i) {
                String clm = t.getFieldName(i);
                String text = t.getFieldText(i);
                // A null object becomes "", so mValue is never null.
                String v = t.getObject(i)!=null ? t.getObject(i).toString() : "";
                // Unmapped column names still produce an item with a null key, so each row list
                // keeps columnCount entries.
                FieldKey k = FieldKey.fromName(clm);
                if (k != null){
                    list.add(new ResultItem(k, text, v));
                } else {
                    // k=null: 接口对应字段未建立映射
                    list.add(new ResultItem(null, text, v));
                }

            }
            results.add(list);
            t.next();
        }
        return results;
    }

    public final void queryByType(String strPost) {
        String params;
        StringBuilder sb = new StringBuilder();
        // WPC and YPC share sub-function 524; any type not listed falls back to its own code
        // field.
        switch (queryType) {
            case DZD:
                params = "tc_mfuncno=1400&tc_sfuncno=122";
                break;
            case JGD:
                params = "tc_mfuncno=1400&tc_sfuncno=126";
                break;
            case RZRQ_DZD:
                params = "tc_mfuncno=1400&tc_sfuncno=519";
                break;
            case RZRQ_JGD:
                params = "tc_mfuncno=1400&tc_sfuncno=520";
                break;
            case RQ_AVLLIMIT:
                params = "tc_mfuncno=1400&tc_sfuncno=523";
                break;
            case TARGET_STOCK:
                params = "tc_mfuncno=1400&tc_sfuncno=522";
                break;
            case SECURITY_STOCK:
                params = "tc_mfuncno=1400&tc_sfuncno=521";
                break;
            case WPC:
            case YPC:
                params = "tc_mfuncno=1400&tc_sfuncno=524";
                break;
            case STOCK_SEARCH:
                params = "tc_mfuncno=1400&tc_sfuncno=548";
                break;
            default:
                params = "tc_mfuncno=1400&tc_sfuncno=" + queryType.code;
                break;
        }
        // For example, DZD with strPost "a=1" sends "tc_mfuncno=1400&tc_sfuncno=122&a=1". The "&"
        // is always added, so an empty strPost leaves a trailing "&".
        sb.append(params).append("&").append(strPost);

        // The reply comes back through onResponse or onError on this handler.
        HttpRequest.sendRequestPlainWithHandler(requestHelper.appendReqSn("querydata"),
                sb.toString(), this);
    }
}
