/*
 * Checks TradeStatusManager.checkTradeStatus against AccountSession states: it returns true and
 * starts nothing when the screen may go on, or false after starting TradeStatusActivity with an
 * actType. One test walks four states in order, each step adding to the session state left by the
 * step before.
 */
package com.ralvilix.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.com.ralvilix.TradeStatusActivity;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Which page a login-required screen gets: login, the other type's login, unlock, or none. */
@RunWith(RobolectricTestRunner.class)
public class TradeStatusManagerTest {
    private Activity screen;

    @Before
    public void setUp() {
        AccountSession.clearAll();
        AccountSession.setLoginFlag(false);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the page
     * started by the latest check.
     */
    private int launchedActType() {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TradeStatusActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra("actType", -1);
    }

    @Test
    public void statusDecidesThePage() {
        // No account signed in: the check fails and asks for the login page, actType 0.
        assertFalse(TradeStatusManager.checkTradeStatus(screen, 2, LoginType.LOGIN_TYPE_COMMON));
        assertEquals(0, launchedActType());

        LoginAccount account = new LoginAccount(LoginType.LOGIN_TYPE_COMMON);
        account.accountId = "10001";
        AccountSession.addAccount(account);
        assertTrue(TradeStatusManager.checkTradeStatus(screen, 2, LoginType.LOGIN_TYPE_COMMON));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Only a common account is held, so asking for the credit type gives actType 2.
        assertFalse(TradeStatusManager.checkTradeStatus(screen, 2, LoginType.LOGIN_TYPE_CREDIT));
        assertEquals(2, launchedActType());

        // With the login flag set, even the signed-in common type gets the unlock page, actType 1.
        AccountSession.setLoginFlag(true);
        assertFalse(TradeStatusManager.checkTradeStatus(screen, 2, LoginType.LOGIN_TYPE_COMMON));
        assertEquals(1, launchedActType());
    }

    @After
    public void tearDown() {
        // AccountSession is static, so it is emptied here as well as before each test.
        AccountSession.clearAll();
        AccountSession.setLoginFlag(false);
    }
}
