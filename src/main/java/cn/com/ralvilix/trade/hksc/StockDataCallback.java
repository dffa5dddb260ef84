/*
 * Receives results from an HkscResultHandler that it creates for itself and passes each one to a
 * HkscDeclareContract.DeclareView. Most callbacks forward their value unchanged. onStockInfo first
 * matches the returned account against the holders list and passes the rights entries on only when
 * a holder matched. onDeclareSerial clears pendingCode before reporting success.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.f.l.hkstock.HkscResultHandler;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.List;

public final class StockDataCallback implements HkscResultHandler.HkscCallback {
    final HkscResultHandler requester;
    /**
     * The candidate holder accounts that onStockInfo searches; this class only reads the list.
     */
    final List<SecuItem> holders = new ArrayList<>();

    final LoginType session;

    /**
     * 与查询到的标的市场和股东代码相匹配的股东账号
     */
    SecuItem matchedHolder;
    /**
     * 申报成功后置为空。
     */
    String pendingCode;

    final HkscDeclareContract.DeclareView listener;

    public StockDataCallback(HkscDeclareContract.DeclareView listener, LoginType session) {
        this.listener = listener;
        // The handler is built with this object as its callback, so its results arrive at the
        // methods below.
        requester = new HkscResultHandler(this);
        this.session = session;
    }

    @Override
    public final void onDeclareMessage(ErrorCode error) {
        listener.onError(error);
    }

    @Override
    public final void onHkscMessage(ErrorCode error) {
        listener.onSecondaryError(error);
    }

    /**
     * Looks for the holder whose secuId and market both match. The loop leaves i at the first
     * match, or at holders.size() when nothing matches, and that case is treated as index -1. When
     * nothing matches, matchedHolder keeps whatever value it had before.
     */
    @Override
    public final void onStockInfo(String code, String market, String secuId, HkscResultHandler.RightsEntry[] rights) {
        //如果设有指定holder，搜索并切换当前holder
        int i;
        for (i = 0; i < holders.size(); i++) {
            SecuItem current = holders.get(i);
            if (current.secuId.equals(secuId) && current.market.equals(market)) {
                matchedHolder = current;
                break;
            }
        }
        // 未匹配到股东时按下标-1处理
        if (i >= holders.size()) {
            i = -1;
        }
        // With no matching holder, the view gets a null holder, index -1 and an empty rights array
        // in place of the rights from the result.
        if (i == -1) {
            listener.onStockLoaded(code, null, -1);
            listener.onActionsLoaded(new HkscResultHandler.RightsEntry[0]);
        } else {
            // i is the index of matchedHolder in holders.
            listener.onStockLoaded(code, matchedHolder, i);
            listener.onActionsLoaded(rights);
        }
    }

    @Override
    public final void onHkscList(HkscResultHandler.RightsEntry[] rights) {
        listener.onActionsLoaded(rights);
    }

    @Override
    public final void onDeclareError(String code) {
        listener.showDeclareFailure(code);
    }

    @Override
    public final void onHkscError(String code) {
        listener.showMessage(code);
    }

    @Override
    public final void onDeclareSerial(String message) {
        // Cleared before the view is told of success, so the view sees no pending code while it
        // handles the message.
        pendingCode = null;
        listener.showDeclareSuccess(message);
    }
}
