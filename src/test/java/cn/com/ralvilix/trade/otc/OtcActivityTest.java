package cn.com.ralvilix.trade.otc;

import static cn.com.ralvilix.trade.ttl.ProductScreens.dialogText;
import static cn.com.ralvilix.trade.ttl.ProductScreens.host;
import static cn.com.ralvilix.trade.ttl.ProductScreens.list;
import static cn.com.ralvilix.trade.ttl.ProductScreens.next;
import static cn.com.ralvilix.trade.ttl.ProductScreens.ok;
import static cn.com.ralvilix.trade.ttl.ProductScreens.row;
import static cn.com.ralvilix.trade.ttl.ProductScreens.tap;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.OtcActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The OTC products screen opened as the trade home's tile opens it (loginType only) and the pages of its menu,
 * against the two products of stubs/data/otc_products.tsv.
 */
@RunWith(RobolectricTestRunner.class)
public class OtcActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();
    private OtcActivity menu;

    @After
    public void closeTheScreens() {
        session.close();
    }

    @Before
    public void openTheMenu() {
        menu = host(session, OtcActivity.class);
    }

    private OtcActivity tile(int id) {
        tap(menu.findViewById(id));
        return next(menu);
    }


    /** Accepts the agreement page shown over the buy page and waits for the buy page again. */
    private static void accept(OtcActivity buy) {
        TestServer.waitFor(() -> buy.findViewById(R.id.acceptedCb) != null);
        tap(buy.findViewById(R.id.acceptedCb));
        tap(buy.findViewById(R.id.okBtn));
        TestServer.waitFor(() -> buy.findViewById(R.id.acceptedCb) == null);
    }

    /** Buys 60000 of 稳健1号 from its card's details, accepting its agreement and suitability. */
    private void buy() {
        OtcActivity products = tile(R.id.products);
        tap(row(products.findViewById(R.id.listView), 2, 0));
        OtcActivity info = next(products);
        TestServer.waitFor(() -> "稳健1号收益凭证".equals(((TextView) info.findViewById(R.id.name)).getText().toString()));
        tap(info.findViewById(R.id.buy));
        OtcActivity buy = next(info);
        // the product contract (1700/4) is read and accepted
        tap(row(buy.findViewById(R.id.listView), 1, 0));
        accept(buy);
        ((EditText) buy.findViewById(R.id.orderAmount)).setText("60000");
        // the suitability result (1700/11) is accepted, then the order confirmed (1700/12)
        tap(buy.findViewById(R.id.buy));
        accept(buy);
        ok(buy);
        TestServer.waitFor(() -> "12".equals(session.lastFunction()));
    }

    @Test
    public void aProductIsBoughtFromItsDetailsAfterItsAgreementAndSuitability() {
        buy();
        // a day later by the server's clock the holding still shows the day it was bought
        String bought = java.time.LocalDate.now(stub.State.clock).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        stub.State.clock = java.time.Clock.offset(stub.State.clock, java.time.Duration.ofDays(1));
        OtcActivity positions = tile(R.id.position);
        TestServer.waitFor(() -> "60000.00".equals(((TextView) positions.findViewById(R.id.totalMarketValue)).getText().toString()));
        TradeSessionRule.shows(positions, bought);
    }

    @Test
    public void aHeldProductIsRedeemedFromItsPositionDetail() {
        buy();
        OtcActivity positions = tile(R.id.position);
        TestServer.waitFor(() -> "60000.00".equals(((TextView) positions.findViewById(R.id.totalMarketValue)).getText().toString()));
        tap(row(list(positions, 1), 1, 0));
        OtcActivity detail = next(positions);
        TestServer.waitFor(() -> detail.findViewById(R.id.redeemBtn).isEnabled() && "15".equals(session.lastFunction()));
        tap(detail.findViewById(R.id.redeemBtn));
        OtcActivity redeem = next(detail);
        ((EditText) redeem.findViewById(R.id.input)).setText("10000");
        tap(redeem.findViewById(R.id.confirmBtn));
        ok(redeem);
        dialogText(redeem, "");
        OtcActivity after = tile(R.id.position);
        TestServer.waitFor(() -> "50000.00".equals(((TextView) after.findViewById(R.id.totalMarketValue)).getText().toString()));
        // the redemption was paid at once and the subscription is partly redeemed: neither can be cancelled
        TradeSessionRule.shows(tile(R.id.cancel), "暂无数据");
        assertEquals(200000 - 60000 + 10000, session.server.state.accounts.get("10001").balance, 0.001);
    }

    @Test
    public void todaysOrderIsListedAndCancelledAndItsContractShown() {
        buy();
        assertEquals(1, list(tile(R.id.contractQuery), 1).getAdapter().getItemCount());
        OtcActivity orders = tile(R.id.orderQuery);
        tap(row(list(orders, 1), 1, 0));
        TradeSessionRule.shows(next(orders), "认购");

        OtcActivity cancel = tile(R.id.cancel);
        tap(row(list(cancel, 1), 1, 0));
        ok(cancel);
        dialogText(cancel, "");
        OtcActivity positions = tile(R.id.position);
        TestServer.waitFor(() -> "0.00".equals(((TextView) positions.findViewById(R.id.totalMarketValue)).getText().toString()));
    }
}
