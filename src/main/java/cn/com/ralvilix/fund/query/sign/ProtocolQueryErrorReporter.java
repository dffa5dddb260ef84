/*
 * Runnable that, when run, hands its stored message to onError on the listener inherited by the
 * given ProtocolQueryHandler.
 */
package cn.com.ralvilix.fund.query.sign;

public final class ProtocolQueryErrorReporter implements Runnable {
    final ProtocolQueryHandler handler;
    final String message;

    public ProtocolQueryErrorReporter(ProtocolQueryHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        handler.listener.onError(message);
    }
}
