/*
 * Callback for a summary request: either the loaded field-map list, or a failure as an error code
 * or tip text.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.f.l.request.FieldKey;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public interface TradeResultListener {
    void onSummaryLoaded(List<EnumMap<FieldKey, Object>> lcList);
    void onRequestFailed(ErrorCode errorCode);
    void onTip(final String tipInfo); // 提示信息
}
