/*
 * Hosts every open-fund trading and query screen in one activity class: with no operation extra it
 * shows the main menu, otherwise it shows the fragment for the OpenFundOperation passed in the
 * intent. Menu picks, row taps and confirmations from the fragments come back through the listener
 * methods, and most of them start a new instance of this same activity for the next operation with
 * request code 4. The field function records the current operation, and onResumeTrade and
 * onRowsChanged both branch on it. Fund and position pickers are separate activities, and their
 * picks come back through onActivityResult under request codes 7 and 8.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.fund.order.FundBrief;
import cn.com.ralvilix.fund.order.FundCompany;
import cn.com.ralvilix.fund.order.FundSignStatus;
import cn.com.ralvilix.fund.order.FundOrderRecord;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.business.SignAgreementFragment;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.fund2.FundAccountQueryFragment;
import cn.com.ralvilix.trade.fund2.FundBargainQueryFragment;
import cn.com.ralvilix.trade.fund2.FundBonusSettingFragment;
import cn.com.ralvilix.trade.fund2.FundCancelAdapter;
import cn.com.ralvilix.trade.fund2.FundCancelDetailFragment;
import cn.com.ralvilix.trade.fund2.FundCancelFragment;
import cn.com.ralvilix.trade.fund2.FundCodeListener;
import cn.com.ralvilix.trade.fund2.FundFixedInvestConfirmListener;
import cn.com.ralvilix.trade.fund2.FundFixedInvestFragment;
import cn.com.ralvilix.trade.fund2.FundFixedInvestOpenAccListener;
import cn.com.ralvilix.trade.fund2.FundInvestmentCancelAdapter;
import cn.com.ralvilix.trade.fund2.FundInvestmentCancelFragment;
import cn.com.ralvilix.trade.fund2.FundQueryCallback;
import cn.com.ralvilix.trade.fund2.FundQueryFragment;
import cn.com.ralvilix.trade.fund2.FundRecordListFragment;
import cn.com.ralvilix.trade.fund2.FundResetFragment;
import cn.com.ralvilix.trade.fund2.FundShareDetailFragment;
import cn.com.ralvilix.trade.fund2.FundSubscribeFragment;
import cn.com.ralvilix.trade.fund2.FundTaFragment;
import cn.com.ralvilix.trade.fund2.FixedInvestmentFragment;
import cn.com.ralvilix.trade.fund2.FundListType;
import cn.com.ralvilix.trade.fund2.OpenFundDetailFragment;
import cn.com.ralvilix.trade.fund2.OpenFundDialogListener;
import cn.com.ralvilix.trade.fund2.OpenFundFieldMapper;
import cn.com.ralvilix.trade.fund2.OpenFundMainFragment;
import cn.com.ralvilix.trade.fund2.OpenFundOperation;
import cn.com.ralvilix.trade.fund2.OpenFundTransformFragment;
import cn.com.ralvilix.trade.fund2.PurchaseFragment;
import cn.com.ralvilix.trade.fund2.RedeemFragment;
import cn.com.ralvilix.trade.fund2.RiskCheckListener;
import cn.com.ralvilix.trade.fund2.RiskQueryFragment;
import cn.com.ralvilix.trade.fund2.RiskSuitabilityChecker;
import cn.com.ralvilix.trade.fund2.TaSelectFragment;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query2.OrderStatusQueryAction;
import cn.com.ralvilix.trade.widget.TitleTab;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;
import java.util.Map;

public class OpenFundActivity extends LoginRequiredActivity implements SignAgreementFragment.SignAgreementListener, LegacyTradeFragment.LegacyResumeListener,
        FundShareDetailFragment.ShareDetailListener, FundResetFragment.FundResetListener, RiskQueryFragment.InvestmentRiskListener,
        OpenFundMainFragment.OpenFundMainFragmentListener, OpenFundDetailFragment.OpenFundDetailListener, OpenFundDialogListener,
        RiskSuitabilityChecker, FundCancelAdapter.OnCancelListener, FundCancelDetailFragment.FundCancelListener,
        FundFixedInvestOpenAccListener, FundInvestmentCancelAdapter.OnInvestmentCancelClickListener,
        FixedInvestmentFragment.DetailListener, ContentFragment.ContentFragmentListener,
        BaseNestedAdapter.OnRowsChangedListener, TitleTab.OnTitleTabSelectedListener {
    /**
     * Its title or tab strip is set from onResumeTrade, showTitle and the tab setup, and its
     * RIGHT1 slot gets the font-size button once text content is shown.
     */
    private CommonToolBar toolbar;

    /**
     * Runs the risk-suitability check requested through checkRiskSuitability, and receives every
     * activity result first.
     */
    private OrderStatusQueryAction fundPresenter;
    /**
     * Starts the account-opening flow for openAccount, and also receives every activity result
     * before this class handles it.
     */
    private OpenFundAccountLauncher positionPresenter;

    /**
     * The operation this instance runs, read from the intent in onCreate; null means the main
     * menu. onTabSelected overwrites it, so titles and row handling follow the visible query tab.
     */
    private OpenFundOperation function;

    private DialogPresenter dialogHelper;

    /**
     * Puts a two-tab strip in place of the toolbar subtitle. onTabSelected maps tab position 0 to
     * ORDERQUERY and 1 to BARGAINQUERY, so onResumeTrade passes 0,0 for order query and 1,1 for
     * bargain query.
     */
    private void setupQueryTabs(int selectedPosition, int initialTab) {
        TitleTab titleTab = new TitleTab(this);
        titleTab.setOnTitleTabSelectedListener(this);
        titleTab.setTitles(initialTab, new String[]{"委托查询", "成交查询"});
        titleTab.setSelectedPosition(selectedPosition);
        toolbar.setSubTitleView(titleTab);
    }

    /**
     * Code 2 is the same value onRiskLoaded switches on to swap in the fixed-investment form, and
     * the sign button text goes to the new screen in the same bundle. A null bundle is replaced
     * here, so callers may pass null.
     */
    private void startFixedInvestment(OpenFundOperation action, Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("code", 2);
        args.putString("buttonText", getString(R.string.signText));
        startFunction(action, args);
    }

    /**
     * Starts another OpenFundActivity for the given operation under request code 4. When that
     * child finishes with RESULT_OK, onActivityResult refreshes the list fragment shown here. The
     * args bundle reaches the child's fragment, together with the login type.
     */
    private void startFunction(OpenFundOperation action, Bundle args) {
        final Intent intent = new Intent(this, OpenFundActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("openFundFunction", action);
        if (args != null) {
            intent.putExtra("OpenFundFunctionArgs", args);
        }
        startActivityForResult(intent, 4);
    }

    /**
     * Passes the prefilled rows under "defaultdata". Only the six trade operations listed below
     * are started; any other operation, or a null operation or list, does nothing.
     */
    private void startFunctionWithData(OpenFundOperation function, ArrayList<QueryField> listItem) {
        if (function == null || listItem == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putSerializable("defaultdata", listItem);

        switch (function) {
            case SUBSCRIBE:
            case PURCHASE:
            case REDEEM:
            case TRANSFORM:
            case BONUSSETTING:
                startFunction(function, args);
                break;
            case FIXEDINVESTMENT:
                startFixedInvestment(function, args);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        toolbar.setBackButton(true, backClickListener);

        function = (OpenFundOperation) getIntent().getSerializableExtra("openFundFunction");
        // A fragment is built only when the container is empty, so after recreation the fragment
        // restored by the fragment manager is kept and not duplicated.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            final Fragment fragment;
            if (function == null) {
                fragment = new OpenFundMainFragment();
            } else {
                switch (function) {
                    case SUBSCRIBE:
                        fragment = new FundSubscribeFragment();
                        break;
                    case PURCHASE:
                        fragment = new PurchaseFragment();
                        break;
                    case REDEEM:
                        fragment = new RedeemFragment();
                        break;
                    case FIXEDINVESTMENT:
                        fragment = new RiskQueryFragment();
                        break;
                    case TRANSFORM:
                        fragment = new OpenFundTransformFragment();
                        break;
                    case BONUSSETTING:
                        fragment = new FundBonusSettingFragment();
                        break;
                    case FUNDINFORQUERY:
                        fragment = new TaSelectFragment();
                        break;
                    case ORDERQUERY:
                        fragment = new FundQueryFragment();
                        break;
                    case BARGAINQUERY:
                        fragment = new FundBargainQueryFragment();
                        break;
                    case ACCOUNTQUERY:
                        fragment = new FundAccountQueryFragment();
                        break;
                    case CANCEL:
                        fragment = new FundCancelFragment();
                        break;
                    case CANCEL_DETAIL:
                        fragment = new FundCancelDetailFragment();
                        break;
                    case FIXEDINVESTMENTCANCEL:
                        fragment = new FundInvestmentCancelFragment();
                        break;
                    case FIXEDINVESTMENTDETAILCANCEL:
                        fragment = new FixedInvestmentFragment();
                        break;
                    case SHAREQUERY:
                        fragment = new FundRecordListFragment();
                        break;
                    case SHAREQUERYDETAIL:
                        fragment = new FundShareDetailFragment();
                        break;
                    case SHARERESET:
                        fragment = new FundResetFragment();
                        break;
                    // Operations with no screen here leave fragment null, so the container stays
                    // empty.
                    default:
                        fragment = null;
                        break;
                }
            }

            if (fragment != null) {
                // Any caller arguments are kept, and the login type is always added, so every
                // fragment gets it even when the intent carried no bundle.
                Bundle args = getIntent().getBundleExtra("OpenFundFunctionArgs");
                if (args == null) args = new Bundle();
                args.putSerializable("loginType", loginType);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }
        }

        // The presenters are created on every onCreate, including recreation, because
        // onActivityResult and the two delegate methods use them without a null check.
        dialogHelper = DialogFactory.forActivity(this);
        fundPresenter = new OrderStatusQueryAction(this, dialogHelper);
        positionPresenter = new OpenFundAccountLauncher(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both presenters see every result before the request-code branches below, so their own
        // flows can finish whichever code they used.
        fundPresenter.onActivityResult(requestCode, resultCode);
        positionPresenter.onActivityResult(requestCode, resultCode);

        //返回处理
        if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                FundOrderRecord fundItem = (FundOrderRecord) data.getSerializableExtra("fundItem");
                final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof FundCodeListener) {
                    if (fundItem != null) {
                        ((FundCodeListener) fragment).onFundCodeSelected(fundItem);
                    }
                }
            } else if (resultCode == RESULT_FIRST_USER) {
                setResult(resultCode);
                finish();
            }
        } else if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                FundBrief fundItem = (FundBrief) data.getSerializableExtra("positionItem");
                final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof FundQueryCallback) {
                    if (fundItem != null) {
                        ((FundQueryCallback) fragment).onFundDataLoaded(fundItem);
                    }
                }
            } else if (resultCode == RESULT_FIRST_USER) {
                setResult(resultCode);
                finish();
            }
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof FundCancelFragment) {
                ((FundCancelFragment) fragment).refresh();
            } else if (fragment instanceof FundInvestmentCancelFragment) {
                ((FundInvestmentCancelFragment) fragment).refresh();
            } else if (fragment instanceof FundShareDetailFragment) {
                ((FundShareDetailFragment) fragment).loadDetail();
            }
        }
    }

    @Override
    public final void onTrans(ArrayList<QueryField> rawData) {
        startFunctionWithData(OpenFundOperation.TRANSFORM, rawData);
    }

    @Override
    public final void onShare(ArrayList<QueryField> rawData) {
        startFunctionWithData(OpenFundOperation.BONUSSETTING, rawData);
    }

    @Override
    public final void onRedeem(ArrayList<QueryField> rawData) {
        startFunctionWithData(OpenFundOperation.REDEEM, rawData);
    }

    /**
     * Unlike the other row actions, the rows go under "data" rather than "defaultdata", and
     * SHARERESET is started directly, not through startFunctionWithData.
     */
    @Override
    public final void onReset(ArrayList<QueryField> rawData) {
        Bundle args = new Bundle();
        args.putSerializable("data", rawData);
        startFunction(OpenFundOperation.SHARERESET, args);
    }

    /**
     * Swaps the order-query and bargain-query fragments in the same activity without a back-stack
     * entry, so Back leaves the screen instead of returning to the other tab. Positions other than
     * 0 and 1 do nothing.
     */
    @Override
    public final void onTabSelected(int index, int position) {
        final Fragment fragment;
        if (position == 0) {
            function = OpenFundOperation.ORDERQUERY;
            fragment = new FundQueryFragment();
        } else if (position == 1) {
            function = OpenFundOperation.BARGAINQUERY;
            fragment = new FundBargainQueryFragment();
        } else {
            fragment = null;
        }

        if (fragment != null) {
            final Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            fragment.setArguments(args);
            // Uses add when the container is empty and replace otherwise.
            if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            }
        }
    }

    @Override
    public final void onFontSizeChanged() {
        super.onFontSizeChanged();
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if (f instanceof ContentFragment) {
            ((ContentFragment) f).updateTextSize();
        }
    }

    /**
     * Only code 2, set by startFixedInvestment, is handled. It replaces the risk screen with the
     * fixed-investment form and passes the field list as its default data. Other codes are
     * ignored.
     */
    @Override
    public final void onRiskLoaded(int code, ArrayList<QueryField> field) {
        switch (code) {
            case 2: {
                final Fragment fragment = new FundFixedInvestFragment();
                Bundle args = new Bundle();
                args.putSerializable("loginType", loginType);
                args.putSerializable("defaultdata", field);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }
            break;
        }
    }

    @Override
    public final void onSignResult(int code) {

    }

    /**
     * Finishing with RESULT_OK makes a parent OpenFundActivity refresh its current list through
     * the request-4 branch.
     */
    @Override
    public final void onCancelOrder() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void showTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Opens the position picker; the picked FundBrief returns through the request-8 branch.
     */
    @Override
    public final void onDialogCancel() {
        final LoginType userType = loginType;
        final Intent intent = new Intent(OpenFundActivity.this, OpenFundPositionSelectActivity.class);
        intent.putExtra("loginType", userType);
        startActivityForResult(intent, 8);
    }

    /**
     * Opens the fund picker filtered by list type and TA code; the picked record returns through
     * the request-7 branch.
     */
    @Override
    public final void onDialogConfirm(FundListType type, String strType) {
        final LoginType userType = loginType;
        final Intent intent = new Intent(OpenFundActivity.this, OpenFundSelectActivity.class);
        intent.putExtra("loginType", userType);
        intent.putExtra("fundSelectType", type);
        intent.putExtra("tacode", strType);
        startActivityForResult(intent, 7);
    }

    /**
     * Only the fixed-investment entry goes through startFixedInvestment, to get code 2 and the
     * sign button text. Every other listed operation opens with no arguments, and unlisted
     * operations are ignored.
     */
    @Override
    public final void onOperationSelected(OpenFundOperation operation) {
        switch (operation) {
            case SUBSCRIBE:
            case PURCHASE:
            case REDEEM:
            case TRANSFORM:
            case BONUSSETTING:
            case CANCEL:
                startFunction(operation, null);
                break;
            case FIXEDINVESTMENT:
                startFixedInvestment(operation, null);
                break;
            case FUNDINFORQUERY:
            case ORDERQUERY:
            case BARGAINQUERY:
            case ACCOUNTQUERY:
            case FIXEDINVESTMENTCANCEL:
            case SHAREQUERY:
                startFunction(operation, null);
                break;
        }
    }

    /**
     * Wraps the fund code in a one-element field list keyed by OF_CODE, so the started screen
     * opens prefilled for that fund. Only the operations accepted by startFunctionWithData
     * proceed.
     */
    @Override
    public final void onOperationSelected(OpenFundOperation operation, String code) {
        final QueryField field = new QueryField();
        field.fieldName = FieldKey.OF_CODE.key;
        field.fieldValue = code;

        ArrayList<QueryField> data = new ArrayList<>();
        data.add(field);

        startFunctionWithData(operation, data);
    }

    /**
     * Acts on a tapped row only for two operations. Fund-info query drills down in place with
     * back-stack entries: TA list to TA funds, then fund detail, and Back climbs one level at a
     * time. Share query opens a new detail instance for the row's fund code.
     */
    @Override
    public final void onRowsChanged(ArrayList<QueryField> data) {
        if (function != null) {
            if (function == OpenFundOperation.FUNDINFORQUERY) {
                final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (currentFragment instanceof TaSelectFragment) {
                    final FundCompany info = OpenFundFieldMapper.toTaInfo(data);
                    final FundTaFragment nextFragment = FundTaFragment.newInstance(loginType, info);

                    getSupportFragmentManager().beginTransaction().replace(R.id.container, nextFragment).addToBackStack(null).commit();
                } else if (currentFragment instanceof FundTaFragment) {
                    final Bundle args = new Bundle();
                    final Fragment newFragment = new OpenFundDetailFragment();
                    args.putSerializable("loginType", loginType);
                    args.putSerializable("listItem", data);
                    newFragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment).addToBackStack(null).commit();
                }
            } else if (function == OpenFundOperation.SHAREQUERY) {
                final Map<String, QueryField> dataMap = FieldMapUtil.toFieldMap(data);
                // A row without an OF_CODE field opens nothing.
                final QueryField field = dataMap.get(FieldKey.OF_CODE.key);

                if (field != null) {
                    Bundle args = new Bundle();
                    args.putString("ofcode", field.fieldValue);
                    startFunction(OpenFundOperation.SHAREQUERYDETAIL, args);
                }
            }
        }
    }

    @Override
    public final void checkRiskSuitability(LoginAccount managingAccount, String ofcode,
                                           String ofname, String oftype, RiskCheckListener listener) {
        fundPresenter.startOrderStatusQuery(managingAccount, ofcode, ofname, oftype, listener);
    }

    @Override
    public final void openAccount(LoginType type, String tacode, String taname, String ofcode,
                                  FundSignStatus info, FundFixedInvestConfirmListener listener) {
        positionPresenter.startOpenAccount(type, tacode, taname, ofcode, info, listener);
    }

    /**
     * The cancel result string becomes the "data" argument of a new CANCEL_DETAIL screen.
     */
    @Override
    public final void onCancel(String result) {
        Bundle args = new Bundle();
        args.putString("data", result);
        startFunction(OpenFundOperation.CANCEL_DETAIL, args);
    }

    @Override
    public final void onCancelSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The selected item string becomes the "data" argument of a new fixed-investment cancel detail
     * screen.
     */
    @Override
    public final void onPostStrSelected(String item) {
        Bundle args = new Bundle();
        args.putString("data", item);
        startFunction(OpenFundOperation.FIXEDINVESTMENTDETAILCANCEL, args);
    }

    @Override
    public final void onResetSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Titles follow function, so after a tab switch they follow the visible query. The two query
     * operations show the tab strip instead of a title.
     */
    @Override
    public final void onResumeTrade() {
        if (function == null) {
            toolbar.setTitle("开放式基金");
        } else {
            switch (function) {
                case SUBSCRIBE:
                    toolbar.setTitle("基金认购");
                    break;
                case PURCHASE:
                    toolbar.setTitle("基金申购");
                    break;
                case REDEEM:
                    toolbar.setTitle("基金赎回");
                    break;
                case FIXEDINVESTMENT:
                    toolbar.setTitle("基金定投");
                    toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
                    break;
                case TRANSFORM:
                    toolbar.setTitle("基金转换");
                    break;
                case BONUSSETTING:
                    toolbar.setTitle("基金分红设置");
                    break;
                case FUNDINFORQUERY:
                case SHAREQUERYDETAIL:
                    toolbar.setTitle("基金信息");
                    break;
                case ORDERQUERY:
                    setupQueryTabs(0, 0);
                    break;
                case BARGAINQUERY:
                    setupQueryTabs(1, 1);
                    break;
                case ACCOUNTQUERY:
                    toolbar.setTitle(getString(R.string.openfund_accountQuery));
                    break;
                case CANCEL:
                case CANCEL_DETAIL:
                    toolbar.setTitle(getString(R.string.openfund_cancel));
                    break;
                case FIXEDINVESTMENTCANCEL:
                case FIXEDINVESTMENTDETAILCANCEL:
                    toolbar.setTitle(getString(R.string.openfund_fixedInvestmentCancel));
                    break;
                case SHAREQUERY:
                    toolbar.setTitle("基金持仓列表");
                    break;
                case SHARERESET:
                    toolbar.setTitle("调整成本价");
                    break;
            }
        }
    }

    /**
     * Adds the font-size button, whose presses come back through onFontSizeChanged, to the current
     * ContentFragment.
     */
    @Override
    public final void onTextContentShown() {
        addFontSizeButton(toolbar, CommonToolBar.Slot.RIGHT1);
    }
}
