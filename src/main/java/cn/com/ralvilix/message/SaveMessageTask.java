/*
 * A Runnable that writes a message's lastPopTime back to its row by id and leaves the other
 * columns untouched; if the message has no row, nothing changes.
 */
package cn.com.ralvilix.message;

import cn.com.ralvilix.settings.MessageDao;

final class SaveMessageTask implements Runnable {
    final SystemMessageStore store;
    final MessageRecord message;

    SaveMessageTask(SystemMessageStore store, MessageRecord message)
    {
        super();
        this.store = store;
        this.message = message;
    }
    @Override
    public final void run()
    {
        MessageDao messageDao = store.database;
        MessageRecord m = message;
        String sql = "UPDATE message SET lastpoptime=? where id=?";
        messageDao.database.execSQL(sql, new Object[]{m.lastPopTime, m.id});
    }
}
