/*
 * A Runnable that sets read to 1 on every row of the message table; the read flags of in-memory
 * records are not changed.
 */
package cn.com.ralvilix.message;

public final class MarkAllMessagesReadTask implements Runnable {
    final SystemMessageStore store;

    public MarkAllMessagesReadTask(SystemMessageStore store) {
        this.store = store;
    }

    public final void run() {
        store.database.database.execSQL("UPDATE message SET read=1");
    }
}
