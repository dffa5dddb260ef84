/*
 * Keeps the full in-memory list of system messages, notices and news, sorted with the newest date
 * first, and mirrors it to the message table. load fills the list once from the database on the
 * serial executor. mergeServerResults folds server updates and deletions into the list and queues
 * the matching writes together with the new update key. findById and getMessagesByType scan the
 * list directly. All database work goes through executor, so writes reach the table in the order
 * they were queued, and a load queued after them reads their result.
 */
package cn.com.ralvilix.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.core.util.SerialExecutor;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.MessageDao;
import cn.com.ralvilix.settings.PrefKeys;
import com.net.number.RecordTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 系统消息、公告、资讯的统一管理器。
 */
public final class SystemMessageStore {
    /**
     * The newest date comes first after each sort; mergeServerResults inserts at index 0 and then
     * sorts again.
     */
    public final ArrayList<MessageRecord> messages = new ArrayList<>(); //全量加载 不进行分页

    /** 从服务器获取消息的最后一次更新key*/
    public String updateKey;
    /**
     * Set only in load, so load must run before any method that queues database work.
     */
    public MessageDao database;
    /**
     * Guards databaseRead, so overlapping loads cannot both read the table.
     */
    private final Object lock = new Object();
    public final SerialExecutor executor = new SerialExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    /**
     * Set in onPostExecute; until then, each load call starts another background read.
     */
    private boolean loaded;
    /** 是否已开始从数据库读取消息 */
    private boolean databaseRead;
    private static final SystemMessageStore INSTANCE = new SystemMessageStore();
    /**
     * Starts a ContentLoader without a listener and returns it.
     */
    public static ContentLoader loadContent(MessageRecord message) {
        ContentLoader loader = new ContentLoader(message, null);
        loader.start();
        return loader;
    }
    public static SystemMessageStore getInstance() {
        return INSTANCE;
    }

    public final void load(final LoadCallback callback) {
        if (loaded) {
            callback.onLoaded();
        } else {
            database = LocalStorage.getMessageDao();
            updateKey = LocalStorage.loadString(PrefKeys.buLupk);
            // A missing saved key becomes the empty string.
            if (updateKey == null) updateKey = "";
            // Runs on executor, so it comes after any database writes already queued.
            new AsyncTask<Void, Void, ArrayList<MessageRecord>>() {
                private ArrayList<MessageRecord> readFromDatabase() {
                    ArrayList<MessageRecord> list = null;
                    synchronized (lock) {
                        // Only the first read returns rows. Later overlapping loads get null and
                        // merge nothing, yet they still mark the store loaded and call back.
                        if (!databaseRead) {
                            databaseRead = true;
                            Cursor cursor = database.database.rawQuery("select * FROM message ORDER BY date DESC", null);
                            list = new ArrayList<>();
                            while (cursor.moveToNext()) {
                                MessageRecord message = new MessageRecord();
                                message.id = cursor.getString(cursor.getColumnIndex("id"));
                                message.title = cursor.getString(cursor.getColumnIndex("title"));
                                message.board = cursor.getString(cursor.getColumnIndex("board"));
                                message.date = cursor.getString(cursor.getColumnIndex("date"));
                                message.startDate = cursor.getString(cursor.getColumnIndex("start_date"));
                                message.endDate = cursor.getString(cursor.getColumnIndex("end_date"));
                                message.type = cursor.getString(cursor.getColumnIndex("type"));
                                message.read = cursor.getInt(cursor.getColumnIndex("read")) == 1;
                                message.contentType = cursor.getString(cursor.getColumnIndex("content_type"));
                                message.content = cursor.getString(cursor.getColumnIndex("content"));
                                message.url = cursor.getString(cursor.getColumnIndex("url"));
                                message.popType = cursor.getString(cursor.getColumnIndex("poptype"));
                                message.lastPopTime = cursor.getString(cursor.getColumnIndex("lastpoptime"));
                                message.startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                                message.endTime = cursor.getString(cursor.getColumnIndex("end_time"));
                                list.add(message);
                            }
                            cursor.close();
                        }
                        return list;
                    }
                }

                @Override
                protected ArrayList<MessageRecord> doInBackground(Void... params) {
                    return readFromDatabase();
                }

                @Override
                protected void onPostExecute(ArrayList<MessageRecord> list) {
                    // Set before the merge, so later load calls answer at once.
                    loaded = true;
                    if (list != null) {
                        // Rows from the database whose ids are not already present from a server
                        // merge are appended, and the list is then sorted again.
                        for (MessageRecord stored : list) {
                            if (findById(stored.id) == null) messages.add(stored);
                        }
                        Collections.sort(messages, comparator);
                    }
                    callback.onLoaded();
                }
            }.executeOnExecutor(executor, new Void[0]);
        }
    }

    /**
     * 返回指定业务类型的，在今天范围内的消息
     * @param type 业务类型
     */
    public final ArrayList<MessageRecord> getMessagesByType(String type) {
        ArrayList<MessageRecord> filtered = new ArrayList<>();
        for (MessageRecord message : messages) {
            // A match needs the exact type and the current date inside the start and end days, as
            // isActive checks.
            if (message.type.equals(type) && message.isActive(RefreshScheduler.getCurrentDate())) {
                filtered.add(message);
            }
        }
        // Types "1", "2" and "3" also pass through MessageFilter.filterDisplayable; other types
        // return the date-filtered list as it is.
        if (type.equals("1") || type.equals("3") || type.equals("2")) {
            return MessageFilter.filterDisplayable(filtered);
        }
        return filtered;
    }

    /**
     * 根据id定位已加载的消息
     * @param id 消息id
     * @return 消息，如果没找到返回空
     */
    public final MessageRecord findById(String id) {
        // A linear scan that returns the first match; each record's id is compared with equals, so
        // a null id finds nothing.
        for (MessageRecord message : messages) {
            if (message.id.equals(id)) {
                return message;
            }
        }
        return null;
    }

    /**
     * 合并从服务器读取的结果，返回新增消息的id
     */
    final String[] mergeServerResults(RecordTable updateResult, RecordTable deleteResult) {
        ArrayList<String> addedIds = new ArrayList<>();
        final ArrayList<String> removedIds = new ArrayList<>();
        final ArrayList<MessageRecord> toSave = new ArrayList<>();
        String id;
        boolean found;
        MessageRecord message;
        Object tmp;
        String updatekey;
        boolean isKeyUpdated = false;

        // Each update row that has a pd id either refreshes the record already in the list or
        // builds a new one.
        updateResult.first();
        while (!updateResult.isAfterEnd()) {
            tmp = updateResult.getValue("pd");
            if (tmp != null) {
                id = tmp.toString();
                found = false;
                message = findById(id);
                if (message == null) {
                    message = new MessageRecord();
                    // content and needsContent are set only on new records, so a refreshed record
                    // keeps its loaded content and its read flag.
                    message.content = updateResult.getString("nrsl");
                    // When is_all is "0", needsContent is set, so a later ContentLoader fetches
                    // the body.
                    message.needsContent = updateResult.getString("is_all").equals("0");
                } else {
                    found = true;
                }
                message.id = id;
                message.title = updateResult.getString("title");
                message.board = updateResult.getString("pt");
                message.date = updateResult.getString("date");
                message.startDate = updateResult.getString("start_date");
                message.endDate = updateResult.getString("end_date");
                message.type = updateResult.getString("gglx");
                message.contentType = updateResult.getString("mt");
                message.url = updateResult.getString("url");
                message.popType = updateResult.getString("tclx");
                message.startTime = updateResult.getString("start_time");
                message.endTime = updateResult.getString("end_time");

                // 只保存弹窗类型的消息
                if (message.isPopupType()) {
                    // A new record that is not a popup type is dropped; a known record is updated
                    // in memory either way, but saved only when it is a popup type.
                    toSave.add(message);
                    if (!found) {
                        messages.add(0, message);
                        addedIds.add(message.id);
                    }
                }
                // When several rows carry a non-empty updatekey, the last one wins.
                updatekey = updateResult.getString("updatekey");
                if (updatekey != null && updatekey.length() > 0) {
                    updateKey = updatekey;
                    isKeyUpdated = true;
                }
            }
            updateResult.next();
        }

        // A null deleteResult means there are no deletions.
        if (deleteResult != null) {
            deleteResult.first();
            while (!deleteResult.isAfterEnd()) {
                tmp = deleteResult.getValue("pd");
                if (tmp != null) {
                    id = tmp.toString();
                    message = findById(id);
                    if (message != null) {
                        messages.remove(message);
                        toSave.remove(message);
                        // An id both added and deleted in this call leaves the returned ids and
                        // needs no row delete, because it was never saved. Only ids that were
                        // already in the list are queued for deletion from the table.
                        if (!addedIds.remove(id)) {
                            removedIds.add(message.id);
                        }
                    }
                }
                deleteResult.next();
            }
        }

        // 有新记录插入到列表顶部时，重新排序
        if (addedIds.size() > 0) Collections.sort(messages, comparator);

        // null means no key arrived, so the stored key is left as it is.
        final String savedKey = isKeyUpdated ? updateKey : null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MessageDao dao = database;
                List<MessageRecord> saveList = toSave;
                List<String> deleteList = removedIds;
                // replace writes the whole row from toContentValues. Saves and deletes share one
                // transaction, which is rolled back in full if any statement throws.
                if (saveList.size() != 0 || deleteList.size() != 0) {
                    dao.database.beginTransaction();
                    try {
                        for (MessageRecord item : saveList) {
                            ContentValues values = MessageDao.toContentValues(item);
                            dao.database.replace("message", null, values);
                        }
                        for (String removedId : deleteList) {
                            dao.database.delete("message", "id=?", new String[]{removedId});
                        }
                        dao.database.setTransactionSuccessful();
                    } finally {
                        dao.database.endTransaction();
                    }
                }
                if (savedKey != null) {
                    // The key is saved only after the queued database write has committed.
                    LocalStorage.saveString(PrefKeys.buLupk, savedKey);
                }
            }
        });
        // Returns the ids of new popup messages not deleted in the same call, in the order of the
        // update rows.
        return addedIds.toArray(new String[addedIds.size()]);
    }

    /**
     * 标记一条消息为已读
     * @param message 消息
     */
    public final void markAsRead(final MessageRecord message) {
        // The in-memory flag changes at once; the row update waits its turn on executor.
        message.read = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MessageDao dao = database;
                dao.database.execSQL("UPDATE message SET read=1 WHERE id=?", new Object[]{message.id});
            }
        });
    }

    /**
     * Sorts by a descending string compare of date, treating null as "", so records with no date
     * go last; for example, "b" sorts before "a". This follows time order only if all dates share
     * one text format.
     */
    private Comparator<MessageRecord> comparator = new Comparator<MessageRecord>() {
        @Override
        public int compare(MessageRecord o1, MessageRecord o2)
        {
            String date1 = o1.date != null ? o1.date : "";
            String date2 = o2.date != null ? o2.date : "";
            return -date1.compareTo(date2);
        }
    };
}
