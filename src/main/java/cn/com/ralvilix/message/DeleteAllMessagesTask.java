/*
 * A Runnable that clears every stored message through the store's MessageDao; it works on the
 * database only, not on the in-memory list.
 */
package cn.com.ralvilix.message;

public final class DeleteAllMessagesTask implements Runnable {
    final SystemMessageStore store;

    public DeleteAllMessagesTask(SystemMessageStore store) {
        this.store = store;
    }

    public final void run() {
        store.database.deleteAll();
    }
}
