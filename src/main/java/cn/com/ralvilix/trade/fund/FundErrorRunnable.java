/*
 * Runnable that, when run, passes its stored message to onError of whatever callback the given
 * FundQueryHandler holds at that moment.
 */
package cn.com.ralvilix.trade.fund;

public final class FundErrorRunnable implements Runnable {
    final FundQueryHandler handler;
    final String message;

    public FundErrorRunnable(FundQueryHandler hander, String message) {
        this.handler = hander;
        this.message = message;
    }

    @Override
    public final void run() {
        handler.callback.onError(message);
    }
}
