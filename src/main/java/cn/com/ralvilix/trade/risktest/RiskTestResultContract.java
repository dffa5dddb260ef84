/*
 * Extends the test view contract with showResult, which delivers the tip messages after a
 * submission; RiskTestPresenter calls it from onArticleListLoaded.
 */
package cn.com.ralvilix.trade.risktest;

import java.util.ArrayList;

import cn.com.ralvilix.trade.right.TipMessage;

public interface RiskTestResultContract extends RiskTestContract {
    interface RiskTestResultView extends RiskTestContract.RiskTestView {
        void showResult(ArrayList<TipMessage> messages);
    }
}
