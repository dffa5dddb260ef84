/*
 * A Runnable that deletes the given messages from the message table by id, all inside one
 * transaction.
 */
package cn.com.ralvilix.message;

import cn.com.ralvilix.settings.MessageDao;

import java.util.List;

public final class DeleteMessagesTask implements Runnable {
    final SystemMessageStore store;
    final List items;

    public DeleteMessagesTask(SystemMessageStore store, List list) {
        this.store = store;
        items = list;
    }

    public final void run() {
        MessageDao messageDao = store.database;
        List list = items;
        // If any delete throws, endTransaction runs without setTransactionSuccessful, and every
        // delete in the batch is rolled back.
        messageDao.database.beginTransaction();
        try {
            // The raw list is cast here, so every element must be a MessageRecord.
            for (MessageRecord message : (List<MessageRecord>) list) {
                messageDao.database.execSQL("DELETE FROM message WHERE id=?", new Object[]{message.id});
            }
            messageDao.database.setTransactionSuccessful();
        } finally {
            messageDao.database.endTransaction();
        }
    }
}
