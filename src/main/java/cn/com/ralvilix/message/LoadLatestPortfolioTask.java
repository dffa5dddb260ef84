/*
 * Reads the single newest portfolio row by date on a background thread. On the main thread it then
 * stores that row in PortfolioStore, sets the loaded and unread flags, and calls back. The unread
 * flag holds only when a row exists and the saved preference is "1", the value markUnread writes.
 */
package cn.com.ralvilix.message;

import android.database.Cursor;
import android.os.AsyncTask;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PortfolioTable;
import cn.com.ralvilix.settings.PrefKeys;

public final class LoadLatestPortfolioTask extends AsyncTask<Void, Void, PortfolioMessage> {
    final PortfolioStore portfolioStore;
    final LoadCallback callback;

    public LoadLatestPortfolioTask(PortfolioStore store, LoadCallback callback) {
        this.portfolioStore = store;
        this.callback = callback;
    }

    @Override
    protected final PortfolioMessage doInBackground(Void... nothing) {
        PortfolioMessage portfolio = null;
        // Needs PortfolioStore's table to be non-null. rowid is exposed as _id, and LIMIT 1 with
        // date DESC yields the greatest date string.
        Cursor cursor = this.portfolioStore.database.database.rawQuery("select rowid as " + "_id" + ",* FROM " + "elicons_portfolio" + " ORDER BY " + "date" + " DESC LIMIT 1", null);
        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            cursor.moveToFirst();
            portfolio = PortfolioTable.fromCursor(cursor);
            cursor.close();
        }

        return portfolio;
    }

    @Override
    protected final void onPostExecute(PortfolioMessage portfolio) {
        this.portfolioStore.loaded = true;
        this.portfolioStore.latestPortfolio = portfolio;
        // With no stored row, hasUnread is false whatever the saved preference says.
        this.portfolioStore.hasUnread = this.portfolioStore.latestPortfolio != null && "1".equals(LocalStorage.loadString(PrefKeys.eliconsHasNewMsgPortfolio));
        this.callback.onLoaded();
    }

}
