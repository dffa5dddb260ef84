/*
 * Runnable that hands a stored message to the status handler's onZdStatusError, reading the
 * owner's callback field only when run executes.
 */
package cn.com.ralvilix.f.l.agreement;

public final class ZdStatusErrorTask
        implements Runnable {
    final CybzqStatusHandler owner;
    final String message;

    public ZdStatusErrorTask(CybzqStatusHandler owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        this.owner.callback.onZdStatusError(this.message);
    }
}
