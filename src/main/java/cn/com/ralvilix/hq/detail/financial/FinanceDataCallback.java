/*
 * Receives the loaded financial tables grouped by reporting period, with one list of tables for
 * each period key.
 */
package cn.com.ralvilix.hq.detail.financial;

import cn.com.ralvilix.f.f.cache.ParcelableTable;
import cn.com.ralvilix.f.f.cache.PeriodHistoryRequest;

import java.util.ArrayList;
import java.util.EnumMap;

public interface FinanceDataCallback {
    void onDataLoaded(EnumMap<PeriodHistoryRequest.Period, ArrayList<ParcelableTable>> periodData);
}
