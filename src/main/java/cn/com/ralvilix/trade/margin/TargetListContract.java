/*
 * Callbacks through which TargetListPresenter pushes a stock list, a network error code or a text
 * message to the screen, optionally offering retry.
 */
package cn.com.ralvilix.trade.margin;

import java.util.EnumMap;
import java.util.List;

import cn.com.ralvilix.f.l.request.FieldKey;

public interface TargetListContract {

    interface View {
        void showStockList(List<EnumMap<FieldKey, Object>> list);

        void showError(com.net.task.ErrorCode error, boolean showRetry);

        void showMessage(String msg, boolean showRetry);
    }
}
