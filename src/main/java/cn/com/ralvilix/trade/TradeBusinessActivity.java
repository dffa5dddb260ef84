/*
 * Hosts the account business screens: onResume shows the main menu once login has launched, and
 * menu callbacks either open a screen directly or go through RiskLevelChecker with an action code
 * from 1 to 9. When the check passes, onRiskCheckPassed maps the code to its screen. onOk with
 * code 2 starts RiskTestActivity for request 140, and onActivityResult then continues the
 * checker's pending code. Screens replace one another in the container on the back stack. The
 * named entries "esign" and "fundAccAgr" let onSignResult pop a whole signing flow, and fragment
 * callbacks retitle the shared toolbar.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.business.AgreementCheckFragment;
import cn.com.ralvilix.trade.business.BusinessMainFragment;
import cn.com.ralvilix.trade.business.EContractStatusFragment;
import cn.com.ralvilix.trade.business.ESignEngagementFragment;
import cn.com.ralvilix.trade.business.FreezeFragment;
import cn.com.ralvilix.trade.business.FundAccAgrStatusFragment;
import cn.com.ralvilix.trade.business.GdStatusFragment;
import cn.com.ralvilix.trade.business.ModifyContactFragment;
import cn.com.ralvilix.trade.business.ModifyReservedFragment;
import cn.com.ralvilix.trade.business.OpenStFragment;
import cn.com.ralvilix.trade.business.ProfileFormListener;
import cn.com.ralvilix.trade.business.SignAgreementFragment;
import cn.com.ralvilix.trade.econtract.FundAgreeFragment;
import cn.com.ralvilix.trade.password.SelectTarget;
import cn.com.ralvilix.trade.pref.MainHolderFragment;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;
import java.util.Iterator;

public class TradeBusinessActivity extends LoginRequiredActivity implements ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener, ESignEngagementFragment.ESignEngagementListener,
        ModifyReservedFragment.ModifyReservedListener, FundAccAgrStatusFragment.FundAccAgrStatusListener, ProfileFormListener,
        FreezeFragment.FreezeFragmentListener, ModifyContactFragment.ModifyContactListener, OpenStFragment.OpenStListener,
        SignAgreementFragment.SignAgreementListener, BaseNestedAdapter.OnRowsChangedListener,
        LegacyTradeFragment.LegacyResumeListener, RiskLevelChecker.RiskCheckListener, MainHolderFragment.MainHolderListener,
        ContentFragment.ContentFragmentListener {
    /**
     * Set in onCreate; some callbacks null-check it before retitling, others use it directly.
     */
    private CommonToolBar toolbar;
    /**
     * Created in onCreate. onOk and onActivityResult read its activity, loginType, riskInfo,
     * listener and pendingIndex, so it must exist before those callbacks arrive.
     */
    private RiskLevelChecker riskChecker;
    /**
     * Built in the field initializer, which runs before onCreate, and handed to the risk checker
     * there.
     */
    private DialogPresenter dialogPresenter = DialogFactory.forActivity(this);

    /**
     * Gives each screen a fresh bundle holding only loginType. commitAllowingStateLoss lets the
     * switch happen even after state is saved, in which case the transaction is not kept if the
     * activity is later restored.
     */
    private void showFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginType", loginType);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public final void onRowsChanged(ArrayList<QueryField> fields) {
        // Runs only while EContractStatusFragment is shown. The loop stops at the first field
        // named "ofcode" and opens the contract check with its value. For example, fields [name,
        // ofcode="X"] open the check for "X", while a list with no "ofcode" returns without
        // acting.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof EContractStatusFragment) {
            Iterator<QueryField> iterator = fields.iterator();
            QueryField field;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                field = iterator.next();
            } while (field.fieldName == null || !field.fieldName.equals("ofcode"));
            TradeNavigator.openEContractCheck(this, loginType, field.fieldValue);
        }
    }

    @Override
    public final void onStatusChecked(String market, String rightType, String secuid, String custid,
                                        String fundid, String operType) {
        // Code 2 in the arguments matches case 2 of onSignResult, which pops this screen and
        // retries the open-ST action.
        Fragment fragment = new GdStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginType", loginType);
        bundle.putInt("code", 2);
        bundle.putSerializable("secuid", secuid);
        bundle.putSerializable("custid", custid);
        bundle.putSerializable("fundid", fundid);
        bundle.putSerializable("opertype", operType);
        bundle.putSerializable("market", market);
        bundle.putSerializable("righttype", rightType);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /** Confirm code 2 is the risk check's "test now" question: the risk test opens. */
    @Override
    public final void onOk(int code) {
        RiskLevelChecker checker = this.riskChecker;
        switch (code) {
            case 2:
                {
                    // The intent is built from the checker's own activity, loginType and riskInfo
                    // rather than this activity's fields, and request code 140 is what
                    // onActivityResult waits for.
                    Intent intent = new Intent(checker.activity, RiskTestActivity.class);
                    intent.putExtra("loginType", checker.loginType);
                    intent.putExtra("testEntity", checker.riskInfo);
                    checker.activity.startActivityForResult(intent, 140);
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public final void onCancelPressed(int code) {}

    @Override
    public final void onConfirm(int code) {}

    @Override
    public final void onSignResult(int code) {
        // Code 2 pops the current screen at once and reruns the open-ST action through the risk
        // check. Codes 3 and 4 match the "code" arguments set by startSign and onSignRequested.
        // They pop back past the "esign" or "fundAccAgr" entry inclusive, so every screen pushed
        // after it goes too. Other codes are ignored.
        switch (code) {
            case 2:
                {
                    getSupportFragmentManager().popBackStackImmediate();
                    onOpenStClick();
                    break;
                }
            case 3:
                getSupportFragmentManager().popBackStack("esign", android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case 4:
                getSupportFragmentManager().popBackStack("fundAccAgr", android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onRiskCheckPassed(int code) {
        // Each code is the one passed to checkRiskLevel by a click handler below: 1 main holder, 2
        // open ST, 3 freeze, 4 money, 5 e-sign engagement, 6 open-account protocol, 7 e-contract
        // status, 8 trade password, 9 fund password. Unknown codes do nothing.
        switch (code) {
            case 1:
                {
                    Fragment fragment = new MainHolderFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("loginType", loginType);
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack(null).commitAllowingStateLoss();
                    break;
                }
            case 2:
                {
                    Fragment fragment = new OpenStFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("loginType", loginType);
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
                    break;
                }
            case 3:
                {
                    Fragment fragment = new FreezeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("loginType", loginType);
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack(null).commitAllowingStateLoss();
                    break;
                }
            case 4:
                TradeNavigator.openEContractCheck(this, loginType, "AA0007");
                break;
            case 5:
                showFragment(new ESignEngagementFragment());
                break;
            case 6:
                showFragment(new FundAccAgrStatusFragment());
                break;
            case 7:
                showFragment(new EContractStatusFragment());
                break;
            case 8:
                TradeNavigator.openModifyPass(this, loginType, SelectTarget.TRADE);
                break;
            case 9:
                TradeNavigator.openModifyPass(this, loginType, SelectTarget.FUND);
                break;
            default:
                break;
        }
    }

    @Override
    public final void showTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public final void startSign(String signFuncno) {
        Fragment fragment = new AgreementCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("code", 3);
        bundle.putSerializable("loginType", loginType);
        bundle.putString("signSucTip", getString(R.string.signEydsSucTip));
        bundle.putString("title", getString(R.string.eyds));
        bundle.putString("buttonText", getString(R.string.signText));
        bundle.putString("signFuncno", signFuncno);
        fragment.setArguments(bundle);
        // The back-stack name "esign" is what onSignResult(3) pops to, removing this agreement
        // screen and anything pushed after it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack("esign").commit();
    }

    @Override
    public final void onSignRequested(String signFuncno) {
        Fragment fragment = new FundAgreeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginType", loginType);
        bundle.putInt("code", 4);
        bundle.putString("signSucTip", getString(R.string.signFundOpenAccProSucTip));
        bundle.putString("buttonText", getString(R.string.signText));
        bundle.putString("title", getString(R.string.fundOpenAccPro));
        bundle.putString("signFuncno", signFuncno);
        fragment.setArguments(bundle);
        // The back-stack name "fundAccAgr" is what onSignResult(4) pops to, inclusive.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack("fundAccAgr").commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        RiskLevelChecker checker = this.riskChecker;
        switch (requestCode) {
            case 140:
                // Risk test finished: continue the pending action, or close on request
                if (resultCode == RESULT_OK && checker.listener != null) {
                    // break skips the finish path, so a passed test resumes the action the user
                    // first asked for.
                    checker.listener.onRiskCheckPassed(checker.pendingIndex);
                    break;
                }
                // Result code 1 is passed on to the checker's activity's caller before it
                // finishes; any other result leaves the current screen as it is.
                if (resultCode == 1) {
                    checker.activity.setResult(resultCode);
                    checker.activity.finish();
                }
                break;
            default:
                break;
        }
        // super runs for every request code, so results for requests started elsewhere still reach
        // the base class.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackButton(true, backClickListener);
        // The checker is built only after the toolbar is set up and is handed the dialog presenter
        // built at construction.
        riskChecker = new RiskLevelChecker(this, dialogPresenter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loginLaunched comes from the base class and gates the first screen until login has
        // started. The empty-container check stops a duplicate on later resumes or after restore.
        // The menu is added without a back-stack entry, so it stays as the base every pushed
        // screen returns to.
        if (loginLaunched && getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment fragment = new BusinessMainFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("loginType", loginType);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public final void onResumeTrade() {
        // The toolbar is retitled only when the shown screen is EContractStatusFragment; otherwise
        // the call has no effect.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof EContractStatusFragment) {
            toolbar.setTitle("\u7535\u5b50\u5408\u540c\u7b7e\u7f72");
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
        }
    }

    @Override
    public final void onBusinessMainShown() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.tradeBusinessTitle));
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
        }
    }

    @Override
    public final void onModifyTradePassword() {
        // Code 8 leads, once the check passes, to the trade-password change in onRiskCheckPassed.
        riskChecker.checkRiskLevel(this, 8, loginType);
    }

    @Override
    public final void onModifyFundPassword() {
        // Code 9 leads, once the check passes, to the fund-password change.
        riskChecker.checkRiskLevel(this, 9, loginType);
    }

    @Override
    public final void onModifyDone() {
        onBackPressed();
    }

    @Override
    public final void onFreezePageReady() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.freezeMoney));
        }
    }

    @Override
    public final void onMainHolderClick() {
        riskChecker.checkRiskLevel(this, 1, loginType);
    }

    @Override
    public final void onMainHolderShown() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.mainHolder));
        }
    }

    @Override
    public final void onSecondBoardClick() {
        LoginType type = loginType;
        Intent intent = new Intent(this, CybzqActivity.class);
        intent.putExtra("loginType", type);
        startActivityForResult(intent, 4);
    }

    @Override
    public final void onBackRequested() {
        // popBackStack is queued rather than immediate, unlike the popBackStackImmediate used by
        // onSignResult(2).
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public final void onOpenStClick() {
        riskChecker.checkRiskLevel(this, 2, loginType);
    }

    @Override
    public final void onViewReady() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.openSTTitle));
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
        }
    }

    @Override
    public final void onFreezeClick() {
        riskChecker.checkRiskLevel(this, 3, loginType);
    }

    @Override
    public final void onContactInfoClick() {
        // Contact editing is pushed directly without a risk check; onContactModified later pops it
        // through onBackPressed.
        Fragment fragment = new ModifyContactFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginType", loginType);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack(null).commit();
    }

    @Override
    public final void onMoneyClick() {
        riskChecker.checkRiskLevel(this, 4, loginType);
    }

    @Override
    public final void onReservedInfoClick() {
        // Reserved-info editing is also pushed without a risk check.
        Fragment fragment = new ModifyReservedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginType", loginType);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack(null).commit();
    }

    @Override
    public final void onESignEngagementClick() {
        riskChecker.checkRiskLevel(this, 5, loginType);
    }

    @Override
    public final void showLoading() {
        toolbar.setTitle("\u7535\u5b50\u7b7e\u540d\u7ea6\u5b9a\u4e66\u7b7e\u7f72");
        toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
    }

    @Override
    public final void onEngageErrorConfirmed() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public final void onOpenAccountProtocolClick() {
        riskChecker.checkRiskLevel(this, 6, loginType);
    }

    @Override
    public final void onStatusLoaded() {
        toolbar.setTitle("\u57fa\u91d1\u81ea\u52a9\u5f00\u6237\u534f\u8bae\u7b7e\u7f72");
        toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
    }

    @Override
    public final void onSignConfirmed() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public final void onEContractClick() {
        riskChecker.checkRiskLevel(this, 7, loginType);
    }

    @Override
    public final void onModifyStart() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.modifyContact));
        }
    }

    @Override
    public final void onContactModified() {
        onBackPressed();
    }

    @Override
    public final void onLoadStart() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.modifyReserved));
        }
    }

    @Override
    public final void onRiskTestClick() {
        // The risk test result opens directly, with no risk check first.
        TradeNavigator.openRiskTestResult(this, loginType);
    }

    @Override
    public final void onTextContentShown() {
        // addFontSizeButton comes from the base class and places the font-size control in the
        // right slot when text content appears.
        addFontSizeButton(toolbar, CommonToolBar.Slot.RIGHT1);
    }
}
