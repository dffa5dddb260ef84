package cn.com.ralvilix.message;

/**
 * Clears the message table. The in-memory list is not touched here.
 */
public final class MessageStore2$7 implements Runnable {
    final MessageStore2 store;

    public MessageStore2$7(MessageStore2 store) {
        this.store = store;
    }

    public final void run() {
        store.database.deleteAll();
    }
}
