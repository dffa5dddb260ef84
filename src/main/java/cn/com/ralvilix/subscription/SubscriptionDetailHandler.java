/*
 * Handles the "sgdetail" reply and turns each table into label/value pairs for a
 * SubscriptionDetailCallback. Every non-error table yields an array of {field text, value} pairs,
 * leaving out columns whose value is the text "null", plus a category name decoded from the table
 * status. Parse failures go to onParseError. An empty result, or a server error in the first
 * table, goes to onDetails(null, null). Transport errors go to onError.
 */
package cn.com.ralvilix.subscription;

import android.util.Base64;
import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public final class SubscriptionDetailHandler implements ResponseListener {
    public interface SubscriptionDetailCallback {
        void onDetails(String[] categoryNames, ArrayList<String[][]> detailsList);
        void onParseError(String error);
        void onError(ErrorCode error);
    }

    private SubscriptionDetailCallback listener;

    public SubscriptionDetailHandler(SubscriptionDetailCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String funcName, byte[] data, ErrorCode error) {
        switch (funcName){
            case "sgdetail":
                if (this.listener != null) {
                    if (error != null) {
                        this.listener.onError(error);
                        return;
                    }
                    RecordTable[] tables;
                    try {
                        tables = RecordTable.parseAll(data);
                    } catch (Exception e) {
                        Log.w(funcName, e.toString());
                        this.listener.onParseError("结果解析错误");
                        return;
                    }

                    if (tables.length == 0) {
                        this.listener.onDetails(null, null);
                        return;
                    }

                    if (tables[0].isError()) {
                        this.listener.onDetails(null, null);
                        Log.w(funcName, tables[0].getHeader());
                        return;
                    }

                    ArrayList<String[][]> detailsList = new ArrayList<>();
                    // categoryNames is indexed by table, while detailsList grows only for kept
                    // tables. For example, if table 1 of 3 is an error, categoryNames[1] stays
                    // null and detailsList has two entries.
                    String[] categoryNames = new String[tables.length];
                    for (int i = 0; i < tables.length; ++i) {
                        if (tables[i].isError()) {
                            continue;
                        }
                        int columnSize = tables[i].columnCount;
                        ArrayList<String[]> details= new ArrayList<>();
                        // Each column, read by index, pairs its field text with its value.
                        for (int j = 0; j < columnSize; ++j) {
                            String value = tables[i].getString(j);
                            // This compares against the literal text "null", so a column holding
                            // that text is left out.
                            if (value.equals("null")) {
                                continue;
                            }
                            details.add(new String[] { tables[i].getFieldText(j), value });
                        }
                        // toArray fills the presized array and keeps the column order.
                        String[][] detailArray = new String[details.size()][2];
                        details.toArray(detailArray);
                        detailsList.add(detailArray);

                        // the status is Base64 text; the name follows the '@'
                        String name = tables[i].status;
                        // If decoding fails, the raw status is kept. If the decoded text has no
                        // '@', the whole decoded text becomes the name.
                        try {
                            name = new String(Base64.decode(name.getBytes(), Base64.NO_WRAP));
                            int index = name.indexOf("@");
                            if (index != -1) {
                                name = name.substring(index + 1);
                            }
                        } catch (Exception ignored) {
                        }
                        categoryNames[i] = name;
                    }
                    this.listener.onDetails(categoryNames, detailsList);
                }
                break;
            default:
        }
    }
}
