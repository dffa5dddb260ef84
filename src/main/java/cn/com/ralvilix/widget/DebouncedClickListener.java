/*
 * Passes a click on only when more than 500 ms of uptime have passed since the last click passed
 * on; by default dispatchClick calls the wrapped listener, if there is one.
 */
package cn.com.ralvilix.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * 点击防抖：距上次有效点击不超过500毫秒的点击被忽略
 */
public class DebouncedClickListener implements View.OnClickListener {
    private final View.OnClickListener listener;
    private long lastClickTime;

    public DebouncedClickListener() {
        listener = null;
    }

    public DebouncedClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void dispatchClick(View view) {
        if (listener != null)
            listener.onClick(view);
    }

    @Override
    public final void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        if (now - this.lastClickTime > 500L) {
            this.lastClickTime = now;
            dispatchClick(view);
        }

    }
}
