package cn.com.ralvilix.msgservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.testing.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stub.StubServer;

/**
 * The message service subscribes with its push id on the push line, keeps the line alive with
 * heartbeats and broadcasts each push; a push's notification opens its message from the depot.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgServicePushTest {
    @Test
    public void pushesReachTheAppAsLocalBroadcasts() {
        StubServer server = TestServer.start();
        LocalStorage.saveString(PrefKeys.pushId, "P-app");
        server.state.pushDevices.put("P-app", "U1");   // the device registered for push (1600/1)
        AppConfig.setPushEnabled(true);   // the push switch in Settings
        List<MessageRecord> pushed = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pushed.add(intent.getParcelableExtra("Message"));
            }
        }, new IntentFilter("cn.com.ralvilix.PUSH_MESSAGE_RECEIVED_ACTION"));

        ServiceController<MsgService> service = Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
        TestServer.waitFor(() -> pushed.size() == 1);        // the bulletin pushed to every device
        // its notification shows its text; the message came with the device's depot (1600/5), so a tap opens it
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("本周六凌晨系统维护，期间暂停服务。", shadowOf(shadowOf(notifications).getNotification("9001", 0)).getContentText().toString());
        TestServer.waitFor(() -> cn.com.ralvilix.message.SystemMessageStore.getInstance().findById("9001") != null);
        app.sendBroadcast(new Intent("cn.com.ralvilix.PUSH_MESSAGE_NOTIFICATION_PENDING_ACTION", android.net.Uri.fromParts("msg", "9001", null)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("9001", shadowOf(app).getNextStartedActivity().getStringExtra("MessageId"));
        // the heartbeat alarm's broadcast writes one 0x00 byte on the push line, which stays up
        int beats = server.heartbeats;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.eno.net.HeartBeat"));
        TestServer.waitFor(() -> server.heartbeats == beats + 1);
        server.push("P-app", "pd=88|title=委托成交|pt=2|mt=T|nrsl=浦发银行买入100股已成交");
        TestServer.waitFor(() -> pushed.size() == 2);
        service.destroy();

        assertEquals("9001", pushed.get(0).id);
        assertEquals("委托成交", pushed.get(1).title);
        assertEquals("浦发银行买入100股已成交", pushed.get(1).content);
    }

    @Test
    public void theReconnectAlarmAfterPushIsSwitchedOffDoesNothing() {
        StubServer server = TestServer.start();
        LocalStorage.saveString(PrefKeys.pushId, "P-app");
        server.state.pushDevices.put("P-app", "U1");
        AppConfig.setPushEnabled(true);
        ServiceController<MsgService> service = Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
        TestServer.waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(service.get(), "registrationTimer") != null);
        // the push line is lost: a reconnect alarm is set for 30 minutes later
        service.get().onError(com.net.task.ErrorCode.NO_CONNECTION);
        // meanwhile the user switches push off in Settings, which restarts the service
        AppConfig.setPushEnabled(false);
        MsgService.setPushEnabled(RuntimeEnvironment.getApplication(), false);
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        TestServer.waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(service.get(), "registrationTimer") == null);
        android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        try {
            for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
                if ("cn.com.ralvilix.msgservice.push.reconnect".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                    alarm.operation.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        service.destroy();
    }

    @Test
    public void aStartBeforeTheLoginRegistersForPushOnALaterStart() {
        StubServer server = TestServer.start();
        LocalStorage.saveString(PrefKeys.pushId, null);
        cn.com.ralvilix.f.account.LoginManager.setUtid(null);   // the platform login has not given a utid yet
        AppConfig.setPushEnabled(true);
        ServiceController<MsgService> service = Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
        TestServer.waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(service.get(), "heartbeat") != null);
        // the login gives the utid and the phone number is known; the app starts the service again
        cn.com.ralvilix.f.account.LoginManager.setUtid("U1");
        LocalStorage.saveString(PrefKeys.phoneNumber, "13800000001");
        service.startCommand(0, 2);
        TestServer.waitFor(() -> MsgService.getPushId() != null);
        service.destroy();
        cn.com.ralvilix.f.account.LoginManager.setUtid(null);

        assertEquals("U1", server.state.pushDevices.get(MsgService.getPushId()));
    }

    @Test
    public void aDestroyedServiceNoLongerPollsTheDepot() {
        StubServer server = TestServer.start();
        LocalStorage.saveString(PrefKeys.pushId, "P-app");
        server.state.pushDevices.put("P-app", "U1");
        AppConfig.setPushEnabled(false);   // the depot is still polled for the stored id, with no pushes besides
        ServiceController<MsgService> service = Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
        java.util.function.ToLongFunction<String> depotPolls = id -> {
            synchronized (server) {
                return server.received.stream().filter(r -> "1600".equals(r.get("tc_mfuncno")) && "5".equals(r.get("tc_sfuncno"))
                        && id.equals(r.get("id"))).count();
            }
        };
        TestServer.waitFor(() -> depotPolls.applyAsLong("P-app") == 1);
        service.destroy();
        // 15 minutes later the service's depot poll would come again; a depot poll sent after that arrives after it
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(16));
        cn.com.ralvilix.message.DepotMessageCallback later = new cn.com.ralvilix.message.DepotMessageCallback(() -> { }, "P-later");
        later.refreshDepotMessages();
        later.cancel();
        TestServer.waitFor(() -> depotPolls.applyAsLong("P-later") == 1);

        assertEquals(1, depotPolls.applyAsLong("P-app"));
    }
}
