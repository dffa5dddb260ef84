/*
 * Reads the newest row of elicons_pov on a background thread. Back on the main thread, it gives
 * that row to PovManager together with the loaded and hasPov flags, then calls the callback.
 */
package cn.com.ralvilix.message;

import android.database.Cursor;
import android.os.AsyncTask;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PovTable;
import cn.com.ralvilix.settings.PrefKeys;

public final class LoadLatestPovTask extends AsyncTask {
    final PovManager manager;
    final LoadCallback callback;

    public LoadLatestPovTask(PovManager manager, LoadCallback callback) {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    protected final Object doInBackground(Object params[])
    {
        Object pov = null;
        // ORDER BY date DESC LIMIT 1 picks the row with the greatest date string; the result stays
        // null when the table is empty.
        Cursor cursor = manager.database.database.rawQuery("select rowid as _id,* FROM elicons_pov ORDER BY date DESC LIMIT 1", null);
        if (cursor.getCount() == 0)
        {
            cursor.close();
        } else
        {
            cursor.moveToFirst();
            pov = PovTable.fromCursor(cursor);
            cursor.close();
        }
        return pov;
    }

    protected final void onPostExecute(Object result)
    {
        result = (NoticeDetail)result;
        manager.loaded = true;
        manager.latestPov = ((NoticeDetail) (result));
        PovManager povmanager = manager;
        boolean flag;
        // hasPov needs both a stored row and the "1" that PovManager.storeResults saves;
        // PovManager.clear saves "0", which keeps it false.
        if (manager.latestPov != null && "1".equals(LocalStorage.loadString(PrefKeys.eliconsHasNewMsgPov)))
        {
            flag = true;
        } else
        {
            flag = false;
        }
        povmanager.hasPov = flag;
        callback.onLoaded();
    }
}
