/*
 * Tests drive the app's start-up (StartActivity) and MainActivity under Robolectric against the
 * stub server, asserting on the requests it received, on LocalStorage keys and on which activity
 * is started next. The activity, the server replies and the tests share static state:
 * LocalStorage, AppConfig.softVersion, AccountSession, StartMenu, RefreshTimer and the watchlist
 * cache. Tests that change that state put it back in finally blocks so later tests start from the
 * usual values. Work runs on background threads and the main looper, so the tests poll with
 * TestServer.waitFor or advance the looper, instead of asserting right after an action. The
 * launch, findInDialogs and tap helpers stand in for the launcher, dialog lookup and a user's
 * finger.
 */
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
        // Runs before every test, so server holds whatever TestServer.start returns for that test;
        // tests read its received request list and its state.
        server = TestServer.start();
    }

    private static StartActivity launch() {
        // Builds the intent a device launcher sends (MAIN action, LAUNCHER category) aimed at
        // StartActivity, so the activity starts as it would from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
        // setup() takes the activity through create, start and resume, so the start sequence is
        // already running when it is returned and later steps must wait for its results.
        return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    }

    @Test
    public void firstRunShowsTheGuideAndAddsTheShortcutThenOpensMain() {
        // No guideVersion is saved before this launch, so the start takes the first-run path with
        // the guide.
        StartActivity start = launch();
        // the shortcut is asked for once
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // "1" in shortcutCreated marks the shortcut as already requested.
        assertEquals("1", LocalStorage.loadString(PrefKeys.shortcutCreated));
        // The guide's enter button exists only once the guide is on screen, which follows the
        // platform login.
        TestServer.waitFor(() -> start.findViewById(R.id.enter) != null);
        assertEquals("1", LocalStorage.loadString(PrefKeys.guideVersion));
        // The start sent a request with tc_mfuncno 1300 and tc_sfuncno 1.
        assertTrue(server.received.stream().anyMatch(r -> r.get("tc_mfuncno").equals("1300") && r.get("tc_sfuncno").equals("1")));
        assertFalse(start.isFinishing());
        tap(start.findViewById(R.id.enter));
        // Tapping enter finishes StartActivity only after work on other threads or the looper, so
        // this polls instead of asserting at once.
        TestServer.waitFor(start::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedPlatformLoginKeepsTheGateClosedAndOffersRetry() {
        // A saved guideVersion of "1" marks the guide as seen, so this start skips it; the tests
        // below do the same.
        LocalStorage.saveString(PrefKeys.guideVersion, "1");
        // the platform refuses the login: the three loads finish, the login step does not
        stub.ShellHandlers.startMaintenance(server.state, "系统维护中");
        StartActivity start = launch();
        // The refusal is shown in a dialog whose okBtn marks that it is up.
        TestServer.waitFor(() -> findInDialogs(start, R.id.okBtn) != null);
        View retry = start.findViewById(R.id.retryBtn);
        // While the message dialog is open the retry button stays hidden.
        assertEquals(View.GONE, retry.getVisibility());
        // the user closes the message; the splash then offers retry and the main screen stays closed
        tap(findInDialogs(start, R.id.okBtn));
        TestServer.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertFalse(start.isFinishing());
        // No next started activity means MainActivity was never opened.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void aDeclinedUpgradeIsRememberedAndTheStartGoesOn() {
        LocalStorage.saveString(PrefKeys.guideVersion, "1");
        // With no appVersion saved, no earlier declined version holds back the upgrade offer.
        LocalStorage.saveString(PrefKeys.appVersion, null);
        // softVersion is static and shared by all tests; 2.1.0 is older than the 2.1.3 offered,
        // and the finally block puts 2.1.3 back.
        cn.com.ralvilix.device.AppConfig.softVersion = "2.1.0";
        try {
            StartActivity start = launch();
            // the login reply offers the server's version 2.1.3 with its notes
            TestServer.waitFor(() -> findInDialogs(start, R.id.cancelBtn) != null);
            // The dialog text must contain the release notes string from the stub's login reply.
            assertTrue(((android.widget.TextView) findInDialogs(start, R.id.contentTv)).getText().toString().contains("修复已知问题"));
            tap(findInDialogs(start, R.id.cancelBtn));
            TestServer.waitFor(start::isFinishing);
            // Declining stores the offered version in appVersion.
            assertEquals("2.1.3", LocalStorage.loadString(PrefKeys.appVersion));
            assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        } finally {
            cn.com.ralvilix.device.AppConfig.softVersion = "2.1.3";
        }
    }

    @Test
    public void aCrashIsSavedAndUploadedAtTheNextStart() {
        LocalStorage.saveString(PrefKeys.guideVersion, "1");
        // what the crash handler saves before the app restarts
        cn.com.ralvilix.device.CrashReporter.reportCrash(new IllegalStateException("boom"));
        // reportCrash saves the crash text in crashInfo before any launch, as the crash handler
        // would.
        assertTrue(LocalStorage.loadString(PrefKeys.crashInfo).contains("boom"));
        // the start-up login names the upload host (station_info_bugupload)
        StartActivity start = launch();
        // The upload counts as done only when the server holds exactly one report and the local
        // crashInfo is cleared, so the check cannot pass before the local copy is removed.
        TestServer.waitFor(() -> server.state.crashReports.size() == 1 && LocalStorage.loadString(PrefKeys.crashInfo) == null);
        assertTrue(server.state.crashReports.get(0).contains("boom"));
    }

    @Test
    public void aRetiredAppVersionIsClosedAtStart() {
        LocalStorage.saveString(PrefKeys.guideVersion, "1");
        // With this older version the start shows a closing dialog instead of going on.
        cn.com.ralvilix.device.AppConfig.softVersion = "1.9.0";
        try {
            StartActivity start = launch();
            TestServer.waitFor(() -> findInDialogs(start, R.id.okBtn) != null);
            tap(findInDialogs(start, R.id.okBtn));
            // No waiting here: after the tap the activity is already finishing.
            assertTrue(start.isFinishing());
            assertNull(shadowOf(start).getNextStartedActivity());
        } finally {
            cn.com.ralvilix.device.AppConfig.softVersion = "2.1.3";
        }
    }

    @Test
    public void aDeviceIdThePlatformNoLongerKnowsIsReplacedAtStart() {
        LocalStorage.saveString(PrefKeys.guideVersion, "1");
        // Seeds a device id and checksum that the stub server does not hold in its utids map.
        cn.com.ralvilix.f.account.LoginManager.setUtid("U-stale");
        LocalStorage.saveString(PrefKeys.utIdChecksum, "c-stale");
        StartActivity start = launch();
        // The start still goes through to MainActivity after the replacement.
        TestServer.waitFor(start::isFinishing);
        assertTrue(server.received.stream().anyMatch(r -> r.get("tc_mfuncno").equals("1300") && r.get("tc_sfuncno").equals("8")));
        String utid = cn.com.ralvilix.f.account.LoginManager.getUtid();
        // The stored checksum must equal the one the server keeps for the new utid.
        assertEquals(server.state.utids.get(utid), LocalStorage.loadString(PrefKeys.utIdChecksum));
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheAppLocksTheTradeSessionHalfASecondAfterTheLastScreen() {
        // the app is in the background; a trade account is logged in and set to lock on leaving
        org.robolectric.util.ReflectionHelpers.setField(ActivityLifecycleTracker.getInstance(), "inForeground", false);
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(ActivityLifecycleTracker.getInstance(), "activities")).clear();
        // Zero lastRefreshTime and no pending refresh, so coming to the foreground leads to the
        // 1100/39 request awaited below.
        cn.com.ralvilix.f.account.RefreshTimer.getInstance().lastRefreshTime = 0;
        cn.com.ralvilix.f.account.RefreshTimer.getInstance().pending = false;
        cn.com.ralvilix.account.query.LoginAccount account = new cn.com.ralvilix.account.query.LoginAccount(
                cn.com.ralvilix.account.query.LoginType.LOGIN_TYPE_COMMON);
        account.accountId = "10001";
        cn.com.ralvilix.account.query.AccountSession.clearAll();
        cn.com.ralvilix.account.query.AccountSession.addAccount(account);
        cn.com.ralvilix.account.query.AccountSession.setLoginFlag(false);
        // lockOnBackground is the setting that makes leaving the app lock the session; the finally
        // block turns it off again.
        cn.com.ralvilix.f.l.quotecache.SettingsHolder.getSettings().lockOnBackground = true;
        try {
            org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // coming to the foreground: quote refresh window and the message service
            TestServer.waitFor(() -> server.received.stream().anyMatch(r -> r.get("tc_mfuncno").equals("1100") && r.get("tc_sfuncno").equals("39")));
            assertEquals(cn.com.ralvilix.msgservice.MsgService.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
            main.pause();
            // 400 ms after pause the login flag is still false, so the lock has not fired yet.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
            assertFalse(cn.com.ralvilix.account.query.AccountSession.isLoginFlag());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // By 600 ms the flag is true, so the lock fires between 400 and 600 ms after the
            // pause.
            assertTrue(cn.com.ralvilix.account.query.AccountSession.isLoginFlag());
            // back in the app after unlocking; turning the screen off locks at once
            cn.com.ralvilix.account.query.AccountSession.setLoginFlag(false);
            main.resume();
            // Screen-off is broadcast after resume; idle() runs the receiver, and the flag turns
            // true without the half-second wait.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(cn.com.ralvilix.account.query.AccountSession.isLoginFlag());
        } finally {
            // Restores the setting and an empty, unlocked session so later tests do not inherit
            // this account.
            cn.com.ralvilix.f.l.quotecache.SettingsHolder.getSettings().lockOnBackground = false;
            cn.com.ralvilix.account.query.AccountSession.clearAll();
            cn.com.ralvilix.account.query.AccountSession.setLoginFlag(false);
        }
    }

    @Test
    public void backOnTheMainScreenAsksAndThenExitsWithTheSessionCleared() {
        cn.com.ralvilix.account.query.LoginAccount account = new cn.com.ralvilix.account.query.LoginAccount(
                cn.com.ralvilix.account.query.LoginType.LOGIN_TYPE_COMMON);
        account.accountId = "10001";
        cn.com.ralvilix.account.query.AccountSession.addAccount(account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only asks: the activity stays open and a confirm dialog appears.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        TestServer.waitFor(() -> findInDialogs(main, R.id.okBtn) != null);
        tap(findInDialogs(main, R.id.okBtn));
        assertTrue(main.isFinishing());
        // Confirming both finishes MainActivity and removes every account from the session.
        assertFalse(cn.com.ralvilix.account.query.AccountSession.hasAccounts());
    }

    @Test
    public void turningThePhoneOnTheWatchlistTabOpensTheLandscapeTable() {
        // The watchlist tab must be the current start menu for the rotation to open the landscape
        // table.
        StartMenu.setCurrent(StartMenu.MENU_ZXG);
        // Turns on auto-rotate in system settings before the activity starts.
        android.provider.Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
        cn.com.ralvilix.f.watchlist.WatchlistManager watchlist = cn.com.ralvilix.f.watchlist.WatchlistManager.getInstance();
        // Waits for the cache load so before holds the loaded default list rather than a value
        // still being filled.
        TestServer.waitFor(() -> watchlist.cacheLoaded);
        java.util.ArrayList<cn.com.ralvilix.f.watchlist.WatchlistEntry> before = watchlist.listCache.get("default");
        java.util.ArrayList<cn.com.ralvilix.f.watchlist.WatchlistEntry> one = new java.util.ArrayList<>();
        one.add(new cn.com.ralvilix.f.watchlist.WatchlistEntry("600000", "浦发银行", 2));
        // Puts a one-entry default list in place; the finally block puts back the saved list, or
        // removes the key if there was none.
        watchlist.listCache.put("default", one);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // the sensor reports the phone tilted by 90 degrees
            main.orientationListener.onOrientationChanged(90);
            assertEquals(cn.com.ralvilix.hq.ZxgTableActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            if (before == null)
                watchlist.listCache.remove("default");
            else
                watchlist.listCache.put("default", before);
            StartMenu.setCurrent(StartMenu.MENU_FIRSTPAGE);
        }
    }

    /**
     * Looks through every DialogFragment of the activity that has a live dialog and returns the
     * first view with this id; it returns null when none is shown, so callers poll it through
     * waitFor.
     */
    private static View findInDialogs(android.support.v4.app.FragmentActivity activity, int id) {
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
        // MENU_HQ selects the tab at position 2, and MENU_FIRSTPAGE selects position 0; the menu
        // is set back to MENU_FIRSTPAGE, the value other tests restore.
        StartMenu.setCurrent(StartMenu.MENU_HQ);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, main.tabLayout.getSelectedTabPosition());
        StartMenu.setCurrent(StartMenu.MENU_FIRSTPAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, main.tabLayout.getSelectedTabPosition());
    }

    /** A user's tap, a moment after the last one (the app ignores taps within 500 ms of each other). */
    private static void tap(View view) {
        // Advancing the main looper by a full second moves past the 500 ms window and also runs
        // any main-thread work still queued.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
    }
}
