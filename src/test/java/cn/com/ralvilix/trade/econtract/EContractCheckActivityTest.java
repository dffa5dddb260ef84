package cn.com.ralvilix.trade.econtract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.EContractCheckActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The e-contract check opened as TradeNavigator.openEContractCheck opens it (cash product AA0007): the fund and its signing state (1400/245 with ofcode). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EContractCheckActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();

    @Test
    public void theCheckPageShowsTheFundAndItsSigningState() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EContractCheckActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        start.putExtra("ofCode", "AA0007");
        EContractCheckActivity activity = Robolectric.buildActivity(EContractCheckActivity.class, start).setup().get();
        TextView fund = activity.findViewById(R.id.fundNameTv);
        TextView status = activity.findViewById(R.id.contractStatusTv);
        TestServer.waitFor(() -> fund.getText().toString().contains("AA0007"));
        assertEquals("未签署", status.getText().toString());
    }
}
