/*
 * Runs a short wizard before fund trading, with up to two steps: signing the account-opening
 * agreement and opening the fund account. The steps are chosen from the FundSignStatus passed in
 * the intent. Each step's fragment reports completion through onSignResult or onSubStepSkip. Both
 * call advanceStep, which shows the next step or, after the last, finishes with RESULT_OK. Only
 * the step index is saved across recreation, and the list is rebuilt from the intent each time.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.fund.order.FundSignStatus;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.business.SignAgreementFragment;
import cn.com.ralvilix.trade.econtract.FundAgreeFragment;
import cn.com.ralvilix.trade.econtract.InvestConfirmFragment;
import cn.com.ralvilix.trade.econtract.OpenAccountFragment;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;
import java.util.List;

public class OpenFundOpenAccActivity extends LoginRequiredActivity implements OpenAccountFragment.OpenAccountListener, SignAgreementFragment.SignAgreementListener, ContentFragment.ContentFragmentListener {
    private CommonToolBar toolbar;
    private FundSignStatus fundInfo;
    /**
     * Set when fundInfo.isSigned() is true, and then adds the agreement step.
     */
    private boolean hasOpenAccountAgreement;
    /**
     * Set when fundInfo.isOpenAccount() is true, and then adds the account-opening step.
     */
    private boolean needsOpenAccount;
    private String taCode;
    private String taName;

    /**
     * Position in steps of the step on screen; it equals steps.size() only at the moment the
     * wizard finishes.
     */
    private int stepIndex = 0;
    /**
     * Step keys in display order, matched by the switch in showCurrentStep; an unknown key shows
     * nothing.
     */
    private List<String> steps = new ArrayList<>();

    /**
     * The agreement step passes code 1, the sign texts and fundInfo.answer as the sign function
     * number. The opening step passes the TA code and name.
     */
    private void showCurrentStep() {
        if (stepIndex < steps.size()) {
            final String step = steps.get(stepIndex);
            switch (step) {
                case "openaccountagr": {
                    //基金开户协议
                    final Fragment fragment = new FundAgreeFragment();
                    final Bundle args = new Bundle();
                    args.putSerializable("loginType", loginType);
                    args.putInt("code", 1);
                    args.putString("signSucTip", getString(R.string.signFundOpenAccProSucTip));
                    args.putString("buttonText", getString(R.string.signText));
                    args.putString("title", getString(R.string.fundOpenAccPro));
                    args.putString("signFuncno",fundInfo.answer);
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").commit();
                    break;
                }
                case "openAcc": {
                    //开户
                    final Fragment fragment = new OpenAccountFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("loginType", loginType);
                    args.putString("tacode", taCode);
                    args.putString("taname", taName);
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").commit();
                    break;
                }
            }
        }
    }

    /**
     * For example, with both steps the index goes 0 to 1 and the opening form appears, then 1 to
     * 2, which equals the size, so the activity returns RESULT_OK and closes.
     */
    private void advanceStep() {
        stepIndex++;
        if (stepIndex == steps.size()) {
            //结束activity
            setResult(RESULT_OK);
            finish();
        } else {
            showCurrentStep();
        }
    }

    @Override
    public final void onSignResult(int code) {
        advanceStep();
    }

    @Override
    public final void showTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }


    @Override
    public final void onFontSizeChanged() {
        super.onFontSizeChanged();
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if (f instanceof ContentFragment) {
            ((ContentFragment) f).updateTextSize();
        } else if (f instanceof InvestConfirmFragment) {
            ((InvestConfirmFragment) f).adjustTextSize();
        }
    }

    @Override
    public final void onSubStepSkip() {
        advanceStep();
    }

    @Override
    public final void showOpenAccountTitle() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.openAccountApply));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        toolbar.setBackButton(true, backClickListener);

        fundInfo = (FundSignStatus) getIntent().getParcelableExtra("fundInfo");
        taCode = getIntent().getStringExtra("taCode");
        taName = getIntent().getStringExtra("taName");
        // Without fund info, no result is set before finishing, so the caller gets the default
        // cancelled result.
        if (fundInfo == null) {
            Toast.makeText(this, "没有指定信息", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (fundInfo.isSigned()) {
                hasOpenAccountAgreement = true;
            }

            if (fundInfo.isOpenAccount()) {
                needsOpenAccount = true;
            }

            //工作流:1 开户协议签署, 2 账户开户
            //构造工作流
            if (hasOpenAccountAgreement) {
                steps.add("openaccountagr");
            }

            if (needsOpenAccount) {
                steps.add("openAcc");
            }

            // If neither flag is set there is nothing to do, so the activity finishes at once.
            if (steps.isEmpty()) {
                setResult(RESULT_OK);
                finish();
            } else if (savedInstanceState == null) {
                showCurrentStep();
            } else {
                stepIndex = savedInstanceState.getInt("stepIndex", 0);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("stepIndex", stepIndex);
    }

    @Override
    public final void onTextContentShown() {
        addFontSizeButton(toolbar, CommonToolBar.Slot.RIGHT1);
    }
}
