/*
 * Sets up the plain stock-account variant of the quick order dialog. updateLabels picks the buy or
 * sell button text, the max-amount label and themed key icons from bsFlag. getLoginType ties
 * session checks to the common account, initController builds the presenter over a
 * StockTradeRequest, and getSubmitTitle gives the confirm-dialog heading. Only the exact flag "B"
 * is treated as buy; null or any other flag falls to the sell side.
 */
package cn.com.ralvilix.trade.quickorder;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade.order3.StockTradeRequest;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.ResUtil;

public class CommonQuickOrderDialog extends QuickOrderDialog {

    @Override
    protected final void updateLabels(String bsFlag) {
        String orderBtn;
        String maxAmountTxt;
        int normalRes;
        int invalidRes;
        if (bsFlag != null && bsFlag.equals("B")) {
            orderBtn = getString(R.string.buy);
            maxAmountTxt = getString(R.string.maxCanBuy);
            // Icons come from theme attributes, so resolveAttrResId turns each attribute into the
            // drawable id for the current theme; the keyboards receive one icon for the enabled
            // state and one for the invalid state.
            normalRes = ResUtil.resolveAttrResId(getActivity(), R.attr.quickorder_key_icon_buy);
            invalidRes = ResUtil.resolveAttrResId(getActivity(), R.attr.quickorder_key_icon_buy_invalid);
        } else {
            orderBtn = getString(R.string.sell);
            maxAmountTxt = getString(R.string.maxCanSell);
            normalRes = ResUtil.resolveAttrResId(getActivity(), R.attr.quickorder_key_icon_sell);
            invalidRes = ResUtil.resolveAttrResId(getActivity(), R.attr.quickorder_key_icon_sell_invalid);
        }
        maxAmountLabel.setText(maxAmountTxt);
        if (keyboardMiniOrder != null) {
            keyboardMiniOrder.setOrderButton(orderBtn, normalRes, invalidRes);
        }
        if (keyboard != null) {
            keyboard.setOrderButton(orderBtn, normalRes, invalidRes);
        }
    }

    @Override
    protected final LoginType getLoginType() {
        return LoginType.LOGIN_TYPE_COMMON;
    }

    @Override
    protected void initController() {
        // Side code 0 is buy and 1 is sell; a missing bsFlag is the sell side, as in updateLabels.
        controller = new QuickOrderPresenter(this, new StockTradeRequest(false),
                LoginType.LOGIN_TYPE_COMMON,
                "B".equals(bsFlag) ? 0 : 1,
                "B".equals(bsFlag), true);
    }

    @Override
    protected final String getSubmitTitle() {
        String title = "";
        String sell = getString(R.string.sell);
        // A null flag gives the sell string, and a flag such as "S" also gives sell; only "B"
        // gives buy.
        title += bsFlag == null ? sell : bsFlag.equals("B") ?
                getString(R.string.buy) : sell;
        return title;
    }
}
