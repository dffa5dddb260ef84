/*
 * Hosts one password-change screen, picked by the "passType" extra: the trade-password fragment
 * for TRADE, and the fund-password fragment for any other value, including a missing extra. The
 * hosted fragment calls onFundSelected, which opens SelectFundActivity. The id the user picks
 * comes back through onActivityResult and goes to the fragment in the container, which is treated
 * as a ModifyFundPasswordFragment.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.trade.fund.FundAccount;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.password.ModifyFundPasswordFragment;
import cn.com.ralvilix.trade.password.ModifyTradePasswordFragment;
import cn.com.ralvilix.trade.password.OnSelectFundListener;
import cn.com.ralvilix.trade.password.SelectTarget;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

//修改密码
public class ModifyPassActivity extends LoginRequiredActivity implements OnSelectFundListener {
    /**
     * Set in onCreate. Its title is written only when a fresh fragment is created.
     */
    private CommonToolBar toolbar;

    //选择一个资金账户
    @Override
    public final void onFundSelected(ArrayList<FundAccount> fundlist, String fundId) {
        // Request code 3 is the one onActivityResult handles. The current fund goes out as
        // "select" and the chosen one comes back as "fundid".
        Intent intent = new Intent(this, SelectFundActivity.class);
        // loginType is inherited from LoginRequiredActivity and is passed along so the picker
        // works under the same login type as this page.
        intent.putExtra("loginType", loginType);
        intent.putParcelableArrayListExtra("fundlist", fundlist);
        intent.putExtra("select", fundId);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 3 is handled. A cancelled pick or a null intent leaves the fund already
        // shown on the page unchanged.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {
                String fundId = data.getStringExtra("fundid");
                // The container holds the fragment that onCreate added, so this lookup returns the
                // page that asked for the pick.
                Fragment list = getSupportFragmentManager().findFragmentById(R.id.container);
                ((ModifyFundPasswordFragment) list).selectFund(fundId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        addFontSizeButton(toolbar, CommonToolBar.Slot.RIGHT1);
        toolbar.setBackButton(true, backClickListener);

        //从上级页面传入是修改交易密码还是修改资金密码
        Intent data = getIntent();
        // This is null when the extra is absent, and null falls to the else branch below, which
        // opens the fund-password page.
        SelectTarget selectType = (SelectTarget) data.getSerializableExtra("passType");

        // After a restore, the fragment manager re-attaches the earlier fragment, so adding one
        // here would stack a second page in the container.
        if (savedInstanceState == null) {
            Fragment fragment;
            if (selectType == SelectTarget.TRADE) {
                fragment = new ModifyTradePasswordFragment();
                toolbar.setTitle("修改交易密码");
            } else {
                fragment = new ModifyFundPasswordFragment();
                toolbar.setTitle("修改资金密码");
            }
            Bundle args = new Bundle();
            // The fragment reads the login type from its arguments under the same "loginType" key
            // that the activity got it from.
            args.putSerializable("loginType", loginType);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

}
