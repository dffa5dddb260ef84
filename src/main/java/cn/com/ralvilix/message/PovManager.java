/*
 * Holds the notice-review state as one Observable singleton: the newest item, a hasPov flag
 * mirrored in preferences, and a loaded flag. storeResults turns a server RecordTable into
 * NoticeDetail items, updates the flag and the newest item, and notifies observers. It then queues
 * the rows for the pov table on a serial executor. LoadLatestPovTask restores the same state from
 * that table, and clear resets the flag.
 */
package cn.com.ralvilix.message;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.AsyncTask;
import android.util.SparseArray;

import cn.com.ralvilix.core.util.SerialExecutor;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PovTable;
import cn.com.ralvilix.settings.PrefKeys;
import com.net.number.RecordTable;

import java.util.ArrayList;
import java.util.Observable;

/**
 * [公告点评]消息。
 * 数据库只保留最近200条点评。
 */
public final class PovManager extends Observable {
    /**
     * Serial, so batch writes run one at a time in the order they were submitted.
     */
    public final SerialExecutor executor = new SerialExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    public final PovTable database;
    public boolean hasPov;
    public boolean loaded;
    public NoticeDetail latestPov;
    private static final PovManager INSTANCE = new PovManager();

    private PovManager() {
        // The DAO is captured once, when the singleton is created. If LocalStorage was not ready
        // then, database stays null and storeResults skips saving.
        if (LocalStorage.isInitialized()) {
            database = LocalStorage.getPovDao();
        } else {
            database = null;
        }
    }

    public static PovManager getInstance() {
        return INSTANCE;
    }

    final void storeResults(RecordTable table) {
        if (table.rowCount != 0) {
            final ArrayList<NoticeDetail> items = new ArrayList<>();
            table.first();
            while (!table.isAfterEnd()) {
                NoticeDetail item = new NoticeDetail();
                item.povId = table.getString("gid");
                item.content = table.getString("content");
                item.zType = table.getString("ztype");
                item.zTypeDesc = table.getString("ztypedesc");
                item.isSign = table.getString("issign");
                item.date = table.getString("publishdate");
                item.consId = table.getString("uid");
                item.consName = table.getString("ucname");
                item.consPhoto = table.getString("photo");
                item.consCert = table.getString("contact");
                items.add(item);
                // Dates are compared as strings, so the greatest date string wins, across both
                // this table and any earlier latestPov.
                if (latestPov == null || latestPov.date.compareTo(item.date) < 0) {
                    latestPov = item;
                }
                table.next();
            }

            // The saved "1" lets LoadLatestPovTask restore hasPov on the next load.
            hasPov = true;
            LocalStorage.saveString(PrefKeys.eliconsHasNewMsgPov, "1");
            // Without setChanged, notifyObservers does nothing.
            setChanged();
            notifyObservers();
            if (database != null) {
                executor.execute(new SavePovBatchTask(this, items));
            }
        }
    }

    /**
     * 标记为已读状态
     */
    public final void clear() {
        // Only the flag is reset; latestPov keeps its value.
        hasPov = false;
        LocalStorage.saveString(PrefKeys.eliconsHasNewMsgPov, "0");
        setChanged();
        notifyObservers();
    }

    /**
     * 代表一个点评消息游标，附带已解析点评的缓存。
     */
    public static final class PovCursor extends CursorWrapper {
        /**
         * Parsed NoticeDetail objects, cached by int key for the life of this cursor.
         */
        public final SparseArray<NoticeDetail> cache = new SparseArray<>();

        public PovCursor(Cursor cursor) {
            super(cursor);
        }
    }
}
