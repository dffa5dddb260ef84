package cn.com.ralvilix.f.l.cashquery;

/**
 * Calls the owner's onError12 with the stored message when run.
 */
public final class CashErrorTask implements Runnable {

    final CashHandler owner;
    final String message;

    public CashErrorTask(CashHandler _owner, String _message) {
        owner = _owner;
        message = _message;
    }

    @Override
    public final void run() {
        owner.callback.onError12(message);
    }
}
