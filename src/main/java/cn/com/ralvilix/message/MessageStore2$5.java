package cn.com.ralvilix.message;

/**
 * Marks every stored row as read. In-memory messages keep their own read flags.
 */
public final class MessageStore2$5 implements Runnable {
    final MessageStore2 store;

    public MessageStore2$5(MessageStore2 store) {
        this.store = store;
    }

    public final void run() {
        store.database.database.execSQL("UPDATE message SET read=1");
    }
}
