package cn.com.ralvilix.message;

/**
 * Clears the message table. The in-memory list is not touched here.
 */
public final class DeleteAllMessagesTask implements Runnable {
    final MessageStore2 store;

    public DeleteAllMessagesTask(MessageStore2 store) {
        this.store = store;
    }

    public final void run() {
        store.database.deleteAll();
    }
}
