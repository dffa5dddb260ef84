/*
 * Sets up a signed-in common account with a one-minute idle lock and background locking off. A
 * bare activity is registered with SessionLockManager, and the Robolectric clock and main looper
 * are advanced to see when the lock fires. AccountSession's login flag turning true is what the
 * tests read as locked. The settings and the manager's activity and callback are static, so
 * tearDown puts them back for later tests.
 */
package com.ralvilix.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;

import java.time.Duration;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** The trade session locks itself after the idle time set in the preferences, and on background. */
@RunWith(RobolectricTestRunner.class)
public class SessionLockManagerTest {
    private Activity screen;

    @Before
    public void setUp() {
        AccountSession.clearAll();
        LoginAccount account = new LoginAccount(LoginType.LOGIN_TYPE_COMMON);
        account.accountId = "10001";
        AccountSession.addAccount(account);
        SettingsHolder.getSettings().timeoutLockEnabled = true;
        // The idle time is kept as a string of minutes; "1" makes any idle span over 60 seconds
        // lock.
        SettingsHolder.getSettings().screenLockMinutes = "1";
        SettingsHolder.getSettings().lockOnBackground = false;
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        SessionLockManager.setActivity(screen, LoginType.LOGIN_TYPE_COMMON);
    }

    @Test
    public void idleBeyondTheLockTimeLocksAndOpensTheUnlockPage() {
        // Activity after 30 seconds restarts the idle count, so the 5 seconds of looper time after
        // it lock nothing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        SessionLockManager.onUserActivity();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(AccountSession.isLoginFlag());

        // 61 seconds after the last activity passes the one-minute limit, so the lock fires and
        // opens the unlock page.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(AccountSession.isLoginFlag());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("cn.com.ralvilix.TradeStatusActivity", next.getComponent().getClassName());
        // actType 1 is the same page TradeStatusManager opens when the login flag is set.
        assertEquals(1, next.getIntExtra("actType", -1));
    }

    @Test
    public void goingToBackgroundLocksWhenSoSet() {
        // With lockOnBackground false, pausing leaves the session unlocked; the same call locks
        // once the setting is true.
        SessionLockManager.onPause();
        assertFalse(AccountSession.isLoginFlag());
        SettingsHolder.getSettings().lockOnBackground = true;
        SessionLockManager.onPause();
        assertTrue(AccountSession.isLoginFlag());
    }

    @After
    public void tearDown() {
        SessionLockManager.clearActivity(screen);
        SessionLockManager.clearCallback();
        // Puts the lock time back to "5" and turns background locking off, since the settings
        // object outlives this test.
        SettingsHolder.getSettings().screenLockMinutes = "5";
        SettingsHolder.getSettings().lockOnBackground = false;
        AccountSession.clearAll();
        AccountSession.setLoginFlag(false);
    }
}
