/*
 * Shows the details of one new-stock subscription and can open the order screen for it. onCreate
 * reads every input from the launching Intent. It then either closes with a toast, when
 * subscribing is allowed but the IssueDetail or LoginType extra is absent, or adds
 * SgDetailFragment with the display values. The fragment reports back through SgDetailListener:
 * showSgInfo fills the toolbar, and onConfirmClick starts NewStockSgOrderActivity for request code
 * 10. A RESULT_OK for that request also closes this screen.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.subscription.CustomerLimit;
import cn.com.ralvilix.subscription.IssueDetail;
import cn.com.ralvilix.trade.newstock.SgDetailFragment;
import cn.com.ralvilix.trade.newstock.SgDetailFragment.SgDetailListener;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.HashMap;

public class NewStockSgDetailActivity extends BaseToolBarActivity implements SgDetailListener {

    /**
     * Read from the "shengouentity" extra and forwarded to the order screen as "singleStock"; null
     * is accepted when canShengou is false.
     */
    private IssueDetail shengouEntity;
    /**
     * Taken from the "limitMap" extra and passed on to the order screen as the "myed" extra.
     */
    private HashMap<String, CustomerLimit> limitMap;//额度
    private String stockCode;
    private String stockName;
    private String statusName;
    private String shengouCode;
    private LoginType loginType;

    /**
     * Comes from "canshengou" and defaults to false; only when it is true are the IssueDetail and
     * LoginType extras required.
     */
    private boolean canShengou;
    private CommonToolBar toolBar;

    @Override
    public final void showSgInfo(String stockCode, String stockName, String statusName) {
        toolBar.setTitle(stockName + " " + stockCode);
        toolBar.setSubTitle(statusName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The value 10 matches the request code in onConfirmClick, so only a successful order
        // closes this screen; cancelling the order returns here.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolBar = (CommonToolBar)findViewById(R.id.toolbar);
        addFontSizeButton(toolBar, CommonToolBar.Slot.RIGHT1);
        toolBar.setBackButton(true, backClickListener);

        stockCode = getIntent().getStringExtra("stockCode");
        stockName = getIntent().getStringExtra("stockName");
        statusName = getIntent().getStringExtra("statusName");
        canShengou = getIntent().getBooleanExtra("canshengou", false);
        shengouEntity = (IssueDetail)getIntent().getSerializableExtra("shengouentity");
        loginType = (LoginType) getIntent().getSerializableExtra("loginType");
        limitMap = (HashMap<String, CustomerLimit>)getIntent().getSerializableExtra("limitMap");
        shengouCode = getIntent().getStringExtra("shengouCode");
        // Example: with canshengou true and no "shengouentity" extra, the user gets a toast and
        // the activity finishes without adding a fragment; with canshengou false, missing extras
        // are let through.
        if (canShengou && (shengouEntity == null || loginType == null)) {
            new DialogManager().showShortToast(this, "没有设置股票申购参数或交易登录类型参数");
            finish();
        } else if (savedInstanceState == null) {
            Fragment dataView = new SgDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("stockCode", stockCode);
            bundle.putString("stockName", stockName);
            // The status is stored under "sgstatusName", not the Intent's "statusName" key, so
            // whatever reads these arguments must use that name.
            bundle.putString("sgstatusName", statusName);
            bundle.putBoolean("canshengou", canShengou);
            bundle.putString("shengouCode", shengouCode);
            dataView.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, dataView)
                    .commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void onConfirmClick() {
        // The entity is null when canShengou was false and no "shengouentity" extra was given; the
        // click is then ignored.
        if (shengouEntity != null) {
            Intent intent = new Intent(this, NewStockSgOrderActivity.class);
            // Type 0 makes NewStockSgOrderActivity take its single-stock branch and read the
            // "singleStock" extra.
            intent.putExtra("shengoutype", 0);
            intent.putExtra("loginType", loginType);
            intent.putExtra("singleStock", shengouEntity);
            intent.putExtra("myed", limitMap);
            startActivityForResult(intent, 10);
        }
    }
}
