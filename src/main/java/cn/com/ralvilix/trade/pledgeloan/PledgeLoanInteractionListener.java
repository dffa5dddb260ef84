/*
 * Callbacks the host activity gives pledge-loan fragments for navigation, retry, finish, buy and
 * messages.
 */
package cn.com.ralvilix.trade.pledgeloan;

import android.os.Bundle;

public interface PledgeLoanInteractionListener {
    void navigate(PledgeLoanPage page, Bundle args);

    void onRetry();

    void onFinished();

    void onBuy();

    void showMessage(String message);
}
