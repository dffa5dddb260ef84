package cn.com.ralvilix.fund.query.sign;

/**
 * Runnable that also routes its message to onError. handler.callback must be set when it runs.
 */
public final class SignEconErrorReporter2 implements Runnable {
    final SignEconHandler handler;
    final String message;

    public SignEconErrorReporter2(SignEconHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        handler.callback.onError(message);
    }
}
