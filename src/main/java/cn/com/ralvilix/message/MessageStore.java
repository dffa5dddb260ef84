/*
 * Holds the one in-memory list of business messages and loads it once from the businessmessage
 * table. It answers queries for messages of one type and business type and removes those messages
 * from memory and the table. Loading, the inserts queued by BulletinListCallback, and deletes all
 * run on one SerialExecutor, so work queued later runs after earlier work. The list itself has no
 * lock: load results are added in onPostExecute, and other changes happen on the callers' threads.
 */
package cn.com.ralvilix.message;

import android.database.Cursor;
import android.os.AsyncTask;

import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.core.util.SerialExecutor;
import cn.com.ralvilix.settings.BusinessMessageTable;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class MessageStore {
    private static final MessageStore INSTANCE = new MessageStore();
    /**
     * Package code adds to this list directly; newest-first order holds only after callers sort it
     * with messageComparator.
     */
    final ArrayList<BusinessMessage> messages = new ArrayList<>();
    /**
     * Set only after a load returns rows; once set, loadMessages calls back immediately.
     */
    private boolean loaded;
    /**
     * Guarded by lock, so the table is read at most once. A second load that reaches the executor
     * gets null and adds no duplicates.
     */
    private boolean dbQueried;
    private final Object lock = new Object();
    /**
     * Server last id, saved under PrefKeys.bmLupk; it is an empty string until a reply or the
     * saved value sets it.
     */
    String lastId;
    BusinessMessageTable database;
    final SerialExecutor executor = new SerialExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    /**
     * Sorts by date string descending; null dates count as empty and so sort last.
     */
    Comparator<BusinessMessage> messageComparator = new Comparator<BusinessMessage>() {
        @Override
        public final int compare(BusinessMessage msg1, BusinessMessage msg2) {
            String date1 = msg1.date == null ? "" : msg1.date;
            String date2 = msg2.date == null ? "" : msg2.date;
            return -date1.compareTo(date2);
        }
    };

    /**
     * When the removal list is as long as the in-memory list, the whole table is cleared instead
     * of deleting row by row.
     */
    private void removeMessages(final List<BusinessMessage> messagesToRemove) {
        if (this.messages.size() == messagesToRemove.size()) {
            this.messages.clear();
            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    MessageStore.this.database.database.execSQL("DELETE FROM " + "businessmessage");
                }
            });
        } else {
            Iterator<BusinessMessage> iterator = messagesToRemove.iterator();

            while (iterator.hasNext()) {
                BusinessMessage message = iterator.next();
                // Memory is updated at once; the matching rows are deleted later on the executor.
                this.messages.remove(message);
            }

            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    BusinessMessageTable businessTable = MessageStore.this.database;
                    List messages = messagesToRemove;
                    businessTable.database.beginTransaction();

                    try {
                        Iterator iterator = messages.iterator();

                        while (iterator.hasNext()) {
                            MessageRecord msg = (MessageRecord) iterator.next();
                            // Deletes by id inside one transaction, so either all listed rows go
                            // or none do.
                            businessTable.database.execSQL("DELETE FROM " + "businessmessage" + " WHERE " + "id" + "=?", new Object[]{msg.id});
                        }

                        businessTable.database.setTransactionSuccessful();
                    } finally {
                        businessTable.database.endTransaction();
                    }

                }
            });
        }
    }

    /**
     * Maps server column names onto fields; read, lastPopTime and needsContent are not set here.
     */
    static BusinessMessage parseMessage(com.net.number.RecordTable record) {
        BusinessMessage message = new BusinessMessage();
        message.id = String.valueOf(record.getInt("id"));
        message.title = record.getString("title");
        message.board = record.getString("push_type");
        message.date = record.getString("insertdate");
        message.startDate = record.getString("start_date");
        message.endDate = record.getString("end_date");
        message.startTime = record.getString("start_time");
        message.endTime = record.getString("end_time");
        message.type = record.getString("gglx");
        message.contentType = record.getString("message_type");
        message.content = record.getString("content");
        message.url = record.getString("url");
        message.popType = record.getString("tclx");
        message.businessType = record.getString("ywlx");
        message.buttonTitle = record.getString("button_title");
        return message;
    }

    public static MessageStore getInstance() {
        return INSTANCE;
    }

    /**
     * Calls back at once when already loaded. Otherwise it reads the DAO and the saved last id,
     * queries on the serial executor, and calls back from onPostExecute on the main thread. If the
     * query returns null because an earlier load already read the table, loaded stays false but
     * the callback still fires.
     */
    public final void loadMessages(final LoadCallback callback) {
        if (this.loaded) {
            callback.onLoaded();
        } else {
            // Must be set before the executor runs the query, which reads through this field.
            this.database = LocalStorage.getBusinessDao();
            this.lastId = LocalStorage.loadString(PrefKeys.bmLupk);
            if (this.lastId == null) {
                this.lastId = "";
            }

            (new AsyncTask<Void, Void, ArrayList<BusinessMessage>>() {
                private ArrayList<BusinessMessage> queryMessages() {
                    ArrayList<BusinessMessage> result = null;
                    synchronized (MessageStore.this.lock) {
                        if (!MessageStore.this.dbQueried) {
                            MessageStore.this.dbQueried = true;
                            BusinessMessage msg;
                            Cursor cursor = MessageStore.this.database.database.rawQuery("select * FROM businessmessage ORDER BY date DESC", null);
                            result = new ArrayList<>();
                            while (cursor.moveToNext()) {
                                msg = new BusinessMessage();
                                msg.id = cursor.getString(cursor.getColumnIndex("id"));
                                msg.title = cursor.getString(cursor.getColumnIndex("title"));
                                msg.board = cursor.getString(cursor.getColumnIndex("board"));
                                msg.date = cursor.getString(cursor.getColumnIndex("date"));
                                msg.startDate = cursor.getString(cursor.getColumnIndex("start_date"));
                                msg.endDate = cursor.getString(cursor.getColumnIndex("end_date"));
                                msg.type = cursor.getString(cursor.getColumnIndex("type"));
                                msg.read = cursor.getInt(cursor.getColumnIndex("read")) == 1;
                                msg.contentType = cursor.getString(cursor.getColumnIndex("content_type"));
                                msg.content = cursor.getString(cursor.getColumnIndex("content"));
                                msg.url = cursor.getString(cursor.getColumnIndex("url"));
                                msg.popType = cursor.getString(cursor.getColumnIndex("poptype"));
                                msg.lastPopTime = cursor.getString(cursor.getColumnIndex("lastpoptime"));
                                msg.startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                                msg.endTime = cursor.getString(cursor.getColumnIndex("end_time"));
                                msg.businessType = cursor.getString(cursor.getColumnIndex("ywlx"));
                                msg.buttonTitle = cursor.getString(cursor.getColumnIndex("buttontitle"));
                                result.add(msg);
                            }

                            cursor.close();
                        }
                    }

                    return result;
                }

                @Override
                protected final ArrayList<BusinessMessage> doInBackground(Void... nothing) {
                    return queryMessages();
                }

                @Override
                protected final void onPostExecute(ArrayList<BusinessMessage> arrayList) {
                    ArrayList<BusinessMessage> messages = arrayList;
                    if (messages != null) {
                        loaded = true;
                        MessageStore.this.messages.addAll(messages);
                    }

                    // Runs whether or not rows were added, so each loadMessages call gets one
                    // callback.
                    callback.onLoaded();
                }

            }).executeOnExecutor(this.executor, new Void[0]);
        }
    }

    /**
     * Linear search by id that returns null when there is no match; every message in the list must
     * have a non-null id.
     */
    final BusinessMessage findById(String id) {
        Iterator<BusinessMessage> iterator = this.messages.iterator();

        BusinessMessage message;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            message = iterator.next();
        } while (!message.id.equals(id));

        return message;
    }

    /**
     * Keeps messages whose type and business type match exactly, that are active on the current
     * date, and that are inside their HHMM window. A time string of 12 or fewer characters gives a
     * time of 0.
     */
    public final ArrayList<BusinessMessage> getMessagesByTypeAndBusiness(String type, String businessType) {
        ArrayList<BusinessMessage> matchedMessages = new ArrayList<>();
        Date currentTime = RefreshScheduler.getCurrentDate();
        String timeString = RefreshScheduler.getCurrentTimeString();
        String time = timeString.length() > 12 ? timeString.substring(8, 12) : "";
        int currentTimeValue = 0;

        try {
            currentTimeValue = Integer.parseInt(time);
        } catch (Exception ignored) {
        }

        for (BusinessMessage message : this.messages) {
            if (message.type != null && message.type.equals(type)  && message.businessType != null && message.businessType.equals(businessType) && message.isActive(currentTime) && message.isInTimeWindow(currentTimeValue)) {
                matchedMessages.add(message);
            }
        }

        // returned messages are shown once, so they are removed together with expired ones
        if (matchedMessages.size() > 0) {
            ArrayList<BusinessMessage> toRemove = new ArrayList<>();
            toRemove.addAll(matchedMessages);

            // Expired messages are collected only when something matched, so a query with no match
            // purges nothing.
            for (BusinessMessage expiredCandidate : this.messages) {
                if (expiredCandidate.isExpired(currentTime)) {
                    toRemove.add(expiredCandidate);
                }
            }

            this.removeMessages(toRemove);
        }

        return matchedMessages;
    }
}
