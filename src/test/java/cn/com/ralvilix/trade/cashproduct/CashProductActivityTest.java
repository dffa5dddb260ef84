/*
 * Drives the cash product screen under Robolectric against the stub server, logged in through the
 * session rule that the screens and direct requests share. Each test opens the home screen, and
 * its items start the same activity again with a CONTENT code that item() checks before returning
 * the new page. The tests sign the product's e-contract, book, cancel and query a withdrawal, are
 * refused a booking of another product, and sign for a quick withdrawal before checking its
 * minimum and fee. Assertions read the screens' views and dialogs, and the stub's state through
 * session.server.state and lastFunction().
 */
package cn.com.ralvilix.trade.cashproduct;

import static cn.com.ralvilix.trade.ttl.ProductScreens.dialogText;
import static cn.com.ralvilix.trade.ttl.ProductScreens.host;
import static cn.com.ralvilix.trade.ttl.ProductScreens.next;
import static cn.com.ralvilix.trade.ttl.ProductScreens.ok;
import static cn.com.ralvilix.trade.ttl.ProductScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.cashquery.SubscribeHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.CashProductActivity;
import cn.com.ralvilix.trade.EContractCheckActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The cash product screen opened as the trade home's tile opens it (loginType only), and each of its items,
 * which open the same activity with their CONTENT code, against the account's 20000.00 share of the stub.
 */
@RunWith(RobolectricTestRunner.class)
public class CashProductActivityTest {
    /**
     * One rule per test instance: it holds the login and the stub whose account balance and last
     * function number the tests read.
     */
    private final TradeSessionRule session = new TradeSessionRule();
    private CashProductActivity main;

    @After
    public void closeTheScreens() {
        // Closes the session after each test so that no screen or login is carried into the next
        // one.
        session.close();
    }

    @Before
    public void openTheHome() {
        main = host(session, CashProductActivity.class);
    }

    /** The page an item of the home opens. */
    private CashProductActivity item(int id, int content) {
        tap(main.findViewById(id));
        // The page opened by the tap is taken from the home's next started activity, so a tap that
        // opens nothing fails here rather than later.
        CashProductActivity page = next(main);
        // Defaulting to -1 makes a missing CONTENT extra fail the comparison instead of matching a
        // zero code.
        assertEquals(content, page.getIntent().getIntExtra("CONTENT", -1));
        return page;
    }

    @Test
    public void theHomeShowsTheBriefOnceTheContractIsSignedAndTheYieldItemListsTheYields() {
        // before the product's e-contract is signed (1400/213 errcode 6002) the home offers the e-contract check
        dialogText(main, "尚未签署现金增利电子合同");
        // Confirming the unsigned-contract dialog is what starts the e-contract check, which is
        // then read from the started intents.
        ok(main);
        Intent check = shadowOf(main).getNextStartedActivity();
        assertEquals(EContractCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("AA0007", check.getStringExtra("ofCode"));
        // signed as the e-contract page's last step sends it (1400/248)
        final boolean[] signed = new boolean[1];
        // The lambda can't assign a captured local, so a one-element array carries the reply flag
        // back to the waiting test.
        ResponseListener reply = (tag, body, error) -> signed[0] = true;
        HttpRequest.sendRequestPlain("signEcontract", "tc_mfuncno=1400&tc_sfuncno=248&"
                + AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON).sessionKey + "&signrisknotice=1&action=A&fundcode=AA0007", reply);
        TestServer.waitFor(() -> signed[0]);
        // The home is started again from its own intent so that it queries once more, now with the
        // contract signed.
        CashProductActivity home = (CashProductActivity) TradeSessionRule.start(main.getIntent());
        TestServer.waitFor(() -> "20000.00".equals(((TextView) home.findViewById(R.id.share)).getText().toString()));

        CashProductActivity yields = item(R.id.queryYield, 10);
        Fragment page = yields.getSupportFragmentManager().findFragmentById(R.id.container);
        // the ten days of stubs/data/cash_yields.tsv
        TestServer.waitFor(() -> {
            // The yield page keeps its adapter in a private field, read by reflection; it stays
            // null until the list arrives.
            RecyclerView.Adapter<?> adapter = ReflectionHelpers.getField(page, "adapter");
            return adapter != null && adapter.getItemCount() == 10;
        });
        TradeSessionRule.shows(yields, "2.135");
    }

    @Test
    public void aBookedWithdrawalIsListedAndCancelled() {
        CashProductActivity book = item(R.id.subscribeWithdraw, 1);
        // The time field fills only once the booking page's query has answered, so the amount is
        // entered after that.
        TestServer.waitFor(() -> ((TextView) book.findViewById(R.id.time)).getText().length() > 0);
        // the booking page names the product (1400/215), whose code the booking sends
        assertEquals("现金增利", ((TextView) book.findViewById(R.id.productName)).getText().toString());
        ((EditText) book.findViewById(R.id.money)).setText("5000");
        tap(book.findViewById(R.id.ok));
        ok(book);
        dialogText(book, book.getString(R.string.subscribesuccess));

        CashProductActivity cancel = item(R.id.cancelSubscription, 4);
        ListView cancellable = cancel.findViewById(R.id.list);
        TestServer.waitFor(() -> cancellable.getAdapter().getCount() == 1);
        // The row is built straight from the adapter, outside any layout pass, so that its cancel
        // button can be tapped.
        View row = cancellable.getAdapter().getView(0, null, cancellable);
        tap(row.findViewById(R.id.cancel));
        ok(cancel);
        dialogText(cancel, cancel.getString(R.string.cancelSubscribeSuccess));
        // the query lists the booking as cancelled
        CashProductActivity query = item(R.id.querySubscription, 9);
        tap(query.findViewById(R.id.search));
        ListView booked = query.findViewById(R.id.list);
        TestServer.waitFor(() -> booked.getAdapter().getCount() == 1);
        // The booking that was cancelled above is the only row, and its text must carry the
        // cancelled status.
        assertTrue(String.valueOf(booked.getAdapter().getItem(0)).contains("已撤销"));

        // a booking of another product is refused
        final String[] refused = new String[1];
        // The handler is called directly because a product code not offered by the screen can only
        // be sent this way.
        SubscribeHandler other = new SubscribeHandler(new SubscribeHandler.SubscribeCallback() {
            public void onSubscribed() { refused[0] = "booked"; }
            public void onQueryError(String message) { refused[0] = message; }
            public void onNetError(ErrorCode errno) { refused[0] = String.valueOf(errno); }
            public void onRecords(java.util.List<java.util.EnumMap<FieldKey, Object>> records) { }
        });
        other.subscribe(AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON).sessionKey,
                java.time.LocalDate.now().plusDays(1).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE), "100", "XX0001");
        TestServer.waitFor(() -> refused[0] != null);
        // Keeps the handler and its callback reachable until the reply has been recorded, so
        // neither is collected while the wait runs.
        java.lang.ref.Reference.reachabilityFence(other);
        assertEquals("产品不存在", refused[0]);
    }

    @Test
    public void theUnsignedQuickWithdrawalLeadsToSigningThenWithdraws() {
        CashProductActivity quick = item(R.id.quickWithdraw, 2);
        dialogText(quick, "尚未签署");
        ok(quick);
        CashProductActivity sign = next(quick);
        // Confirming the unsigned notice leads to the signing page, CONTENT 3, rather than back to
        // the withdrawal.
        assertEquals(3, sign.getIntent().getIntExtra("CONTENT", -1));
        TradeSessionRule.shows(sign, "快速取现协议：工作日");
        tap(sign.findViewById(R.id.acceptedCb));
        tap(sign.findViewById(R.id.okBtn));
        dialogText(sign, "签署成功");

        // The withdrawal page is opened anew so that it loads with the agreement now signed.
        quick = item(R.id.quickWithdraw, 2);
        CashProductActivity page = quick;
        TestServer.waitFor(() -> ((TextView) page.findViewById(R.id.share)).getText().toString().contains("20000.00"));
        // 最低取现 is the product's minimum (stubs/data/econ_products.tsv quickmin), below which a withdrawal is refused
        assertEquals("20000.00|100.00", ((TextView) quick.findViewById(R.id.maxAmount)).getText() + "|" + ((TextView) quick.findViewById(R.id.minAmount)).getText());
        ((EditText) quick.findViewById(R.id.withdrawAmount)).setText("50");
        tap(quick.findViewById(R.id.ok));
        // 50 is below the 100.00 minimum, so the amount is refused before any request is sent.
        dialogText(quick, "取现金额低于最低取现金额100.00");
        ok(quick);
        ((EditText) quick.findViewById(R.id.withdrawAmount)).setText("1000");
        tap(quick.findViewById(R.id.ok));
        // the confirmation shows the fee of the seeded rate (0.05%) and what reaches the account
        View confirm = TradeSessionRule.dialog(quick).getView();
        // At a rate of 0.05%, withdrawing 1000 costs 0.50, and 1000 − 0.50 = 999.50 reaches the
        // account.
        assertTrue(TradeSessionRule.withText(confirm, "0.50") != null && TradeSessionRule.withText(confirm, "999.50") != null);
        // The balance is read before the confirmation so the credit of 999.50 can be measured
        // against it.
        double before = session.server.state.accounts.get("10001").balance;
        ok(quick);
        dialogText(quick, quick.getString(R.string.quickWithdrawSuccessPrompt));
        // Function 299 is awaited before the balance is compared, since the stub's reply may come
        // after the success dialog.
        TestServer.waitFor(() -> "299".equals(session.lastFunction()));
        assertEquals(before + 999.50, session.server.state.accounts.get("10001").balance, 0.001);
        // the share fell by the amount withdrawn
        CashProductActivity again = item(R.id.quickWithdraw, 2);
        // The share falls by the full 1000 withdrawn, fee included: 20000.00 − 1000 = 19000.00.
        TestServer.waitFor(() -> ((TextView) again.findViewById(R.id.share)).getText().toString().contains("19000.00"));
    }

    @Test
    public void aRuleItemShowsItsRule() {
        // CONTENT 5 is the rule item, whose page only shows text and sends nothing.
        TradeSessionRule.shows(item(R.id.subscribeWithdrawRule, 5), "预约取款规则：工作日15:00前提交");
    }
}
