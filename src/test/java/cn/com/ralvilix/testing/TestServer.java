package cn.com.ralvilix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;


import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/**
 * The one test helper for talking to the stubs/ server: starts it once per Robolectric sandbox on
 * free loopback ports, seeds its state again for each test, points the app's own server-line
 * setting (LocalStorage sv_<gid>_WIFI, a custom "=" list, as Settings saves it) at it, and idles
 * the main looper while replies come.
 */
public final class TestServer {
    private static StubServer server;

    /** Call in @Before (after the application is created, before the test sends anything). */
    public static StubServer start() {
        try {
            if (server == null) {
                server = new StubServer();
                server.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.reset();
        Context context = RuntimeEnvironment.getApplication();
        // the device is on a Wi-Fi network (the app keeps a line list per network)
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // the device knows the app's signing certificate (the platform login sends its hash)
        android.content.pm.PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        if (info != null && info.signatures == null)
            info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("30820100".getBytes())};
        for (int gid = 0; gid < 3; gid++)
            LocalStorage.saveString(PrefKeys.svPrefix.withSuffix(gid + "_WIFI"), "=本机:127.0.0.1:" + server.port(gid));
        // the message stores are loaded (their database set), as the launcher StartActivity does before the main screen
        int[] loaded = {0};
        LocalStorage.whenReady(() -> {
            cn.com.ralvilix.message.SystemMessageStore.getInstance().load(() -> loaded[0]++);
            cn.com.ralvilix.message.MessageStore.getInstance().loadMessages(() -> loaded[0]++);
        });
        waitFor(() -> loaded[0] == 2);
        // no bulletins or business messages are left from an earlier test (they would pop up on the main screen)
        cn.com.ralvilix.message.SystemMessageStore.getInstance().messages.clear();
        ((java.util.List<?>) ReflectionHelpers.getField(cn.com.ralvilix.message.MessageStore.getInstance(), "messages")).clear();
        forgetEarlierReceivers(context);
        return server;
    }

    /**
     * The support LocalBroadcastManager is a process static: the receivers that earlier tests' applications and
     * screens registered on it would each answer this test's broadcasts (and send their requests). Drops them.
     */
    private static void forgetEarlierReceivers(Context context) {
        android.support.v4.content.LocalBroadcastManager broadcasts = android.support.v4.content.LocalBroadcastManager.getInstance(context);
        java.util.Map<android.content.BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(broadcasts, "mReceivers");
        java.util.List<android.content.BroadcastReceiver> all;
        synchronized (receivers) {
            all = new java.util.ArrayList<>(receivers.keySet());
        }
        for (android.content.BroadcastReceiver receiver : all)
            for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass())
                for (java.lang.reflect.Field f : c.getDeclaredFields())
                    if (f.getName().startsWith("this$") && Context.class.isAssignableFrom(f.getType())) {
                        Context owner = ReflectionHelpers.getField(receiver, f.getName());
                        Context app = owner instanceof android.app.Activity ? ((android.app.Activity) owner).getApplication()
                                : owner instanceof Application ? owner : null;
                        if (app != null && app != context)
                            broadcasts.unregisterReceiver(receiver);
                    }
    }

    /**
     * Customer 10001's common account signed in as a trade login leaves it, for tests that send trade
     * requests without the login pages: the stub knows the session and AccountSession holds the account.
     */
    public static LoginAccount commonSession(StubServer server) {
        String id = "S" + System.nanoTime();
        synchronized (server) {
            server.state.sessions.put(id, server.state.accounts.get("10001"));
        }
        LoginAccount account = new LoginAccount(LoginType.LOGIN_TYPE_COMMON);
        account.accountId = "10001";
        account.sessionKey = "sessionid=" + id + "&netaddr=127.000.000.001mdn:13800000001|0101";
        AccountSession.clearAll();
        AccountSession.addAccount(account);
        return account;
    }

    /**
     * The message service's poll of the bulletins (1500/5, sent on a device up for more than a minute), waited for until a
     * business message of the given type is stored; returns the stored business messages.
     */
    public static java.util.List<cn.com.ralvilix.message.BusinessMessage> pollBusinessMessages(String type) {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(61));
        ReflectionHelpers.setField(cn.com.ralvilix.message.MessageStore.getInstance(), "lastId", null);
        cn.com.ralvilix.message.BulletinListCallback poll = new cn.com.ralvilix.message.BulletinListCallback(() -> { });
        poll.refreshBulletinList();
        java.util.List<cn.com.ralvilix.message.BusinessMessage> stored = ReflectionHelpers.getField(
                cn.com.ralvilix.message.MessageStore.getInstance(), "messages");
        waitFor(() -> stored.stream().anyMatch(b -> type.equals(b.businessType)));
        java.lang.ref.Reference.reachabilityFence(poll);
        return stored;
    }

    /** Idles the main looper until done holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no reply from the stub server within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
