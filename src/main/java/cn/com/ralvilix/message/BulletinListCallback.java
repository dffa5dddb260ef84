/*
 * Polls the server for the bulletin list when asked and then every 15 minutes, and splits each
 * reply into system notices, deleted notices and the business message list. The notice parts go to
 * SystemMessageStore. New business messages with content type "J" and business type "XGSG" are put
 * at the front of MessageStore's in-memory list, and the list is re-sorted newest first. Those
 * messages are then written to the businessmessage table on the store's serial executor. The
 * reply's last id is kept in the store and saved to LocalStorage, so the next request continues
 * from it.
 */
package cn.com.ralvilix.message;

import android.content.ContentValues;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import cn.com.ralvilix.settings.BusinessMessageTable;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Polls the bulletin list, merges its parts into SystemMessageStore and MessageStore, then notifies the
 * listener.
 */
public final class BulletinListCallback implements com.net.client.ResultListener {
    /**
     * Told after every reply whose first record is not an error, even when nothing was added.
     */
    private final UpdateListener listener;
    /**
     * Uptime in ms of the last request actually sent; it is the only throttle between calls and
     * starts at 0.
     */
    private long lastRefreshTime;
    /**
     * Bound to the Looper of the thread that constructs this object, so the periodic refresh runs
     * on that thread; construction needs a thread with a Looper.
     */
    private final Handler handler = new Handler();
    /**
     * Timer entry point; each run goes back through refreshBulletinList, which schedules the next
     * run only if it sends.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            refreshBulletinList();
        }
    };

    public BulletinListCallback(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Sends one request unless one went out within the last 60 seconds, and restarts the 15-minute
     * timer only when it sends. A call 30 s after the previous request does nothing and leaves the
     * pending timer as it was.
     */
    public final void refreshBulletinList() {
        long currentTime = SystemClock.uptimeMillis();
        // at most one request per minute
        if (lastRefreshTime + 60000L < currentTime) {
            lastRefreshTime = currentTime;
            // Removing first keeps a single pending timer when a manual call comes before the
            // timer fires.
            handler.removeCallbacks(refreshRunnable);

            // Both values are state left by earlier replies; a null or empty lastid is sent as
            // "0".
            String updateKey = SystemMessageStore.getInstance().updateKey;
            String lastId = MessageStore.getInstance().lastId;
            NetSender.sendRequest("BulletinList", "tc_mfuncno=1500&tc_sfuncno=5&soft_name=20&updatekey=" + updateKey + "&lastid=" + (lastId != null && lastId.length() != 0 ? lastId : "0"), this);

            // 900000 ms is 15 minutes, counted from this send.
            handler.postDelayed(refreshRunnable, 900000L);
        }
    }

    /**
     * Drops the pending automatic refresh, so nothing more is sent for an owner that is gone.
     */
    public final void cancel() {
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Only the first record is checked for an error: an empty array, or an error in that record,
     * is logged and the listener is not called. Records are then picked out by status name. When a
     * name appears twice, the later record wins, and a name that is absent leaves its variable
     * null.
     */
    @Override
    public final void onResponse(String sessionKey, com.net.number.RecordTable[] responses) {
        if (responses.length == 0) {
            Log.w(sessionKey, "结果解析错误");
        } else {
            com.net.number.RecordTable response = responses[0];
            if (response.isError()) {
                Log.w(sessionKey, response.getHeader());
            } else {
                com.net.number.RecordTable sysNotice = null;
                com.net.number.RecordTable deleteNotice = null;
                com.net.number.RecordTable tzxxlist = null;

                for (com.net.number.RecordTable record : responses) {
                    switch (record.status) {
                        case "sys_notice":
                            sysNotice = record;
                            break;
                        case "deletenotice":
                            deleteNotice = record;
                            break;
                        case "tzxxlist":
                            tzxxlist = record;
                            break;
                        default:
                            break;
                    }
                }

                // Called even when both notice records are null, so SystemMessageStore must cope
                // with absent parts.
                SystemMessageStore.getInstance().mergeServerResults(sysNotice, deleteNotice);

                final MessageStore store = MessageStore.getInstance();
                if (tzxxlist != null && !tzxxlist.isError()) {
                    final ArrayList<BusinessMessage> newMessages = new ArrayList<>();

                    boolean lastIdChanged = false;
                    // Rewinds the record's row cursor before the walk below.
                    tzxxlist.first();

                    BusinessMessage msg;
                    for (; !tzxxlist.isAfterEnd(); tzxxlist.next()) {
                        // Rows already in memory are not inserted again but still feed lastid
                        // below.
                        msg = store.findById(String.valueOf(tzxxlist.getInt("id")));
                        if (msg == null) {
                            BusinessMessage message = MessageStore.parseMessage(tzxxlist);
                            // Only popup messages of business type "XGSG" are kept; every other
                            // new row is dropped without being stored in memory or in the table.
                            if (message.isPopupType()) {
                                boolean shouldAdd = false;
                                if (message.businessType != null) {
                                    switch (message.businessType) {
                                        case "XGSG":
                                            shouldAdd = true;
                                    }
                                }

                                if (shouldAdd) {
                                    // Index 0 puts the message at the front for now; the sort
                                    // below restores newest-first order.
                                    store.messages.add(0, message);
                                    newMessages.add(message);
                                }
                            }
                        }

                        // Every row with a nonempty lastid overwrites the previous value, so the
                        // last such row wins.
                        String currentLastId = tzxxlist.getString("lastid");
                        if (currentLastId != null && currentLastId.length() > 0) {
                            store.lastId = currentLastId;
                            lastIdChanged = true;
                        }
                    }

                    // Saved only when some row carried a lastid, so a reply without one keeps the
                    // stored value.
                    if (lastIdChanged) {
                        LocalStorage.saveString(PrefKeys.bmLupk, store.lastId);
                    }

                    if (newMessages.size() > 0) {
                        // Sorted on the calling thread before the database write is queued.
                        Collections.sort(store.messages, store.messageComparator);

                        // Runs on the store's serial executor, after any load or delete queued
                        // before it.
                        store.executor.execute(new Runnable() {
                            @Override
                            public final void run() {
                                BusinessMessageTable businessTable = store.database;
                                if (newMessages.size() != 0) {
                                    // One transaction covers all rows: either every replace
                                    // commits or, on an exception, none does.
                                    businessTable.database.beginTransaction();

                                    try {
                                        Iterator<BusinessMessage> iterator = newMessages.iterator();

                                        while(iterator.hasNext()) {
                                            BusinessMessage msg = iterator.next();
                                            ContentValues values = new ContentValues();
                                            values.put("id", msg.id);
                                            values.put("title", msg.title);
                                            values.put("board", msg.board);
                                            values.put("date", msg.date);
                                            values.put("start_date", msg.startDate);
                                            values.put("end_date", msg.endDate);
                                            values.put("type", msg.type);
                                            values.put("read", msg.read ? 1 : 0);
                                            values.put("content_type", msg.contentType);
                                            values.put("url", msg.url);
                                            values.put("content", msg.content);
                                            // The needsContent flag is stored as 1 or 0 in the
                                            // content_brief column.
                                            values.put("content_brief", msg.needsContent ? 1 : 0);
                                            values.put("poptype", msg.popType);
                                            values.put("lastpoptime", msg.lastPopTime);
                                            values.put("start_time", msg.startTime);
                                            values.put("end_time", msg.endTime);
                                            values.put("ywlx", msg.businessType);
                                            values.put("buttontitle", msg.buttonTitle);
                                            // replace inserts the row or, when it conflicts on a
                                            // unique key, overwrites the existing row.
                                            businessTable.database.replace("businessmessage", null, values);
                                        }

                                        businessTable.database.setTransactionSuccessful();
                                    } finally {
                                        businessTable.database.endTransaction();
                                    }
                                }
                            }
                        });
                    }
                }

                listener.onUpdated();
            }
        }
    }

    /**
     * Errors are only logged; the listener is not called, and the timer posted at send time still
     * fires.
     */
    @Override
    public final void onError(String sessionKey, com.net.task.ErrorCode code) {
        Log.w(sessionKey, code.toString());
    }
}
