package cn.com.ralvilix.trade.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.agreement.CustomerInfoHandler;
import cn.com.ralvilix.f.l.agreement.FreezeInfo;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;

import com.net.task.ErrorCode;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/** Business hall jobs against the stub: the fund freeze page (as TradeBusinessActivity adds it) and the contact change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusinessHallTest {
    private StubServer server;
    private LoginAccount account;
    private String[] contact;
    private boolean modified;
    private String error;

    /** The host the freeze page needs (TradeBusinessActivity implements the same listener). */
    public static class Host extends FragmentActivity implements FreezeFragment.FreezeFragmentListener {
        @Override public void onFreezePageReady() { }
    }

    @Before
    public void login() {
        server = TestServer.start();
        String id = "B" + System.nanoTime();
        synchronized (server) {
            server.state.sessions.put(id, server.state.accounts.get("10001"));
        }
        account = new LoginAccount(LoginType.LOGIN_TYPE_COMMON);
        account.accountId = "10001";
        account.sessionKey = "sessionid=" + id + "&netaddr=127.000.000.001mdn:13800000001|0101";
        AccountSession.clearAll();
        AccountSession.addAccount(account);
    }

    private static List<FreezeInfo> rows(FreezeFragment page) {
        FreezeAdapter adapter = ReflectionHelpers.getField(page, "adapter");
        return adapter.items;
    }

    private boolean sent(String function) {
        synchronized (server) {
            for (stub.Request r : server.received)
                if (function.equals(r.get("tc_sfuncno")))
                    return true;
        }
        return false;
    }

    @Test
    public void freezingTheFundAccountShowsItFrozen() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.DayAppTheme);
        FreezeFragment page = new FreezeFragment();
        Bundle args = new Bundle();
        args.putSerializable("loginType", LoginType.LOGIN_TYPE_COMMON);
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        TestServer.waitFor(() -> rows(page) != null && rows(page).size() == 1);
        assertFalse(rows(page).get(0).frozen);

        // tap the row, confirm: the freeze is set, the alert's confirm reloads the list
        page.onItemClick(rows(page).get(0));
        page.onOk(1);
        TestServer.waitFor(() -> sent("1605"));
        page.onConfirm(3);
        TestServer.waitFor(() -> rows(page).get(0).frozen);
        assertTrue(rows(page).get(0).frozen);
    }

    @Test
    public void aContactChangeIsQueriedBack() {
        CustomerInfoHandler handler = new CustomerInfoHandler(new CustomerInfoHandler.Callback() {
            @Override public void onCustomerError(String e) { error = e; }
            @Override public void onCustomerInfo(String code, String name, String zip, String address, String mobile, String idType, String idCode) {
                contact = new String[] {code, zip, address, mobile};
            }
            @Override public void onCustomerNetError(ErrorCode e) { error = String.valueOf(e); }
            @Override public void onModifySuccess() { modified = true; }
        });
        handler.modifyContact("10001", "100000", "北京市西城区金融街1号", "12345", "0", "440301199001011234", "123456", account.sessionKey);
        TestServer.waitFor(() -> error != null);
        assertEquals("手机号码不正确", error);
        error = null;
        handler.modifyContact("10001", "100000", "北京市西城区金融街1号", "13900000009", "0", "440301199001011234", "123456", account.sessionKey);
        TestServer.waitFor(() -> modified || error != null);
        handler.queryContact("10001", account.sessionKey);
        TestServer.waitFor(() -> contact != null || error != null);
        assertEquals("100000", contact[1]);
        assertEquals("13900000009", contact[3]);
    }
}
