package cn.com.ralvilix.trade.margin;

import cn.com.ralvilix.trade.OrderContract;

/**
 * Groups the dialog listener and callback types. The callback adds nothing beyond
 * OrderContract.View.
 */
public interface ContractDialogs {

    interface ContractDialogListener extends OrderContract.Presenter {
        void onDialogMessage(String text);
    }

    interface ContractDialogCallback extends OrderContract.View {

    }
}
