/*
 * Runnable that, when run, hands its stored message to onStatusQueryError on the callback of the
 * given StatusQueryHandler.
 */
package cn.com.ralvilix.f.l.agreement;

public final class StatusQueryErrorReporter implements Runnable {
    final StatusQueryHandler handler;
    final String message;

    public StatusQueryErrorReporter(StatusQueryHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        handler.callback.onStatusQueryError(message);
    }
}
