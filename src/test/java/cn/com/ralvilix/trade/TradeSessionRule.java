package cn.com.ralvilix.trade;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.com.ralvilix.account.query.AccountKind;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.Bulletin;
import cn.com.ralvilix.account.query.CaptchaFetcher;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.TradeLogin;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.testing.TestServer;

import com.net.task.ErrorCode;
import com.ralvilix.softkeyboard.input.CodeTableUtil;

import java.util.ArrayList;

import stub.StubServer;
import stub.TradeLoginHandlers;

/**
 * Set-up shared by the transfer, margin and HK/NEEQ page tests: a trade login through the app's
 * TradeLogin (common, or common then credit for the credit customer) and pages added to a host
 * activity with their "loginType" argument, as the trade hosts add them.
 */
public final class TradeSessionRule {
    public StubServer server;

    public LoginAccount login(LoginType type, String customerCode, String password) {
        server = TestServer.start();
        AccountSession.clearAll();
        LocalStorage.saveString(PrefKeys.phoneNumber, "13800000001");
        final Bitmap[] captcha = new Bitmap[1];
        CaptchaFetcher fetcher = new CaptchaFetcher();
        fetcher.listener = bitmap -> captcha[0] = bitmap;
        fetcher.requestCaptcha(100, 40);
        TestServer.waitFor(() -> captcha[0] != null);
        // the app holds reply listeners weakly: keep each request object reachable until its reply
        java.lang.ref.Reference.reachabilityFence(fetcher);
        String seed = CodeTableUtil.generateSeedTable();
        final String[] error = new String[1];
        TradeLogin.TradeLoginCallback callback = new TradeLogin.TradeLoginCallback() {
            public void onNoticesReceived(ArrayList<Bulletin> bulletins) { }
            public void onLoginFailed(ErrorCode e) { error[0] = String.valueOf(e); }
            public void onLoginError(String e) { error[0] = e; }
            public void onPhoneNumberError(String e) { error[0] = e; }
        };
        TradeLogin login = new TradeLogin(callback);
        login.startLogin(type, AccountKind.CUSTNO.code, customerCode.substring(0, 4), customerCode,
                typed(seed, password), TradeLoginHandlers.captchas.get(server.state), "", null, true, seed, false);
        TestServer.waitFor(() -> AccountSession.getAccount(type) != null || error[0] != null);
        java.lang.ref.Reference.reachabilityFence(login);
        return AccountSession.getAccount(type);
    }

    /** What the secure keyboard puts into a field for a page's code table seed (its mbzz). */
    public static String typed(String seed, String plain) {
        String table = CodeTableUtil.genCodeTable(seed);
        StringBuilder sb = new StringBuilder();
        for (char c : plain.toCharArray())
            sb.append(CodeTableUtil.parseCode(c, table));
        return sb.toString();
    }

    public static <F extends Fragment> F show(FragmentActivity host, F fragment, LoginType type, Bundle args) {
        args.putSerializable("loginType", type);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The function number of the last request the stub received. */
    public String lastFunction() {
        synchronized (server) {
            return server.received.get(server.received.size() - 1).get("tc_sfuncno");
        }
    }
}
