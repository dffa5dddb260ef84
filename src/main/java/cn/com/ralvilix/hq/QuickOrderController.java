/*
 * Drives the quick order, cancel and order-query dialogs shown over a FragmentActivity. Each
 * public start method first records the pending action in fields (actType plus its inputs), then
 * checkLoginAndRun gates it on phone registration (request 1) and a trade status check (request 2)
 * before showOrderFragment builds the dialog. The host has to forward results for requests 1 and 2
 * to onActivityResultCode, which resumes from the same fields. It also has to call
 * onSaveInstanceState and onRestoreInstanceState so those fields survive recreation. Dialogs are
 * located again by the tags "order" and "quickQuery" so they can be replaced, updated or
 * dismissed.
 */
package cn.com.ralvilix.hq;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.com.ralvilix.Navigator;
import cn.com.ralvilix.model.StockInfo;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.trade2.FollowInfo;
import cn.com.ralvilix.trade.order3.OrderRecord;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.hq.detail.OrderMenuPopup.OrderMenuListener.OrderAction;
import cn.com.ralvilix.trade.quickorder.BaseQuickOrderFragment;
import cn.com.ralvilix.trade.quickorder.CancelOrderFragment;
import cn.com.ralvilix.trade.quickorder.CommonQuickOrderDialog;
import cn.com.ralvilix.trade.quickorder.DbpQuickOrderDialog;
import cn.com.ralvilix.trade.quickorder.OrderQueryFragment;
import cn.com.ralvilix.trade.quickorder.QuickOrderDialog;
import cn.com.ralvilix.trade.quickorder.QuickOrderPanel;
import cn.com.ralvilix.trade.quickorder.RzRqQuickOrderDialog;

import com.ralvilix.trade.TradeStatusManager;

import java.util.ArrayList;

public final class QuickOrderController {
    /**
     * Serves as the navigation context and supplies the support fragment manager that holds every
     * dialog this class shows.
     */
    private FragmentActivity activity;

    public QuickOrderController(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Shared gate for the order, cancel and query flows. If the stored phone number does not pass
     * LoginInfoChecker, registration is started for request 1 and nothing is shown now. Otherwise
     * the dialog is shown only when checkTradeStatus returns true for request 2 and the current
     * loginType.
     */
    private void checkLoginAndRun() {
        if (!LoginInfoChecker.isPhoneNumber(PhoneNumHolder.getPhoneNum())) {
            Navigator.startRegisterForResult(activity, 1);
        } else if (TradeStatusManager.checkTradeStatus(activity, 2, loginType)) {
            showOrderFragment();
        }
    }

    /**
     * Returns the fragment tagged "order" only when it is a QuickOrderDialog; a missing fragment,
     * or a fragment of another type under that tag, yields null.
     */
    private QuickOrderDialog findOrderFragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("order");
        if (fragment != null &&
                fragment instanceof QuickOrderDialog) {
            return (QuickOrderDialog) fragment;
        } else {
            return null;
        }
    }


    /**
     * Same lookup as findOrderFragment, for the "quickQuery" tag shared by the cancel and query
     * dialogs.
     */
    private BaseQuickOrderFragment findQuickQueryFragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("quickQuery");
        if (fragment != null &&
                fragment instanceof BaseQuickOrderFragment) {
            return (BaseQuickOrderFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * Builds the dialog for the stored actType, first removing any earlier dialog under the same
     * tag before the new one is shown under it. act_quickQuery has no case here, so in that mode
     * nothing is built; onActivityResultCode serves it by refreshing the existing query fragment
     * instead.
     */
    private void showOrderFragment() {
        switch (actType) {
            case act_order: {
                QuickOrderDialog quickOrderDialog= findOrderFragment();
                if (quickOrderDialog != null) {
                    activity.getSupportFragmentManager().beginTransaction().remove(quickOrderDialog).commit();
                }

                // The stored OrderAction picks the dialog class: common buy and sell, the three
                // credit kinds, and share transfer. startOrder returns before storing any action
                // outside these cases, so the default branch is not reached through startOrder.
                switch (actionType) {
                    case clickCommBuy:
                    case clickCommSell:
                        quickOrderDialog = new CommonQuickOrderDialog();
                        break;
                    case clickRzrqDbpBuy:
                    case clickRzrqDbpSell:
                        quickOrderDialog = new DbpQuickOrderDialog();
                        break;
                    case clickRzrqRzBuy:
                    case clickRzrqRqSell:
                        quickOrderDialog = new RzRqQuickOrderDialog();
                        break;
                    case clickShareTransferBuy:
                    case clickShareTransferSell:
                        quickOrderDialog = new QuickOrderPanel();
                        break;
                    default:
                        quickOrderDialog = null;
                        break;
                }
                // The arguments carry "B" or "S" from startOrder, the instrument to order and the
                // follow info. followInfo is replaced only by common buy and sell, so other
                // actions pass whatever value it already held.
                Bundle bundle = new Bundle();
                bundle.putString("bsflag", bsFlag);
                bundle.putParcelable("orderItem", stockItemOrder);
                bundle.putParcelable("followinfo", followInfo);
                quickOrderDialog.setArguments(bundle);
                quickOrderDialog.show(activity.getSupportFragmentManager(), "order");
                // The two stock detail activities have bs5 selection enabled once the order dialog
                // is shown; any other host activity is left as it is.
                if (activity instanceof StockDetailActivity) {
                    ((StockDetailActivity)activity).setBs5SelectEnabled(true);
                } else if (activity instanceof StockDetailLandActivity) {
                    ((StockDetailLandActivity)activity).setBs5SelectEnabled(true);
                }
                break;
            }
            case act_cancel: {
                // A cancel request with no item shows nothing and leaves any open query dialog in
                // place.
                if (cancelItem == null) {
                    break;
                }

                BaseQuickOrderFragment queryFragment = findQuickQueryFragment();
                if (queryFragment != null) {
                    activity.getSupportFragmentManager().beginTransaction().remove(queryFragment).commit();
                }

                // The cancel dialog reuses the "quickQuery" tag, so it replaces an open
                // order-query dialog and is the fragment that findQuickQueryFragment and
                // dismissOrderFragment then see.
                queryFragment = new CancelOrderFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("stockItem", cancelItem);
                bundle.putSerializable("loginType", loginType);
                queryFragment.setArguments(bundle);
                queryFragment.show(activity.getSupportFragmentManager(), "quickQuery");
                break;
            }
            case act_query: {
                BaseQuickOrderFragment queryFragment = findQuickQueryFragment();
                if (queryFragment != null) {
                    activity.getSupportFragmentManager().beginTransaction().remove(queryFragment).commit();
                }

                queryFragment = new OrderQueryFragment();
                Bundle bundle = new Bundle();
                // curStockItem is assigned in this class only by onRestoreInstanceState, so it
                // holds whatever the host last set directly or whatever was restored.
                bundle.putParcelable("stockItem", curStockItem);
                bundle.putSerializable("orderPoint", orderPointList);
                bundle.putInt("pointPos", orderPointIndex);
                bundle.putSerializable("loginType", loginType);
                queryFragment.setArguments(bundle);
                queryFragment.show(activity.getSupportFragmentManager(), "quickQuery");
                break;
            }
        }
    }


    /**
     * Both price setters forward to the open order dialog and do nothing when no order dialog is
     * shown.
     */
    public final void setOrderPrice(String oPrice) {
        QuickOrderDialog quickOrderDialog = findOrderFragment();
        if (quickOrderDialog != null) {
            quickOrderDialog.setPrice(oPrice);
        }
    }

    public final void setOrderPriceValue(String price) {
        QuickOrderDialog quickOrderDialog = findOrderFragment();
        if (quickOrderDialog != null) {
            quickOrderDialog.setPrice(price);
        }
    }

    /**
     * actType values. act_order, act_cancel and act_query each build a dialog; act_quickQuery only
     * refreshes an open query fragment after a successful trade status check.
     */
    private static final int act_order = 1;
    private static final int act_cancel = 2;
    private static final int act_query = 3;
    private static final int act_quickQuery = 4;
    /**
     * Pending-action state. actType says which flow is waiting, and the fields after it hold that
     * flow's inputs; all of them are saved and restored together.
     */
    private int actType;
    private OrderAction actionType;
    private String bsFlag;
    private StockInfo stockItemOrder;
    StockItem curStockItem;
    private StockItem cancelItem;
    private LoginType loginType;
    private ArrayList<OrderRecord> orderPointList;
    private int orderPointIndex;
    private FollowInfo followInfo;

    /**
     * Bundle keys for saved state. mParam_actType stores the OrderAction (actionType), while
     * mActType stores the int actType.
     */
    private static final String mParam_quickOrderLocalList = "mParam_quickOrderLocalList";
    private static final String mParam_quickOrderLocalListIndex = "mParam_quickOrderLocalListIndex";
    private static final String mParam_stockItemQuickOrder = "mParam_stockItemQuickOrder";
    private static final String mParam_actType = "mParam_actType";
    private static final String mParam_bsFlag = "mParam_bsFlag";
    private static final String mParam_cancelItem = "mParam_cancelItem";
    private static final String mParam_loginType = "mParam_loginType";
    private static final String mParam_curStockItem = "mParam_curStockItem";
    private static final String mParam_followInfo = "mParam_followInfo";
    private static final String mActType = "mActType";

    /**
     * Pushes a newly chosen instrument into the open order dialog, if one is shown.
     */
    public final void submitOrderInput(String stockCode, int stockTypeId,
                                       String stockName, int marketId) {
        QuickOrderDialog quickOrderDialog = findOrderFragment();
        if (quickOrderDialog != null) {
            quickOrderDialog.setStockInfo(stockCode, stockTypeId, stockName, marketId);
        }
    }

    /**
     * Opens the order-query dialog for curStockItem, which has to be set beforehand because
     * getLoginTypes dereferences it. With multiLoginType, it uses the configured login type if
     * that account is logged in; otherwise it uses the first logged-in allowed type, and returns
     * without showing anything if there is none. Without multiLoginType, the configured type is
     * reset to the item's first allowed type when it is not among the allowed types. For example,
     * a repo item allowing only COMMON while the config holds CREDIT sets the config to COMMON.
     */
    public final void startOrderPoint(ArrayList<OrderRecord> orders, int pos, boolean multiLoginType) {
        actType = act_query;
        orderPointList = orders;
        orderPointIndex = pos;

        LoginType[] loginTypes = StockItem.getLoginTypes(curStockItem);
        int loginCount = loginTypes.length;
        boolean containsConfig = false;
        if (multiLoginType) {
            ArrayList<LoginType> loginTypeList = new ArrayList<>();
            LoginAccount account;
            // The loop stops at the first account matching the configured type, so other types
            // collected before it are discarded in favour of the configured one.
            for (int i = 0; i < loginCount; i++) {
                account = AccountSession.getAccount(loginTypes[i]);
                if (account != null) {
                    if (account.loginType == AppConfig.getLoginType()) {
                        containsConfig = true;
                        break;
                    } else {
                        loginTypeList.add(account.loginType);
                    }
                }
            }
            if (!containsConfig) {
                if (loginTypeList.size() > 0) {
                    loginType = loginTypeList.get(0);
                } else {
                    return;
                }
            } else {
                loginType = AppConfig.getLoginType();
            }
        } else {
            for (int i = 0; i < loginCount; i++) {
                if (loginTypes[i] == AppConfig.getLoginType()) {
                    containsConfig = true;
                    break;
                }
            }
            if (!containsConfig) {
                // This changes the app-wide AppConfig login type, not just this controller's
                // loginType.
                AppConfig.setLoginType(loginTypes[0]);
            }
            loginType = AppConfig.getLoginType();
        }
        checkLoginAndRun();
    }

    /**
     * Resumes a pending flow. After a successful registration, the trade status check runs again
     * and shows the dialog if it now passes. For request 2, a result of RESULT_OK or 4 counts as
     * success. In quick-query mode that success refreshes the open OrderQueryFragment for the
     * stored loginType; in any other mode it shows the pending dialog. Failed results leave the
     * state in place and show nothing.
     */
    public final void onActivityResultCode(int requestCode, int resultCode) {
        // request 1 returns from registration, request 2 from the trade status check
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (TradeStatusManager.checkTradeStatus(activity, 2, loginType)) {
                    showOrderFragment();
                }
            }

        } else if (requestCode == 2) {
            if (resultCode == 4
                    || resultCode == Activity.RESULT_OK) {
                if (actType == act_quickQuery) {
                    LoginType temp = loginType;
                    BaseQuickOrderFragment fragment = findQuickQueryFragment();
                    if (fragment instanceof OrderQueryFragment) {
                        ((OrderQueryFragment) fragment).refreshIfCurrent(temp);
                    }
                } else {
                    showOrderFragment();
                }
            }
        }
    }

    /**
     * Quick query only verifies registration and trade status and never builds a dialog. When
     * checkTradeStatus returns true here, nothing further happens in this call; the refresh comes
     * only from a later request 2 result.
     */
    public final void startQuickQuery(LoginType type) {
        actType = act_quickQuery;
        loginType = type;
        if (!LoginInfoChecker.isPhoneNumber(PhoneNumHolder.getPhoneNum())) {
            Navigator.startRegisterForResult(activity, 1);
        } else {
            TradeStatusManager.checkTradeStatus(activity, 2, loginType);
        }
    }

    /**
     * Dismisses the order dialog if one is present, otherwise the quick-query dialog, so at most
     * one is closed per call. Returns whether anything was dismissed.
     */
    public final boolean dismissOrderFragment() {

        android.support.v4.app.DialogFragment fragment = findOrderFragment();
        if (fragment != null) {
            fragment.dismiss();
            return true;
        } else {
            fragment = findQuickQueryFragment();
            if (fragment != null) {
                fragment.dismiss();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Stores the item and account kind for the cancel dialog, then passes through the same
     * registration and trade status gate as an order.
     */
    public final void startCancel(LoginType type, StockItem stockItem) {
        actType = act_cancel;
        cancelItem = stockItem;
        loginType = type;

        checkLoginAndRun();
    }

    /**
     * Common and share-transfer actions trade under the common login, and the four credit actions
     * under the credit login. An unsupported action returns after setting actType but before
     * touching any other field. Buy actions set bsFlag to "B" and all others to "S"; for example,
     * clickRzrqRqSell gives the credit login and "S".
     */
    public final void startOrder(OrderAction action, StockInfo item, FollowInfo followinfo) {
        actType = act_order;

        boolean isSupport = false;
        switch (action) {
            case clickCommBuy:
            case clickCommSell:
                loginType = LoginType.LOGIN_TYPE_COMMON;
                followInfo = followinfo;
                isSupport = true;
                break;
            case clickRzrqDbpBuy:
            case clickRzrqDbpSell:
            case clickRzrqRzBuy:
            case clickRzrqRqSell:
                loginType = LoginType.LOGIN_TYPE_CREDIT;
                isSupport = true;
                break;
            case clickShareTransferBuy:
            case clickShareTransferSell:
                loginType = LoginType.LOGIN_TYPE_COMMON;
                isSupport = true;
                break;
            default:
                break;
        }
        if (!isSupport) {
            return;
        }
        switch (action) {
            case clickCommBuy:
            case clickRzrqDbpBuy:
            case clickRzrqRzBuy:
            case clickShareTransferBuy:
                this.bsFlag = "B";
                break;
            default:
                this.bsFlag = "S";
                break;
        }

        this.actionType = action;
        this.stockItemOrder = item;

        checkLoginAndRun();
    }

    /**
     * Reads back every field written by onSaveInstanceState under the same keys; a null bundle
     * leaves the current state untouched. OrderAction, LoginType and the record list travel as
     * Serializable, hence the casts.
     */
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            actType = savedInstanceState.getInt(mActType);
            actionType = (OrderAction) savedInstanceState.getSerializable(mParam_actType);
            bsFlag = savedInstanceState.getString(mParam_bsFlag);
            stockItemOrder = savedInstanceState.getParcelable(mParam_stockItemQuickOrder);
            orderPointList = (ArrayList<OrderRecord>) savedInstanceState.getSerializable(mParam_quickOrderLocalList);
            orderPointIndex = savedInstanceState.getInt(mParam_quickOrderLocalListIndex);
            cancelItem = savedInstanceState.getParcelable(mParam_cancelItem);
            loginType = (LoginType) savedInstanceState.getSerializable(mParam_loginType);
            curStockItem = savedInstanceState.getParcelable(mParam_curStockItem);
            followInfo = savedInstanceState.getParcelable(mParam_followInfo);
        }
    }

    /**
     * Writes every pending-action field, curStockItem included, so a recreated activity that
     * receives a request 1 or 2 result can still show the right dialog.
     */
    public final void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt(mActType, actType);
            outState.putSerializable(mParam_actType, actionType);
            outState.putString(mParam_bsFlag, bsFlag);
            outState.putParcelable(mParam_stockItemQuickOrder, stockItemOrder);
            outState.putSerializable(mParam_quickOrderLocalList, orderPointList);
            outState.putInt(mParam_quickOrderLocalListIndex, orderPointIndex);
            outState.putParcelable(mParam_cancelItem, cancelItem);
            outState.putSerializable(mParam_loginType, loginType);
            outState.putParcelable(mParam_curStockItem, curStockItem);
            outState.putParcelable(mParam_followInfo, followInfo);

        }
    }

    /**
     * Unlike dismissOrderFragment, this removes both tagged fragments in one call, through
     * separate transactions, without dismissing them.
     */
    public final void clearFragments() {
        Fragment orderFragment = activity.getSupportFragmentManager().findFragmentByTag("order");
        if (orderFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(orderFragment).commit();
        }
        Fragment quickQueryFragment = activity.getSupportFragmentManager().findFragmentByTag("quickQuery");
        if (quickQueryFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(quickQueryFragment).commit();
        }
    }
}
