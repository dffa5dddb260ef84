package cn.com.ralvilix.hq.widget.minutes;

import android.view.View;

public final class ViewInvalidator implements Runnable {
    final float duration;
    final int frameDelay;
    int startX;
    int startY;
    private final View view;

    public ViewInvalidator(View view, float duration, int frameDelay) {
        this.view = view;
        this.duration = duration;
        this.frameDelay = frameDelay;
    }

    @Override
    public final void run() {
        // Each run only requests one redraw; repeating it is left to whoever posts it.
        view.invalidate();
    }
}
