/*
 * Keeps the app-wide portfolio notice state: the newest message, an unread flag mirrored into
 * LocalStorage, and a loaded flag. Observable observers are notified whenever the unread flag is
 * set or cleared. Database writes go through its serial executor and table. parsePortfolio turns
 * one server row into a PortfolioMessage, and PortfolioCursor caches row objects by position.
 */
package cn.com.ralvilix.message;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.AsyncTask;
import android.util.SparseArray;

import cn.com.ralvilix.core.util.SerialExecutor;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PortfolioTable;
import cn.com.ralvilix.settings.PrefKeys;

import java.util.Observable;

public final class PortfolioStore extends Observable {
    private static final PortfolioStore INSTANCE = new PortfolioStore();
    public PortfolioMessage latestPortfolio;
    public boolean hasUnread;
    public boolean loaded;
    public final SerialExecutor executor = new SerialExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    /**
     * Null when LocalStorage was not initialized as the singleton was created; it never changes
     * afterwards, so every caller must check it.
     */
    public final PortfolioTable database;

    private PortfolioStore() {
        if (!LocalStorage.isInitialized()) {
            this.database = null;
        } else {
            this.database = LocalStorage.getPortfolioDao();
        }

    }

    /**
     * Maps server column names onto fields, keeping every value as a string.
     */
    static PortfolioMessage parsePortfolio(com.net.number.RecordTable record) {
        PortfolioMessage portfolio = new PortfolioMessage();
        portfolio.portfolioId = record.getString("zid");
        portfolio.portfolioName = record.getString("zname");
        portfolio.bsFlag = record.getString("act");
        portfolio.stockCode = record.getString("code");
        portfolio.stockName = record.getString("name");
        portfolio.date = record.getString("zdate");
        portfolio.price = record.getString("cjjg");
        portfolio.amount = record.getString("wtsl");
        portfolio.reason = record.getString("des");
        return portfolio;
    }

    public static PortfolioStore getInstance() {
        return INSTANCE;
    }

    public final void markRead() {
        this.hasUnread = false;
        LocalStorage.saveString(PrefKeys.eliconsHasNewMsgPortfolio, "0");
        // Without setChanged, notifyObservers does nothing.
        this.setChanged();
        this.notifyObservers();
    }

    final void markUnread() {
        this.hasUnread = true;
        LocalStorage.saveString(PrefKeys.eliconsHasNewMsgPortfolio, "1");
        this.setChanged();
        this.notifyObservers();
    }

    public final static class PortfolioCursor extends CursorWrapper {
        public final SparseArray<PortfolioMessage> cache = new SparseArray<>();

        public PortfolioCursor(Cursor cursor) {
            super(cursor);
        }

        /**
         * Builds a message from the row at a position once and serves it from the cache
         * afterwards. The cursor moves to that row and back, so the caller's position is
         * unchanged.
         */
        public final PortfolioMessage getPortfolio(int position) {
            PortfolioMessage portfolio = this.cache.get(position);
            if (portfolio == null) {
                int originalPosition = this.getPosition();
                this.moveToPosition(position);
                portfolio = PortfolioTable.fromCursor(this);
                this.cache.put(position, portfolio);
                this.moveToPosition(originalPosition);
            }

            return portfolio;
        }
    }
}
