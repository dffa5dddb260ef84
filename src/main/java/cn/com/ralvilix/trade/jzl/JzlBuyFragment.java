/*
 * Loads the buy limits for one product, lets the user enter an amount, and places either a
 * reservation order or an immediate buy order after confirmation. Arguments read in onCreate
 * supply the product and the order type. onViewCreated sends the limit query, and its onBuyLimit
 * callback stores buyInfo, fills the views and makes ordering possible. The order button opens a
 * confirmation with code 2, onOk(2) sends the order, the success message uses code 3, and
 * onConfirm(3) clears the amount and queries the limits again.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.jzl.JzlBuyLimit;
import cn.com.ralvilix.jzl.JzlBuyLimitHandler;
import cn.com.ralvilix.jzl.JzlOrderResultHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.format.NumberParser;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.InfoTextView;
import cn.com.ralvilix.widget.PlusMinusEdit;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class JzlBuyFragment extends TradeBaseFragment
        implements ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener,
        JzlOrderResultHandler.JzlOrderCallback,
        JzlBuyLimitHandler.JzlBuyLimitCallback {

    /**
     * Implemented by the host activity. onStockSelected is called first with the argument values
     * in onViewCreated, then again with the server's product name and rate on each onBuyLimit.
     */
    public interface FraListener {
        void onStockSelected(String stockName, KeyValue lastRate);
    }

    private String stockCode;
    private String stockName;
    private String prodCode;
    private String secuid;

    /**
     * onOk compares this with "1" to choose a reservation order (function 1722) over an immediate
     * buy (1703). The limit query also sends it as isbuy.
     */
    private String buyType;

    private KeyboardAttacher keyboardHelper;

    /**
     * Null until the first onBuyLimit. updateOrderButton keeps the order button disabled while it
     * is null, and both the click handler and onOk read it without a null check.
     */
    private JzlBuyLimit buyInfo;
    private KeyValue lastRate;

    private TextView flexibleLabel;
    private TextView flexibleValue;
    private TextView availableText;
    private InfoTextView limitTip;
    private PlusMinusEdit orderAmount;//委托金额
    private TextView fundAvailableText;//可用资金
    private TextView maxAmountText;//最大可买
    private ViewGroup autoFlagContainer;
    private ToggleButton autoBuyToggle;
    private InfoTextView errorTip;
    private Button orderButton;//提交按钮

    private FraListener listener;

    private JzlBuyLimitHandler maxBuyQuery;
    private JzlOrderResultHandler buyRequest;

    private DialogPresenter uiHelper;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            listener = (FraListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement JzlBuyFragment.FraListener");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle intentArgs = getArguments();
        if (intentArgs != null) {
            stockCode = intentArgs.getString("stkcode");
            stockName = intentArgs.getString("stkname");
            prodCode = intentArgs.getString("prodcode");
            lastRate = intentArgs.getParcelable("lastRate");
            buyType = intentArgs.getString("buyType");
        }

        // Both handlers receive this fragment as their callback target. If there are no arguments,
        // every argument field stays null. keyboardHelper is created here, attached to the amount
        // field in onCreateView and released in onDestroy.
        maxBuyQuery = new JzlBuyLimitHandler(this);
        buyRequest = new JzlOrderResultHandler(this);

        uiHelper = DialogFactory.forFragment(this);

        keyboardHelper = new KeyboardAttacher(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.jzl_buy_fragment, container, false);

        flexibleLabel = root.findViewById(R.id.flexibleLbl);
        flexibleValue = root.findViewById(R.id.flexibleValue);
        availableText = root.findViewById(R.id.availableTv);
        limitTip = root.findViewById(R.id.limitTip);
        orderAmount = root.findViewById(R.id.orderAmount);
        // The watcher re-evaluates the order button after every edit of the amount.
        orderAmount.getInputEdit().addTextChangedListener(amountWatcher);
        fundAvailableText = root.findViewById(R.id.fundAvlTv);
        maxAmountText = root.findViewById(R.id.maxAmountTv);
        autoFlagContainer = root.findViewById(R.id.autoFlagRootView);
        autoBuyToggle = root.findViewById(R.id.autoBuy_tb);
        errorTip = root.findViewById(R.id.errorTip);
        orderButton = root.findViewById(R.id.orderBtn);
        orderButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(final View v) {
                final Context context = getContext();

                // Names and values are built as parallel lists: six fixed pairs, plus a seventh
                // auto-buy pair only when the product allows auto-buy. Both arrays therefore
                // always have equal length.
                ArrayList<String> attrNames = new ArrayList<>();
                attrNames.add(context.getString(R.string.stockHolder));
                attrNames.add(context.getString(R.string.ttlProductName));
                // The labels lastRate.desc and remainDays.desc come from the limit response and
                // sit alongside the fixed string resources.
                attrNames.add(buyInfo.lastRate.desc);
                attrNames.add(context.getString(R.string.deadline));
                attrNames.add(buyInfo.remainDays.desc);
                attrNames.add(context.getString(R.string.ttlOrderAmount));

                ArrayList<String> attrValues = new ArrayList<>();
                attrValues.add(secuid);
                attrValues.add(buyInfo.pdctName);
                attrValues.add(buyInfo.lastRate.value);
                attrValues.add(buyInfo.ghDays + "天");
                attrValues.add(buyInfo.remainDays.value);
                attrValues.add(orderAmount.getText().toString());
                if (buyInfo.isAutoBuy()) {
                    attrNames.add(context.getString(R.string.ttlIsAutoBuy));
                    attrValues.add(autoBuyToggle.isChecked() ? "是" : "否");
                }
                String[] attrNamesArr = new String[attrNames.size()];
                String[] attrValuesArr = new String[attrValues.size()];
                attrNames.toArray(attrNamesArr);
                attrValues.toArray(attrValuesArr);

                // Both texts reuse the button's current label, which onBuyLimit sets to either the
                // reservation wording or the plain buy wording.
                final String okBtnLabel = context.getString(R.string.confirm) + orderButton.getText().toString();
                final String title = "金自来" + orderButton.getText().toString() + context.getString(R.string.confirm);
                // Code 2 routes the user's confirmation to the order branch of onOk.
                uiHelper.showChoiceWithCode(title, attrNamesArr, attrValuesArr, okBtnLabel, 2);
            }
        });

        keyboardHelper.attach(getActivity(), orderAmount.getInputEdit(),
                KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, null, null, false);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        keyboardHelper.release();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button update runs before the query answers, so the button starts disabled because
        // buyInfo is still null.
        requestMaxBuy();
        updateOrderButton();
        listener.onStockSelected(stockName, lastRate);
    }

    /**
     * Makes the date message in onBuyLimit appear once per fragment instance instead of after
     * every re-query.
     */
    private boolean firstLoad = true;

    /**
     * A login problem is reported through the handler's error callback, so it appears like a
     * server error. Otherwise the query is sent and a progress dialog is shown.
     */
    private void requestMaxBuy() {
        final LoginAccount account = AccountSession.getAccount(loginType);
        // A missing account is checked as if it had an empty session key.
        final String loginError = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
        final boolean requested;
        if (loginError != null && loginError.length() > 0) {
            // Login state is not usable: report the message instead of sending the query
            if (maxBuyQuery.listener != null) {
                maxBuyQuery.listener.onError(loginError);
            }
            requested = false;
        } else {
            final String params = "tc_mfuncno=1400&tc_sfuncno=1730&" + account.sessionKey
                    + "&stkcode=" + stockCode
                    + "&prodcode=" + prodCode
                    + "&isbuy=" + buyType;
            HttpRequest.sendRequest(maxBuyQuery.funcIds.appendReqSn("jzlMaxBuy"), params, maxBuyQuery);
            requested = true;
        }
        // The progress dialog is shown only when a query was actually sent. onBuyLimit, onError
        // and the two failure callbacks dismiss it.
        if (requested) {
            uiHelper.showProgressWithCode(null, 0);
        }
    }

    private void updateOrderButton() {
        String amountStr = orderAmount.getText().toString();
        // Example: before the first limit response the button stays disabled whatever the user
        // types. After that response it follows NumberParser.isPositiveLong on the amount text.
        orderButton.setEnabled(buyInfo != null && NumberParser.isPositiveLong(amountStr));
    }

    @Override
    public void onBuyLimit(JzlBuyLimit info, String date, String time) {
        buyInfo = info;
        listener.onStockSelected(info.pdctName, info.lastRate);

        uiHelper.dismissProgress();

        errorTip.setVisibility(View.GONE);

        flexibleLabel.setText(info.remainDays.desc);
        flexibleValue.setText(info.remainDays.value);

        availableText.setText(info.bondAvlAmt);

        orderAmount.getInputEdit().setHint(info.buyUnitDesc);
        orderAmount.getInputEdit().setHintTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_secondary));
        // The plus and minus buttons step by the server's buy unit, and a precision of 0 keeps the
        // amount a whole number.
        orderAmount.setStepSize(info.buyUnit);
        orderAmount.setPrecision(0);

        fundAvailableText.setText("可用资金 " + info.fundAvl);
        maxAmountText.setText("最大可买 " + info.maxStkQty);

        // Example: an isBuy of "1" gives the button the reservation wording, while null or any
        // other value gives the plain buy label. The request type itself is chosen from buyType in
        // onOk, not from this value.
        final boolean isBulk = info.isBuy != null && info.isBuy.equals("1");
        orderButton.setText(isBulk ? "预约买入" : "买入");

        secuid = info.secuId;
        // If the response has no account id, the id comes from the SecuItem that the current
        // account returns for info.market. If there is none, an empty string is used.
        if (secuid == null || secuid.length() == 0) {
            LoginAccount account = AccountSession.getAccount(loginType);
            SecuItem secu = account != null ? account.findSecu(info.market) : null;
            secuid = secu != null ? secu.secuId : "";
        }

        // The auto-buy row is shown, and its toggle preset to checked, only for products that
        // allow auto-buy.
        autoFlagContainer.setVisibility(buyInfo.isAutoBuy() ? View.VISIBLE : View.GONE);
        autoBuyToggle.setChecked(buyInfo.isAutoBuy());

        TipInfo tip = TipManager.getTip(TipKey.JZL_AVAILABLE_TIP);
        limitTip.setText(tip != null ? tip.content : null);
        // The response's date and time are shown in a message dialog only when the date is
        // non-empty and this is the first load.
        if (date != null && date.length() > 0 && firstLoad) {
            uiHelper.showMessageWithCode(date, time, 0);
            firstLoad = false;
        }
    }

    @Override
    public void onError(String errorMessage) {
        // Errors from the limit query go to the inline tip rather than a dialog.
        uiHelper.dismissProgress();
        errorTip.setText(errorMessage);
        errorTip.setVisibility(View.VISIBLE);
    }

    /**
     * Transport failures and request failures dismiss the progress dialog and show an error
     * dialog, unlike onError, which uses the inline tip.
     */
    @Override
    public void onRawFailure(ErrorCode error) {
        uiHelper.dismissProgress();
        uiHelper.showErrorDialog(error);
    }

    @Override
    public void onRequestFailure(ErrorCode error) {
        uiHelper.dismissProgress();
        uiHelper.showErrorDialog(error);
    }

    @Override
    public void onOk(final int requestCode) {
        switch (requestCode) {
            case 2: {
                final LoginAccount account = AccountSession.getAccount(loginType);
                // Auto-buy is sent only when the product allows it and the user left the toggle
                // checked.
                final boolean isAutoBuy = buyInfo.isAutoBuy() && autoBuyToggle.isChecked();
                final String amount = orderAmount.getText().toString();
                final String loginError = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
                final boolean requested;
                if (loginError != null && loginError.length() > 0) {
                    // Login state is not usable: report the message instead of sending the order
                    if (buyRequest.listener != null) {
                        buyRequest.listener.onOrderError(loginError);
                    }
                    requested = false;
                } else {
                    String params;
                    // Both branches send the same account and market fields. The reservation adds
                    // prebooktype=1, matchqty and execdate, while the immediate buy sends qty.
                    // Either branch appends enddate only when auto-buy is on.
                    if (buyType != null && buyType.equals("1")) {
                        // reservation order
                        params = "tc_mfuncno=1400&tc_sfuncno=1722&" + account.sessionKey
                                + "&prebooktype=1"
                                + "&stkcode=" + buyInfo.pdctCode
                                + "&matchqty=" + amount
                                + "&secuid=" + secuid
                                + "&market=" + buyInfo.market
                                + "&autoflag=" + (isAutoBuy ? 1 : 0)
                                + "&prodcode=" + buyInfo.prodCode
                                + "&execdate=" + buyInfo.beginDate;
                        if (isAutoBuy) {
                            params = params + "&enddate=" + buyInfo.endDate;
                        }
                        // ordertime is the number of milliseconds since boot from SystemClock,
                        // taken at the moment the order is sent.
                        params = params + "&ordertime=" + String.valueOf(SystemClock.elapsedRealtime());
                    } else {
                        params = "tc_mfuncno=1400&tc_sfuncno=1703&" + account.sessionKey
                                + "&stkcode=" + buyInfo.pdctCode
                                + "&qty=" + amount
                                + "&secuid=" + secuid
                                + "&market=" + buyInfo.market
                                + "&autoflag=" + (isAutoBuy ? 1 : 0);
                        if (isAutoBuy) {
                            params = params + "&enddate=" + buyInfo.endDate;
                        }
                        // Example: an immediate buy without auto-buy ends with
                        // "&autoflag=0&prodcode=P&ordertime=T".
                        params = params + "&prodcode=" + buyInfo.prodCode
                                + "&ordertime=" + String.valueOf(SystemClock.elapsedRealtime());
                    }
                    HttpRequest.sendRequest(buyRequest.funcIds.appendReqSn("jzlBuy"), params, buyRequest);
                    requested = true;
                }
                if (requested) {
                    // Same pattern as requestMaxBuy: onOrderError or onOrderSuccess later
                    // dismisses this progress dialog.
                    uiHelper.showProgressWithCode(null, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Declining the confirmation sends no order.
     */
    @Override
    public void onCancelPressed(int code) {

    }

    /**
     * Order errors, including a login problem found in onOk, appear in a message dialog with code
     * 0, which onConfirm ignores.
     */
    @Override
    public void onOrderError(String errorMessage) {
        uiHelper.dismissProgress();
        uiHelper.showMessageWithCode(null, errorMessage,  0);
    }

    @Override
    public void onOrderSuccess(String orderNo) {
        uiHelper.dismissProgress();
        // Code 3 makes dismissing this message reset the form in onConfirm.
        uiHelper.showMessageWithCode(null, "委托已提交，序号" + orderNo, 3);
    }

    @Override
    public void onConfirm(int requestCode) {
        switch (requestCode) {
            case 3:
                // Clearing the amount disables the button through amountWatcher. The re-query then
                // refreshes the funds and the maximum shown after the order.
                orderAmount.getInputEdit().setText(null);
                requestMaxBuy();
                break;
            default:
                break;
        }
    }

    /**
     * This field is initialized when the instance is constructed, so it already exists when
     * onCreateView registers it, even though it is declared further down.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateOrderButton();
        }
    };
}
