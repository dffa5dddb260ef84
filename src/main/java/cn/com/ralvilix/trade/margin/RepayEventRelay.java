/*
 * Relays each LimitQueryHandler event, one-for-one, to a RepayCallback method with a different
 * name, and separately loads a notice text from TipManager. The handler is created in a field
 * initializer with this relay as its listener, and the constructor then stores the callback that
 * every relayed event uses.
 */
package cn.com.ralvilix.trade.margin;

import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.f.l.contract.LimitInfo;
import cn.com.ralvilix.f.l.contract.LimitQueryHandler;
import com.net.task.ErrorCode;

public final class RepayEventRelay implements LimitQueryHandler.Listener {
    LimitQueryHandler requester = new LimitQueryHandler(this);
    RepayCallback callback;

    public RepayEventRelay(RepayCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onLimitQuery(LimitInfo info) {
        this.callback.onRepayStatus(info);
    }

    /**
     * Query raw errors go to onErrorNotice and adjustment raw errors to onFailureNotice; likewise,
     * query error messages go to onInfo and adjustment error messages to onConfirmNeeded.
     */
    @Override
    public final void onLimitQueryRaw(ErrorCode errorCode) {
        this.callback.onErrorNotice(errorCode);
    }

    @Override
    public final void onLimitAdjustRaw(ErrorCode errorCode) {
        this.callback.onFailureNotice(errorCode);
    }

    @Override
    public final void onLimitQueryError(String errMsg) {
        this.callback.onInfo(errMsg);
    }

    @Override
    public final void onLimitAdjustError(String errMsg) {
        this.callback.onConfirmNeeded(errMsg);
    }

    @Override
    public final void onLimitAdjustMessage(String message) {
        this.callback.onWarning(message);
    }

    /**
     * Looks up the tip under TipKey.RZRQ_EDTZ and passes its content to onDebtLoaded. When no tip
     * is stored, no callback fires at all.
     */
    public final void loadRepayNotice() {
        TipInfo tip = TipManager.getTip(TipKey.RZRQ_EDTZ);
        if (tip != null) {
            this.callback.onDebtLoaded(tip.content);
        }
    }
}
