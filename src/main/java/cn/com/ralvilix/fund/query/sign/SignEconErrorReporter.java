/*
 * Runnable that, when run, hands its stored message to onError on the callback of the given
 * SignEconHandler.
 */
package cn.com.ralvilix.fund.query.sign;

public final class SignEconErrorReporter implements Runnable {
    final SignEconHandler handler;
    final String message;

    public SignEconErrorReporter(SignEconHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        handler.callback.onError(message);
    }
}
