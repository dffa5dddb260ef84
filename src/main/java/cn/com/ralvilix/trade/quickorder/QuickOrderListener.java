/*
 * Callbacks a quick order screen implements to show messages, warnings and query rows, and to
 * learn how cancel and order requests ended.
 */
package cn.com.ralvilix.trade.quickorder;

import cn.com.ralvilix.f.l.request.FieldKey;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public interface QuickOrderListener {
    void showMessage(String message);
    void showQueryResults(List<EnumMap<FieldKey, Object>> list);
    void showWarning(String message);
    void onCancelError(ErrorCode error);
    void onCancelSuccess();
    void onOrderError(ErrorCode error);
}
