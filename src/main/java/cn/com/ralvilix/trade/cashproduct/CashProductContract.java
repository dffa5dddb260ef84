/*
 * Defines the callbacks a presenter uses to report the outcome of a brief query to its screen:
 * products on success, an ErrorCode on network failure, or a warning or error message.
 */
package cn.com.ralvilix.trade.cashproduct;

import cn.com.ralvilix.f.l.request.FieldKey;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public interface CashProductContract {

    interface CashProductView {

        void showProducts(List<EnumMap<FieldKey, Object>> products);

        void showException(ErrorCode errorCode);

        void showWarning(String warning);

        void showError(String error);

    }

}
