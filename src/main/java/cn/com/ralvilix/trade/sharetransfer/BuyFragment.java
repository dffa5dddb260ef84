/*
 * Buy screen of the share-transfer order form. It fills the base form's hint labels with the
 * available funds and the buy maximum, and labels the submit button as buy. It reports the order
 * as sent once the auth-required dialog is confirmed.
 */
package cn.com.ralvilix.trade.sharetransfer;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.trade.R;

public final class BuyFragment extends ShareTransferOrderFragment {
    public BuyFragment() {
        super(0);
    }

    @Override
    public final void showAuthRequired(String message) {
        // Shows the refusal text in a confirm dialog with alert id 3, which onConfirm
        // handles.
        dialogHelper.showAlertMessageWithCode(null, message, this, 3);
    }

    @Override
    public final void onConfirm(int alertId) {
        // The base class handles its own alert ids first; then id 3, raised by showAuthRequired,
        // reports the order as sent.
        super.onConfirm(alertId);
        switch (alertId) {
            case 3:
                orderSentListener.onOrderSent();
                break;
        }
    }

    @Override
    public final void showFundAvailable(String fundAvl) {
        // The label text, a space and the amount make up the left hint.
        String fundAvailable = getContext().getString(R.string.fundAvl) + " " + fundAvl;
        maxHintLeft.setText(fundAvailable);
    }

    @Override
    public final void showMaxAmount(String msg) {
        super.showMaxAmount(msg);
        // The maximum that can be bought follows the max-can-buy label.
        maxHintRight.setText(getContext().getString(R.string.maxCanBuy) + " " + msg);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        submitButton.setText(R.string.buy);
    }
}
