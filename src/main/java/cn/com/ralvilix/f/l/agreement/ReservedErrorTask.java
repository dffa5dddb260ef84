package cn.com.ralvilix.f.l.agreement;

/**
 * Delivers the stored message to the owner's current callback, which must be non-null when this
 * runs.
 */
public final class ReservedErrorTask
        implements Runnable {
    final ReservedHandler owner;
    final String str;

    public ReservedErrorTask(ReservedHandler paramReservedHandler, String paramString) {
        this.owner = paramReservedHandler;
        this.str = paramString;
    }

    @Override
    public final void run() {
        this.owner.callback.onReservedError(this.str);
    }
}
