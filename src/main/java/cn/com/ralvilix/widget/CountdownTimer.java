/*
 * Counts down from a duration in milliseconds, reporting whole seconds left through onTick and the
 * end through onFinish. start resets the count and schedules a java.util.Timer task each second on
 * a background thread. The task lowers the remaining time and sends message 1 (tick) or 2 (finish)
 * to a handler, so both callbacks run on the thread that built the object.
 */
package cn.com.ralvilix.widget;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CountdownTimer
{
    private long totalMillis = 30000L;
    /**
     * 剩余的时间毫秒数
     */
    long remainingMillis = 0L;

    /**
     * 每秒触发一次的倒计时定时器
     */
    private Timer timer = null;

    public abstract void onTick(int seconds);

    public abstract void onFinish();

    public final void start()
    {
        // stop leaves timer null, so a fresh Timer is always created below, since a cancelled
        // Timer cannot schedule again.
        this.stop();
        if (this.timer == null) {
            this.timer = new Timer();
        }

        this.remainingMillis = this.totalMillis;
        // The full count shows at once; the task then takes one second off per tick.
        this.handler.sendEmptyMessage(1);
        TimerTask task = new TimerTask() {
            @Override
            public final void run()
            {
                // With 2500 ms the start shows 2, the first run leaves 1500 and shows 1, the
                // second leaves 500 and shows 0, and the third reaches -500 and sends finish.
                CountdownTimer.this.remainingMillis -= 1000L;
                if (remainingMillis <= 0L) {
                    CountdownTimer.this.handler.sendEmptyMessage(2);
                    this.cancel();
                } else {
                    CountdownTimer.this.handler.sendEmptyMessage(1);
                }

            }
        };
        this.timer.schedule(task, 1000L, 1000L);
    }

    public final void stop() {
        if (this.timer != null) {
            try {
                this.timer.cancel();
            } catch (Exception e) {
            }

            this.timer = null;
        }
    }

    Handler handler = null;

    public CountdownTimer(int millis)
    {
        this.totalMillis = (long)millis;
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    onTick((int) (remainingMillis / 1000L));
                } else if (msg.what == 2) {
                    onFinish();
                }

                return false;
            }
        });
    }
}
