/*
 * Runnable that, when run, hands its stored message to onError on the callback of the given
 * RiskMatchHandler.
 */
package cn.com.ralvilix.fund.query.sign;

public final class RiskMatchErrorReporter implements Runnable {
    final RiskMatchHandler handler;
    final String message;

    public RiskMatchErrorReporter(RiskMatchHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        handler.callback.onError(message);
    }
}
