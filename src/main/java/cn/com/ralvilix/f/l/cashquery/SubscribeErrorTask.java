package cn.com.ralvilix.f.l.cashquery;

/**
 * Calls the owner's onQueryError with the stored message when run.
 */
public final class SubscribeErrorTask implements Runnable {

    final SubscribeHandler owner;
    final String message;

    public SubscribeErrorTask(SubscribeHandler _owner, String _message) {
        owner = _owner;
        message = _message;
    }

    @Override
    public final void run() {
        owner.callback.onQueryError(message);
    }
}
