/*
 * Callback that receives the share-transfer order the user picked.
 */
package cn.com.ralvilix.trade.sharetransfer;

public interface OrderSelectListener {
        void onOrderSelected(ShareTransferOrder order);
}
