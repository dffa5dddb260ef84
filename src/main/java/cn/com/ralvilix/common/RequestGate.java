/*
 * Lets a subclass tag requests with an increasing sequence number and ignore results whose number
 * is no longer current. It also schedules onDelayed after the scheduler's default delay on the
 * thread whose Looper created the handler.
 */
package cn.com.ralvilix.common;

import android.os.Handler;

import cn.com.ralvilix.device.RefreshScheduler;

public abstract class RequestGate {

    private Handler mHandler = new Handler();
    public int sequence;

    protected abstract void onDelayed();

    public final synchronized boolean isCurrent(int n) {
        return n == sequence;
    }

    public final synchronized int nextSequence() {
        sequence += 1;
        return sequence;
    }

    public final void postDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                RequestGate.this.onDelayed();
            }
        }, RefreshScheduler.getDefaultDelay());
    }

    /**
     * Removes every pending callback on this handler, including all queued onDelayed posts.
     */
    public final void cancelPending() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
