/*
 * Starts OpenFundOpenAccActivity for a result and turns that result into a callback or into
 * finishing the host activity. startOpenAccount must come first, since it stores taCode, fundCode
 * and the listener. The host then passes its onActivityResult here.
 */
package cn.com.ralvilix.trade;

import android.app.Activity;
import android.content.Intent;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.fund.order.FundSignStatus;
import cn.com.ralvilix.trade.fund2.FundFixedInvestConfirmListener;

public final class OpenFundAccountLauncher {
    protected Activity activity;
    private String taCode;
    private String fundCode;
    private FundFixedInvestConfirmListener resultListener;


    public OpenFundAccountLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only the request code used by startOpenAccount is handled. RESULT_OK calls onConfirmed with
     * the stored codes, RESULT_FIRST_USER is passed on as the host's own result as it finishes,
     * and other results are ignored.
     */
    public final void onActivityResult(int requestCode, int resultCode) {
        switch (requestCode) {
            case 190: {
                if (resultCode == Activity.RESULT_OK) {
                    if (resultListener != null) resultListener.onConfirmed(taCode, fundCode);
                } else if (resultCode == Activity.RESULT_FIRST_USER) {
                    activity.setResult(resultCode);
                    activity.finish();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void startOpenAccount(LoginType loginType, String taCode, String taName, String fundCode,
                                       FundSignStatus fundSignStatus, FundFixedInvestConfirmListener listener) {
        // A second call before the result arrives overwrites these.
        this.taCode = taCode;
        this.fundCode = fundCode;
        this.resultListener = listener;

        Intent intent = new Intent(activity, OpenFundOpenAccActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("taName", taName);
        intent.putExtra("taCode", taCode);
        intent.putExtra("fundInfo", fundSignStatus);

        activity.startActivityForResult(intent, 190);
    }
}
