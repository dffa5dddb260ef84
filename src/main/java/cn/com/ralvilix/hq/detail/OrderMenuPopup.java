/*
 * Builds a popup trade menu that appears just above an anchor view. It has one button row for
 * LOGIN_TYPE_COMMON and another for LOGIN_TYPE_CREDIT, and it turns each button press into an
 * OrderAction for an OrderMenuListener. The constructor inflates and measures the layout once,
 * which fixes the popup's height. show then places the popup, decides which login types appear as
 * tabs and which is current, and updates the customer-name line and the visible row. A tab picked
 * later comes back through onLoginTypeSelected, which stores the choice and refreshes those same
 * two parts.
 */
package cn.com.ralvilix.hq.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.hq.R;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.TradeTypeTabView;

import java.util.ArrayList;
import java.util.List;

public final class OrderMenuPopup implements TradeTypeTabView.LoginTypeListener {
    Button buyBtn;
    Button sellBtn;
    Button cancelBtn;
    private ViewGroup rzrqMenu;
    Button dbpBuyBtn;
    Button dbpSellBtn;
    Button rzBuyBtn;
    Button rqSellBtn;
    Button rzrqCancelBtn;
    /**
     * May be null. Presses then do nothing and leave the popup open, and show hides the tabs.
     */
    OrderMenuListener listener;
    PopupWindow popup;
    private TradeTypeTabView tradeTabView;
    private TextView custNameView;
    private ViewGroup commMenu;
    /**
     * When true, show offers only login types that have a logged-in account. When false, it offers
     * every type the stock allows.
     */
    private boolean filterAccounts;

    /**
     * May be null; buy and sell then send the ordinary actions.
     */
    StockItem stockInfo;

    public interface OrderMenuListener {
        enum OrderAction {
            clickCommBuy,
            clickCommSell,
            clickCommonCancel,
            clickRzrqDbpBuy,
            clickRzrqDbpSell,
            clickRzrqRzBuy,
            clickRzrqRqSell,
            clickRzrqCancel,
            clickShareTransferBuy,
            clickShareTransferSell,
            ;
        }

        void onMenuAction(OrderAction a);

        boolean isTabVisible();
    }

    /**
     * A single listener shared by all eight buttons. dispatchClick picks the action by comparing
     * the pressed view with each button field in turn.
     */
    private DebouncedClickListener buttonClickListener = new DebouncedClickListener() {
        @Override
		public final void dispatchClick(View view) {
            if (OrderMenuPopup.this.listener != null) {
                if (view.equals(OrderMenuPopup.this.buyBtn)) {
                    // When isRepoLoginCommon is true, the ordinary buy button sends the
                    // share-transfer action instead; sell below does the same.
                    if (stockInfo != null && stockInfo.isRepoLoginCommon()) {
                        listener.onMenuAction(OrderMenuListener.OrderAction.clickShareTransferBuy);
                    } else {
                        listener.onMenuAction(OrderMenuListener.OrderAction.clickCommBuy);
                    }
                } else if (view.equals(OrderMenuPopup.this.sellBtn)) {
                    if (stockInfo != null && stockInfo.isRepoLoginCommon()) {
                        listener.onMenuAction(OrderMenuListener.OrderAction.clickShareTransferSell);
                    } else {
                        listener.onMenuAction(OrderMenuListener.OrderAction.clickCommSell);
                    }
                } else if (view.equals(OrderMenuPopup.this.cancelBtn)) {
                    listener.onMenuAction(OrderMenuListener.OrderAction.clickCommonCancel);
                } else if (view.equals(OrderMenuPopup.this.dbpBuyBtn)) {
                    listener.onMenuAction(OrderMenuListener.OrderAction.clickRzrqDbpBuy);
                } else if (view.equals(OrderMenuPopup.this.dbpSellBtn)) {
                    listener.onMenuAction(OrderMenuListener.OrderAction.clickRzrqDbpSell);
                } else if (view.equals(OrderMenuPopup.this.rzBuyBtn)) {
                    listener.onMenuAction(OrderMenuListener.OrderAction.clickRzrqRzBuy);
                } else if (view.equals(OrderMenuPopup.this.rqSellBtn)) {
                    listener.onMenuAction(OrderMenuListener.OrderAction.clickRzrqRqSell);
                } else if (view.equals(OrderMenuPopup.this.rzrqCancelBtn)) {
                    listener.onMenuAction(OrderMenuListener.OrderAction.clickRzrqCancel);
                }
                // Runs for any view that reaches here, even one that matches no button, as long as
                // a listener is set.
                OrderMenuPopup.this.popup.dismiss();
            }
        }
    };

    public OrderMenuPopup(Context context, OrderMenuListener listener, boolean filterAccounts, StockItem stockItem) {
        this.listener = listener;
        this.filterAccounts = filterAccounts;
        this.stockInfo = stockItem;

        // Inflated without a parent, so the root's layout parameters are not applied. The popup
        // takes its size from the measurement below instead.
        View menuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.stockdetail_ordermenu, null);
        // Unconstrained measuring gives the layout's natural height, and the popup height below is
        // taken from this single measurement.
        menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.custNameView = (TextView) menuView.findViewById(R.id.custNameTv);
        this.tradeTabView = (TradeTypeTabView) menuView.findViewById(R.id.tradeTypeTabView);
        // Tab selections come back to this object through onLoginTypeSelected.
        this.tradeTabView.setTradeTabViewListener(this);

        this.commMenu = (ViewGroup) menuView.findViewById(R.id.commMenuLL);

        this.buyBtn = (Button) menuView.findViewById(R.id.buyBtn);
        this.buyBtn.setOnClickListener(this.buttonClickListener);
        this.sellBtn = (Button) menuView.findViewById(R.id.sellBtn);
        this.sellBtn.setOnClickListener(this.buttonClickListener);
        this.cancelBtn = (Button) menuView.findViewById(R.id.cancelBtn);
        this.cancelBtn.setOnClickListener(this.buttonClickListener);

        this.rzrqMenu = (ViewGroup) menuView.findViewById(R.id.rzrqMenuLL);

        this.dbpBuyBtn = (Button) menuView.findViewById(R.id.dbpBuyBtn);
        this.dbpBuyBtn.setOnClickListener(this.buttonClickListener);
        this.dbpSellBtn = (Button) menuView.findViewById(R.id.dbpSellBtn);
        this.dbpSellBtn.setOnClickListener(this.buttonClickListener);
        this.rzBuyBtn = (Button) menuView.findViewById(R.id.rzBuyBtn);
        this.rzBuyBtn.setOnClickListener(this.buttonClickListener);
        this.rqSellBtn = (Button) menuView.findViewById(R.id.rqSellBtn);
        this.rqSellBtn.setOnClickListener(this.buttonClickListener);
        this.rzrqCancelBtn = (Button) menuView.findViewById(R.id.rzrqCancelBtn);
        this.rzrqCancelBtn.setOnClickListener(this.buttonClickListener);

        // Full width and the measured height. show relies on getHeight to place the popup above
        // its anchor.
        this.popup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, menuView.getMeasuredHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // setAttachedInDecor exists only from API 22, hence the version check.
            this.popup.setAttachedInDecor(false);
        }
        // On older platform versions PopupWindow needs a background drawable before outside
        // touches can dismiss it; a transparent one keeps the look unchanged.
        this.popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows one of three states: no account for the type, the session's login flag set, or the
     * user name and masked account id joined by a full-width space.
     */
    private void updateCustName(LoginType loginType) {
        LoginAccount loginAccount = AccountSession.getAccount(loginType);
        if (loginAccount == null) {
            this.custNameView.setText("未登录交易");
        } else if (AccountSession.isLoginFlag()) {
            this.custNameView.setText("交易已锁定");
        } else {
            this.custNameView.setText(loginAccount.userName + "　" + TextFormatter.maskString(loginAccount.accountId));
        }
    }

    /**
     * Only the credit and common types switch the rows. Any other type leaves both rows as they
     * were.
     */
    private void updateMenuVisibility(LoginType loginType) {
        if (loginType == LoginType.LOGIN_TYPE_CREDIT) {
            this.commMenu.setVisibility(View.GONE);
            this.rzrqMenu.setVisibility(View.VISIBLE);
        } else if (loginType == LoginType.LOGIN_TYPE_COMMON) {
            this.commMenu.setVisibility(View.VISIBLE);
            this.rzrqMenu.setVisibility(View.GONE);
        }
    }

    public final void show(View showAt) {
        boolean hideTabs = false;
        int[] location = new int[2];
        showAt.getLocationOnScreen(location);
        // Gravity 0 and x 0 place the popup at the left edge. y is the anchor's top on screen
        // minus the popup height, so its bottom meets the anchor's top: an anchor at 1600 with a
        // popup height of 300 gives y = 1300.
        this.popup.showAtLocation(showAt, 0, 0, location[1] - this.popup.getHeight());
        this.popup.setOutsideTouchable(true);
        this.popup.update();

        // The two arrays are read index by index together, so they must have the same length and
        // order.
        LoginType[] loginTypes = StockItem.getLoginTypes(this.stockInfo);
        String[] loginTypeNames = StockItem.getLoginTypeNames(this.stockInfo);
        LoginType loginType = AppConfig.getLoginType();
        // Unfiltered: if the current type is not among the stock's types, the first one becomes
        // current and is saved. loginTypes must then hold at least one entry, or index 0 throws.
        if (!this.filterAccounts) {
            boolean found = false;
            for (int i = 0; i < loginTypes.length; i++) {
                if (loginTypes[i] == loginType) {
                    found = true;
                }
            }
            if (!found) {
                LoginType firstType = loginTypes[0];
                AppConfig.setLoginType(firstType);
                loginType = firstType;
            }
            this.tradeTabView.setTabs(loginTypes, loginTypeNames);
            this.tradeTabView.setCurLoginType(loginType);
            updateCustName(loginType);
            updateMenuVisibility(loginType);
        } else {
            // Filtered: keep only types that have an account, with their names kept aligned.
            // Example: types COMMON and CREDIT, an account only for CREDIT, current COMMON, gives
            // a single CREDIT tab, and CREDIT becomes current.
            List<LoginType> loggedInTypes = new ArrayList<>();
            List<String> loggedInNames = new ArrayList<>();
            boolean containsCurrent = false;
            for (int i2 = 0; i2 < loginTypes.length; i2++) {
                if (AccountSession.getAccount(loginTypes[i2]) != null) {
                    loggedInTypes.add(loginTypes[i2]);
                    loggedInNames.add(loginTypeNames[i2]);
                    if (loginTypes[i2] == loginType) {
                        containsCurrent = true;
                    }
                }
            }
            LoginType[] loginTypeArr = new LoginType[loggedInTypes.size()];
            String[] nameArr = new String[loggedInNames.size()];
            loggedInTypes.toArray(loginTypeArr);
            loggedInNames.toArray(nameArr);
            this.tradeTabView.setTabs(loginTypeArr, nameArr);
            if (!containsCurrent) {
                if (loggedInTypes.size() > 0) {
                    loginType = loggedInTypes.get(0);
                } else {
                    loginType = null;
                }
            }
            // With no logged-in type the tabs are set empty, and the name line and rows keep their
            // earlier state. A fallback type here, unlike in the branch above, is not saved to
            // AppConfig.
            if (loginType != null) {
                updateCustName(loginType);
                updateMenuVisibility(loginType);
                this.tradeTabView.setCurLoginType(loginType);
            }
        }
        // Tabs hide when there is no listener or when it reports them not visible. INVISIBLE keeps
        // their space in the layout.
        if (this.listener == null || !this.listener.isTabVisible()) {
            hideTabs = true;
        }
        if (hideTabs) {
            this.tradeTabView.setVisibility(View.INVISIBLE);
        } else {
            this.tradeTabView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onLoginTypeSelected(LoginType loginType) {
        // Stores the choice through setTradeLoginType, a different setter from the setLoginType
        // call in show.
        AppConfig.setTradeLoginType(loginType);
        updateCustName(loginType);
        updateMenuVisibility(loginType);
    }
}
