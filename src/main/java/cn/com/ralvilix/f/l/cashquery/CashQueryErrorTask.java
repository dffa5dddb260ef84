package cn.com.ralvilix.f.l.cashquery;

/**
 * Calls the owner's onQueryError with the stored message when run.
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
        owner.callback.onQueryError(message);
    }
}
