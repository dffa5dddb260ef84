/*
 * Sell side of the share-transfer order form. It passes 1 to the base constructor, labels the
 * submit button as sell and adds the sellable maximum to the hint, leaving the authorization and
 * fund prompts empty.
 */
package cn.com.ralvilix.trade.sharetransfer;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.trade.R;

public final class SellFragment extends ShareTransferOrderFragment {

    public SellFragment() {
        super(1);
    }

    /**
     * The sell side shows no refusal prompt and no available funds.
     */
    @Override
    public void showAuthRequired(String message) {
    }

    @Override
    public void showFundAvailable(String availableFund) {
    }

    @Override
    public void showMaxAmount(String message) {
        super.showMaxAmount(message);
        // The base handling runs first; then the right-hand hint shows the maxCanSell label, a
        // space and the value.
        maxHintRight.setText(getContext().getString(R.string.maxCanSell) + " " + message);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton.setText(R.string.sell);
    }
}
