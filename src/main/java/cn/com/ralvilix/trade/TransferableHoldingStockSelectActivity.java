/*
 * Lets the user pick one of their holdings and hands it back to the calling screen. On every
 * resume it first requires a valid phone number, starting registration with request code 1 if
 * there is none. It then asks TradeStatusManager to check trading status with request code 2. Only
 * when that check passes does it lock the session to this screen and add a fresh PositionFragment
 * carrying loginType. onActivityResult closes the screen when either of those requests is
 * abandoned. A tapped position goes back under the "Position" extra with RESULT_OK.
 */
package cn.com.ralvilix.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.Navigator;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.margin.PositionFragment;

import com.ralvilix.trade.TradeStatusManager;
import com.ralvilix.trade.SessionLockManager;

public class TransferableHoldingStockSelectActivity extends BaseToolBarActivity implements PositionFragment.PositionFragmentListener {
    /**
     * Required: onCreate and onNewIntent throw when the "loginType" extra is absent, and
     * onPositionAction switches it to the common type.
     */
    private LoginType loginType;

    @Override
    public final void onStockClick(Position position) {
        Intent intent = new Intent();
        intent.putExtra("Position", position);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration (request 1) must end in RESULT_OK or the screen closes; for the
        // trade-status request (2) only an explicit cancel closes it.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK)
                finish();
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_CANCELED)
                finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginType = (LoginType) getIntent().getSerializableExtra("loginType");
        if (loginType == null)
            throw new NullPointerException("没有指定交易类型");

        setContentView(R.layout.trade_position_activity);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.title);
        assert title != null;
        title.setText(R.string.myPosition);

        View v = findViewById(R.id.backBtn);
        assert v != null;
        v.setOnClickListener(backClickListener);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loginType = (LoginType) intent.getSerializableExtra("loginType");
        if (loginType == null)
            throw new NullPointerException("没有指定交易类型");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stops the checks and the fragment rebuild when onActivityResult has already called
        // finish.
        if (isFinishing())
            return;

        String phoneNum = PhoneNumHolder.getPhoneNum();
        if (!LoginInfoChecker.isPhoneNumber(phoneNum)) {
            Navigator.startRegisterForResult(this, 1);
        } else if (TradeStatusManager.checkTradeStatus(this, 2, this.loginType)){
            SessionLockManager.setActivity(this, this.loginType);
            // The old fragment is removed and a new one added on every successful resume, so the
            // holdings are queried again with the current loginType.
            PositionFragment frag = (PositionFragment) getSupportFragmentManager().findFragmentById(R.id.positionFrame);
            if (frag != null)
                getSupportFragmentManager().beginTransaction().remove(frag).commit();

            frag = new PositionFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("loginType", loginType);
            frag.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.positionFrame, frag).commit();
        }
    }

    @Override
    public final void onPositionAction() {
        // Switches to the common login type and reruns the resume checks, which rebuilds the
        // fragment and queries the holdings again.
        loginType = LoginType.LOGIN_TYPE_COMMON;
        onResume();//重新查询
    }
}
