/*
 * Tracks whether more loading is allowed: it stops once a checked position falls below the
 * threshold or while the public locked flag is set, until clear resets both.
 */
package cn.com.ralvilix.recyclerview;

public final class LoadState {

    private boolean reached = false;
    public boolean locked = false;
    private int threshold = 0;

    public LoadState(int threshold) {
        this.threshold = threshold;
    }

    public final void clear() {
        reached = false;
        locked = false;
    }

    public final void checkPosition(int position) {
        if (position < threshold) {
            reached = true;
        }
    }

    public final boolean isAvailable() {
        return !reached && !locked;
    }
}
