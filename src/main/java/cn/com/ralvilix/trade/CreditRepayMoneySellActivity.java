/*
 * Sell-to-repay screen, titled with TradeType.MQHK's label. It stacks a DebtFragment with the debt
 * information above a RepaySellFragment order form, and both get loginType and the optional
 * "StockCode" extra. A result for request code 5 that carries a "Position" parcel fills the order
 * form. A cancelled order makes the screen ask for the debt again through the DebtFragment's
 * presenter. The header menu shows the repay-money rule tip in a dialog.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade.margin.DebtFragment;
import cn.com.ralvilix.trade.margin.DebtPresenter;
import cn.com.ralvilix.trade.margin.RepaySellFragment;

public class CreditRepayMoneySellActivity extends LoginRequiredActivity implements TradeOrderFragment.InteractionListener, DebtFragment.ContractsClickListener {
    /**
     * Kept so that onOrderCancelled can reach the debt presenter. It points at the restored
     * fragment after recreation, or at the new one otherwise.
     */
    private DebtFragment repayInfoFragment;
    /**
     * Receives the Position picked for request code 5.
     */
    private TradeOrderFragment orderFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 5, RESULT_OK applies the returned Position and RESULT_CANCELED changes
        // nothing. Any other result code, such as RESULT_FIRST_USER, closes this screen.
        switch (requestCode) {
            case 5:
                switch (resultCode) {
                    case RESULT_OK:
                        // With RESULT_OK, data is expected to carry the "Position" parcel.
                        Position position = (Position) data.getParcelableExtra("Position");
                        orderFragment.applyOrderInfo(position);
                        break;
                    case RESULT_CANCELED:
                        break;
                    default:
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_repay_money_sell_activity);

        //找到跳转页面按钮，设置事件
        final View backBtn = findViewById(R.id.backBtn);
        final TextView titleView = (TextView) findViewById(R.id.title);
        final TextView debtPwr = (TextView) findViewById(R.id.menu);

        backBtn.setOnClickListener(backClickListener);
        titleView.setText(TradeType.MQHK.label);
        debtPwr.setText(getString(R.string.repayMoneyRule));
        //点击跳转到还款规则页面
        debtPwr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipInfo tipInfo = TipManager.getTip(TipKey.REPAY_MONEY_RULE);
                if (tipInfo != null) {
                    new DialogManager().showAlertWithTitle(tipInfo.title, tipInfo.content, null, CreditRepayMoneySellActivity.this, 0);
                }
            }
        });

        final Intent intent = getIntent();
        // Without an intent the stock code stays null, and both fragments receive null.
        final String stockCode = (intent == null) ? null : intent.getStringExtra("StockCode");
        // Looking up the existing fragment first stops a duplicate from being added on recreation.
        repayInfoFragment = (DebtFragment) getSupportFragmentManager().findFragmentById(R.id.repayInfoFrame);
        if (repayInfoFragment == null) {
            repayInfoFragment = new DebtFragment();
            Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            args.putString("StockCode", stockCode);
            repayInfoFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.repayInfoFrame, repayInfoFragment).commit();
        }

        // The field is typed as TradeOrderFragment, so applyOrderInfo works on whichever order
        // fragment is restored.
        orderFragment = (TradeOrderFragment) getSupportFragmentManager().findFragmentById(R.id.orderFrame);
        if (orderFragment == null) {
            orderFragment = new RepaySellFragment();
            final Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            args.putString("StockCode", stockCode);
            orderFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.orderFrame, orderFragment).commit();
        }
    }

    @Override
    public final void onOrderCancelled() {
        DebtPresenter debtPresenter = repayInfoFragment.presenter;
        // If the session has no account for the presenter's account, nothing is refreshed.
        LoginAccount account = AccountSession.getAccount(debtPresenter.account);
        if (account != null) {
            String checkedValue = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            // the debt is asked for again only when the session passes the login check
            if (checkedValue == null || checkedValue.length() <= 0) {
                debtPresenter.requester.queryFundDebt(account.sessionKey);
            }
        }
    }

    @Override
    public final void onContractsClicked() {
        // Opens contract selection; this class handles no result code for it.
        TradeNavigator.openCreditContractSelect(this);
    }

    @Override
    public final void onStockSearchRequested() {
        // Opens the holding-stock picker with this screen's loginType; the chosen position comes
        // back through onActivityResult.
        TradeNavigator.openHoldingStockSelect(this, this.loginType);
    }
}
