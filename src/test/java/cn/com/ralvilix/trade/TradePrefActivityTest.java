/*
 * Opens the trade preferences page for a logged-in common customer and drives its lock settings.
 * Tests choose an automatic lock time from a list and set up a gesture by drawing it twice. They
 * then check that a later unlock screen accepts only that gesture and clears the login flag. A
 * further test checks that a holder query refused by the login check leaves no progress dialog on
 * the page. Settings and session are process-wide, so setUp starts with pattern lock off and
 * tearDown restores the default values.
 */
package cn.com.ralvilix.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.com.ralvilix.TradeStatusActivity;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.widget.LockPatternView;

import java.time.Duration;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** The trade preferences as the trade home's tile opens them: lock time, and the gesture that then unlocks. */
@RunWith(RobolectricTestRunner.class)
public class TradePrefActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();
    private TradePrefActivity prefs;

    @Before
    public void setUp() {
        session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        // Clears the login flag that the login left, so the page opens without a session lock.
        AccountSession.setLoginFlag(false);
        SettingsHolder.getSettings().patternLockEnabled = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradePrefActivity.class)
                .putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        prefs = Robolectric.buildActivity(TradePrefActivity.class, intent).setup().get();
    }

    private static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Draws through the cells (row * 3 + column) of the 3×3 gesture view. */
    private static void draw(LockPatternView view, int... cells) {
        // Splits the view into thirds, one column width and one row height per cell.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Aims at a cell's centre: cell 5 is row 1, column 2, so x = 2.5w and y = 1.5h.
            float x = (cells[i] % 3) * w + w / 2, y = (cells[i] / 3) * h + h / 2;
            // The first cell starts the gesture and later cells extend it; every event shares time
            // t, which this view is expected to accept.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lockTimeIsChosenFromTheList() {
        click(prefs.findViewById(R.id.autoLockLL));
        ListView times = (ListView) prefs.findViewById(R.id.list);
        // Clicks position 5, the sixth row of the time list, which the assertion expects to store
        // "10".
        times.performItemClick(null, 5, 5);
        assertEquals("10", SettingsHolder.getSettings().screenLockMinutes);
    }

    @Test
    public void aGestureDrawnTwiceIsSavedAndThenUnlocksTheSession() {
        click(prefs.findViewById(R.id.patternLL));
        click(prefs.findViewById(R.id.pattern_tb));
        LockPatternView setup = (LockPatternView) prefs.findViewById(R.id.lock_pattern);
        draw(setup, 0, 1, 2, 5);
        // The same pattern a second time confirms it; it is stored as the cell indices in order,
        // giving "0125".
        draw(setup, 0, 1, 2, 5);
        assertTrue(SettingsHolder.getSettings().patternLockEnabled);
        assertEquals("0125", SettingsHolder.getSettings().lockPattern);
        // a second later (on the app's clock) the setup page closes
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(null, prefs.findViewById(R.id.lock_pattern));
        assertTrue(prefs.findViewById(R.id.pattern_tb).isShown());

        // Sets the flag that the unlock screen clears once the right gesture is drawn.
        AccountSession.setLoginFlag(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeStatusActivity.class)
                .putExtra("actType", 1).putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        TradeStatusActivity unlock = Robolectric.buildActivity(TradeStatusActivity.class, intent).setup().get();
        LockPatternView pattern = (LockPatternView) unlock.findViewById(R.id.lock_pattern);
        // Cell 4 instead of 5 is a wrong gesture, so the flag must stay set.
        draw(pattern, 0, 1, 2, 4);
        assertTrue(AccountSession.isLoginFlag());
        draw(pattern, 0, 1, 2, 5);
        TestServer.waitFor(unlock::isFinishing);
        assertFalse(AccountSession.isLoginFlag());
    }

    /** The primary shareholder page opened with a trade login its check refuses: its message toast, and no progress left over the page. */
    @Test
    public void theHolderPageLeavesNoProgressWhenTheLoginCheckRefusesItsQuery() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeBusinessActivity.class)
                .putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        TradeBusinessActivity hall = Robolectric.buildActivity(TradeBusinessActivity.class, intent).setup().get();
        // Replaces the common account's session key after the page is built, so the query that
        // follows is refused by the login check.
        AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON).sessionKey = "netaddr=";
        // Calls the page's risk-check callback directly with 1, which is the path that issues the
        // holder query.
        hall.onRiskCheckPassed(1);
        ShadowLooper.idleMainLooper();
        // A refused query must not leave the progress dialog attached to the page.
        for (android.support.v4.app.Fragment f : hall.getSupportFragmentManager().getFragments())
            assertFalse(f instanceof cn.com.ralvilix.dialog.ProgressDialogFragment);
    }

    @After
    public void tearDown() {
        // Releases the lock manager's hold on this test's activity and its callback, so the next
        // test starts without them.
        com.ralvilix.trade.SessionLockManager.clearActivity(prefs);
        com.ralvilix.trade.SessionLockManager.clearCallback();
        SettingsHolder.getSettings().patternLockEnabled = false;
        SettingsHolder.getSettings().lockPattern = null;
        SettingsHolder.getSettings().screenLockMinutes = "5";
        AccountSession.clearAll();
        AccountSession.setLoginFlag(false);
    }
}
