/*
 * Runnable that, when run, hands its stored message to onCustInfoError on the callback of the
 * given CustInfoHandler.
 */
package cn.com.ralvilix.fund.query.sign;

public final class CustInfoErrorReporter implements Runnable {
    final CustInfoHandler handler;
    final String message;

    public CustInfoErrorReporter(CustInfoHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        handler.callback.onCustInfoError(message);
    }
}
