package cn.com.ralvilix.f.l.cashquery;

/**
 * Calls the owner's handler onQueryError with the stored message when run.
 */
public final class CashProductBriefErrorTask implements Runnable {

    final CashProductBriefHandler owner;
    final String message;

    public CashProductBriefErrorTask(CashProductBriefHandler _owner, String _message) {
        owner = _owner;
        message = _message;
    }

    @Override
    public final void run() {
        owner.handler.onQueryError(message);
    }
}
