/*
 * Rate-limits refreshes: allowRefresh answers true on the first call and afterwards only when more
 * than ten whole seconds have passed since the last true, timed on the boot-relative elapsed
 * clock.
 */
package cn.com.ralvilix.util;

import android.os.SystemClock;

/**
 * 按时间间隔控制是否允许刷新。
 */
public final class RefreshThrottle {

    /**
     * 刷新间隔时间，单位秒
     */
    private int intervalSeconds;
    /**
     * 上一次允许刷新时的毫秒数
     */
    private long lastTimestamp;

    public RefreshThrottle() {
        intervalSeconds = 10;
        // Zero marks "never refreshed", so the first call always passes.
        lastTimestamp = 0;
    }

    public final boolean allowRefresh() {
        boolean sysAllowRefresh;
        if (lastTimestamp == 0) {
            lastTimestamp = SystemClock.elapsedRealtime();
            sysAllowRefresh = true;
        } else if ((SystemClock.elapsedRealtime() - lastTimestamp) / 1000 > intervalSeconds) {
            lastTimestamp = SystemClock.elapsedRealtime();
            sysAllowRefresh = true;
        } else {
            sysAllowRefresh = false;
        }
        return sysAllowRefresh;
    }
}
