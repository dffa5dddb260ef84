/*
 * Declares the screen callbacks a yield query reports to: an order list with picker text, a
 * key/value table, an empty state, messages at several levels, an ErrorCode on failure, and
 * string-resource lookup for the caller.
 */
package cn.com.ralvilix.trade.cashproduct;

import cn.com.ralvilix.f.l.request.FieldKey;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public interface YieldQueryContract {

    interface YieldQueryView {
        void showOrderList(List<EnumMap<FieldKey, Object>> orders, String pickerMessage, String pickerValue);

        void showTable(String[] keys, String[] values);

        void showEmpty();

        void showMessage(String message);

        void showWarning(String warning);

        void showInfo(String info);

        void showError(String info);

        String getString(int res);

        void showException(ErrorCode errorCode);
    }

}
