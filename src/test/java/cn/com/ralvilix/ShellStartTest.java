package cn.com.ralvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.com.ralvilix.indicator.StartMenu;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** The start: platform login, first-run guide and shortcut, the start gate, retry, the default tab. */
@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    private static StartActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
        return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    }

    @Test
    public void firstRunShowsTheGuideAndAddsTheShortcutThenOpensMain() {
        StartActivity start = launch();
        // the shortcut is asked for once
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals("1", LocalStorage.loadString(PrefKeys.shortcutCreated));
        TestServer.waitFor(() -> start.findViewById(R.id.enter) != null);
        assertEquals("1", LocalStorage.loadString(PrefKeys.guideVersion));
        assertTrue(server.received.stream().anyMatch(r -> r.get("tc_mfuncno").equals("1300") && r.get("tc_sfuncno").equals("1")));
        assertFalse(start.isFinishing());
        tap(start.findViewById(R.id.enter));
        TestServer.waitFor(start::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedPlatformLoginKeepsTheGateClosedAndOffersRetry() {
        LocalStorage.saveString(PrefKeys.guideVersion, "1");
        // the platform refuses the login: the three loads finish, the login step does not
        server.on(1300, 1, (state, req) -> stub.Table.error("系统维护中", "-1"));
        StartActivity start = launch();
        TestServer.waitFor(() -> findInDialogs(start, R.id.okBtn) != null);
        View retry = start.findViewById(R.id.retryBtn);
        assertEquals(View.GONE, retry.getVisibility());
        // the user closes the message; the splash then offers retry and the main screen stays closed
        tap(findInDialogs(start, R.id.okBtn));
        TestServer.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertFalse(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    private static View findInDialogs(StartActivity activity, int id) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                View v = ((android.support.v4.app.DialogFragment) f).getDialog().findViewById(id);
                if (v != null)
                    return v;
            }
        return null;
    }

    @Test
    public void theDefaultStartMenuPicksTheFirstTab() {
        StartMenu.setCurrent(StartMenu.MENU_HQ);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, main.tabLayout.getSelectedTabPosition());
        StartMenu.setCurrent(StartMenu.MENU_FIRSTPAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, main.tabLayout.getSelectedTabPosition());
    }

    /** A user's tap, a moment after the last one (the app ignores taps within 500 ms of each other). */
    private static void tap(View view) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
    }
}
