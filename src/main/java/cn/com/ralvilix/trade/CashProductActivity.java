/*
 * Hosts every cash-product page in one container and picks both the page and the toolbar title
 * from the integer "CONTENT" extra. onCreate reads the code and sets the title. onResume adds the
 * matching fragment once the inherited loginLaunched flag is set, and passes loginType in the
 * fragment's arguments. Callbacks from the hosted fragments either finish this screen or call
 * openSubPage, which starts another instance of this same activity with a new CONTENT code. Each
 * sub page therefore runs as its own activity, started for result with request code 4.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.business.SignAgreementFragment;
import cn.com.ralvilix.trade.cashproduct.CancelSubscribeFragment;
import cn.com.ralvilix.trade.cashproduct.CashProductFragment;
import cn.com.ralvilix.trade.cashproduct.CashProductQueryFragment;
import cn.com.ralvilix.trade.cashproduct.CashProductRuleFragment;
import cn.com.ralvilix.trade.cashproduct.CashYieldFragment;
import cn.com.ralvilix.trade.cashproduct.QuickWithdrawFragment;
import cn.com.ralvilix.trade.cashproduct.SubscribeQueryFragment;
import cn.com.ralvilix.trade.cashproduct.SubscribeWithdrawFragment;
import cn.com.ralvilix.widget.CommonToolBar;

public class CashProductActivity extends LoginRequiredActivity implements SignAgreementFragment.SignAgreementListener, CashProductFragment.OnTradeMainListener, QuickWithdrawFragment.Listener, SubscribeWithdrawFragment.SubscribeWithdrawListener, LegacyTradeFragment.LegacyResumeListener, ContentFragment.ContentFragmentListener {
    private CommonToolBar toolbar;
    /**
     * Page code read from "CONTENT". The same value chooses the title in onCreate and the fragment
     * in onResume, so a new code must be added to both switches.
     */
    private int contentType;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode != RESULT_OK)
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);

        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        assert toolbar != null;
        setSupportActionBar(toolbar);
        toolbar.setBackButton(true, backClickListener);

        final Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0, the main cash product page.
            contentType = intent.getIntExtra("CONTENT", 0);

            String titleStr;
            // Codes 3 and 8 share the agreement title. Any code not listed, for example 11, gets
            // an empty title. Code 0 uses a literal string instead of a resource.
            switch (contentType) {
                case 0:
                    titleStr = "现金产品(水星1号)";
                    break;
                case 1:
                    titleStr = getString(R.string.subscribeWithdraw);
                    break;
                case 2:
                    titleStr = getString(R.string.quickWithdraw);
                    break;
                case 4:
                    titleStr = getString(R.string.subscribeWithdrawCancel);
                    break;
                case 5:
                    titleStr = getString(R.string.subscribeWithdrawRule);
                    break;
                case 6:
                    titleStr = getString(R.string.quickWithdrawRule);
                    break;
                case 7:
                    titleStr = getString(R.string.withdrawRuleDiff);
                    break;
                case 3:
                case 8:
                    titleStr = getString(R.string.quickWithdrawAgreement);
                    break;
                case 9:
                    titleStr = getString(R.string.subscribeWithdrawQuery);
                    break;
                case 10:
                    titleStr = getString(R.string.queryYield);
                    break;
                default:
                    titleStr = "";
                    break;
            }
            // This runs only when an intent exists; otherwise the toolbar keeps the title it
            // already had.
            toolbar.setTitle(titleStr);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No page is built until the login step has run. This method runs on every resume, so the
        // check below stops a second copy of the page from being added.
        if (loginLaunched) {
            final FragmentManager fm = getSupportFragmentManager();
            final Fragment b = fm.findFragmentById(R.id.container);
            // A fragment restored by the FragmentManager after recreation is kept as it is and not
            // replaced.
            if (b == null) {
                // the "CONTENT" extra selects the page shown in the container
                Fragment f;
                // The rule pages share one fragment type with a numeric selector. Code 5→1, 6→2,
                // 7→3 and 8→4, so code 8 shows rule 4 under the agreement title. Code 3 shows
                // CashProductQueryFragment.
                switch (contentType) {
                    case 3:
                        f = new CashProductQueryFragment();
                        break;
                    case 0:
                        f = new CashProductFragment();
                        break;
                    case 1:
                        f = new SubscribeWithdrawFragment();
                        break;
                    case 2:
                        f = new QuickWithdrawFragment();
                        break;
                    case 4:
                        f = new CancelSubscribeFragment();
                        break;
                    case 8:
                        f = CashProductRuleFragment.newInstance(4);
                        break;
                    case 5:
                        f = CashProductRuleFragment.newInstance(1);
                        break;
                    case 6:
                        f = CashProductRuleFragment.newInstance(2);
                        break;
                    case 7:
                        f = CashProductRuleFragment.newInstance(3);
                        break;
                    case 9:
                        f = new SubscribeQueryFragment();
                        break;
                    case 10:
                        f = new CashYieldFragment();
                        break;
                    default:
                        f = null;
                        break;
                }
                // An unknown code leaves the container empty and shows nothing.
                if (f != null) {
                    // Any existing arguments, such as those set by
                    // CashProductRuleFragment.newInstance, are reused so that loginType is added
                    // beside them rather than replacing them.
                    Bundle args = f.getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putSerializable("loginType", loginType);
                    f.setArguments(args);
                    fm.beginTransaction().add(R.id.container, f).commit();
                }
            }
        }
    }

    @Override
    public final void onFontSizeChanged() {
        super.onFontSizeChanged();
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentById(R.id.container);
        if (fragment instanceof ContentFragment) {
            ((ContentFragment) fragment).updateTextSize();
        }
    }

    @Override
    public final void onActionSelected(final CashProductFragment.OnTradeMainListener.CashProductAction action) {
        switch (action) {
            case subscribeWithdraw:
                openSubPage(1);
                break;
            case quickWithdraw:
                openSubPage(2);
                break;
            case querySubscription:
                openSubPage(9);
                break;
            case cancelSubscription:
                openSubPage(4);
                break;
            case subscribeWithdrawRule:
                openSubPage(5);
                break;
            case quickWithdrawRule:
                openSubPage(6);
                break;
            case diffRule:
                openSubPage(7);
                break;
            case queryYield:
                openSubPage(10);
                break;
            case quickWithdrawAgreement:
                openSubPage(8);
                break;
            case bankTransfer:
                TradeNavigator.openMoneyTransfer(this, loginType, 1);
                break;
            default:
                break;
        }
    }

    /**
     * The parameter shadows the field, so this instance keeps its own page. The child reads the
     * code from its intent and finishes on its own callbacks without setting a result, so the
     * parent receives RESULT_CANCELED under request code 4 and stays open.
     */
    private void openSubPage(int contentType) {
        Intent intent = new Intent(this, CashProductActivity.class);
        intent.putExtra("CONTENT", contentType);
        startActivityForResult(intent, 4);
    }

    @Override
    public final void onWarningConfirmed() {
        // The 签署 button of the quick withdrawal's unsigned-agreement prompt opens the signing
        // page.
        openSubPage(3);
    }

    @Override
    public final void onSuccessAcknowledged() {
        finish();
    }

    @Override
    public final void onSignResult(int functionId) {
        finish();
    }

    @Override
    public final void showTitle(final String title) {
        // Lets a hosted ContentFragment replace the title chosen in onCreate.
        toolbar.setTitle(title);
    }

    @Override
    public final void onTextContentShown() {
        // The font-size button appears only after a fragment reports text content, and it then
        // triggers onFontSizeChanged.
        addFontSizeButton(toolbar, CommonToolBar.Slot.RIGHT1);
    }

    @Override
    public final void onConfirmWithdraw() {
        finish();
    }

    @Override
    public final void onBankTransfer() {
        finish();
    }

    @Override
    public final void onReload() {
        TradeNavigator.openEContractCheck(this, loginType, "AA0007");
    }

    @Override
    public final void onRefresh() {
        finish();
    }

    @Override
    public final void onResumeTrade() {
    }

    @Override
    public final void onCancelled() {
        finish();
    }

    @Override
    public final void onSignConfirmed() {
    }

    @Override
    public final void onMessageAcknowledged() {
    }
}
