/*
 * Keeps a connection alive by waking the device about every four and a half minutes to submit a
 * HeartBeat task. start and stop post messages 1 and 0 to the main looper, which registers or
 * removes the receiver and arms or cancels the elapsed-realtime alarm, so these steps run in
 * posting order on one thread. Each alarm broadcast reaches the inner receiver, which submits a
 * heartbeat outside any session and re-arms the alarm. This turns one-shot alarms into a repeating
 * cycle.
 */
package com.net.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.net.task.HeartBeat;
import com.net.task.Lifecycle;
import com.net.task.TaskScheduler;

public final class HeartBeatHandler extends Handler implements Lifecycle {
    private final Context context;
    private final TaskScheduler session;
    private final AlarmManager alarmManager;
    private final HeartBeatReceiver receiver = new HeartBeatReceiver();
    private PendingIntent pendingIntent;

    public HeartBeatHandler(Context context, TaskScheduler session) {
        // Bound to the main looper so that start and stop can be called from any thread.
        super(Looper.getMainLooper());
        this.context = context;
        alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.session = session;
    }

    private void scheduleHeartBeat() {
        if (pendingIntent == null) {
            // The request code is the scheduler's gid, so schedulers with different gids get
            // separate PendingIntents. FLAG_UPDATE_CURRENT reuses an existing intent that has the
            // same code.
            pendingIntent = PendingIntent.getBroadcast(context, session.getGid(), new Intent("com.eno.net.HeartBeat"), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Next heartbeat about 270 seconds from now
        long triggerAtTime = SystemClock.elapsedRealtime() + 270_000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the alarm may fire anywhere in a 15-second window ending at the
            // target, that is between 255 and 270 seconds from now. Older versions use a single
            // trigger at 270 seconds.
            alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime - 15_000, 15_000, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Message 0, sent by stop, undoes message 1: the receiver is removed first, then
                // the pending alarm is cancelled.
                context.unregisterReceiver(receiver);
                if (pendingIntent != null)
                    pendingIntent.cancel();
                break;
            case 1:
                context.registerReceiver(receiver, new IntentFilter("com.eno.net.HeartBeat"));
                scheduleHeartBeat();
                break;
        }
    }

    @Override
    public final void start() {
        obtainMessage(1).sendToTarget();
    }

    @Override
    public final void stop() {
        obtainMessage(0).sendToTarget();
    }

    public final class HeartBeatReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Alarms fire once, so re-arming after each heartbeat is what keeps the cycle going
            // until stop.
            session.scheduleNoSession(new HeartBeat());
            scheduleHeartBeat();
        }
    }
}
