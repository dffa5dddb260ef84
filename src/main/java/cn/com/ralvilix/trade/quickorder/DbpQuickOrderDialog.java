/*
 * Sets up the Dbp variant of the quick order dialog on the credit login type. It labels the
 * buttons with the Dbp buy or sell strings, builds the presenter over a CreditMaxAmountNumeric,
 * and titles the confirm dialog with the same Dbp strings. Only the flag "B" selects buy; null or
 * any other value is the sell side.
 */
package cn.com.ralvilix.trade.quickorder;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.contract.CreditMaxAmountNumeric;
import cn.com.ralvilix.jl.R;

public final class DbpQuickOrderDialog extends QuickOrderDialog {

    @Override
    protected final void updateLabels(String bsFlag) {
        String orderBtn;
        String miniOrderBtn;
        String maxAmountTxt;
        if (bsFlag != null && bsFlag.equals("B")) {
            orderBtn = getString(R.string.dbpBuyWrap);
            miniOrderBtn = getString(R.string.dbpBuy);
            maxAmountTxt = getString(R.string.maxCanBuy);
        } else {
            orderBtn = getString(R.string.dbpSellWrap);
            miniOrderBtn = getString(R.string.dbpSell);
            maxAmountTxt = getString(R.string.maxCanSell);
        }
        maxAmountLabel.setText(maxAmountTxt);
        if (keyboardMiniOrder != null) {
            // Icon ids of 0 are passed to both keyboards; the mini keyboard gets the short label
            // and the full keyboard gets the wrapped one.
            keyboardMiniOrder.setOrderButton(miniOrderBtn, 0, 0);
        }
        if (keyboard != null) {
            keyboard.setOrderButton(orderBtn, 0, 0);
        }
    }

    @Override
    protected final LoginType getLoginType() {
        return LoginType.LOGIN_TYPE_CREDIT;
    }

    @Override
    protected final void initController() {
        controller = new QuickOrderPresenter(this, new CreditMaxAmountNumeric(false),
                LoginType.LOGIN_TYPE_CREDIT,
                "B".equals(bsFlag) ? 0 : 1,
                "B".equals(bsFlag), false);
    }

    @Override
    protected final String getSubmitTitle() {
        String title = "";
        String sell = getString(R.string.dbpSell);
        title += bsFlag == null ? sell : bsFlag.equals("B") ?
                getString(R.string.dbpBuy) : sell;
        return title;
    }
}
