/*
 * Declares the two callback contracts for the lof screens: DataListener extends the order view
 * with stock-info results and query errors, and OrderListener extends the order presenter with a
 * stock query, field setters and order sending.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.OrderContract;

import com.net.task.ErrorCode;

import java.util.EnumMap;

public interface LofCallbacks {

    public interface DataListener extends OrderContract.View {
        void onStockInfoResult(EnumMap<ResponseField, String> data);

        public void onQueryError(ErrorCode error);

    }

    public interface OrderListener extends OrderContract.Presenter {

        boolean queryStock(String stockCode, String price);

        void setOutSecuid(final String newPrice);

        void setInStkCode(final String newCode);

        void sendOrder(final String fundCode);

    }
}
