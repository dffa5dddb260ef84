/*
 * Turns "stockSearch" replies into rows for a SearchListener. Each result row becomes an EnumMap
 * holding code, name, exchange id and class id, and the whole list is passed in one onResults
 * call. Transport errors, parse failures and error tables are only logged, so the listener gets no
 * call in those cases.
 */
package cn.com.ralvilix.quote;

import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;
import java.util.EnumMap;

public final class StockSearchHandler implements ResponseListener {


    private SearchListener listener;

    public StockSearchHandler(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String tag, byte[] result, ErrorCode ec) {
        if (listener != null) {
            // Any other tag is ignored.
            switch (tag) {
                case "stockSearch":
                    if (listener != null) {
                        // Returns before parsing, so the listener is never told of the failure.
                        if (ec != null) {
                            Log.w(tag, ec.toString());
                            return;
                        }
                        RecordTable table;
                        try {
                            table = new RecordTable(result);
                        } catch (Exception e) {
                            Log.w(tag, e.toString());
                            return;
                        }

                        if (table.isError()) {
                            Log.w(tag, table.getHeader());
                            table.getHeader();
                        } else {
                            final ArrayList<EnumMap<StockField, Object>> results = new ArrayList<>();
                            for (table.first(); !table.isAfterEnd(); table.next()) {
                                // Keying by StockField gives these rows the same EnumMap shape
                                // that SortKeyComparator orders.
                                final EnumMap<StockField, Object> item = new EnumMap<>(StockField.class);
                                item.put(StockField.CODE, table.getString("code"));
                                item.put(StockField.NAME, table.getString("name"));
                                // exchid is stored as an int, the form Exchange.fromCode takes.
                                item.put(StockField.EXCHID, table.getInt("exchid"));
                                item.put(StockField.CLASSID, table.getInt("classid"));
                                results.add(item);
                            }
                            listener.onResults(results);
                        }
                    }
                    break;
            }
        }
    }

    public interface SearchListener {

        void onResults(ArrayList<EnumMap<StockField, Object>> results);
    }
}
