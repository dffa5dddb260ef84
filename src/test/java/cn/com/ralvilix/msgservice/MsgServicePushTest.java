package cn.com.ralvilix.msgservice;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.message.Message2;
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
 * heartbeats and broadcasts each push.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgServicePushTest {
    @Test
    public void pushesReachTheAppAsLocalBroadcasts() {
        StubServer server = TestServer.start();
        LocalStorage.saveString(PrefKeys.pushId, "P-app");
        AppConfig.setPushEnabled(true);   // the push switch in Settings
        List<Message2> pushed = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pushed.add(intent.getParcelableExtra("Message"));
            }
        }, new IntentFilter("cn.com.ralvilix.PUSH_MESSAGE_RECEIVED_ACTION"));

        ServiceController<MsgService> service = Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
        TestServer.waitFor(() -> pushed.size() == 1);        // the bulletin pushed to every device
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
}
