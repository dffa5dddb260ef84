/*
 * A cancel presenter whose query requester is a ShareTransferCancelParams instead of a
 * TodayOrderQuery; cancelling is inherited unchanged.
 */
package cn.com.ralvilix.trade.quickorder;

import cn.com.ralvilix.f.l.sharetransfer.ShareTransferCancelParams;

public final class CreditCancelOrderPresenter extends CancelOrderPresenter
{
    public CreditCancelOrderPresenter(QuickOrderListener callback)
    {
        super(callback);
    }
    @Override
    protected final void createRequester()
    {
        this.requester = new ShareTransferCancelParams(this);
    }
}
