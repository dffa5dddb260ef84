/*
 * Builds the list of securities accounts from the "rzrq_stockHolder" reply and reports it through
 * StockHolderCallback. A non-null ErrorCode is passed straight to onRawResult without parsing.
 * Otherwise the bytes become a RecordTable, and parse failures or error tables go to onError with
 * a message. Replies with other names are ignored, as are all replies while the callback is null.
 */
package cn.com.ralvilix.f.l.contract;

import cn.com.ralvilix.account.query.SecuItem;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public final class StockHolderHandler implements ResponseListener {
    public interface StockHolderCallback{
        void onStockHolders(ArrayList<SecuItem> items);
        void onRawResult(ErrorCode errorCode);
        void onError(String msg);
    }
    /**
     * May be null, in which case onResponse ignores the reply.
     */
    private StockHolderCallback callback;

    public StockHolderHandler(StockHolderCallback callback){
        this.callback = callback;
    }

    @Override
    public final void onResponse(String query, byte[] result, ErrorCode errorCode) {
        switch (query) {
            case "rzrq_stockHolder": {
                if (callback != null) {
                    // A non-null error code takes precedence over the body, so result is not
                    // parsed at all in that case.
                    if(errorCode!=null){
                        callback.onRawResult(errorCode);
                        break;
                    }
                    RecordTable table;
                    try {
                        table = new RecordTable(result);
                    } catch (Exception e) {
                        callback.onError("结果解析错误");
                        break;
                    }
                    // An error table reports its header text instead of rows.
                    if (table.isError()) {
                        callback.onError(table.getHeader());
                        break;
                    }
                    // One SecuItem is built per row, and an empty table still delivers an empty
                    // list to onStockHolders.
                    ArrayList<SecuItem> list = new ArrayList<>();
                    // Walks the table cursor from the first row until it is past the end, and each
                    // row is read through the cursor position.
                    for(table.first(); !table.isAfterEnd(); table.next()){
                        SecuItem i = new SecuItem();
                        i.secuId = table.getString("secuid");
                        i.market = table.getString("market");
                        // The column named "~market" fills marketName, separate from the plain
                        // "market" column copied just above.
                        i.marketName = table.getString("~market");
                        i.secuSeq = table.getString("secuseq");
                        i.secuName = table.getString("name");
                        // The "custid" column is stored as accountId.
                        i.accountId = table.getString("custid");
                        list.add(i);
                    }
                    callback.onStockHolders(list);
                }
                break;
            }
        }
    }
}
