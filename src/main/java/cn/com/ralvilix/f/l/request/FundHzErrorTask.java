/*
 * Runnable that, when run, passes its stored message to onQueryError on the given handler's
 * callback.
 */
package cn.com.ralvilix.f.l.request;

public final class FundHzErrorTask implements Runnable {
	final FundHzHandler handler;
	final String message;
	public FundHzErrorTask(final FundHzHandler h, final String msg) { handler=h; message=msg; }
	@Override
	public final void run() {
		handler.callback.onQueryError(message);
	}
}
