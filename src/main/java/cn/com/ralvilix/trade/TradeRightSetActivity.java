/*
 * Walks the user through a list of tip steps before a trading right is set, then submits the right
 * or returns a result. Once login has launched, onResume adds a RightShowFragment built from the
 * right's showFunc. That fragment hands the step list to showItems, which restarts at step 0 and
 * calls showStep. Popup steps show a ProtocolSignFragment and answer steps show a RightQaFragment.
 * The sign-result and test-required callbacks move on one step through nextStep. stepList and
 * stepIndex go into the saved instance state so a recreated activity keeps its place.
 */
package cn.com.ralvilix.trade;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade.right.RightItem;
import cn.com.ralvilix.trade.right.TipMessage;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.business.SignAgreementFragment;
import cn.com.ralvilix.trade.risktest.BaseRiskTestFragment;
import cn.com.ralvilix.trade.rightset.ProtocolSignFragment;
import cn.com.ralvilix.trade.rightset.RightQaFragment;
import cn.com.ralvilix.trade.rightset.RightSetSubmitFragment;
import cn.com.ralvilix.trade.rightset.RightShowFragment;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class TradeRightSetActivity extends LoginRequiredActivity
        implements SignAgreementFragment.SignAgreementListener,
        ContentFragment.ContentFragmentListener,
        RightShowFragment.RightShowListener, RightSetSubmitFragment.RightSetSubmitListener,
        BaseRiskTestFragment.RiskTestListener {

    /**
     * Read from the "rightInfo" extra in onCreate: showFunc builds the first fragment and func
     * drives the final submit; when it is missing, onCreate finishes before anything reads it.
     */
    private RightItem rightInfo;
    /**
     * Null until showItems delivers a list or a saved state restores one; showStep treats null as
     * an empty list.
     */
    private ArrayList<TipMessage> stepList;
    /**
     * Ranges over 0..stepList.size(): a value equal to the size means every step is done, and any
     * other out-of-range value takes the cancel branch of showStep.
     */
    private int stepIndex = 0;
    private CommonToolBar toolbar;
    private DialogPresenter dialogHelper = DialogFactory.forActivity(this);

    /**
     * Shows the step at stepIndex, or ends the flow when the index is outside the list. With 3
     * steps, index 3 reaches the submit branch and index -1 the cancel branch; a null or empty
     * list makes index 0 go straight to the end.
     */
    private void showStep() {
        int listSize = stepList != null ? stepList.size() : 0;
        // Past the last step: submit the right if a submit function is given
        while (stepIndex < 0 || stepIndex >= listSize) {
            // Only an index exactly equal to the size counts as completion; a negative or larger
            // index cancels.
            if (stepIndex == listSize) {
                // A null or empty func means there is nothing to send to the server, so the flow
                // ends with RESULT_OK at once.
                if (rightInfo.func != null && rightInfo.func.length() > 0) {
                    Fragment fragment = RightSetSubmitFragment.newInstance(
                        loginType, rightInfo.func);
                    getSupportFragmentManager().beginTransaction().add(
                        R.id.container, fragment, "").commit();
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } else {
                finish();
                setResult(Activity.RESULT_CANCELED);
            }
            return;
        }
        final TipMessage tipMessage = stepList.get(stepIndex);
        if (tipMessage.isPopupType()) {
            // The step's own index is passed as the request code, so the sign fragment's result
            // can be tied to the step that produced it.
            final int requestCode = stepIndex;
            final Notice notice = new Notice();
            notice.title = tipMessage.title;
            notice.content = tipMessage.content;
            notice.type = tipMessage.type;
            notice.webAddr = tipMessage.webAddr;
            Fragment fragment = ProtocolSignFragment.newInstance(loginType, requestCode, notice,
                    tipMessage.title, "", tipMessage.showTips, tipMessage.tips,
                    "我接受", tipMessage.lockTime, tipMessage.answer);
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.container, fragment, "").commit();
        } else if (tipMessage.isAnswerType()) {
            Fragment fragment = RightQaFragment.newInstance(loginType,
                tipMessage.type, tipMessage.request, tipMessage.answer, tipMessage.subItems);
            getSupportFragmentManager().beginTransaction().replace(
                R.id.container, fragment, "").commit();
        } else {
            // Steps that are neither popup nor answer type are skipped by recursion, one call per
            // skipped step, until a showable step or the end branch is reached.
            stepIndex++;
            showStep();
        }
    }

    private void nextStep() {
        stepIndex++;
        showStep();
    }

    @Override
    public final void showItems(ArrayList<TipMessage> items) {
        // A new list always restarts at the first step, discarding any progress through an earlier
        // list.
        stepList = items;
        stepIndex = 0;
        showStep();
    }

    @Override
    public final void onSubmitFinished(boolean success) {
        // On failure no result is set, so the caller gets Android's default RESULT_CANCELED.
        if (success)
            setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public final void onSignResult(int confirmId) {
        nextStep();
    }

    @Override
    public final void showTitle(String title) {
        if (toolbar != null)
            toolbar.setTitle(title);
    }

    @Override
    public final void onFontSizeChanged() {
        super.onFontSizeChanged();
        // Font size changes reach the shown fragment only when it is a ContentFragment; other step
        // fragments are left alone.
        Fragment f =
            getSupportFragmentManager().findFragmentById(R.id.container);
        if (f instanceof ContentFragment) {
            ((ContentFragment)f).updateTextSize();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_activity);

        toolbar = (CommonToolBar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackButton(true, backClickListener);

        rightInfo = (RightItem)getIntent().getSerializableExtra("rightInfo");
        // Without right details the flow cannot run: a warning is shown and the return skips
        // restoring the saved step state.
        if (rightInfo == null) {
            dialogHelper.showWarning("没有指定具体的权限信息");
            finish();
            return;
        }

        if (savedInstanceState != null) {
            stepList = savedInstanceState.getParcelableArrayList("stepList");
            stepIndex = savedInstanceState.getInt("curStep");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adds the first fragment only when login has launched and the container is empty, so a
        // later resume, or a restored fragment after recreation, never stacks a second copy.
        if (loginLaunched && getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment fragment = RightShowFragment.newInstance(
                    loginType, rightInfo.showFunc);
            getSupportFragmentManager().beginTransaction().add(
                    R.id.container, fragment, "main").commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("stepList", stepList);
        outState.putInt("curStep", stepIndex);
    }

    @Override
    public final void onTextContentShown() {
        // A step that shows text content gets the font-size button in the toolbar's first right
        // slot.
        addFontSizeButton(toolbar, CommonToolBar.Slot.RIGHT1);
    }

    @Override
    public final void onViewReady() {
        if (toolbar != null && stepList != null) {
            // Titles the toolbar from the current step; stepIndex must be inside the list here,
            // since get throws on an out-of-range index.
            TipMessage item = stepList.get(stepIndex);
            if (item != null)
                toolbar.setTitle(item.title);
        }
    }

    @Override
    public final void onTestRequired() {
        nextStep();
    }

    @Override
    public final void onCancel() {
        finish();
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public final void onResumed() {
        // Puts back the generic right-setting title when the first fragment resumes.
        if (toolbar != null)
            toolbar.setTitle(getString(R.string.hkscTradingRightSetting));
    }
}
