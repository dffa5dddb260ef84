package cn.com.ralvilix.message;

import cn.com.ralvilix.settings.MessageDao;

/**
 * Persists only lastPopTime for one message id. All other columns are left as stored.
 */
final class SaveMessageTask implements Runnable {
    final SystemMessageStore store;
    final Message2 message;

    SaveMessageTask(SystemMessageStore store, Message2 message)
    {
        super();
        this.store = store;
        this.message = message;
    }
    @Override
    public final void run()
    {
        MessageDao messageDao = store.database;
        Message2 m = message;
        String sql = "UPDATE message SET lastpoptime=? where id=?";
        messageDao.database.execSQL(sql, new Object[]{m.lastPopTime, m.id});
    }
}
