package cn.com.ralvilix.f.l.agreement;

/**
 * Delivers the stored message to the owner's current callback, which must be non-null when this
 * runs.
 */
public final class StatusErrorTask
        implements Runnable {
    final CybzqStatusHandler owner;
    final String str;

    public StatusErrorTask(CybzqStatusHandler paramCybzqStatusHandler, String paramString) {
        this.owner = paramCybzqStatusHandler;
        this.str = paramString;
    }

    @Override
    public final void run() {
        this.owner.callback.onStatusError(this.str);
    }
}
