/*
 * Declares a view and presenter pair for an order screen: the View receives order status, errors,
 * confirmation data, order numbers, calc results and the first quote, while the Presenter checks
 * codes, handles confirm, reconnect and refresh, and gives the code length.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.ResponseField;

import com.net.task.ErrorCode;

import java.util.EnumMap;

public interface OrderContract {

    interface View {
        void onOrderStatus(ErrorCode errorCode);

        void showError(String message);

        void showConfirmDialog(String secuAcc);

        void showSubmitted(String orderNo);

        void showMessage(String message);

        void resetForm();

        void onCalcResult(EnumMap<ResponseField, String> resultMap);

        void onQuoteInit(EnumMap<StockField, Object> data);
    }

    interface Presenter {
        boolean checkCode(String stockCode, String market, String secu);

        void onConfirmed();

        void onReconnected();

        void onRefreshRequested();

        int getCodeLength();
    }
}
