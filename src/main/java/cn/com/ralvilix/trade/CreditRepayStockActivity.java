/*
 * Stock repayment screen whose layout, title and order fragment all depend on the "TradeOrderType"
 * extra. Stock search opens CreditContractSelectorActivity in short mode with request code 6. The
 * contract number it returns is passed to the order fragment through setStockCode. The header menu
 * shows the repay-stock rule tip, and the transfer link opens the credit buy-without-stock screen.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.trade.margin.RepayStockBuyFragment;
import cn.com.ralvilix.trade.margin.RepayStockDirectlyFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

public class CreditRepayStockActivity extends LoginRequiredActivity implements TradeOrderFragment.InteractionListener{
    /**
     * Defaults to 0, buy-to-repay, when the extra or the intent is missing.
     */
    private int tradeOrderType;
    private TradeOrderFragment orderFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 6, RESULT_OK passes the returned contract number on, RESULT_CANCELED
        // changes nothing, and any other result code closes the screen.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6:
                switch (resultCode) {
                    case RESULT_OK:
                        final String contractNo = data.getStringExtra("StockCode");
                        orderFragment.setStockCode(contractNo);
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
        final Intent intent = getIntent();
        TextView t = null;
        String stockCode = null;
        if (intent != null) {
            tradeOrderType = intent.getIntExtra("TradeOrderType", 0);
            stockCode = intent.getStringExtra("StockCode");
        }

        // 0: buy stock to repay, 1: repay stock directly
        switch (tradeOrderType) {
            // The layout must be set before the view lookups that follow, and each mode has its
            // own layout.
            case 0:
                setContentView(R.layout.trade_repay_stock_buy_activity);
                t = (TextView) findViewById(R.id.title);
                t.setText(TradeType.MQHQ.label);
                break;
            case 1:
                setContentView(R.layout.trade_repay_stock_directly_activity);
                t = (TextView) findViewById(R.id.title);
                t.setText(TradeType.XQHQ.label);
                break;
        }
        //找到跳转页面按钮，设置事件
        final View backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(backClickListener);
        final TextView debtPwr = (TextView) findViewById(R.id.menu);
        debtPwr.setText(getString(R.string.repayStockRule));
        //点击跳转到还券规则页面
        debtPwr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipInfo tipInfo = TipManager.getTip(TipKey.REPAY_STOCK_RULE);
                if (tipInfo != null) {
                    new DialogManager().showAlertWithTitle(tipInfo.title, tipInfo.content, null, CreditRepayStockActivity.this, 0);
                }
            }
        });
        //点击跳转到转券窗口
        View transferLink = findViewById(R.id.transferLink);
        // The link is null-checked, so a layout without transferLink simply gets no handler.
        if (transferLink != null) {
            transferLink.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void dispatchClick(View v) {
                    TradeNavigator.openCreditBuyNoStock(CreditRepayStockActivity.this);
                }
            });
        }
        // Looking up the existing fragment first stops a duplicate on recreation; the field then
        // points at the live one.
        orderFragment = (TradeOrderFragment) getSupportFragmentManager().findFragmentById(R.id.orderFrame);
        if (orderFragment == null) {
            switch (tradeOrderType) {
                case 0:
                    orderFragment = new RepayStockBuyFragment();
                    break;
                case 1:
                    orderFragment = new RepayStockDirectlyFragment();
                    break;
            }
            // Both modes receive the same arguments: loginType and the optional stock code.
            final Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            args.putString("StockCode", stockCode);
            orderFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.orderFrame, orderFragment).commit();
        }
    }

    @Override
    public final void onOrderCancelled() {
    }

    @Override
    public final void onStockSearchRequested() {
        // The selector is opened in short mode so that a pick returns a result. Request code 6
        // matches the branch in onActivityResult.
        final Intent intent = new Intent(this, CreditContractSelectorActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        intent.putExtra(CreditContractSelectorActivity.TRADE_SHORT_KEY, true);
        startActivityForResult(intent, 6);
    }
}
