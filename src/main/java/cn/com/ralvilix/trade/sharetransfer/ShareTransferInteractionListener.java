/*
 * Host callback that reports which trade tab the user chose.
 */
package cn.com.ralvilix.trade.sharetransfer;

public interface ShareTransferInteractionListener {
    void onActionSelected(TradeTab page);
}
