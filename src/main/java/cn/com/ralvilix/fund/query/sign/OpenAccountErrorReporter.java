/*
 * Runnable that, when run, hands its stored message to onOpenAccountError on the callback of the
 * given CustInfoHandler.
 */
package cn.com.ralvilix.fund.query.sign;

public final class OpenAccountErrorReporter implements Runnable {
    final CustInfoHandler handler;
    final String message;

    public OpenAccountErrorReporter(CustInfoHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        handler.callback.onOpenAccountError(message);
    }
}
