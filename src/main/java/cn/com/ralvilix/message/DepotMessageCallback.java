/*
 * Polls messages for one depot id when asked and every 15 minutes, and routes each reply record by
 * its status name. "wdxx" records are merged into SystemMessageStore, and the listener is told
 * when the merge returns entries. "zhnotice" rows become PortfolioMessage objects: they update
 * PortfolioStore's latest entry, mark it unread, and are written to the elicons_portfolio table on
 * the store's serial executor. "gdnotice" records go to PovManager. Unlike the bulletin poller,
 * sending has no one-minute throttle.
 */
package cn.com.ralvilix.message;

import android.content.ContentValues;
import android.os.Handler;
import android.util.Log;

import cn.com.ralvilix.settings.PortfolioTable;

import java.util.ArrayList;
import java.util.Iterator;

public final class DepotMessageCallback implements com.net.client.ResultListener {
    private final UpdateListener listener;
    /**
     * When null, refreshDepotMessages sends nothing and schedules nothing.
     */
    private final String depotId;
    private final Handler handler = new Handler();
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            refreshDepotMessages();
        }
    };

    public DepotMessageCallback(UpdateListener listener, String depotId) {
        this.listener = listener;
        this.depotId = depotId;
    }

    /**
     * Each call sends at once and pushes the next automatic refresh 15 minutes out; repeated calls
     * are not throttled.
     */
    public final void refreshDepotMessages() {
        if (this.depotId != null) {
            this.handler.removeCallbacks(this.refreshRunnable);
            DepotRequester.sendRequest("DepotMsgList", "tc_mfuncno=1600&tc_sfuncno=5&id=" + this.depotId, this);
            this.handler.postDelayed(this.refreshRunnable, 900000L);
        }
    }

    /**
     * Drops the pending automatic refresh, so nothing more is sent for an owner that is gone.
     */
    public final void cancel() {
        this.handler.removeCallbacks(this.refreshRunnable);
    }

    @Override
    public final void onResponse(String sessionKey, com.net.number.RecordTable[] responses) {
        // Each record is handled on its own, so an error record is logged and the records after it
        // are still processed. Unknown status names are ignored, and an empty reply does nothing.
        if (responses.length != 0) {
            for (com.net.number.RecordTable record : responses) {
                if (record.isError()) {
                    Log.w(sessionKey, record.getHeader());
                } else if (record.status.equals("wdxx")) {
                    // The listener is called only when the merge returns a nonempty array.
                    int count = SystemMessageStore.getInstance().mergeServerResults(record, null).length;
                    if (count > 0) {
                        this.listener.onUpdated();
                    }
                } else if (record.status.equals("zhnotice")) {
                    PortfolioStore store = PortfolioStore.getInstance();
                    // With no rows, neither the store nor the table is touched and nothing is
                    // marked unread.
                    if (record.rowCount != 0) {
                        final ArrayList<PortfolioMessage> list = new ArrayList<>();
                        for (record.first(); !record.isAfterEnd(); record.next()) {
                            PortfolioMessage message = PortfolioStore.parsePortfolio(record);
                            list.add(message);
                            // Replaced only when the new date string compares strictly greater, so
                            // on a tie the earlier row stays as latest.
                            if (store.latestPortfolio == null || store.latestPortfolio.date.compareTo(message.date) < 0) {
                                store.latestPortfolio = message;
                            }
                        }
                        // Sets the unread flag and notifies observers on the calling thread,
                        // before the rows reach the table.
                        store.markUnread();
                        // When LocalStorage was not initialized at store creation, the table is
                        // null and the rows survive only as latestPortfolio.
                        if (store.database != null) {
                            final PortfolioTable table = store.database;
                            store.executor.execute(new Runnable() {
                                @Override
                                public final void run() {
                                    if (list.size() != 0) {
                                        table.database.beginTransaction();
                                        // Holds the rowid returned by the last replace, or -1 if
                                        // that replace failed.
                                        long nextId = -1L;
                                        try {
                                            Iterator<PortfolioMessage> iterator = list.iterator();
                                            while(iterator.hasNext()) {
                                                PortfolioMessage portfolioMessage = iterator.next();
                                                ContentValues values = new ContentValues();
                                                values.put("portfolio_id", portfolioMessage.portfolioId);
                                                values.put("portfolio_name", portfolioMessage.portfolioName);
                                                values.put("stock_code", portfolioMessage.stockCode);
                                                values.put("stock_name", portfolioMessage.stockName);
                                                values.put("bsflag", portfolioMessage.bsFlag);
                                                values.put("date", portfolioMessage.date);
                                                values.put("price", portfolioMessage.price);
                                                values.put("amount", portfolioMessage.amount);
                                                values.put("reason", portfolioMessage.reason);
                                                nextId = table.database.replace("elicons_portfolio", null, values);
                                            }
                                            // keep only the newest 200 rows
                                            if (nextId > 200L) {
                                                // The cut is by rowid, not by date: a last rowid of
                                                // 250 deletes every row with rowid below 50.
                                                table.database.delete("elicons_portfolio", "rowid<?", new String[]{String.valueOf(nextId - 200L)});
                                            }
                                            table.database.setTransactionSuccessful();
                                        } finally {
                                            table.database.endTransaction();
                                        }
                                    }
                                }
                            });
                        }
                    }
                } else if (record.status.equals("gdnotice")) {
                    PovManager.getInstance().storeResults(record);
                }
            }
        }
    }

    /**
     * Only logged; the next automatic refresh was already scheduled when the request was sent.
     */
    @Override
    public final void onError(String sessionKey, com.net.task.ErrorCode code) {
        Log.w(sessionKey, code.toString());
    }
}
