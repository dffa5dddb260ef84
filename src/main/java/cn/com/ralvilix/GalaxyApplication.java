/*
 * Application start-up that, outside a ProcessPhoenix restart process, prepares device info, local
 * storage, networking, ads, crash handling and cache config, and registers broadcast receivers.
 * One receiver turns each received push message into a notification; a tap on it comes back as a
 * broadcast with the message id in a msg: URI, and the viewer for that id opens. The same receiver
 * turns push on at the first trade login for each login type and requests branch bulletins. Once
 * local storage is ready, the message service starts and the default watchlist loads. Memory-trim
 * signals clear caches according to their level.
 */
package cn.com.ralvilix;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.com.ralvilix.account.query.AccountInfoStore;
import cn.com.ralvilix.account.query.BulletinQueryHandler;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.ads.AdManager;
import cn.com.ralvilix.f.f.cache.StockChartLoader;
import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.device.StockVersionCache;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.message.SystemMessageStore;
import cn.com.ralvilix.f.watchlist.WatchlistManager;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.msgservice.MsgService;
import cn.com.ralvilix.network.LineConfig;
import cn.com.ralvilix.settings.LocalStorage;

import com.cache.config.CacheConfig;
import com.ralvilix.trade.SessionLockManager;
import com.ralvilix.tradestatus.BranchListAdapter;
import com.ralvilix.tradestatus.BulletinCallback;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.net.client.NetManager;

import java.io.IOException;
import java.util.ArrayList;

public class GalaxyApplication extends Application
        implements LocalStorage.DatabaseReadyCallback, BulletinCallback
{
    @Override
    public final void showBulletins(ArrayList<MessageRecord> msgs) {
        Navigator.startBulletinPopup(this, msgs, null);
    }

    @Override
    public final void onReady()
    {
        // Called back through LocalStorage.whenReady(this) from onCreate, so the service and the
        // watchlist start only after storage is ready.
        MsgService.start(this);

        WatchlistManager.getInstance().loadList("default", null);
    }

    @Override
    public void onCreate()
    {
        // Built before super.onCreate, but used only when the network layer is not yet
        // initialised.
        final ServerAddressProvider serverAddressProvider = new ServerAddressProvider();

        super.onCreate();

        // In the restart helper process only the base Application setup runs; none of the
        // receivers, storage or network setup below happens there.
        if (ProcessPhoenix.isPhoenixProcess(this)) {
            return;
        }

        registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());

        // Registered with the platform, because the screen-off broadcast comes from the system;
        // each one calls SessionLockManager.onPause.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        DeviceInfo.init(this);
        LocalStorage.init(this);

        // Skips setup when the network layer is already running; an IOException is only printed,
        // and start-up continues without it.
        if (!NetManager.isInitialized())
        {
            LineConfig.instance = new LineConfig(serverAddressProvider);
            try
            {
                NetManager.init(this, LineConfig.instance);
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }

        // Fixed values written to static fields on every start-up of the main process.
        cn.com.ralvilix.device.AppConfig.debugEnabled = false;
        AdManager.init(this);

        cn.com.ralvilix.device.AppConfig.softVersion = "2.1.3";

        //add msg receivers
        final LocalBroadcastManager broadCast = LocalBroadcastManager.getInstance(this);
        // These three actions come through LocalBroadcastManager, so only senders inside this
        // process reach them.
        broadCast.registerReceiver(pushReceiver, new IntentFilter("cn.com.ralvilix.PUSH_MESSAGE_RECEIVED_ACTION"));
        broadCast.registerReceiver(pushReceiver, new IntentFilter("cn.com.ralvilix.ACTION_TRADE_LOGIN_SUCCEED"));
        broadCast.registerReceiver(pushReceiver, new IntentFilter("cn.com.ralvilix.ACTION_TRADE_BRANCHBULLETIN"));

        //add notification tap receiver
        final IntentFilter notificationFilter = new IntentFilter("cn.com.ralvilix.PUSH_MESSAGE_NOTIFICATION_PENDING_ACTION");
        notificationFilter.addDataScheme("msg");
        // The tap comes from a PendingIntent that the system fires, so this filter uses the
        // platform receiver. It needs the msg scheme, because an intent with a data URI never
        // matches a filter that declares no scheme.
        registerReceiver(pushReceiver, notificationFilter);

        // Registers onReady to run once local storage is ready.
        LocalStorage.whenReady(this);

        CrashHandler.install(this);

        // Assigned last, after the other start-up steps have run.
        cacheConfig = CacheConfig.DEFAULT;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // From MODERATE up, the chart cache is cleared. From BACKGROUND up, the version and tip
        // caches are cleared. Lower levels clear nothing.
        if (level >= TRIM_MEMORY_MODERATE) {
            StockChartLoader.clearCache();
        }
        if (level >= TRIM_MEMORY_BACKGROUND) {
            StockVersionCache.clearCache();
            TipManager.clearCache();
        }
    }

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            SessionLockManager.onPause();
        }
    };

    private final BroadcastReceiver pushReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(final Context context, final Intent intent)
        {
            MessageRecord pushMsg;

            switch (intent.getAction())
            {
                case "cn.com.ralvilix.PUSH_MESSAGE_RECEIVED_ACTION":
                    pushMsg = intent.getParcelableExtra("Message");
                    if (pushMsg != null)
                    {
                        final Intent notificationIntent = new Intent("cn.com.ralvilix.PUSH_MESSAGE_NOTIFICATION_PENDING_ACTION",
                                Uri.fromParts("msg", pushMsg.id, null));
                        final PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                                0, notificationIntent, 0);
                        final Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.notification_large_icon);

                        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // From API 26 a notification shows only on a channel.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            // Creating a channel that already exists leaves it as it is, so
                            // repeating this call for every push is harmless.
                            notificationManager.createNotificationChannel(new android.app.NotificationChannel("push", "推送", NotificationManager.IMPORTANCE_HIGH));
                        }
                        final NotificationCompat.Builder builder = new NotificationCompat.Builder(GalaxyApplication.this, "push");
                        builder.setContentIntent(pendingIntent);
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                        builder.setSmallIcon(R.drawable.icon_notification);
                        builder.setLargeIcon(largeIcon);
                        builder.setWhen(System.currentTimeMillis());
                        builder.setContentTitle(pushMsg.title);
                        builder.setContentText(pushMsg.content);
                        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                        builder.setAutoCancel(true);

                        final Notification notification = builder.build();

                        // Tagged by message id with number 0, so a second push with the same id
                        // replaces the earlier notification instead of adding another.
                        notificationManager.notify(pushMsg.id, 0, notification);
                    }
                    break;
                case "cn.com.ralvilix.PUSH_MESSAGE_NOTIFICATION_PENDING_ACTION":
                    // Reads back the id placed in the msg: URI when the notification was posted.
                    String pushMsgId = intent.getData().getSchemeSpecificPart();
                    // The id must still be in SystemMessageStore; if it is not, the tap is only logged.
                    pushMsg = SystemMessageStore.getInstance().findById(pushMsgId);
                    if (pushMsg == null) {
                        Log.w("MSG", "invalid msg id " + pushMsgId);
                    }
                    else {
                        final Intent viewMessageIntent = new Intent(GalaxyApplication.this, MessageViewerActivity.class);
                        viewMessageIntent.putExtra("MessageId", pushMsg.id);
                        // NEW_TASK is needed to start an activity from the application context;
                        // CLEAR_TOP reuses a viewer already in the task by clearing the activities
                        // above it.
                        viewMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(viewMessageIntent);
                    }
                    break;
                case "cn.com.ralvilix.ACTION_TRADE_LOGIN_SUCCEED":
                    final LoginType curLoginType = (LoginType)intent.getSerializableExtra("loginType");
                    // Only the first successful login for each login type turns push on, so later
                    // logins do not override the user's push choice.
                    final boolean hadSavedFlag = AccountInfoStore.hasSavedFlag(curLoginType);
                    if (!hadSavedFlag) {
                        AppConfig.setPushEnabled(true);
                        AccountInfoStore.setSavedFlag(curLoginType, true);
                        MsgService.setPushEnabled(GalaxyApplication.this, true);
                    }
                    break;
                case "cn.com.ralvilix.ACTION_TRADE_BRANCHBULLETIN":
                    final LoginAccount account = intent.getParcelableExtra("loginEntity");
                    if (account != null) {
                        // Assigning to the field replaces any earlier loader, so only the most
                        // recent request's handler is kept.
                        final BulletinQueryHandler delegate = branchBulletinLoader = new BranchListAdapter(GalaxyApplication.this).loader;
                        // The session key from the login entity is inserted directly into the
                        // fixed form string of this request.
                        HttpRequest.sendRequestCompat("BranchBulletin",
                                "tc_mfuncno=1400&tc_sfuncno=1031&" + account.sessionKey + "&last_read_bulletin_date=19900101",
                                delegate);
                    }
                    break;
            }
        }
    };

    /**
     * Set at the end of onCreate and not read anywhere in this class.
     */
    private CacheConfig cacheConfig;

    /** The transport holds reply listeners weakly: the branch bulletins' loader is kept until its reply. */
    private BulletinQueryHandler branchBulletinLoader;
}
