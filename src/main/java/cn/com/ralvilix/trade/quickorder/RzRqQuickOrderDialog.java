/*
 * Sets up the RzRq variant of the quick order dialog on the credit login type. Buy uses the rz
 * strings and sell uses the rq strings, both for the buttons and for the confirm title, and the
 * presenter is built over a CreditMaxAmountA. Only "B" selects buy; null or any other flag is the
 * sell side.
 */
package cn.com.ralvilix.trade.quickorder;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.contract.CreditMaxAmountA;
import cn.com.ralvilix.jl.R;

public final class RzRqQuickOrderDialog extends QuickOrderDialog {

    @Override
    protected final void updateLabels(String bsFlag) {
        String orderBtn;
        String miniOrderBtn;
        String maxAmountTxt;
        if (bsFlag != null && bsFlag.equals("B")) {
            orderBtn = getString(R.string.rzBuyWrap);
            miniOrderBtn = getString(R.string.rzBuy);
            maxAmountTxt = getString(R.string.maxCanBuy);
        } else {
            orderBtn = getString(R.string.rqSellWrap);
            miniOrderBtn = getString(R.string.rqSell);
            maxAmountTxt = getString(R.string.maxCanSell);
        }
        maxAmountLabel.setText(maxAmountTxt);
        if (keyboardMiniOrder != null) {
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
        // Unlike the other dialogs, the fifth presenter argument is fixed to true for both sides;
        // the side code is 0 for "B" and 1 otherwise.
        controller = new QuickOrderPresenter(this, new CreditMaxAmountA(false),
                LoginType.LOGIN_TYPE_CREDIT,
                "B".equals(bsFlag) ? 0 : 1,
                true, false);
    }

    @Override
    protected final String getSubmitTitle() {
        String title = "";
        String sell = getString(R.string.rqSell);
        title += bsFlag == null ? sell : bsFlag.equals("B") ?
                getString(R.string.rzBuy) : sell;
        return title;
    }
}
