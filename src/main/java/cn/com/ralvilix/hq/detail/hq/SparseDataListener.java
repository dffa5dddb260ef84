/*
 * Receives two sparse arrays of field maps, named last and self, when they change, and reports
 * whether the listener is ready.
 */
package cn.com.ralvilix.hq.detail.hq;

import android.util.SparseArray;

import java.util.EnumMap;

import cn.com.ralvilix.quote.StockField;

public interface SparseDataListener {
    void onDataChanged(final SparseArray<EnumMap<StockField, Object>> last,
                       final SparseArray<EnumMap<StockField, Object>> self);
    boolean isReady();
}
