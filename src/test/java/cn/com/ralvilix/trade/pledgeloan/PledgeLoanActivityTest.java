package cn.com.ralvilix.trade.pledgeloan;

import static cn.com.ralvilix.trade.ttl.ProductScreens.dialogText;
import static cn.com.ralvilix.trade.ttl.ProductScreens.host;
import static cn.com.ralvilix.trade.ttl.ProductScreens.inDialog;
import static cn.com.ralvilix.trade.ttl.ProductScreens.list;
import static cn.com.ralvilix.trade.ttl.ProductScreens.next;
import static cn.com.ralvilix.trade.ttl.ProductScreens.ok;
import static cn.com.ralvilix.trade.ttl.ProductScreens.row;
import static cn.com.ralvilix.trade.ttl.ProductScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.PledgeLoanActivity;
import cn.com.ralvilix.trade.PledgeLoanRepayActivity;
import cn.com.ralvilix.trade.TradeRightSetActivity;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.trade.query.QueryFragment;
import cn.com.ralvilix.trade.right.RightItem;

import com.net.task.ResponseListener;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pledge loan screen opened as the trade home's tile opens it (loginType only) and the pages of its menu:
 * the right, a loan against the account's held stocks of stubs/data/holdings.tsv in the kinds of
 * stubs/data/pledge_kinds.tsv, its contract, orders and points, a top-up and the repayment.
 */
@RunWith(RobolectricTestRunner.class)
public class PledgeLoanActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();
    private PledgeLoanActivity menu;

    @After
    public void closeTheScreens() {
        session.close();
    }

    @Before
    public void openTheMenu() {
        menu = host(session, PledgeLoanActivity.class);
    }

    private PledgeLoanActivity tile(int id) {
        tap(menu.findViewById(id));
        return next(menu);
    }

    /** The right is opened as the right-setting screen's last step sends its showFunc (1900/2). */
    private void openTheRight(String showFunc) {
        final boolean[] opened = new boolean[1];
        ResponseListener openReply = (tag, body, error) -> opened[0] = true;
        cn.com.ralvilix.account.query.HttpRequest.sendRequestPlain("openPledge",
                showFunc + "&" + AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON).sessionKey, openReply);
        TestServer.waitFor(() -> opened[0]);
    }

    /** Borrows against 5000 of the first pledgeable stock (浦发银行) in the first loan kind, through the borrow pages. */
    private PledgeLoanActivity borrow() {
        openTheRight("tc_mfuncno=1900&tc_sfuncno=2");
        PledgeLoanActivity kinds = tile(R.id.borrow);
        View kind = row(kinds.findViewById(R.id.listView), 2, 0);
        // each kind reads its term and rate with the reply's labels
        assertTrue(TradeSessionRule.withText(kind, "期限 90  年利率 5.80") != null);
        tap(kind);
        RecyclerView stocks = kinds.findViewById(R.id.listView);
        // the stock's setting: 5000 shares, whose loan amount the stub works out (1900/11)
        tap(row(stocks, 1, 0));
        TestServer.waitFor(() -> inDialog(kinds, R.id.amount) != null);
        // more than the most it may pledge (its 10000 held, pledgeqty) is refused, as the trial refuses it
        ((EditText) inDialog(kinds, R.id.amount)).setText("999999");
        tap(inDialog(kinds, R.id.okBtn));
        TestServer.waitFor(() -> "浦发银行可质押数量不足".contentEquals(((android.widget.TextView) inDialog(kinds, R.id.tips)).getText()));
        ((EditText) inDialog(kinds, R.id.amount)).setText("5000");
        tap(inDialog(kinds, R.id.okBtn));
        TestServer.waitFor(() -> kinds.findViewById(R.id.order).isEnabled());
        // what the setting showed while its amount was worked out is gone with the reply
        assertEquals(null, inDialog(kinds, R.id.contentTv));
        tap(kinds.findViewById(R.id.order));
        TestServer.waitFor(() -> kinds.findViewById(R.id.buy) != null);
        tap(kinds.findViewById(R.id.buy));
        // 5000 at 7.12 and 浦发银行's pledge rate of stubs/data/pledge_stocks.tsv (0.60)
        TradeSessionRule.shows(kinds, "21360.00元已到账");
        return kinds;
    }


    @Test
    public void theRightPageLeadsToTheRightSettingAndOnceOpenedToBorrowing() {
        // borrowing before the right is opened offers the right setting too
        PledgeLoanActivity kinds = tile(R.id.borrow);
        dialogText(kinds, "您尚未签署股票质押回购协议");
        ok(kinds);
        assertEquals(TradeRightSetActivity.class.getName(), shadowOf(kinds).getNextStartedActivity().getComponent().getClassName());

        PledgeLoanActivity right = tile(R.id.rights);
        TradeSessionRule.shows(right, "未开通");
        tap(right.findViewById(R.id.signBut));
        Intent set = shadowOf(right).getNextStartedActivity();
        assertEquals(TradeRightSetActivity.class.getName(), set.getComponent().getClassName());
        String showFunc = ((RightItem) set.getSerializableExtra("rightInfo")).showFunc;
        assertTrue(showFunc, showFunc.contains("tc_mfuncno=1900&tc_sfuncno=2"));

        openTheRight(showFunc);
        PledgeLoanActivity opened = tile(R.id.rights);
        TradeSessionRule.shows(opened, "已开通");
        tap(opened.findViewById(R.id.signBut));
        assertEquals(PledgeLoanPage.Borrow, shadowOf(opened).getNextStartedActivity().getSerializableExtra("Function"));
    }

    @Test
    public void theRightAndBorrowPagesShowARefusedStatusQueryAsAMessage() {
        // the server has ended the session (a new login elsewhere replaces it)
        synchronized (session.server) {
            session.server.state.sessions.clear();
        }
        PledgeLoanActivity right = tile(R.id.rights);
        dialogText(right, "请重新登录");
        ok(right);
        assertEquals(null, inDialog(right, R.id.message_tv));
        PledgeLoanActivity kinds = tile(R.id.borrow);
        dialogText(kinds, "请重新登录");
        ok(kinds);
        assertTrue(kinds.isFinishing());
    }

    @Test
    public void aLoanIsAContractWhoseDetailTakesATopUp() {
        borrow();
        PledgeLoanActivity contracts = tile(R.id.contacts);
        tap(row(list(contracts, 1), 1, 0));
        PledgeLoanActivity detail = next(contracts);
        TradeSessionRule.shows(detail, "ZYHT");
        tap(detail.findViewById(R.id.buyBtn));
        // 1000 more of the same stock, from its 5000 still free
        PledgeLoanActivity topUp = next(detail);
        tap(row(list(topUp, 1), 1, 0).findViewById(R.id.opt));
        TestServer.waitFor(() -> inDialog(topUp, R.id.bjsl) != null);
        ((EditText) inDialog(topUp, R.id.bjsl)).setText("1000");
        tap(inDialog(topUp, R.id.okBtn));
        dialogText(topUp, "补券请求已提交");

        PledgeLoanActivity again = tile(R.id.contacts);
        tap(row(list(again, 1), 1, 0));
        TradeSessionRule.shows(next(again), "6000");
    }

    @Test
    public void aLoanShowsInTheOrdersAndPoints() {
        borrow();
        PledgeLoanActivity orders = tile(R.id.orders);
        RecyclerView today = list(orders, 1);
        tap(row(today, 1, 0));
        PledgeLoanActivity detail = next(orders);
        TradeSessionRule.shows(detail, "初始交易");
        // the history tab (a week back) lists it too
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, -7);
        ((QueryFragment) orders.getSupportFragmentManager().findFragmentById(R.id.container)).onRangeChanged(from, Calendar.getInstance());
        TestServer.waitFor(() -> "20".equals(session.lastFunction()) && today.getAdapter().getItemCount() == 1);
        PledgeLoanActivity points = tile(R.id.points);
        TradeSessionRule.shows(points, "借款积分");
        // its menu opens the points rule (1900/28 linktype 1, stubs/data/pledge_texts.tsv)
        tap(points.findViewById(R.id.menu));
        TradeSessionRule.shows(next(points), "每1000元积1分");
    }

    @Test
    public void aLoanIsRepaidFromTheRepayPages() {
        borrow();
        tap(menu.findViewById(R.id.repay));
        PledgeLoanRepayActivity repay = next(menu);
        RecyclerView contracts = repay.findViewById(R.id.rcvView);
        TestServer.waitFor(() -> contracts.getAdapter() != null && contracts.getAdapter().getItemCount() == 1);
        tap(repay.findViewById(R.id.allSelectCb));
        tap(repay.findViewById(R.id.repayBtn));
        TestServer.waitFor(() -> repay.findViewById(R.id.repayConfirm) != null && "15".equals(session.lastFunction()));
        tap(repay.findViewById(R.id.repayConfirm));
        TestServer.waitFor(() -> repay.findViewById(R.id.resultHeadTv) != null && "16".equals(session.lastFunction()));
        // the contract has ended: it left the running contracts for the ended ones' tab
        PledgeLoanActivity exist = tile(R.id.contacts);
        TestServer.waitFor(() -> "17".equals(session.lastFunction()) && exist.findViewById(R.id.rcvView).getVisibility() != View.VISIBLE);
        ((TabLayout) exist.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list(exist, 1).getAdapter().getItemCount());
    }
}
