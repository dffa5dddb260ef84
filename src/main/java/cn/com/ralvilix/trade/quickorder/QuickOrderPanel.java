/*
 * A quick-order dialog for a common login. It fills the price and lot size from a StockInfo quote
 * and uses a PriceQuickOrderPresenter as its controller.
 */
package cn.com.ralvilix.trade.quickorder;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.sharetransfer.StockInfo;
import cn.com.ralvilix.f.l.sharetransfer.StockOrderTrade;

public final class QuickOrderPanel extends CommonQuickOrderDialog implements QuickOrderViewContract.QuickOrderContractView {

    @Override
    public final void updateQuote(StockInfo info) {
        priceEdit.setText(info.price);
        amountEdit.setStepSize(info.buyUnit);

        // A buyUnit of zero or less leaves the keyboards' lot sizes unchanged. Each keyboard
        // variant is updated only if it exists.
        if (info.buyUnit > 0) {
            amountEdit.setStepSize(info.buyUnit);
            if(keyboard != null)
            keyboard.setLotSize(info.buyUnit);
            if(keyboardMini != null)
            keyboardMini.setLotSize(info.buyUnit);
            if(keyboardMiniOrder != null)
            keyboardMiniOrder.setLotSize(info.buyUnit);
        }
    }

    @Override
    protected final void initController() {
        // bsFlag "B" gives a buy presenter (0) with price watching on; any other value gives a
        // sell presenter (1) with it off.
        this.controller = new PriceQuickOrderPresenter(this, new StockOrderTrade(false), LoginType.LOGIN_TYPE_COMMON, this.bsFlag.equals("B") ? 0 : 1, this.bsFlag.equals("B"));
    }
}
