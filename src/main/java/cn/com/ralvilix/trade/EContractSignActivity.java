/*
 * Walks the user through an ordered list of signing steps for the fund product in the EconInfo
 * extra, and finishes with RESULT_OK once the last step is done. onCreate builds stepList from the
 * product flags. curStep indexes into it, and showCurrentStep shows that step's screen or sends
 * its server query. Callbacks either call advanceStep or swap in a sub-screen (fund agreement, TA
 * account, investor confirmation, share confirmation) without changing curStep. The risk test and
 * investor confirmation share one StepBar position.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.query.sign.EconInfo;
import cn.com.ralvilix.fund.query.sign.RiskMatchHandler;
import cn.com.ralvilix.fund.query.sign.SignFundProHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.business.SignAgreementFragment;
import cn.com.ralvilix.trade.econtract.ContractReadFragment;
import cn.com.ralvilix.trade.econtract.ContractSignFragment;
import cn.com.ralvilix.trade.econtract.FundAgreeFragment;
import cn.com.ralvilix.trade.econtract.InvestConfirmFragment;
import cn.com.ralvilix.trade.econtract.OfDetailFragment;
import cn.com.ralvilix.trade.econtract.OpenAccountFragment;
import cn.com.ralvilix.trade.econtract.ShareConfirmFragment;
import cn.com.ralvilix.trade.risktest.BaseRiskTestFragment;
import cn.com.ralvilix.trade.rightset.RightQaFragment;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.StepBar;

import java.util.ArrayList;
import java.util.List;

public class EContractSignActivity extends LoginRequiredActivity implements MessageDialogFragment.ConfirmListener, SignFundProHandler.SignFundProCallback, RiskMatchHandler.RiskMatchCallback, InvestConfirmFragment.InvestConfirmListener, OpenAccountFragment.OpenAccountListener, ContractSignFragment.ContractSignListener, SignAgreementFragment.SignAgreementListener, ContentFragment.ContentFragmentListener, BaseRiskTestFragment.RiskTestListener {
    private CommonToolBar toolBar;
    private StepBar stepBar;
    /**
     * Shows errors and alerts; alerts use code 1, which onConfirm ignores.
     */
    private DialogApi dialogHelper = new DialogManager();
    private EconInfo signInfo;
    /**
     * Created fresh in showCurrentStep for each query, with this activity as the callback target.
     */
    private SignFundProHandler openAccountTask;
    private RiskMatchHandler investConfirmTask;
    /**
     * Index into stepList of the current step; kept across recreation through onSaveInstanceState
     * and onCreate.
     */
    private int curStep = 0;
    private List<String> stepList = new ArrayList<>();
    /**
     * Title last shown while ContractSignFragment was current; onBackPressed puts it back after
     * the share confirmation is popped.
     */
    private String econtractTitle;
    private boolean needOpenAccount = false, needYds = false, needRiskTest = false, needInvestConfirm = false, needEcontract = false, needRiskAnnounce = false;
    /**
     * Position of "risktest" in stepList, or -1 when no risk test is needed; steps after it are
     * shown one position lower on the StepBar.
     */
    private int riskTestStepIndex = -1;

    @Override
    public final void showOpenAccountTitle() {
        if (toolBar != null)
            toolBar.setTitle(getString(R.string.openAccountApply));
    }

    @Override
    public final void showRiskAnnounceStep() {
        // Unlike the step screens, this one is added on top with a back-stack entry, so back
        // returns to the contract screen below it.
        stepBar.setVisibility(View.GONE);
        Fragment frag = new ShareConfirmFragment();
        Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);
        args.putString("ofCode", signInfo.ofCode);
        frag.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container, frag).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Alerts raised here all pass code 1, and confirming them does nothing, so the user stays on
     * the current screen.
     */
    @Override
    public final void onConfirm(int code) {
    }

    @Override
    public final void onRawSignFundPro(com.net.task.ErrorCode errorCode) {
        dialogHelper.showError(this, errorCode);
    }

    @Override
    public final void onResult(boolean signed) {
        // An already signed fund-account protocol goes straight to the TA account screen.
        // Otherwise the protocol screen comes first, and onSignResult(1) then leads to the same TA
        // screen.
        if (signed) {
            showTaCodeStep();
        } else {
            Fragment frag = new FundAgreeFragment();
            Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            args.putInt("code", 1);
            args.putString("signSucTip", getString(R.string.signFundOpenAccProSucTip));
            args.putString("buttonText", getString(R.string.signText));
            args.putString("title", getString(R.string.fundOpenAccPro));
            args.putString("signFuncno", "tc_mfuncno=1400&tc_sfuncno=296");
            frag.setArguments(args);
            replaceStepFragment(frag);
        }
    }

    @Override
    public final void onRawRiskMatch(com.net.task.ErrorCode errorCode) {
        dialogHelper.showError(this, errorCode);
    }

    @Override
    public final void onSignFundProError(String errMsg) {
        dialogHelper.showAlertWithTitle(null, errMsg, null, this, 1);
    }

    private void showTaCodeStep() {
        // The TA account sub-screen runs with the step bar hidden.
        stepBar.setVisibility(View.GONE);
        Fragment frag = new OpenAccountFragment();
        Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);
        args.putString("tacode", signInfo.taCode);
        args.putString("taname", signInfo.taName);
        frag.setArguments(args);
        replaceStepFragment(frag);
    }

    @Override
    public final void onError(String error) {
        dialogHelper.showAlertWithTitle(null, error, null, this, 1);
    }

    private void replaceStepFragment(Fragment fragment) {
        // Every step screen clears the right slot and replaces the container without a back-stack
        // entry, so back never reopens an earlier step.
        toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void showCurrentStep() {
        // Example with all six steps and riskTestStepIndex 2: curStep 2 and 3 both show bar
        // position 2, and curStep 5 shows 4, matching the five positions set in onCreate.
        int step = curStep;
        if (riskTestStepIndex != -1 && curStep > riskTestStepIndex)
            step--;
        stepBar.setCurStep(step);
        stepBar.setVisibility(View.VISIBLE);
        // An index past the end of stepList replaces nothing.
        if (curStep < stepList.size()) {
            Fragment frag;
            switch (stepList.get(curStep)) {
                case "yds":
                    frag = new OfDetailFragment();
                    Bundle args2 = new Bundle();
                    args2.putSerializable("loginType", loginType);
                    args2.putString("ofCode", signInfo.ofCode);
                    args2.putString("signSucTip", getString(R.string.signEydsSucTip));
                    args2.putString("buttonText", getString(R.string.signText));
                    args2.putString("extraInfo", getString(R.string.signEydsTip));
                    args2.putString("title", getString(R.string.eyds));
                    frag.setArguments(args2);
                    replaceStepFragment(frag);
                    break;
                case "openaccount": {
                    LoginAccount acc = AccountSession.getAccount(loginType);
                    // Without an account for loginType no request is sent, and the previous screen
                    // stays.
                    if (acc != null) {
                        this.openAccountTask = new SignFundProHandler(this);
                        LoginAccount account = null;
                        account = acc;
                        String loginInfo = "";
                        if (account != null) loginInfo = account.sessionKey;

                        // A non-empty message means the session key failed the check. The error is
                        // delivered 500 ms later through a Handler on the current thread's Looper,
                        // instead of sending the query.
                        final String errMsg = LoginInfoChecker.checkLoginInfo(loginInfo);
                        if (errMsg != null && errMsg.length() > 0) {
                            final SignFundProHandler dHandler = openAccountTask;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onSignFundProError(errMsg);
                                }
                            }, 500);
                        } else {
                            // The reply goes to openAccountTask, which reports back through this
                            // activity's SignFundProCallback methods.
                            HttpRequest.sendRequestPlain("querySignFundPro", "tc_mfuncno=1400&tc_sfuncno=294&" + loginInfo, openAccountTask);
                        }
                    }

                    break;
                }
                case "risktest":
                    // The risk test runs with the bar hidden; onRiskResult shows it again for the
                    // investor confirmation.
                    stepBar.setVisibility(View.GONE);
                    frag = RightQaFragment.newInstance(loginType, "answer", null, null, null);
                    replaceStepFragment(frag);
                    break;
                case "investconfirm": {
                    LoginAccount acc2 = AccountSession.getAccount(loginType);
                    if (acc2 != null) {
                        this.investConfirmTask = new RiskMatchHandler(this);
                        LoginAccount account = null;
                        account = acc2;
                        String ofCode = this.signInfo.ofCode;
                        String taCode = this.signInfo.taCode;
                        String sessionKey = "";
                        if (account != null) sessionKey = account.sessionKey;
                        String logkind = "1";
                        // Same session-key check and delayed error as the account-opening step,
                        // here reported through onError.
                        final String errMsg = LoginInfoChecker.checkLoginInfo(sessionKey);
                        if (errMsg != null && errMsg.length() > 0) {
                            final RiskMatchHandler iHandler = investConfirmTask;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EContractSignActivity.this.onError(errMsg);
                                }
                            }, 500);
                        } else {
                            StringBuilder istr = new StringBuilder();
                            // The session key is appended as is, followed by logkind, ofcode and
                            // tacode from signInfo.
                            istr.append("tc_mfuncno=1400&tc_sfuncno=244&").append(sessionKey).append("&logkind=").append(logkind).append("&ofcode=").append(ofCode).append("&tacode=").append(taCode);
                            HttpRequest.sendRequestPlain("queryRiskMatch", istr.toString(), investConfirmTask);
                        }
                    }

                    break;
                }
                case "riskAnnounce":
                    frag = new ContractReadFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("loginType", loginType);
                    args.putString("ofCode", signInfo.ofCode);
                    args.putString("title", getString(R.string.riskAnnounce));
                    frag.setArguments(args);
                    replaceStepFragment(frag);
                    break;
                case "econtract":
                    frag = new ContractSignFragment();
                    Bundle args3 = new Bundle();
                    args3.putSerializable("loginType", loginType);
                    args3.putString("ofCode", signInfo.ofCode);
                    args3.putString("signSucTip", getString(R.string.signEconSucTip));
                    args3.putString("title", getString(R.string.econtract));
                    args3.putString("buttonText", getString(R.string.signText));
                    frag.setArguments(args3);
                    replaceStepFragment(frag);
                    break;
            }
        }
    }

    private void advanceStep() {
        // Reaching the size of stepList ends the activity. For example, with two steps, advancing
        // from curStep 1 gives 2, which equals the size, so the activity finishes with RESULT_OK.
        curStep++;
        if (curStep == stepList.size()) {
            setResult(RESULT_OK);
            finish();
        } else {
            showCurrentStep();
        }
    }

    @Override
    public final void onSignResult(int code) {
        switch (code) {
            // Code 1 is the one given to FundAgreeFragment in onResult, so this continues to the
            // TA account screen without moving curStep; every other code completes the current
            // step.
            case 1:
                // open account
                showTaCodeStep();
                break;
            default:
                advanceStep();
                break;
        }
    }

    @Override
    public final void showTitle(String title) {
        if (toolBar != null)
            toolBar.setTitle(title);
        // Only titles shown while ContractSignFragment is current are remembered for
        // onBackPressed.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        if (frag instanceof ContractSignFragment) {
            econtractTitle = title;
        }
    }

    @Override
    public final void onFontSizeChanged() {
        super.onFontSizeChanged();
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        // InvestConfirmFragment is resized through its own method.
        if (frag instanceof ContentFragment) {
            ((ContentFragment) frag).updateTextSize();
        } else if (frag instanceof InvestConfirmFragment) {
            ((InvestConfirmFragment) frag).adjustTextSize();
        }
    }

    @Override
    public final void onNoRisk() {
        advanceStep();
    }

    @Override
    public final void onSubStepSkip() {
        advanceStep();
    }

    @Override
    public void onBackPressed() {
        // super pops the share confirmation at once. If ContractSignFragment is current again, the
        // bar, the cleared right slot and its saved title are restored.
        super.onBackPressed();
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        if (frag instanceof ContractSignFragment) {
            stepBar.setVisibility(View.VISIBLE);
            toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
            toolBar.setTitle(econtractTitle);
        }

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.trade_econsign_activity);
        this.toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        this.toolBar.setBackButton(true, backClickListener);
        this.stepBar = (StepBar) findViewById(R.id.stepBar);
        // signInfo is read from the intent on every creation, including recreation, so stepList is
        // rebuilt the same way each time.
        this.signInfo = (EconInfo) getIntent().getSerializableExtra("econtractSignInfo");
        if (this.signInfo == null) {
            // Without product info no steps can be built, so the activity closes.
            dialogHelper.showShortToast(this, "没有指定产品信息");
            finish();
        } else {
            String isQs = signInfo.isQs;
            // When isQs is "1" no flag is set and stepList stays empty.
            if (isQs == null || !isQs.equals("1")) {
                String isKh = signInfo.isKh;
                // Only an isKh of exactly "0" adds the account-opening step; null or any other
                // value skips it.
                if (isKh != null &&isKh.equals("0")) {
                    needOpenAccount = true;
                }
                String dzheType = signInfo.dzheType;
                // A null dzheType skips the yds step; any non-null value other than "1" adds it.
                if (dzheType != null && !dzheType.equals("1")) {
                    needYds = true;
                }
                String type = signInfo.type;
                // Type "0" means no risk test, and an investor confirmation unless riskType is
                // "0". Any other type, including null, needs both.
                if (type != null && type.equals("0")) {
                    String riskType = signInfo.riskType;
                    if (riskType == null || !riskType.equals("0")) {
                        needInvestConfirm = true;
                    }
                } else {
                    needRiskTest = true;
                    needInvestConfirm = true;
                }
                needRiskAnnounce = true;
                needEcontract = true;
            }

            // Steps always follow this fixed order, whichever flags are set.
            if (needYds)
                stepList.add("yds");
            if (needOpenAccount)
                stepList.add("openaccount");
            if (needRiskTest)
                stepList.add("risktest");
            if (needInvestConfirm)
                stepList.add("investconfirm");
            if (needRiskAnnounce)
                stepList.add("riskAnnounce");
            if (needEcontract)
                stepList.add("econtract");

            // find riskTestStepindex
            riskTestStepIndex = -1;
            if (needRiskTest) {
                int idx = -1, len = stepList.size();
                // Linear search; the list holds "risktest" at most once.
                for (int i = 0; i < len; i++) {
                    String name = stepList.get(i);
                    if (name != null && name.equals("risktest")) {
                        idx = i;
                        break;
                    }
                }
                riskTestStepIndex = idx;
            }

            int tsteps = stepList.size();
            // The risk test and investor confirmation share a position. For example, all six steps
            // give 5.
            if (needRiskTest && needInvestConfirm)
                tsteps -= 1;

            // With one step or none the bar is hidden.
            if (tsteps > 1) {
                this.stepBar.setTotalStep(tsteps);
            } else {
                stepBar.setVisibility(View.GONE);
            }

            // On first creation step 0 is shown. On recreation the FragmentManager restores the
            // screen itself, so only curStep and the bar state are restored here.
            if (savedInstance == null) {
                showCurrentStep();
            } else {
                curStep = savedInstance.getInt("curStep", 0);
                // Same one-position shift after the risk test as in showCurrentStep.
                stepBar.setCurStep(riskTestStepIndex != -1 && curStep > riskTestStepIndex ? curStep - 1 : curStep);

                int viz = savedInstance.getInt("stepBarVisibility", View.VISIBLE);
                // Only the three View visibility constants are applied; any other stored value
                // leaves the bar as onCreate set it above.
                switch (viz) {
                    case View.VISIBLE:
                        stepBar.setVisibility(View.VISIBLE);
                        break;
                    case View.INVISIBLE:
                        stepBar.setVisibility(View.INVISIBLE);
                        break;
                    case View.GONE:
                        stepBar.setVisibility(View.GONE);
                        break;

                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loginLaunched) {
            return;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curStep", curStep);
        // These keys must match the ones onCreate reads back.
        outState.putInt("stepBarVisibility", stepBar.getVisibility());
    }

    @Override
    public final void onRiskResult(String paper, String show) {
        stepBar.setVisibility(View.VISIBLE);
        Fragment frag = new InvestConfirmFragment();
        Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);
        args.putString("khqrs", show);
        args.putString("fxpys", paper);
        frag.setArguments(args);
        replaceStepFragment(frag);
    }

    @Override
    public final void onTextContentShown() {
        addFontSizeButton(toolBar, CommonToolBar.Slot.RIGHT1);
    }

    @Override
    public final void onViewReady() {
        // Set the TextRes against the titlebar
        if (toolBar != null)
            toolBar.setTitle(getString(R.string.riskTest));
    }

    @Override
    public final void onTestRequired() {
        advanceStep();
    }

    @Override
    public final void onLoadStart() {
        // Set the TextRes against the titlebar
        if (toolBar != null)
            toolBar.setTitle(getString(R.string.investConfirm));
    }

    @Override
    public final void onLoadDone() {
        // The font-size button's changes reach InvestConfirmFragment through onFontSizeChanged.
        addFontSizeButton(toolBar, CommonToolBar.Slot.RIGHT1);
    }

    @Override
    public final void onAccept() {
        advanceStep();
    }
}
