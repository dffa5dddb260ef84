/*
 * Keeps the app's push channel running as a started Android service. Each start waits for
 * LocalStorage through whenReady, and onReady then loads four message and portfolio sources
 * through one StartupCounter. When all four report, the stored push id decides the path. With an
 * id, it refreshes depot messages and, if push is enabled, subscribes a QuerySession; without one,
 * it sends a PushDevice registration whose outcome arrives in onPushIdReceived or
 * onRegisterFailed. A start carrying a DELETE extra instead clears the id and sends
 * DeletePushDevice, while push callbacks become local broadcasts and a NO_CONNECTION error arms a
 * 30-minute reconnect alarm.
 */
package cn.com.ralvilix.msgservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.ralvilix.f.account.LoginManager;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.device.AppConfig;
import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.message.BulletinListCallback;
import cn.com.ralvilix.message.DepotMessageCallback;
import cn.com.ralvilix.message.LoadCallback;
import cn.com.ralvilix.message.LoadLatestPortfolioTask;
import cn.com.ralvilix.message.MessageStore;
import cn.com.ralvilix.message.SystemMessageStore;
import cn.com.ralvilix.message.PortfolioStore;
import cn.com.ralvilix.message.LoadLatestPovTask;
import cn.com.ralvilix.message.PovManager;
import cn.com.ralvilix.message.PushCallback;
import cn.com.ralvilix.message.PushDeviceHandler;
import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.message.PushSender;
import cn.com.ralvilix.message.QuerySession;
import cn.com.ralvilix.message.UpdateListener;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import com.net.task.ErrorCode;

/**
 * 推送消息服务
 */

public class MsgService extends Service implements UpdateListener, PushDeviceHandler.Listener, PushCallback, LocalStorage.DatabaseReadyCallback {

    /**
     * Static so that getPushId and sendDelete work without an instance; it is read from
     * PrefKeys.pushId when startup completes, set in onPushIdReceived and cleared by the DELETE
     * command.
     */
    private static String pushId;
    /**
     * Compared in setPushEnabled so the service is restarted only on a change; startup then
     * overwrites it with the indicator AppConfig setting, so that setting decides what startup
     * does.
     */
    private static boolean pushEnabled;
    /**
     * Non-null while a QuerySession is subscribed for the current id; ReconnectReceiver
     * resubscribes only while it is set, and cancelling always nulls it.
     */
    private QuerySession registrationTimer;
    private DepotMessageCallback pushMessageCheck;
    /**
     * Handles both registration and deletion replies; its registering flag marks a request in
     * flight, and it is dropped once an id arrives or the device is unregistered.
     */
    private PushDeviceHandler deviceRegistrar;
    /**
     * Assigned only at the end of startup; the callbacks that broadcast use it without a check, so
     * they expect startup to have finished.
     */
    private LocalBroadcastManager localBroadcaster;
    /**
     * True only while a PushDevice request is out; onRegisterFailed and onPushIdReceived act only
     * when it is set, so late or repeated replies are ignored.
     */
    private boolean awaitingPushId;
    private ReconnectReceiver reconnectReceiver;
    private BulletinListCallback heartbeat;

    public MsgService() {
    }

    /**
     * 启动MsgService
     */
    public static void start(Context context) {
        // A null context is ignored; every other call re-enters onStartCommand, which runs the
        // whole startup again.
        if (context != null) {
            Intent intent = new Intent(context, MsgService.class);
            context.startService(intent);
        }
    }

    public static void sendDelete(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, MsgService.class);
            // With no id yet, the extra is null and onStartCommand treats the start as a normal
            // one rather than a delete.
            intent.putExtra("DELETE", pushId);
            context.startService(intent);
        }
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        if (pushEnabled != enabled) {
            pushEnabled = enabled;
            start(context);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound, so no binder is offered.
        return null;
    }

    @Override
    public void onDestroy() {
        if (registrationTimer != null) {
            registrationTimer.cancel();
            registrationTimer = null;
        }
        if (pushMessageCheck != null) {
            pushMessageCheck.cancel();
        }
        if (heartbeat != null) {
            heartbeat.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Shadows the static field: this holds the id being deleted, while the static one is
            // cleared below.
            String pushId = intent.getStringExtra("DELETE");
            //This is a named command to delete associated pushId on the server.
            if (pushId != null) {
                // The id is forgotten and any pending registration is abandoned first, so that the
                // next startup registers from scratch instead of reusing the deleted id.
                MsgService.pushId = null;
                LocalStorage.saveString(PrefKeys.pushId, null);
                awaitingPushId = false;
                if (registrationTimer != null) {
                    registrationTimer.cancel();
                    registrationTimer = null;
                }
                if (deviceRegistrar == null) {
                    deviceRegistrar = new PushDeviceHandler(this);
                }
                // Sends the old id; the handler's onUnregistered then drops it. The early return
                // skips startup for this command.
                PushSender.send("DeletePushDevice", "tc_mfuncno=1600&tc_sfuncno=14&id=" + pushId, deviceRegistrar);
                return START_STICKY;
            }
        }

        // START_STICKY makes the system recreate the service after it is killed, delivering a null
        // intent that lands here and reruns startup.
        LocalStorage.whenReady(this);
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // 任务被移除后一秒重新启动服务
        Intent restartServiceIntent = new Intent(getApplicationContext(),
                MsgService.class);
        restartServiceIntent.setPackage(getApplicationContext().getPackageName());

        // FLAG_ONE_SHOT lets the pending intent fire once; the alarm wakes the device 1000 ms
        // later to start the service again.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 0, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    /**
     * 数据更新时广播通知。
     */
    @Override
    public final void onUpdated() {
        Intent intent = new Intent();
        intent.setAction("cn.com.ralvilix.MESSAGE_RECEIVED_ACTION");
        localBroadcaster.sendBroadcast(intent);
    }

    private void startRegistrationTimer(String pushId) {
        // Only the first call creates and subscribes a session; later calls do nothing, even with
        // a different id, until the session is cancelled and nulled.
        if (registrationTimer == null) {
            registrationTimer = new QuerySession(this, pushId);
            registrationTimer.subscribe();
        }
    }

    private void startMessageCheck(String pushId) {
        // The callback is created once but refreshed on every call, so each startup and each
        // incoming message reloads depot messages.
        if (pushMessageCheck == null) {
            pushMessageCheck = new DepotMessageCallback(this, pushId);
        }
        pushMessageCheck.refreshDepotMessages();
    }

    public static String getPushId() {
        return pushId;
    }

    @Override
    public final void onRegisterFailed() {
        // Resets the flag so that the next startup may send a fresh registration.
        if (awaitingPushId) {
            awaitingPushId = false;
            Intent intent = new Intent();
            intent.setAction("cn.com.ralvilix.PUSH_ID_FAILED_ACTION");
            localBroadcaster.sendBroadcast(intent);
        }
    }

    @Override
    public final void onPushIdReceived(String pushId) {
        // On success, the handler is released, the id is persisted for later starts, and both the
        // session and the message check start before listeners are told.
        if (awaitingPushId) {
            awaitingPushId = false;
            deviceRegistrar = null;
            MsgService.pushId = pushId;
            LocalStorage.saveString(PrefKeys.pushId, pushId);
            startRegistrationTimer(pushId);
            startMessageCheck(pushId);
            Intent intent = new Intent();
            intent.setAction("cn.com.ralvilix.PUSH_ID_RECEIVED_ACTION");
            localBroadcaster.sendBroadcast(intent);
        }
    }

    @Override
    public final void onUnregistered() {
        deviceRegistrar = null;
    }

    @Override
    public final void onMessage(MessageRecord message) {
        // Depot messages are refreshed before the record is broadcast, so receivers of the
        // broadcast see up-to-date stores.
        if (pushMessageCheck != null) {
            pushMessageCheck.refreshDepotMessages();
        }
        Intent intent = new Intent();
        intent.setAction("cn.com.ralvilix.PUSH_MESSAGE_RECEIVED_ACTION");
        intent.putExtra("Message", message);
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * 无网络连接时，30分钟后通过广播重新连接。
     */
    @Override
    public final void onError(ErrorCode errorCode) {
        // Only a missing connection schedules a retry; the receiver is registered once per service
        // instance.
        if (errorCode == ErrorCode.NO_CONNECTION) {
            if (reconnectReceiver == null) {
                reconnectReceiver = new ReconnectReceiver();
                registerReceiver(reconnectReceiver, new IntentFilter("cn.com.ralvilix.msgservice.push.reconnect"));
            }
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // FLAG_CANCEL_CURRENT replaces an earlier pending alarm, so repeated errors push the
            // retry to 1,800,000 ms (30 × 60 × 1000) after the latest one.
            PendingIntent pending = PendingIntent.getBroadcast(this, 0, new Intent("cn.com.ralvilix.msgservice.push.reconnect"), PendingIntent.FLAG_CANCEL_CURRENT);
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1800000, pending);
        }
    }

    @Override
    public final void onReady() {
        // One counter is shared by all four sources. Stores that are already loaded count at once,
        // e.g. a loaded portfolio adds 1 immediately while the POV task reports later.
        final LoadCallback starterCount = new StartupCounter();
        SystemMessageStore.getInstance().load(starterCount);
        MessageStore.getInstance().loadMessages(starterCount);
        final PortfolioStore portfolio = PortfolioStore.getInstance();
        if (portfolio.loaded) {
            starterCount.onLoaded();
        } else {
            new LoadLatestPortfolioTask(portfolio, starterCount).executeOnExecutor(portfolio.executor);
        }
        final PovManager pov = PovManager.getInstance();
        if (pov.loaded) {
            starterCount.onLoaded();
        } else {
            new LoadLatestPovTask(pov, starterCount).executeOnExecutor(pov.executor);
        }
    }

    /**
     * 四个数据源都加载完成后再初始化推送。
     */
    private final class StartupCounter implements LoadCallback {

        /**
         * A new counter is made per onReady, so each start counts from zero to 4.
         */
        private int count;

        @Override
        public final void onLoaded() {
            count++;
            if (count == 4) {
                // Runs once all four loads have reported, reloading the id and flag so that a
                // restart picks up a saved id.
                pushId = LocalStorage.loadString(PrefKeys.pushId);
                pushEnabled = cn.com.ralvilix.indicator.AppConfig.isPushEnabled();
                if (pushId != null && pushId.length() > 0) {
                    startMessageCheck(pushId);
                    if (pushEnabled) {
                        startRegistrationTimer(pushId);
                    } else {
                        // Disabled push keeps the message check but drops the subscription.
                        if (registrationTimer != null) {
                            registrationTimer.cancel();
                            registrationTimer = null;
                        }
                    }
                } else {
                    // With no id, registration is requested once while enabled. awaitingPushId
                    // blocks a second request until a result arrives; it is set only while a
                    // request is out, so a start before the login or the phone number tries again.
                    if (pushEnabled && !awaitingPushId) {
                        if (deviceRegistrar == null) {
                            deviceRegistrar = new PushDeviceHandler(MsgService.this);
                        }
                        // Registration needs a non-empty utid and a phone number that passes
                        // LoginInfoChecker; without both, nothing is sent.
                        if (!deviceRegistrar.registering) {
                            final String utid = LoginManager.getUtid();
                            if (utid != null && utid.length() != 0) {
                                final String mobile = PhoneNumHolder.getPhoneNum();
                                if (LoginInfoChecker.isPhoneNumber(mobile)) {
                                    final String code = "tc_mfuncno=1600&tc_sfuncno=1&utid=" + utid + "&os_version="
                                            + DeviceInfo.osVersion + "&soft_name=20&soft_version="
                                            + AppConfig.softVersion + "&phone_num=" + mobile + DeviceInfo.getIdParams();
                                    deviceRegistrar.registering = true;
                                    PushSender.send("PushDevice", code, deviceRegistrar);
                                }
                            }
                        }
                        // Mirrors whether a request actually went out, so a missing login leaves
                        // it false and the next start retries.
                        awaitingPushId = deviceRegistrar.registering;
                    }
                }
                // The bulletin list is refreshed on every completed startup, reusing one callback.
                if (heartbeat == null) {
                    heartbeat = new BulletinListCallback(MsgService.this);
                }
                heartbeat.refreshBulletinList();
                if (localBroadcaster == null) {
                    localBroadcaster = LocalBroadcastManager.getInstance(MsgService.this);
                }
            }
        }
    }

    public final class ReconnectReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The timer is gone once push was switched off or its id deleted after the alarm was set.
            if ("cn.com.ralvilix.msgservice.push.reconnect".equals(intent.getAction()) && registrationTimer != null) {
                // Resubscribes the existing session with its original id.
                registrationTimer.subscribe();
            }
        }
    }
}
