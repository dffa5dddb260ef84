package cn.com.ralvilix.f.l.cashquery;

/**
 * Calls the owner's onError12 with the stored message when run.
 */
public final class CashQueryErrorTask implements Runnable {

    final CashQueryHandler owner;
    final String message;

    public CashQueryErrorTask(CashQueryHandler _owner, String _message) {
        owner = _owner;
        message = _message;
    }

    @Override
    public final void run() {
        owner.callback.onError12(message);
    }
}
