/*
 * Serves every OTC product screen: each screen is a fresh instance of this activity, started by
 * launch with an OtcScreen value, optional arguments and request code 4. onCreate picks the
 * fragment for that screen, defaulting to the main menu, and passes it the intent arguments plus
 * loginType. On a Buy screen, tip and suitability items open as fragments pushed on the back
 * stack. callbackType and positionIndex record which item is open, so onSignResult and
 * onTestRequired can pop back and notify the buy fragment. Outcomes travel back up the chain of
 * instances through setResult, finish and onActivityResult.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.otc.ProductBuy;
import cn.com.ralvilix.trade.business.SignAgreementFragment;
import cn.com.ralvilix.trade.otc.ElectContractFragment;
import cn.com.ralvilix.trade.otc.OtcCancelFragment;
import cn.com.ralvilix.trade.otc.OtcMainFragment;
import cn.com.ralvilix.trade.otc.OtcMyPositionAdapter;
import cn.com.ralvilix.trade.otc.OtcMyPositionFragment;
import cn.com.ralvilix.trade.otc.OtcOrderDetailFragment;
import cn.com.ralvilix.trade.otc.OtcOrderQueryFragment;
import cn.com.ralvilix.trade.otc.OtcPositionDetailFragment;
import cn.com.ralvilix.trade.otc.OtcProductBuyFragment;
import cn.com.ralvilix.trade.otc.OtcScreen;
import cn.com.ralvilix.trade.otc.ProductInfoFragment;
import cn.com.ralvilix.trade.otc.ProductsFragment;
import cn.com.ralvilix.trade.otc.RedeemFragment;
import cn.com.ralvilix.trade.risktest.BaseRiskTestFragment;
import cn.com.ralvilix.trade.rightset.ProtocolSignFragment;
import cn.com.ralvilix.trade.rightset.RightQaFragment;
import cn.com.ralvilix.trade.right.TipMessage;
import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.EnumMap;

public class OtcActivity extends LoginRequiredActivity implements FragmentManager.OnBackStackChangedListener, SignAgreementFragment.SignAgreementListener, LegacyTradeFragment.LegacyResumeListener, ContentFragment.ContentFragmentListener,
        OtcMainFragment.OnFuncSelectedListener, OtcMyPositionAdapter.OnPositionClickListener, OtcPositionDetailFragment.OnPositionRedeemClickListener,
        OtcOrderQueryFragment.OnOrderClickListener, OtcProductBuyFragment.Listener, ProductInfoFragment.ProductInfoListener, ProductsFragment.ProductSelectListener, RedeemFragment.RedeemSuccessListener, BaseRiskTestFragment.RiskTestListener {

    /**
     * Screen this instance shows, taken from the "OtcFunction" extra and set to Main when absent;
     * it drives both the title and the first fragment.
     */
    private OtcScreen otcFunction;

    private CommonToolBar toolbar;

    // 10: tip item opened, 11: suitability item opened
    private int callbackType;
    /**
     * Index of the tip or suitability item currently open, handed back to OtcProductBuyFragment
     * once that item is answered.
     */
    private int positionIndex;

    /**
     * Root fragment of this screen, set in onCreate; fragments pushed later for tips or agreements
     * do not change it, so callbacks still reach the buy fragment beneath them.
     */
    private Fragment currentFragment;

    /**
     * Every screen change opens a new instance with request code 4, the only code onActivityResult
     * reacts to; without args the new screen gets just loginType.
     */
    private void launch(OtcScreen function, Bundle args) {
        Intent intent = new Intent(this, OtcActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("OtcFunction", function);
        if (args != null) {
            intent.putExtra("OtcFunctionArgs", args);
        }
        startActivityForResult(intent, 4);
    }

    /**
     * Main and any screen not listed fall to the default otcProducts title; PositionDetail reuses
     * the product-info title.
     */
    private void updateTitle() {
        switch (otcFunction) {
            case ProductList:
                toolbar.setTitle(getString(R.string.otcProductList));
                break;
            case ProductInfo:
                toolbar.setTitle(getString(R.string.otcProductInfo));
                break;
            case Buy:
                toolbar.setTitle(getString(R.string.otcProductBuy));
                break;
            case OrderQuery:
                toolbar.setTitle(getString(R.string.otcOrderQuery));
                break;
            case OrderQueryDetail:
                toolbar.setTitle(getString(R.string.otcOrderQueryDetail));
                break;
            case CancelOrder:
                toolbar.setTitle(getString(R.string.otcCancel));
                break;
            case ContractQuery:
                toolbar.setTitle(getString(R.string.otcContractQuery));
                break;
            case Positions:
                toolbar.setTitle(getString(R.string.myPosition));
                break;
            case PositionDetail:
                toolbar.setTitle(getString(R.string.otcProductInfo));
                break;
            case PositionRedeem:
                toolbar.setTitle(getString(R.string.otcRedeem));
                break;
            default:
                toolbar.setTitle(getString(R.string.otcProducts));
        }
    }

    @Override
    public final void onPositionClick(String productId, String channelId) {
        Bundle args = new Bundle();
        args.putString("prdcode", productId);
        args.putString("issu", channelId);
        launch(OtcScreen.PositionDetail, args);
    }

    /**
     * Marks a suitability item as open (callbackType 11), wraps its text in a Notice of type "T"
     * and pushes a SignAgreementFragment, so back or onSignResult returns to the buy screen.
     */
    @Override
    public final void onAssessmentItem(int index, ProductBuy.SuitabilityItem item) {
        callbackType = 11;
        positionIndex = index;

        toolbar.setTitle(item.title);

        Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);

        Notice notice = new Notice();
        notice.type = "T";
        notice.title = item.title;
        notice.content = item.content;

        args.putParcelable("protocolContent", notice);
        args.putString("readTip", "");
        Fragment f = new SignAgreementFragment();
        f.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, f).addToBackStack(null).commit();
    }

    /**
     * Marks a tip item as open (callbackType 10); popup tips become a ProtocolSignFragment with
     * "我接受" as the accept text, and answer tips become a RightQaFragment.
     */
    @Override
    public final void onProductItem(int index, TipMessage tipMessage) {
        callbackType = 10;
        positionIndex = index;

        toolbar.setTitle(tipMessage.title);
        Fragment f = null;
        if (tipMessage.isPopupType()) {
            Notice notice = new Notice();
            notice.title = tipMessage.title;
            notice.content = tipMessage.content;
            notice.type = tipMessage.type;
            notice.webAddr = tipMessage.webAddr;
            f = ProtocolSignFragment.newInstance(loginType, callbackType, notice, tipMessage.title, "", tipMessage.showTips, tipMessage.tips, "我接受", tipMessage.lockTime, tipMessage.answer);
        } else if (tipMessage.isAnswerType()) {
            f = RightQaFragment.newInstance(loginType, tipMessage.type, tipMessage.request, tipMessage.answer, null);
        }

        // For a tip that is neither popup nor answer type nothing is pushed, though callbackType,
        // positionIndex and the title have already changed.
        if (f != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, f).addToBackStack(null).commit();
        }
    }

    @Override
    public final void onFuncSelected(OtcScreen screen) {
        // Both branches open the chosen screen in a new instance without arguments.
        switch (screen) {
            case ProductList:
                launch(screen, null);
                break;
            default:
                launch(screen,null);
                break;
        }
    }

    @Override
    public final void onProductSelected(Bundle args) {
        launch(OtcScreen.ProductInfo, args);
    }

    @Override
    public final void onBuy(Bundle args) {
        launch(OtcScreen.Buy, args);
    }

    @Override
    public final void onRedeemClick(String[] desc, String[] values, EnumMap<FieldKey, Object> data) {
        Bundle args = new Bundle();
        args.putStringArray("desc", desc);
        args.putStringArray("value", values);
        args.putInt("avail_num",0);
        args.putString(FieldKey.PRDCODE.key, data.get(FieldKey.PRDCODE).toString());
        args.putString(FieldKey.PRDACCT.key, data.get(FieldKey.PRDACCT).toString());
        args.putString(FieldKey.ISSUEOGNO.key, data.get(FieldKey.ISSUEOGNO).toString());
        args.putString(FieldKey.AGTNO.key, data.get(FieldKey.AGTNO).toString());
        args.putString(FieldKey.PRDNAME.key, data.get(FieldKey.PRDNAME).toString());
        launch(OtcScreen.PositionRedeem, args);
    }

    @Override
    public final void onOrderSelected(String[] desc, String[] values) {
        Bundle args = new Bundle();
        args.putStringArray("field_desc", desc);
        args.putStringArray("field_value", values);
        launch(OtcScreen.OrderQueryDetail, args);
    }

    @Override
    public final void onSignResult(int res) {
        updateTitle();
        getSupportFragmentManager().popBackStack();

        if (callbackType == 10) {
            if (currentFragment instanceof OtcProductBuyFragment) {
                ((OtcProductBuyFragment) currentFragment).onItemConfirmed(positionIndex);
            }
        } else if (callbackType == 11) {
            if (currentFragment instanceof OtcProductBuyFragment) {
                ((OtcProductBuyFragment) currentFragment).showNextAssessment(positionIndex);
            }
        }
    }

    @Override
    public final void showTitle(String title) {}

    @Override
    public final void onFontSizeChanged() {
        super.onFontSizeChanged();

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if (f instanceof ContentFragment) {
            ((ContentFragment) f).updateTextSize();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {

            if (currentFragment instanceof ProductInfoFragment) {
                if (resultCode == RESULT_OK) {
                    setResult(resultCode);
                    finish();
                }
            } else if (currentFragment instanceof OtcPositionDetailFragment) {
                if (resultCode == RESULT_OK) {
                    setResult(resultCode);
                    finish();
                }
            } else if (currentFragment instanceof OtcMyPositionFragment) {
                if (resultCode == RESULT_OK)
                    ((OtcMyPositionFragment)currentFragment).refresh();
            }
        }
    }

    @Override
    public final void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            updateTitle();
            toolbar.clearSlot(CommonToolBar.Slot.RIGHT1);
        }
    }

    @Override
    public final void onTextContentShown() {}

    @Override
    public final void onResumeTrade() {}

    @Override
    public final void onViewReady() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        otcFunction = (OtcScreen) getIntent().getSerializableExtra("OtcFunction");
        if (otcFunction == null)
            otcFunction = OtcScreen.Main;

        setContentView(R.layout.common_activity);

        toolbar = (CommonToolBar) findViewById(R.id.toolbar);

        toolbar.setBackButton(true, backClickListener);
        updateTitle();

        // A fragment already in the container means the activity was recreated; a new one is built
        // only when the container is empty.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment == null) {
            TradeBaseFragment fragment;
            switch (otcFunction) {
                case ProductList:
                    fragment = new ProductsFragment();
                    break;
                case ProductInfo:
                    fragment = new ProductInfoFragment();
                    break;
                case Buy:
                    fragment = new OtcProductBuyFragment();
                    break;
                case OrderQuery:
                    fragment = new OtcOrderQueryFragment();
                    break;
                case OrderQueryDetail:
                    fragment = new OtcOrderDetailFragment();
                    break;
                case CancelOrder:
                    fragment = new OtcCancelFragment();
                    break;
                case ContractQuery:
                    fragment = new ElectContractFragment();
                    break;
                case Positions:
                    fragment = new OtcMyPositionFragment();
                    break;
                case PositionDetail:
                    fragment = new OtcPositionDetailFragment();
                    break;
                case PositionRedeem:
                    fragment = new RedeemFragment();
                    break;
                default:
                    fragment = new OtcMainFragment();
            }

            currentFragment = fragment;
            if (currentFragment != null) {
                // The intent's "OtcFunctionArgs" bundle, when present, becomes the fragment's
                // arguments with loginType added to it.
                Bundle args = getIntent().getBundleExtra("OtcFunctionArgs");
                if (args == null) {
                    args = new Bundle();
                }
                args.putSerializable("loginType", loginType);
                currentFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
            }
        }

        // The initial replace is not added to the back stack, so only later pushed fragments
        // trigger onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public final void onTestRequired() {
        updateTitle();
        getSupportFragmentManager().popBackStack();

        if (currentFragment instanceof OtcProductBuyFragment) {
            ((OtcProductBuyFragment) currentFragment).onItemConfirmed(positionIndex);
        }
    }

    @Override
    public final void onStepCompleted() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onStepRestarted() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onRedeemSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
