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
        return loginAgain(type, customerCode, password);
    }

    /** A further login on the running stub, its state kept (null when refused). */
    public LoginAccount loginAgain(LoginType type, String customerCode, String password) {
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
        LoginType other = type == LoginType.LOGIN_TYPE_COMMON ? LoginType.LOGIN_TYPE_CREDIT : LoginType.LOGIN_TYPE_COMMON;
        LoginAccount otherBefore = AccountSession.getAccount(other);
        TradeLogin login = new TradeLogin(callback);
        login.startLogin(type, AccountKind.CUSTNO.code, customerCode.substring(0, 4), customerCode,
                typed(seed, password), TradeLoginHandlers.captchas.get(server.state), "", null, true, seed, false);
        TestServer.waitFor(() -> AccountSession.getAccount(type) != null || error[0] != null);
        // the login then logs the other type in by itself where the stub's righttoken allows it (common always, credit
        // for a credit customer): wait for that reply too, or it lands in a later step or test, or is dropped
        LoginAccount account = AccountSession.getAccount(type);
        if (error[0] == null && account != null && (other == LoginType.LOGIN_TYPE_COMMON
                || server.state.accounts.values().stream().anyMatch(a -> a.credit && TradeLoginHandlers.customerCode(a).equals(account.accountId))))
            TestServer.waitFor(() -> AccountSession.getAccount(other) != null && AccountSession.getAccount(other) != otherBefore);
        java.lang.ref.Reference.reachabilityFence(login);
        return AccountSession.getAccount(type);
    }

    /** Gives a customer of the running stub a last risk rating: date, level code, level name, score. */
    public void rate(String customer, String... rating) {
        synchronized (server) {
            org.robolectric.util.ReflectionHelpers.setField(stub.BankHandlers.bank(server.state.accounts.get(customer)), "rating", rating);
        }
    }

    /** What the secure keyboard puts into a field for a page's code table seed (its mbzz). */
    public static String typed(String seed, String plain) {
        String table = CodeTableUtil.genCodeTable(seed);
        StringBuilder sb = new StringBuilder();
        for (char c : plain.toCharArray())
            sb.append(CodeTableUtil.parseCode(c, table));
        return sb.toString();
    }

    /** What the secure keyboard puts into a field of a page whose code table seed (its mbzz) is held in seedField. */
    public static String typed(Object page, String seedField, String plain) {
        try {
            Class<?> c = page.getClass();
            while (!java.util.Arrays.stream(c.getDeclaredFields()).anyMatch(x -> x.getName().equals(seedField)))
                c = c.getSuperclass();
            java.lang.reflect.Field f = c.getDeclaredField(seedField);
            f.setAccessible(true);
            return typed((String) f.get(page), plain);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static <F extends Fragment> F show(FragmentActivity host, F fragment, LoginType type, Bundle args) {
        args.putSerializable("loginType", type);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Taps a tile of a screen (taps within 500 ms of the clock's start are ignored) and opens what it starts. */
    public static android.app.Activity open(android.app.Activity from, int tile) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        from.findViewById(tile).performClick();
        return start(org.robolectric.Shadows.shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    public static android.app.Activity start(android.content.Intent next) {
        try {
            return org.robolectric.Robolectric.buildActivity((Class<? extends android.app.Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void shows(android.app.Activity screen, String text) {
        TestServer.waitFor(() -> shown(screen).contains(text));
    }

    /** The text a screen shows (its visible text views, laid out on a 480x4000 window), joined with '|'. */
    public static String shown(android.app.Activity screen) {
        android.view.View root = screen.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        StringBuilder text = new StringBuilder();
        collect(root, text);
        return text.toString();
    }

    /** The first visible text view under a view that reads exactly text, or null. */
    public static android.view.View withText(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE)
            return null;
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()))
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void collect(android.view.View view, StringBuilder text) {
        if (view.getVisibility() != android.view.View.VISIBLE)
            return;
        if (view instanceof android.widget.TextView)
            text.append(((android.widget.TextView) view).getText()).append('|');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
    }

    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> launched = new ArrayList<>();

    /** Starts a screen with its opener's intent as the system does; close() ends it. */
    public <A extends android.app.Activity> A launch(Class<A> type, android.content.Intent intent) {
        org.robolectric.android.controller.ActivityController<A> c = org.robolectric.Robolectric.buildActivity(type, intent).setup();
        launched.add(c);
        return c.get();
    }

    /** For @After: ends the screens launch() started, so no page of one test hears the next one's replies. */
    public void close() {
        for (org.robolectric.android.controller.ActivityController<?> c : launched)
            c.pause().stop().destroy();
        launched.clear();
    }

    /** How many requests of a function the stub received. */
    public long sent(String function) {
        synchronized (server) {
            return server.received.stream().filter(r -> function.equals(r.get("tc_sfuncno"))).count();
        }
    }

    /** The function number of the last request the stub received. */
    public String lastFunction() {
        synchronized (server) {
            return server.received.get(server.received.size() - 1).get("tc_sfuncno");
        }
    }

    /** The dialog a page shows last (confirmation, message), waiting for it while replies come. */
    public static android.support.v4.app.DialogFragment dialog(FragmentActivity activity) {
        final android.support.v4.app.DialogFragment[] found = new android.support.v4.app.DialogFragment[1];
        TestServer.waitFor(() -> (found[0] = lastDialog(activity)) != null);
        return found[0];
    }

    private static android.support.v4.app.DialogFragment lastDialog(FragmentActivity activity) {
        java.util.List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            all.addAll(f.getChildFragmentManager().getFragments());
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i) instanceof android.support.v4.app.DialogFragment && all.get(i).getView() != null
                    && all.get(i).getView().findViewById(cn.com.ralvilix.jl.R.id.okBtn) != null)
                return (android.support.v4.app.DialogFragment) all.get(i);
        return null;
    }

    /** Taps OK on the dialog the page shows last; returns its text. */
    public static String ok(FragmentActivity activity) {
        android.view.View dialog = dialog(activity).getView();
        android.widget.TextView content = dialog.findViewById(cn.com.ralvilix.jl.R.id.contentTv);
        dialog.findViewById(cn.com.ralvilix.jl.R.id.okBtn).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return content == null ? "" : String.valueOf(content.getText());
    }

    /** Taps the text button of the page's toolbar (CommonToolBar, right slot) that reads text. */
    public static void tapToolbar(FragmentActivity activity, String text) {
        android.widget.LinearLayout buttons = ((cn.com.ralvilix.widget.CommonToolBar) activity.findViewById(cn.com.ralvilix.jl.R.id.toolbar))
                .buttonGroups.get(cn.com.ralvilix.widget.CommonToolBar.Slot.RIGHT1);
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (buttons.getChildAt(i) instanceof android.widget.TextView
                    && text.equals(String.valueOf(((android.widget.TextView) buttons.getChildAt(i)).getText()))) {
                buttons.getChildAt(i).performClick();
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no toolbar button " + text);
    }

    /** Waits for the page to start screen for a result (passing over earlier starts) and returns that start. */
    public static org.robolectric.shadows.ShadowActivity.IntentForResult started(android.app.Activity page, Class<?> screen) {
        final org.robolectric.shadows.ShadowActivity.IntentForResult[] start = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        TestServer.waitFor(() -> (start[0] = org.robolectric.Shadows.shadowOf(page).getNextStartedActivityForResult()) != null
                && start[0].intent.getComponent().getClassName().equals(screen.getName()));
        return start[0];
    }

    /** The suitability step of an order: the common sign page it opened, each notice accepted there, and its result back. */
    public static void signed(android.app.Activity page) {
        org.robolectric.shadows.ShadowActivity.IntentForResult start = started(page, CommonSignActivity.class);
        CommonSignActivity signing = org.robolectric.Robolectric.buildActivity(CommonSignActivity.class, start.intent).setup().get();
        while (!signing.isFinishing())
            accept(signing);
        org.robolectric.Shadows.shadowOf(page).receiveResult(start.intent, org.robolectric.Shadows.shadowOf(signing).getResultCode(), null);
    }

    /** Accepts the notice a sign page shows: once its text shows, ticked, signed (step sign) and the message confirmed. */
    public static void accept(FragmentActivity signing) {
        TestServer.waitFor(() -> {
            android.view.View box = signing.findViewById(cn.com.ralvilix.jl.R.id.acceptedCb);
            return box != null && box.getVisibility() == android.view.View.VISIBLE && box.isEnabled();
        });
        tap(signing.findViewById(cn.com.ralvilix.jl.R.id.acceptedCb));
        tap(signing.findViewById(cn.com.ralvilix.jl.R.id.okBtn));
        confirm(signing);
    }

    /** Taps a view as a user does: taps within 500 ms of the last one (and of the clock's start) are ignored. */
    public static void tap(android.view.View view) {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        view.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Touches a field and types on the secure keyboard that it shows (failing if none shows): each argument is a key's
     * label (清空, 删除 ...) or else one key per character; 完成 is the keyboard's title button.
     */
    public static void type(android.widget.EditText field, String... keys) {
        field.requestFocus();
        field.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.Dialog keyboard = null;
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (shown.isShowing() && shown.findViewById(com.ralvilix.softkeyboard.SoftKeyboardResources.ViewIds.keyboard) != null)
                keyboard = shown;
        if (keyboard == null)
            throw new AssertionError("no keyboard shows for the field");
        // the keyboard's window takes no focus (FLAG_NOT_FOCUSABLE): the field's window keeps it, as Robolectric does not
        // model, and keys it sends as key events (删除) reach the field
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(field.getRootView(), "getViewRootImpl"))).callWindowFocusChanged(true);
        for (String key : keys) {
            if ("完成".equals(key)) {
                keyboard.findViewById(com.ralvilix.softkeyboard.SoftKeyboardResources.ViewIds.finishTv).performClick();
                continue;
            }
            com.ralvilix.softkeyboard.input.StockKeyboardView view = keyboard.findViewById(com.ralvilix.softkeyboard.SoftKeyboardResources.ViewIds.keyboard);
            if (!press(view, key))
                for (char c : key.toCharArray())
                    if (!press(view, String.valueOf(c)))
                        throw new AssertionError("no key " + c);
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Presses the key of that label on a keyboard view as a touch does; false when it has none. */
    public static boolean press(com.ralvilix.softkeyboard.input.StockKeyboardView view, String label) {
        for (android.inputmethodservice.Keyboard.Key key : view.keyboard.getKeys())
            if (key.label != null && label.contentEquals(key.label)) {
                org.robolectric.util.ReflectionHelpers.<android.inputmethodservice.KeyboardView.OnKeyboardActionListener>callInstanceMethod(
                        android.inputmethodservice.KeyboardView.class, view, "getOnKeyboardActionListener").onKey(key.codes[0], key.codes);
                return true;
            }
        return false;
    }

    /** Waits for the page's message (the reply's), taps its OK a second after the last tap and returns its text. */
    public static String confirm(FragmentActivity page) {
        dialog(page);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        return ok(page);
    }

    /** Waits for the message that follows a confirmation (a dialog without a cancel button), taps OK and returns its text. */
    public static String okMessage(FragmentActivity page) {
        TestServer.waitFor(() -> dialog(page).getView().findViewById(cn.com.ralvilix.jl.R.id.cancelBtn) == null);
        return ok(page);
    }
}
