/*
 * Handles the reply to a "localSyncGetStock" request. It turns each result row into a StockEntry,
 * merges them into the WatchlistManager singleton, and then reports done, failed or error to a
 * SyncListener. syncToken and lastResult are static and shared across instances.
 */
package cn.com.ralvilix.f.watchlist;

import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public final class LocalStockSyncer implements ResponseListener {

    public static String syncToken;
    public static String lastResult;

    /**
     * True only for a non-null, non-empty token.
     */
    public static boolean hasSyncToken() {
        return syncToken != null && syncToken.length() > 0;
    }

    public LocalStockSyncer(SyncListener listener) {
        this.listener = listener;
    }

    public SyncListener listener;

    @Override
    public final void onResponse(String tag, byte[] bytes, ErrorCode errorCode) {
        // Only the "localSyncGetStock" tag is handled; any other tag is ignored.
        switch (tag) {
            case "localSyncGetStock":
                lastResult = null;
                // With no listener, the reply is discarded and nothing is merged.
                if (listener != null) {
                    if (errorCode != null) {
                        Log.w(tag, errorCode.toString());
                        listener.onSyncError(errorCode);
                    } else {
                        RecordTable tbl;
                        try {
                            tbl = new RecordTable(bytes);
                        } catch (Exception e) {
                            // Parse failures are reported with a fixed message. The break leaves
                            // the switch.
                            listener.onSyncFailed("结果解析错误");
                            Log.w(tag, e.toString());
                            break;
                        }

                        if (tbl.isError()) {
                            // An error table passes its header text as the failure reason.
                            listener.onSyncFailed(tbl.getHeader());
                        } else {
                            ArrayList<StockEntry> entries = new ArrayList<>();

                            // Reads one StockEntry per row, from the first row until the cursor
                            // passes the end.
                            for (tbl.first(); !tbl.isAfterEnd(); tbl.next()) {
                                StockEntry entry = new StockEntry();
                                entry.code = tbl.getString("code");
                                entry.name = tbl.getString("name");
                                entry.exchId = tbl.getInt("exchid");
                                entry.classId = tbl.getInt("classid");

                                entries.add(entry);
                            }

                            // The merge finishes before onSyncDone, so the listener sees the
                            // updated watchlist.
                            WatchlistManager.getInstance().mergeRemoteEntries(entries);

                            listener.onSyncDone();
                        }
                    }
                }
                break;
        }
    }

    public interface SyncListener {
        void onSyncDone();
        void onSyncError(ErrorCode errorCode);
        void onSyncFailed(String reason);
    }
}
