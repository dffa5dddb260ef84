/*
 * Tracks whether the estimated server time lies inside the daily refresh window and computes how
 * long to wait before the next refresh. start pairs a server time with the elapsed-realtime clock
 * and saves that record, and the getters restore it when session is null. inWindow is true only
 * while the flag is "1" and the time of day is inside the window. A Handler chain recomputes it at
 * each window boundary. The delay getters return the configured interval inside the window, and
 * otherwise the wait until the window opens or closes.
 */
package cn.com.ralvilix.device;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import cn.com.ralvilix.f.account.RefreshTimer;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 刷新定时器
 */
public final class RefreshScheduler {

    /**
     * 处理器
     */
    private static Handler handler = new Handler();
    /**
     * 时间刷新标志
     */
    private static String refreshFlag = "1";

    /**
     * 服务器时间
     */
    private static TimeState session;

    /**
     * 是否在刷新时间窗口
     */
    private static boolean inWindow = true;

    /**
     * 计算时间差
     *
     * @param current   当前时间值
     * @param timeFrom  起始时间值
     * @param timeUntil 结束时间值
     * @return 时间差
     */
    private static long computeDelay(long current, long timeFrom, long timeUntil) {
        // 当前时间落在刷新窗口内
        if (current >= timeFrom && current < timeUntil) {
            // Inside the window the wait runs to its end; for example, 10:00 in a 9:00–16:00
            // window gives 6 h.
            return timeUntil - current;
        }
        // 当前时间落在刷新窗口前
        if (current < timeFrom) {
            return timeFrom - current;
        }
        // 当前时间落在刷新窗口后, 等到次日窗口开始
        // (24小时-当前时间)+最早时间
        long topTime = parseTime("24:00:00000");
        // The lenient parser reads 24:00 as midnight of the next day, so topTime minus baseTime is
        // one full day. With a 9:00–16:00 window at 17:00, the wait is (24:00 − 17:00) + (9:00 −
        // 0:00) = 7 h + 9 h = 16 h until the next opening.
        long baseTime = parseTime("00:00:00000");
        return topTime - current + (timeFrom - baseTime);
    }

    /**
     * 在刷新窗口的边界定时更新窗口标志
     */
    private static void scheduleNext(final long[] timeWindows) {
        // The first post waits until the next boundary. The runnable then reads the clock again,
        // updates inWindow and reposts itself. At an opening, current equals timeFrom, so the next
        // wait runs to the end. At a closing, current is no longer below timeUntil, so the next
        // wait runs to the following day's opening.
        long current = timeWindows[0];
        long timeFrom = timeWindows[1];
        long timeUntil = timeWindows[2];
        long delayToUpdate = computeDelay(current, timeFrom, timeUntil);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long[] timeWindows = getTimeWindows();
                updateWindowFlag(timeWindows, refreshFlag);
                long current = timeWindows[0];
                long timeFrom = timeWindows[1];
                long timeUntil = timeWindows[2];
                long delay = computeDelay(current, timeFrom, timeUntil);
                handler.postDelayed(this, delay);
            }
        }, delayToUpdate);
    }

    /**
     * 判断是否刷新时间窗口
     *
     * @param timeWindows 当前时间、起始时间、结束时间
     * @param refreshFlag 刷新标志
     */
    private static void updateWindowFlag(long[] timeWindows, String refreshFlag) {
        long current = timeWindows[0];
        long vestTime = timeWindows[1];
        long dismissTime = timeWindows[2];
        // Any flag other than "1", including null, sets inWindow to false at any time of day. The
        // window is half-open, so a time equal to timeUntil already counts as outside.
        if (refreshFlag != null && refreshFlag.equals("1")) {
            if (current >= vestTime && current < dismissTime) {
                inWindow = true;
                return;
            }
        }
        inWindow = false;
    }

    private static RefreshTimer.RefreshListener flagListener = new RefreshTimer.RefreshListener() {
        @Override
        public void onRefresh(String value) {
            // Runs when RefreshTimer delivers a new flag, so inWindow is re-evaluated at once
            // instead of at the next boundary.
            refreshFlag = value;
            updateWindowFlag(getTimeWindows(), refreshFlag);
        }
    };

    /**
     * 时间转换
     *
     * @param time 时间格式
     * @return 转换时间
     */
    private static long parseTime(String time) {
        // Times are parsed without a date, so every value lies on the same reference day in the
        // default time zone and can be compared or subtracted. A parse failure is logged and
        // yields 0.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ssSSS", Locale.US);
        long date = 0;
        try {
            date = sdf.parse(time).getTime();
        } catch (ParseException e) {
            Log.w("Refreshflaghandler", "trans " + time + " to date exception:" + e.toString());
        }
        return date;
    }

    /**
     * 初始化刷新
     * <p>
     * 1.设置服务器时间
     * 2.检测是否在刷新窗口
     * 3.设置下次到达刷新窗口的定时器
     */
    public static void start(String serverTime, String sqsj, String refreshFlag) {
        // Removes any boundary runnable already posted, so only the chain started below keeps
        // running.
        handler.removeCallbacksAndMessages(null);
        RefreshScheduler.refreshFlag = refreshFlag;
        // The elapsedBase captured here is what later estimates subtract from the elapsed clock.
        // The saved text has the form that the getters split on commas.
        session = new TimeState(serverTime, SystemClock.elapsedRealtime(), sqsj);
        LocalStorage.saveString(PrefKeys.refreshServerTime, session.toString());

        long[] timeWindows = getTimeWindows();
        updateWindowFlag(timeWindows, refreshFlag);

        scheduleNext(timeWindows);
    }

    /**
     * 按刷新间隔(秒)计算下次刷新的延迟(毫秒)
     */
    private static long calcDelay(int gap) {
        long delay;
        // The cached flag lets an in-window call skip reading the clock. Otherwise the window is
        // checked again at the current time, because inWindow changes only at boundaries and on
        // flag updates. With a 9:00–16:00 window, gap 5 inside gives 5000 ms, any gap at 8:00
        // gives 3,600,000 ms, and gap 0 at 10:00 gives 21,600,000 ms.
        if (inWindow && gap > 0) {
            delay = gap * 1000;
        } else {
            long[] timeWindows = getTimeWindows();
            long current = timeWindows[0];
            long timeFrom = timeWindows[1];
            long timeUntil = timeWindows[2];
            if (refreshFlag != null && refreshFlag.equals("1")) {
                if (current >= timeFrom && current < timeUntil && gap > 0) {
                    delay = gap * 1000;
                } else {
                    // 时间不在窗口内
                    delay = computeDelay(current, timeFrom, timeUntil);
                }
            } else {
                // 时间不在窗口内
                delay = computeDelay(current, timeFrom, timeUntil);
            }
        }
        return delay;
    }

    /**
     * 关闭刷新
     */
    public static void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 开启该刷新器
     */
    public static void startRefresh() {
        // Re-evaluates the window with the existing session, or the one restored from storage, and
        // starts the boundary chain without removing posted runnables.
        long[] timeWindows = getTimeWindows();
        updateWindowFlag(timeWindows, refreshFlag);
        scheduleNext(timeWindows);
        RefreshTimer.getInstance().listener = flagListener;
        RefreshTimer refreshTimer = RefreshTimer.getInstance();
        // 未在查询且距上次查询超过30分钟时才重新查询刷新标志
        if (!refreshTimer.pending && (refreshTimer.lastRefreshTime == 0L
                || SystemClock.elapsedRealtime() - refreshTimer.lastRefreshTime > 1800000L)) {
            // Setting pending right after sending means that further calls send no second request
            // while it stays true. The 1,800,000 ms threshold is 30 minutes.
            StockRequests.queryAsync("refreshFlag", "tc_mfuncno=1100&tc_sfuncno=39", refreshTimer);
            refreshTimer.pending = true;
        }
    }

    /**
     * 获取默认刷新时间
     *
     * @return 请求间隔
     */
    public static long getDefaultDelay() {
        // A configured rate of 0 or less produces the wait until the next window boundary instead
        // of a fixed interval.
        int refreshGap = AppConfig.getHqRefreshRate();
        return calcDelay(refreshGap);
    }

    /**
     * 获取刷新延迟
     *
     * @param atLeast 服务器建议值
     * @return 刷新间隔，设置的间隔为正时不小于服务器建议时间
     */
    public static long getRefreshDelay(int atLeast) {
        int refreshGap = AppConfig.getHqRefreshRate();
        // Only a positive setting is raised to the minimum. For example, a setting of 2 with
        // atLeast 3 becomes 3, which is 3000 ms inside the window, while 0 stays 0.
        if (refreshGap > 0 && refreshGap < atLeast) {
            refreshGap = atLeast;
        }
        return calcDelay(refreshGap);
    }

    /**
     * 获取最小刷新延迟
     *
     * @return 以3秒为服务器建议值的刷新延迟
     */
    public static long getMinDelay() {
        return getRefreshDelay(3);
    }

    /**
     * 获取当前服务器时间
     *
     * @return 服务器时间 yyyyMMddHHmmss
     */
    public static String getCurrentTimeString() {
        // A null session is rebuilt from the record saved by start, split into server time,
        // elapsed base and window. A missing or malformed record leaves null serverTime and the
        // 9:00–16:00 window, and getServerDate then falls back to the device clock.
        if (session == null) {
            String state = LocalStorage.loadString(PrefKeys.refreshServerTime);
            session = new TimeState();
            if (state != null && state.length() != 0) {
                String[] stateValues = state.split(",");
                if (stateValues.length == 3) {
                    try {
                        session.serverTime = stateValues[0];
                        session.elapsedBase = Long.parseLong(stateValues[1]);
                        String sjcjqj = stateValues[2];
                        session.parseWindow(sjcjqj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The server time at the base plus the time elapsed since then. For example, 09:30:00
        // recorded at elapsed 1,000,000 ms, read at elapsed 1,060,000 ms, gives 09:31:00.
        long current = SystemClock.elapsedRealtime() - session.elapsedBase + session.getServerDate().getTime();
        Date date = new Date(current);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        return sdf.format(date);
    }

    public static Date getCurrentDate() {
        // Uses the same restore steps as getCurrentTimeString, which depend on the three-part
        // format written by TimeState.toString.
        if (session == null) {
            session = new TimeState();
            String state = LocalStorage.loadString(PrefKeys.refreshServerTime);
            if (state != null && state.length() != 0) {
                String[] stateValues = state.split(",");
                if (stateValues.length == 3) {
                    try {
                        session.serverTime = stateValues[0];
                        session.elapsedBase = Long.parseLong(stateValues[1]);
                        String sjcjqj = stateValues[2];
                        session.parseWindow(sjcjqj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        long current = SystemClock.elapsedRealtime() - session.elapsedBase + session.getServerDate().getTime();
        return new Date(current);
    }

    /**
     * 获取当前时间三值
     *
     * @return 当前时间三值，0是当前时间，1是开始刷新时间，2是停止刷新时间
     */
    private static long[] getTimeWindows() {
        if (session == null) {
            session = new TimeState();
            String state = LocalStorage.loadString(PrefKeys.refreshServerTime);
            if (state != null && state.length() != 0) {
                String[] stateValues = state.split(",");
                if (stateValues.length == 3) {
                    try {
                        session.serverTime = stateValues[0];
                        session.elapsedBase = Long.parseLong(stateValues[1]);
                        String sjcjqj = stateValues[2];
                        session.parseWindow(sjcjqj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        long[] timeWindows = new long[3];
        // The estimate is formatted as a time of day and parsed back, so it lands on the same
        // reference day as the window bounds and all three values compare directly.
        long current = SystemClock.elapsedRealtime() - session.elapsedBase + session.getServerDate().getTime();
        Date date = new Date(current);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ssSSS", Locale.US);
        // 根据elapsedBase计算出当前时间
        current = parseTime(sdf.format(date));
        // For example, "9:00" becomes "9:00:00000", which fits the HH:mm:ssSSS pattern.
        long timeFrom = parseTime(session.startTime + ":00000");
        long timeUntil = parseTime(session.endTime + ":000000");

        timeWindows[0] = current;
        timeWindows[1] = timeFrom;
        timeWindows[2] = timeUntil;
        return timeWindows;
    }

    /**
     * 服务器状态
     */
    private static final class TimeState {

        /**
         * 服务器时间
         */
        private String serverTime;

        /**
         * 与serverTime对应的SystemClock表示
         */
        long elapsedBase;

        /**
         * 刷新窗口的开始时间
         */
        String startTime = "9:00";

        /**
         * 刷新窗口的结束时间
         */
        String endTime = "16:00";

        /**
         * 空结构
         */
        private TimeState() {
        }

        /**
         * 构造刷新时间状态
         *
         * @param serverTime  服务器时间
         * @param elapsedBase 当前SystemClock
         * @param sjcjqj      刷新时间区间
         */
        private TimeState(String serverTime, long elapsedBase, String sjcjqj) {
            this.serverTime = serverTime;
            this.elapsedBase = elapsedBase;

            this.parseWindow(sjcjqj);
        }

        /**
         * 解析刷新区间
         *
         * @param sjcjqj 刷新区间，格式为 开始-结束
         */
        private void parseWindow(String sjcjqj) {
            // "9:30-15:00" splits at the first '-' into "9:30" and "15:00". Text without '-' keeps
            // the current values, and an empty half, such as the start in "-15:00", falls back to
            // its default.
            if (sjcjqj != null && sjcjqj.length() > 0) {
                int sep = sjcjqj.indexOf("-");
                if (sep != -1) {
                    this.startTime = sjcjqj.substring(0, sep);
                    this.endTime = sjcjqj.substring(sep + 1);
                }
            }

            if (this.startTime == null || this.startTime.length() == 0) {
                this.startTime = "9:00";
            }
            if (this.endTime == null || this.endTime.length() == 0) {
                this.endTime = "16:00";
            }
        }

        final Date getServerDate() {
            Date date;
            long elapsed = SystemClock.elapsedRealtime();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            try {
                // serverTime is expected as yyyyMMddHHmmss. A null or unparseable value, or a base
                // recorded before the elapsed clock was reset, falls back to the device's current time.
                date = sdf.parse(this.serverTime);
            } catch (Exception e) {
                date = null;
            }
            if (date == null || this.elapsedBase > elapsed) {
                // Callers add the time elapsed since elapsedBase, so it is taken off here.
                date = new Date(System.currentTimeMillis() - (elapsed - this.elapsedBase));
            }
            return date;
        }

        /**
         * 转化为保存格式
         *
         * @return yyyyMMddHHmmss,ELAPSED_BASE,HH:mm-HH:mm
         */
        @Override
        public String toString() {
            // Produces three comma-separated parts, the count the restore code checks for before
            // reading any field.
            return this.serverTime + "," + this.elapsedBase + "," + this.startTime + "-" + this.endTime;
        }
    }
}
