/*
 * Direct cash repayment screen titled with TradeType.XJHK's label. The header menu shows the
 * repay-money rule tip in a dialog, and the transfer link opens money transfer. A
 * DirectRepayFragment in orderFrame does the repayment. Its callbacks either close the screen when
 * repayment is done or open contract selection.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.trade.margin.DirectRepayFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

public class CreditRepayMoneyDirectlyActivity extends LoginRequiredActivity implements DirectRepayFragment.RepayListener{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_repay_money_directly_activity);

        //找到跳转页面按钮，设置事件
        final View backBtn = findViewById(R.id.backBtn);
        final TextView titleView = (TextView) findViewById(R.id.title);
        final TextView debtPwr = (TextView) findViewById(R.id.menu);

        backBtn.setOnClickListener(backClickListener);
        titleView.setText(TradeType.XJHK.label);
        debtPwr.setText(getString(R.string.repayMoneyRule));
        //点击跳转到还款规则页面
        debtPwr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no tip is stored for this key, the click does nothing.
                TipInfo tipInfo = TipManager.getTip(TipKey.REPAY_MONEY_RULE);
                if (tipInfo != null) {
                    new DialogManager().showAlertWithTitle(tipInfo.title, tipInfo.content, null, CreditRepayMoneyDirectlyActivity.this, 0);
                }
            }
        });

        //点击跳转到转账窗口
        View transferLink = findViewById(R.id.transferLink);
        assert transferLink != null;
        // The transfer always uses the credit login type with 1, whatever loginType this screen
        // has.
        transferLink.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                TradeNavigator.openMoneyTransfer(CreditRepayMoneyDirectlyActivity.this, LoginType.LOGIN_TYPE_CREDIT, 1);
            }
        });

        final FragmentManager fm = getSupportFragmentManager();
        DirectRepayFragment f = (DirectRepayFragment) fm.findFragmentById(R.id.orderFrame);
        // The fragment is built only once. After recreation the restored one is kept, with
        // loginType already in its arguments.
        if (f == null) {
            f = new DirectRepayFragment();
            final Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            f.setArguments(args);
            fm.beginTransaction().replace(R.id.orderFrame, f).commit();
        }
    }

    @Override
    public final void onRepayDone() {
        finish();
    }

    @Override
    public final void onContractsClicked() {
        // This class does not override onActivityResult, so any contract picked there is not used
        // by this screen.
        TradeNavigator.openCreditContractSelect(this);
    }
}
