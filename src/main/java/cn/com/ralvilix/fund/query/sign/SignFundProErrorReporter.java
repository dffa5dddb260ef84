/*
 * Runnable that, when run, hands its stored message to onSignFundProError on the callback of the
 * given SignFundProHandler.
 */
package cn.com.ralvilix.fund.query.sign;

public final class SignFundProErrorReporter implements Runnable {
    final SignFundProHandler handler;
    final String message;

    public SignFundProErrorReporter(SignFundProHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        handler.callback.onSignFundProError(message);
    }
}
