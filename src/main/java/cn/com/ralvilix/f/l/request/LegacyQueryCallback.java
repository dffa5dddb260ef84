/*
 * Receives a query's outcome: a query error message, a network error code, or field-keyed result
 * rows.
 */
package cn.com.ralvilix.f.l.request;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

@Deprecated
public interface LegacyQueryCallback {
    void onQueryError(String message);
    void onNetError(ErrorCode errno);
    void onRecords(List<EnumMap<FieldKey, Object>> records);
}
