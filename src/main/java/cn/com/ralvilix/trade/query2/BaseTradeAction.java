/*
 * Base for trade checks that run a first risk or suitability check, optionally a sign page, then a
 * signing step, and report the outcome through notifyResult. A subclass starts the first check,
 * which reports back through the listener methods here. onQuestions opens the sign page with
 * request code 160, and the host must forward that page's result to onActivityResult; on RESULT_OK
 * it calls the subclass's doQuery for the signing step. Every callback first dismisses the
 * progress shown when a check started. onFinished and onSignNo report success, while the other
 * callbacks only show a dialog.
 */
package cn.com.ralvilix.trade.query2;

import android.app.Activity;

import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.fund.risk.RiskDisclosure;
import cn.com.ralvilix.fund.risk.SuitabilityBase;
import cn.com.ralvilix.trade.right.TipMessage;
import cn.com.ralvilix.trade.TradeNavigator;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public abstract class BaseTradeAction implements RiskDisclosure.RiskDisclosureListener, SuitabilityBase.SuitabilityListener {
    protected Activity activity;
    protected DialogPresenter dialogHelper;

    public BaseTradeAction(Activity activity, DialogPresenter dialogHelper) {
        this.activity = activity;
        this.dialogHelper = dialogHelper;
    }

    /**
     * Passes the check's questions to the sign page; that page answers under request code 160, the
     * only code onActivityResult handles.
     */
    @Override
    public final void onQuestions(ArrayList<TipMessage> tips) {
        dialogHelper.dismissProgress();
        TradeNavigator.openSignPage(
                this.activity,
                tips,
                160,
                true);
    }

    /**
     * Each subclass passes the outcome and an optional code or message to its own callback; the
     * sign page's failure path sends false with a null code.
     */
    abstract void notifyResult(boolean isOk, String code);
    /**
     * Must be called from the host activity's result handling, otherwise doQuery and notifyResult
     * are never reached after the sign page; request codes other than 160 are ignored.
     */
    public final void onActivityResult(int requestCode, int resultCode) {
        switch (requestCode) {
            case 160: {
                // RESULT_OK continues with the signing step, 1 closes the page, anything else fails the check
                if(resultCode == Activity.RESULT_OK) {
                    doQuery();
                }
                else if(resultCode == 1) {
                    // Code 1 is passed on as this activity's own result before it closes, so the
                    // page that opened it receives the same code.
                    this.activity.setResult(resultCode);
                    this.activity.finish();
                }
                else
                    notifyResult(false, null);
            }
            break;
        }
    }


    /**
     * Runs the signing step using the state the subclass saved when it started the first check.
     */
    abstract void doQuery();

    /**
     * Both ErrorCode callbacks show the error dialog without calling notifyResult, so the
     * subclass's callback hears nothing on these paths.
     */
    @Override
    public final void onResult(ErrorCode errorCode) {
        this.dialogHelper.dismissProgress();
        this.dialogHelper.showErrorDialog(errorCode);
    }

    @Override
    public final void onData(ErrorCode errorCode) {
        this.dialogHelper.dismissProgress();
        this.dialogHelper.showErrorDialog(errorCode);
    }

    /**
     * onSignError and onError show the message in a message dialog rather than the error
     * dialog, and do not call notifyResult.
     */
    @Override
    public final void onSignError(String message) {
        this.dialogHelper.dismissProgress();
        this.dialogHelper.showMessageWithCode(null, message, 0);
    }

    /**
     * Reports isOk true and passes its message through as the code.
     */
    @Override
    public final void onSignNo(String message) {
        this.dialogHelper.dismissProgress();
        notifyResult(true, message);
    }

    @Override
    public final void onError(String message) {
        this.dialogHelper.dismissProgress();
        this.dialogHelper.showMessageWithCode(null, message, 0);
    }

    /**
     * Normal completion: reports success with no code.
     */
    @Override
    public final void onFinished() {
        this.dialogHelper.dismissProgress();
        notifyResult(true, null);
    }
}
