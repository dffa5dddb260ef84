/*
 * Position query that checks the first result table for errors before handing it to
 * PositionQuery.parsePositions. An error table whose errcode is "5001" triggers onLoginExpired,
 * and any other error table goes to onError with its header. Only result[0] is read, and any
 * further tables are ignored.
 */
package cn.com.ralvilix.f.l.contract;

import cn.com.ralvilix.trade2.PositionQuery;
import com.net.number.RecordTable;

public final class StockResultHandler extends PositionQuery {
    public interface StockResultCallback extends PositionQuery.Listener{
        void onLoginExpired();
    }

    public StockResultHandler(StockResultCallback listener){
        super(listener);
    }

    @Override
    public final void onResponse(String query, RecordTable[] result) {
        // An empty array is reported as a parse error instead of indexing into it.
        if(result.length == 0) {
            listener.onError("结果解析错误");
            return;
        }
        RecordTable table = result[0];
        if(table.isError()) {
            String ec = table.getString("errcode");
            // Only the constructor sets a StockResultCallback, which the cast in this branch
            // relies on.
            if(ec.equals("5001")){
                ((StockResultCallback)listener).onLoginExpired();
            }else{
                listener.onError(table.getHeader());
            }
            return;
        }
        // Reached only for a non-error first table.
        parsePositions(table);
    }
}
