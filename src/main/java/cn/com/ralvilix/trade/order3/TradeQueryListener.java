/*
 * Parses a multi-table reply under the key "zqjk" into maps keyed by FieldKey and hands them to
 * TradeQueryCallback. The first table gives the main rows as values only. The second gives rows
 * that keep both display text and value. A third table, when present, gives a tips string. A
 * transport error for any key goes to onOrderResponse before the key is checked, and an error
 * first table goes to onError.
 */
package cn.com.ralvilix.trade.order3;

import android.support.v4.util.Pair;
import android.util.Log;
import android.util.SparseArray;

import cn.com.ralvilix.f.l.request.FieldKey;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.EnumMap;

public final class TradeQueryListener implements ResponseListener {
    
    /**
     * Turns every row into an EnumMap of text and value pairs, keyed 0, 1, 2 and so on in row
     * order. Columns with a null value are skipped, and names that FieldKey.fromName does not know
     * are logged and dropped.
     */
    private static SparseArray<EnumMap<FieldKey, Pair<String, Object>>> parseRecords(RecordTable table) {

        SparseArray<EnumMap<FieldKey, Pair<String, Object>>> result = new SparseArray<>();

        table.first();
        int index = 0;
        while (!table.isAfterEnd()) {

            EnumMap<FieldKey, Pair<String, Object>> record = new EnumMap<>(FieldKey.class);

            for (int i = 0; i < table.columnCount; ++i) {
                String name = table.getFieldName(i);
                String text = table.getFieldText(i);
                Object data = table.getObject(i);
                if (data != null) {
                    FieldKey key = FieldKey.fromName(name);
                    if (key != null) {
                        // 保存有效字段
                        record.put(key, new Pair<>(text, data));
                    } else {
                        Log.w("tradequery", "Field " + name + " is not valid");
                    }
                }
            }

            result.put(index++, record);
            table.next();
        }

        return result;
    }

    public TradeQueryCallback callback;

    public interface TradeQueryCallback {

        void onError(String errMsg);

        // 查询结果回调
        // 主；提示；委托撤单
        void onResult(SparseArray<EnumMap<FieldKey, Object>> mainRecords,
                      String tipString,
                      EnumMap<FieldKey, Pair<String, Object>> orderCancel);

        void onOrderResponse(ErrorCode errorCode);
    }

    public TradeQueryListener(TradeQueryCallback callback){
        this.callback = callback;
    }

    @Override
    public final void onResponse(String function, byte[] msg, ErrorCode errorCode) {
        if( errorCode != null ) {
            this.callback.onOrderResponse(errorCode);
            return;
        }

        String searchType = "zqjk";
        if( function.equals( searchType)) {
            RecordTable[] tables;
            // A parse failure or an empty table array returns without calling the callback.
            try {
                tables = RecordTable.parseAll(msg);
            } catch (Exception e) {
                return;
            }

            if (tables.length == 0) {
                return;
            }

            if (tables[0].isError()) {
                this.callback.onError(tables[0].getHeader());
                return;
            }

            // 主记录只保存字段值
            RecordTable mainTable = tables[0];
            // The main rows keep only the value, not the display text; indexes run from 0 in row
            // order, as in parseRecords.
            SparseArray<EnumMap<FieldKey, Object>> main = new SparseArray<>();
            mainTable.first();
            int index = 0;
            while (!mainTable.isAfterEnd()) {
                EnumMap<FieldKey, Object> record = new EnumMap<>(FieldKey.class);
                for (int i = 0; i < mainTable.columnCount; ++i) {
                    String name = mainTable.getFieldName(i);
                    Object data = mainTable.getObject(i);
                    // Columns whose value is null are left out, so a key missing from a row means
                    // its value was null or its name is unknown to FieldKey.
                    if (data != null) {
                        FieldKey key = FieldKey.fromName(name);
                        if (key != null) {
                            record.put(key, data);
                        } else {
                            Log.w("tradequery", "Field " + name + " is not valid");
                        }
                    }
                }
                main.put(index++, record);
                mainTable.next();
            }

            // With fewer than two tables the cancel rows form an empty array, which leads to the
            // empty map passed below.
            SparseArray<EnumMap<FieldKey, Pair<String, Object>>> cancelArray = tables.length > 1
                    ? parseRecords(tables[1]) : new SparseArray<EnumMap<FieldKey, Pair<String, Object>>>();

            // tips is null unless a third table exists, in which case that table's tips field is
            // read.
            String tips = tables.length > 2 ? tables[2].getString("tips") : null;

            // Only the first cancel row is passed on; with no cancel rows, an empty row is passed
            // instead.
            if (cancelArray.size() > 0) {
                this.callback.onResult(main, tips, cancelArray.get(0));
            } else {
                this.callback.onResult(main, tips, new EnumMap<FieldKey, Pair<String, Object>>(FieldKey.class));
            }
        }
    }
}
