/*
 * Runnable that, when run, reports failure through onFail on the given handler's callback.
 */
package cn.com.ralvilix.f.l.request;

public final class DualTradeQueryTask implements Runnable {
	final DualTradeQueryHandler handler;
	final String message;
	public DualTradeQueryTask(final DualTradeQueryHandler h, final String msg) { handler=h; message=msg; }
	@Override
	public final void run() {
		handler.callback.onFail();
	}
}
