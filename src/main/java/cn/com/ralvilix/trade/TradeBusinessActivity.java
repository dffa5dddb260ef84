package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.business.AgreementCheckFragment;
import cn.com.ralvilix.trade.business.BusinessMainFragment;
import cn.com.ralvilix.trade.business.EContractField;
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
import cn.com.ralvilix.trade.sign.SignFragment;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Most menu entries first go through riskChecker.check with a code from 1 to 9. onCheckPassed maps
 * those same codes to screens, so the two sides must stay in sync.
 */
public class TradeBusinessActivity extends LoginRequiredActivity implements ConfirmDialog.Listener,
        MessageDialogFragment.Listener, ESignEngagementFragment.Listener, ModifyReservedFragment.Listener,
        FundAccAgrStatusFragment.Listener, ProfileFormListener, FreezeFragment.Listener,
        ModifyContactFragment.Listener, GdStatusFragment.Listener, AgreementCheckFragment.Listener,
        LegacyTradeFragment.LegacyResumeListener, BusinessRiskChecker.Listener, LoginRefreshFragment.Listener,
        SignFragment.Listener, MainHolderFragment.Listener {
    private CommonToolBar toolbar;
    private BusinessRiskChecker riskChecker;
    /**
     * Built at construction time, before onCreate, and handed to the risk checker in onCreate.
     */
    private DialogPresenter dialogPresenter = DialogFactory.create(this);

    /**
     * Each fragment shown here gets only loginType. The commit allows state loss because
     * onCheckPassed can be reached from onActivityResult.
     */
    private void showFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginType", loginType);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public final void onFieldsLoaded(ArrayList<QueryField> fields) {
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof EContractStatusFragment) {
            Iterator<QueryField> iterator = fields.iterator();
            QueryField field;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                field = iterator.next();
            } while (field.fieldName == null || !field.fieldName.equals(EContractField.Key.OFCODE.key));
            TradeNavigator.openByCode(this, loginType, field.value);
        }
    }

    @Override
    public final void onOpenStRequested(String market, String rightType, String secuid, String custid,
                                        String fundid, String operType) {
        // Code 2 is reported back through onSignSucceeded, which then repeats the open-ST risk
        // check.
        Fragment fragment = new OpenStFragment();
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

    @Override
    public final void onConfirmDialogOk(int code) {
        BusinessRiskChecker checker = this.riskChecker;
        switch (code) {
            case 3:
                {
                    Intent intent = new Intent(checker.activity, RiskTestActivity.class);
                    intent.putExtra("loginType", checker.loginType);
                    intent.putExtra("testEntity", checker.testEntity);
                    checker.activity.startActivityForResult(intent, 140);
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public final void onMessageDialogOk(int code) {
        BusinessRiskChecker checker = this.riskChecker;
        switch (code) {
            case 2:
                // Message code 2 leads to the confirm dialog with code 3, built from the checker's
                // test entity.
                checker.dialogPresenter.showConfirm(checker.testEntity.title, checker.testEntity.message,
                        checker.activity.getString(R.string.confirm), 3);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onMessageDialogCancel(int code) {}

    @Override
    public final void onSignSucceeded(int code) {
        switch (code) {
            case 2:
                {
                    getSupportFragmentManager().bb();
                    onOpenStSelected();
                    break;
                }
            case 3:
                getSupportFragmentManager().l("esign");
                break;
            case 4:
                getSupportFragmentManager().l("fundAccAgr");
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCheckPassed(int code) {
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
                    Fragment fragment = new GdStatusFragment();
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
                TradeNavigator.openByCode(this, loginType, "AA0007");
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
                TradeNavigator.openTarget(this, loginType, SelectTarget.TRADE);
                break;
            case 9:
                TradeNavigator.openTarget(this, loginType, SelectTarget.FUND);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onTitleChanged(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public final void onESignRequested(String signFuncno) {
        Fragment fragment = new SignAgreementFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("code", 3);
        bundle.putSerializable("loginType", loginType);
        bundle.putString("signSucTip", getString(R.string.signEydsSucTip));
        bundle.putString("title", getString(R.string.eyds));
        bundle.putString("buttonText", getString(R.string.signText));
        bundle.putString("signFuncno", signFuncno);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack("esign").commit();
    }

    @Override
    public final void onFundAgreementRequested(String signFuncno) {
        Fragment fragment = new FundAgreeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginType", loginType);
        bundle.putInt("code", 4);
        bundle.putString("signSucTip", getString(R.string.signFundOpenAccProSucTip));
        bundle.putString("buttonText", getString(R.string.signText));
        bundle.putString("title", getString(R.string.fundOpenAccPro));
        bundle.putString("signFuncno", signFuncno);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack("fundAccAgr").commit();
    }

    @Override
    protected final void onLoginSuccess() {
        super.onLoginSuccess();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof LoginRefreshFragment) {
            ((LoginRefreshFragment) fragment).refreshAfterLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        BusinessRiskChecker checker = this.riskChecker;
        switch (requestCode) {
            case 140:
                // Risk test finished: continue the pending action, or close on request
                if (resultCode == -1 && checker.listener != null) {
                    checker.listener.onCheckPassed(checker.pendingCode);
                    break;
                }
                if (resultCode == 1) {
                    checker.activity.setResult(resultCode);
                    checker.activity.finish();
                }
                break;
            default:
                break;
        }
        // Every result, including 140, still reaches the superclass.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackButton(true, backClickListener);
        // Callbacks that read riskChecker rely on onCreate having run first.
        riskChecker = new BusinessRiskChecker(this, dialogPresenter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The main menu is added only once loginLaunched is set and the container is empty, so
        // returning from another activity does not add a second copy.
        if (loginLaunched && getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment fragment = new BusinessMainFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("loginType", loginType);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public final void onShowToolbarButton() {
        bindToolbarButton(toolbar, CommonToolBar.Slot.RIGHT1);
    }

    @Override
    public final void onResumeTrade() {
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof EContractStatusFragment) {
            toolbar.setTitle("\u7535\u5b50\u5408\u540c\u7b7e\u7f72");
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
        }
    }

    @Override
    public final void onMainShown() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.tradeBusinessTitle));
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
        }
    }

    @Override
    public final void onTradePasswordSelected() {
        // Each entry passes its own code, which is how onCheckPassed knows where to go after the
        // check.
        riskChecker.check(this, 8, loginType);
    }

    @Override
    public final void onFundPasswordSelected() {
        riskChecker.check(this, 9, loginType);
    }

    @Override
    public final void onAccountInfoSelected() {
        TradeNavigator.openAccountInfo(this, loginType);
    }

    @Override
    public final void onModifyReservedBack() {
        onBackPressed();
    }

    @Override
    public final void onFreezeShown() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.freezeMoney));
        }
    }

    @Override
    public final void onMainHolderSelected() {
        riskChecker.check(this, 1, loginType);
    }

    @Override
    public final void onMainHolderShown() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.mainHolder));
        }
    }

    @Override
    public final void onCybzqSelected() {
        LoginType type = loginType;
        Intent intent = new Intent(this, CybzqActivity.class);
        intent.putExtra("loginType", type);
        startActivityForResult(intent, 4);
    }

    @Override
    public final void onMainHolderClose() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public final void onOpenStSelected() {
        riskChecker.check(this, 2, loginType);
    }

    @Override
    public final void onOpenStShown() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.openSTTitle));
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
        }
    }

    @Override
    public final void onFreezeSelected() {
        riskChecker.check(this, 3, loginType);
    }

    @Override
    public final void onModifyContactSelected() {
        Fragment fragment = new ModifyContactFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginType", loginType);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack(null).commit();
    }

    @Override
    public final void onFunctionCodeSelected() {
        riskChecker.check(this, 4, loginType);
    }

    @Override
    public final void onModifyReservedSelected() {
        Fragment fragment = new ModifyReservedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginType", loginType);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack(null).commit();
    }

    @Override
    public final void onESignSelected() {
        riskChecker.check(this, 5, loginType);
    }

    @Override
    public final void onESignShown() {
        toolbar.setTitle("\u7535\u5b50\u7b7e\u540d\u7ea6\u5b9a\u4e66\u7b7e\u7f72");
        toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
    }

    @Override
    public final void onESignClose() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public final void onFundAccAgrSelected() {
        riskChecker.check(this, 6, loginType);
    }

    @Override
    public final void onFundAccAgrShown() {
        toolbar.setTitle("\u57fa\u91d1\u81ea\u52a9\u5f00\u6237\u534f\u8bae\u7b7e\u7f72");
        toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
    }

    @Override
    public final void onFundAccAgrClose() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public final void onEContractSelected() {
        riskChecker.check(this, 7, loginType);
    }

    @Override
    public final void onModifyContactShown() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.modifyContact));
        }
    }

    @Override
    public final void onModifyContactBack() {
        onBackPressed();
    }

    @Override
    public final void onModifyReservedShown() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.modifyReserved));
        }
    }
}
