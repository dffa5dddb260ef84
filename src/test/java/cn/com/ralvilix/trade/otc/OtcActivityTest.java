package cn.com.ralvilix.trade.otc;

import static cn.com.ralvilix.trade.ttl.ProductScreens.dialogText;
import static cn.com.ralvilix.trade.ttl.ProductScreens.list;
import static cn.com.ralvilix.trade.ttl.ProductScreens.next;
import static cn.com.ralvilix.trade.ttl.ProductScreens.ok;
import static cn.com.ralvilix.trade.ttl.ProductScreens.row;
import static cn.com.ralvilix.trade.ttl.ProductScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.otc.ProductBuy;
import cn.com.ralvilix.otc.ProductBuyInfo;
import cn.com.ralvilix.otc.ProductInfoQuery;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.OtcActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import com.net.task.ErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The OTC products screen opened as the trade home's tile opens it (loginType only) and the pages of its menu,
 * against the two products of stubs/data/otc_products.tsv.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtcActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();
    private OtcActivity menu;
    private String bought;

    @Before
    public void openTheMenu() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OtcActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        menu = Robolectric.buildActivity(OtcActivity.class, start).setup().get();
    }

    private OtcActivity tile(int id) {
        tap(menu.findViewById(id));
        return next(menu);
    }


    /** A purchase of 60000 of SA0001, as the buy page's presenter sends it once its steps are accepted. */
    private void buy() {
        OtcViewContract.ViewCallback view = new OtcViewContract.ViewCallback() {
            @Override public void setLoading(boolean loading) { }
            @Override public void onSummaryItems(ProductBuy.SuitabilityItem[] items) { }
            @Override public void onPositionDetail(ProductBuyInfo buyInfo) { }
            @Override public void onPositionSelected(ProductInfoQuery info, int selectIndex) { }
            @Override public void onPositionLoaded(ProductInfoQuery info) { bought = ""; }
            @Override public void onRequestSuccess(ErrorCode e) { }
            @Override public void onRequestError(ErrorCode e) { }
            @Override public void onMessage(String m) { bought = m; }
            @Override public void onDetailChanged(String title, String text) { }
            @Override public void onWarning(String w) { }
            @Override public void onDialog(String m) { }
            @Override public void onFailure(String f) { }
        };
        OtcProductBuyPresenter presenter = new OtcProductBuyPresenter(view, "SA0001", "0001", LoginType.LOGIN_TYPE_COMMON);
        presenter.startProduct();
        TestServer.waitFor(() -> bought != null);
        bought = null;
        presenter.sendBuy("60000");
        TestServer.waitFor(() -> bought != null);
        java.lang.ref.Reference.reachabilityFence(view);
    }

    @Test
    public void aProductCardOpensItsDetailsWhoseBuyButtonOpensTheBuyPage() {
        OtcActivity products = tile(R.id.products);
        tap(row(products.findViewById(R.id.listView), 2, 0));
        OtcActivity info = next(products);
        TestServer.waitFor(() -> "稳健1号收益凭证".equals(((TextView) info.findViewById(R.id.name)).getText().toString()));
        tap(info.findViewById(R.id.buy));
        OtcActivity buy = next(info);
        TradeSessionRule.shows(buy, "稳健1号收益凭证产品合同");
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
