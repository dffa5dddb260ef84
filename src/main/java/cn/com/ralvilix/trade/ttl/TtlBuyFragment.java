/*
 * Shows a buy form for one product and submits buy orders for it; the product's code, name and
 * rate come from the fragment arguments. Once the view exists, queryMaxBuyAmount sends a query,
 * and onBondBuyInfo stores the answer in ttlInfo, fills in the available amounts, the amount step,
 * the account id and an optional auto-buy end date. The buy button opens a confirmation dialog
 * with code 2, and onOk handles code 2 by sending the order request. The order number arrives in
 * onOrderNoReceived, whose message uses code 3, and onConfirm handles code 3 by clearing the form
 * and querying again. The host activity must implement FraListener and is told the product on view
 * creation and after each query answer.
 */
package cn.com.ralvilix.trade.ttl;

import cn.com.ralvilix.trade.R;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.orderquery.BondBuyInfo;
import cn.com.ralvilix.orderquery.BondBuyInfoListener;
import cn.com.ralvilix.orderquery.OrderSubmitListener;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.format.NumberParser;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.InfoTextView;
import cn.com.ralvilix.widget.PlusMinusEdit;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class TtlBuyFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener, OrderSubmitListener.OrderSubmitCallback,
        BondBuyInfoListener.BondBuyInfoCallback {
    private String prdCode;
    private String prdName;
    /**
     * Sent to the host only in onViewCreated; after a query answers, the host gets the rate from
     * ttlInfo instead.
     */
    private KeyValue lastRate;

    /**
     * Null until the first query answers; refreshBuyEnabled keeps the buy button disabled while it
     * is null, and the click handler and onOk read it.
     */
    private BondBuyInfo ttlInfo;
    /**
     * Account id used in the confirmation and the order; set in onBondBuyInfo from the answer, or
     * from the logged-in account's entry for the product's market, or else the empty string.
     */
    private String secuid;

    private KeyboardAttacher softKeyboard;
    private TextView availableTv;
    private PlusMinusEdit orderAmountEdit;
    private TextView fundAvailableTv;
    private TextView maxBuyTv;

    private ViewGroup autoBuyGroup;
    private ToggleButton autoBuyToggle;
    private ViewGroup endDateGroup;
    private TextView endDateTv;

    private InfoTextView limitTipView;
    private InfoTextView autoBuyTipView;
    private InfoTextView errorTipView;
    private Button buyButton;

    private DialogPresenter dialogHelper;
    /**
     * Each presenter is built with this fragment as its callback and is passed to
     * HttpRequest.sendRequest as the response handler, so answers come back through this class's
     * callback methods.
     */
    private BondBuyInfoListener queryPresenter;
    private OrderSubmitListener buyPresenter;

    private FraListener fragmentListener;

    /**
     * Re-evaluates whether the buy button is enabled after every edit of the amount field.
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
            refreshBuyEnabled();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement FraListener makes attaching fail with a
            // ClassCastException that names the host.
            fragmentListener = (FraListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement TtlBuyFragment.FraListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the product code, name and rate stay null, and the query is then sent
        // with a null product code.
        if (bundle != null) {
            prdCode = bundle.getString("prdcode");
            prdName = bundle.getString("prdname");
            lastRate = bundle.getParcelable("lastRate");
        }

        queryPresenter = new BondBuyInfoListener(this);
        buyPresenter = new OrderSubmitListener(this);

        dialogHelper = DialogFactory.forFragment(this);
        // Released in onDestroy; attached to the amount field in onCreateView.
        softKeyboard = new KeyboardAttacher(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.ttl_buy_fragment, container, false);
        availableTv = fragmentView.findViewById(R.id.availableTv);
        limitTipView = fragmentView.findViewById(R.id.ttlLimitTip);
        orderAmountEdit = fragmentView.findViewById(R.id.orderAmount);
        orderAmountEdit.getInputEdit().addTextChangedListener(amountWatcher);

        fundAvailableTv = fragmentView.findViewById(R.id.fundAvlTv);
        maxBuyTv = fragmentView.findViewById(R.id.maxAmountTv);

        autoBuyGroup = fragmentView.findViewById(R.id.autoBuyViewGroup);
        autoBuyToggle = fragmentView.findViewById(R.id.autoBuy_tb);
        autoBuyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // endDateGroup is only assigned further down, but this runs only when the check
                // state changes later, for example when onBondBuyInfo checks the toggle.
                endDateGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        endDateGroup = fragmentView.findViewById(R.id.endDateRoot);
        endDateTv = fragmentView.findViewById(R.id.endDateTv);

        autoBuyTipView = fragmentView.findViewById(R.id.ttlAutoBuyTip);
        errorTipView = fragmentView.findViewById(R.id.errorTip);

        buyButton = fragmentView.findViewById(R.id.orderBtn);
        buyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                final Context context = getContext();
                // Titles and values are parallel lists, one confirmation row per index. A product
                // without auto-buy gives 5 rows; with auto-buy and the toggle on it gives 7, and
                // with the toggle off 6.
                final List<String> titleList = new ArrayList<>();
                titleList.add(context.getString(R.string.stockHolder));
                titleList.add(context.getString(R.string.ttlProductCode));
                titleList.add(context.getString(R.string.ttlProductName));
                titleList.add(ttlInfo.lastRate.desc);
                titleList.add(context.getString(R.string.ttlOrderAmount));
                final List<String> valueList = new ArrayList<>();
                valueList.add(secuid);
                valueList.add(ttlInfo.productCode);
                valueList.add(ttlInfo.productName);
                valueList.add(ttlInfo.lastRate.value);
                valueList.add(orderAmountEdit.getText().toString());
                if (ttlInfo.isAutoBuy()) {
                    titleList.add(context.getString(R.string.ttlIsAutoBuy));
                    valueList.add(autoBuyToggle.isChecked() ? "是" : "否");
                    if (autoBuyToggle.isChecked()) {
                        titleList.add(context.getString(R.string.ttlEndDate));
                        valueList.add(endDateTv.getText().toString());
                    }
                }
                String[] titles = new String[titleList.size()];
                String[] values = new String[valueList.size()];
                titleList.toArray(titles);
                valueList.toArray(values);
                final String okText = context.getString(R.string.confirm)
                        + context.getString(R.string.buy);
                // Code 2 ties the dialog's OK to the order branch of onOk.
                dialogHelper.showChoiceWithCode(context.getString(R.string.ttlBuyConfirm), titles,
                        values, okText, 2);
            }
        });

        // The amount field gets a digits-only keyboard.
        softKeyboard.attach(getActivity(), orderAmountEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, null, null, false);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        softKeyboard.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The query starts first, while ttlInfo is still null, so the button check that follows
        // leaves buying disabled until an answer arrives.
        queryMaxBuyAmount();
        refreshBuyEnabled();
        fragmentListener.onProductSelected(prdCode, prdName, lastRate);
    }

    @Override
    public void onError(String errMsg) {
        dialogHelper.dismissProgress();
        errorTipView.setText(errMsg);
        errorTipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBondBuyInfo(BondBuyInfo info) {
        ttlInfo = info;
        // From here on the host sees the server's code, name and rate rather than the argument
        // values.
        fragmentListener.onProductSelected(info.productCode, info.productName, info.lastRate);

        dialogHelper.dismissProgress();
        errorTipView.setVisibility(View.GONE);

        availableTv.setText(info.bondAvailableAmount);

        orderAmountEdit.getInputEdit().setHint(info.buyUnitDesc);
        orderAmountEdit.getInputEdit().setHintTextColor(ResUtil.getAttrColor(getContext(),
                R.attr.global_text_color_secondary));
        // The plus and minus buttons step by the product's buy unit, and precision 0 keeps the
        // amount a whole number.
        orderAmountEdit.setStepSize(info.buyUnit);
        orderAmountEdit.setPrecision(0);

        fundAvailableTv.setText("可用资金 " + info.fundAvailable);
        maxBuyTv.setText("最大可买 " + info.maxStockQty);

        secuid = info.secuId;
        // An empty or missing id in the answer falls back to the account's entry for the product's
        // market; with no login or no such entry it becomes the empty string.
        if (null == secuid || 0 == secuid.length()) {
            LoginAccount account = AccountSession.getAccount(loginType);
            SecuItem secu = (null != account) ? account.findSecu(info.market) : null;
            secuid = (null != secu) ? secu.secuId : "";
        }

        if (ttlInfo.isAutoBuy()) {
            autoBuyToggle.setChecked(true);
            autoBuyGroup.setVisibility(View.VISIBLE);

            // The auto-buy span in days defaults to 1 and stays 1 when contMaxDays is null or does
            // not parse, for example "30" gives 30 and "abc" gives 1.
            int ttlBuyDays = 1;
            if (null != info.contMaxDays) {
                try {
                    ttlBuyDays = Integer.parseInt(info.contMaxDays);
                } catch (Exception e) {
                    ttlBuyDays = 1;
                }
            }
            prepareEndDatePicker(ttlBuyDays);
        } else {
            autoBuyGroup.setVisibility(View.GONE);
        }

        TipInfo availableTip = TipManager.getTip(TipKey.TTL_AVAILABLE_TIP);
        // A missing tip clears the text instead of leaving an older tip in place.
        limitTipView.setText((null != availableTip) ? availableTip.content : null);

        TipInfo autoBuyTip = TipManager.getTip(TipKey.TTL_AUTOBUY_TIP);
        autoBuyTipView.setText((null != autoBuyTip) ? autoBuyTip.content : null);
    }

    @Override
    public void onOrderNetError(ErrorCode errCode) {
        dialogHelper.dismissProgress();
        dialogHelper.showErrorDialog(errCode);
    }

    @Override
    public void onConfirm(int cookie) {
        switch (cookie) {
            case 3:
                orderAmountEdit.getInputEdit().setText(null);
                autoBuyGroup.setVisibility(View.GONE);
                queryMaxBuyAmount();
                break;
        }
    }

    @Override
    public void onOk(int cookie) {
        switch (cookie) {
            case 2: {
                final LoginAccount account = AccountSession.getAccount(loginType);
                // An auto-buy order needs both product support and the toggle on; otherwise the
                // end date is neither read nor sent.
                final boolean isAutoBuy = ttlInfo.isAutoBuy() && autoBuyToggle.isChecked();
                String endDate = isAutoBuy ? endDateTv.getText().toString() : "";

                // Every value the request needs is read here, before the login check decides
                // whether anything is sent.
                final OrderSubmitListener presenter = buyPresenter;
                final String productCode = ttlInfo.productCode;
                final String orderAmount = orderAmountEdit.getText().toString();
                final String secuId = secuid;
                final String market = ttlInfo.market;
                final String loginError = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
                boolean requestSent = true;
                // A non-empty message from LoginInfoChecker means no usable session. It is
                // reported through onOrderError and no request is sent.
                if (loginError != null && loginError.length() > 0) {
                    if (presenter.callback != null) {
                        presenter.callback.onOrderError(loginError);
                    }
                    requestSent = false;
                } else {
                    // The request is a query string, for example
                    // "tc_mfuncno=1400&tc_sfuncno=1703&<session>&stkcode=<code>&qty=1000&secuid=<id>&market=<market>&autoflag=0",
                    // with enddate added only when autoflag is 1.
                    String params = "tc_mfuncno=1400&tc_sfuncno=1703&" + account.sessionKey
                            + "&stkcode=" + productCode
                            + "&qty=" + orderAmount
                            + "&secuid=" + secuId
                            + "&market=" + market
                            + "&autoflag=" + (isAutoBuy ? 1 : 0);
                    if (isAutoBuy) {
                        params = params + "&enddate=" + endDate;
                    }
                    // ordertime is the milliseconds since device boot at the moment of sending.
                    params = params + "&ordertime=" + String.valueOf(SystemClock.elapsedRealtime());
                    HttpRequest.sendRequest(presenter.funcRegistry.appendReqSn("ttlBuy"), params, presenter);
                }
                // The progress dialog opens only when a request went out; a failed login check has
                // already reported through onOrderError.
                if (requestSent) {
                    dialogHelper.showProgressWithCode(null, 0);
                }
                break;
            }
        }
    }

    @Override
    public void onCancelPressed(int cookie) {
    }

    @Override
    public void onOrderError(String errMsg) {
        // The error is shown in a message with code 0, which onConfirm ignores, so the form keeps
        // its input.
        dialogHelper.dismissProgress();
        dialogHelper.showMessageWithCode(null, errMsg, 0);
    }

    @Override
    public void onOrderNoReceived(String orderNo) {
        dialogHelper.dismissProgress();
        // Code 3 makes confirming this message reset the form and query again in onConfirm.
        dialogHelper.showMessageWithCode(null, "委托已提交，序号" + orderNo, 3);
    }

    @Override
    public void onResponse(ErrorCode errCode) {
        dialogHelper.dismissProgress();
        dialogHelper.showErrorDialog(errCode);
    }

    /**
     * Buying is allowed only once a query answer is stored and the amount text passes
     * NumberParser.isPositiveLong; an empty field keeps the button disabled.
     */
    private void refreshBuyEnabled() {
        final String orderAmountStr = orderAmountEdit.getText().toString();
        final boolean enabled = ttlInfo != null && NumberParser.isPositiveLong(orderAmountStr);
        buyButton.setEnabled(enabled);
    }

    private void queryMaxBuyAmount() {
        // Same login check as onOk: a non-empty message from LoginInfoChecker is reported through
        // onError and no request is sent.
        final LoginAccount account = AccountSession.getAccount(loginType);
        final BondBuyInfoListener presenter = queryPresenter;
        final String productCode = prdCode;
        final String loginError = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
        boolean requestSent;
        if (loginError != null && loginError.length() > 0) {
            if (presenter.callback != null) {
                presenter.callback.onError(loginError);
            }
            requestSent = false;
        } else {
            String params = "tc_mfuncno=1400&tc_sfuncno=1702&" + account.sessionKey
                    + "&stkcode=" + productCode;
            // The result comes back through onBondBuyInfo, or through onError or onResponse.
            HttpRequest.sendRequest(presenter.funcRegistry.appendReqSn("ttlMaxBuy"), params, presenter);
            requestSent = true;
        }
        if (requestSent) {
            dialogHelper.showProgressWithCode(null, 0);
        }
    }

    /**
     * Sets the end date text to today plus days in yyyyMMdd form and makes tapping the text open a
     * date picker starting on that same day. dateAdded holds the negated span, so subtracting it
     * adds days; for days 30, dateAdded is -30 and the date moves 30 days ahead.
     */
    private void prepareEndDatePicker(int days) {
        final TextView tv = endDateTv;
        final int dateAdded = -days;
        // The dialog is built once per answer and then reused by every tap on the date text.
        final Dialog dialog = getEndDatePickerDialog(dateAdded);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
        final Calendar calendar = Calendar.getInstance();
        final Date date = new Date();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        calendar.setTime(date);
        // Setting the day of the month past the month's end relies on Calendar's default lenient
        // mode to roll into later months, for example day 20 plus 30 becomes day 50, which rolls
        // over into the next month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - dateAdded);
        tv.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * Builds a date picker that opens on today minus dateAdded, the same day prepareEndDatePicker
     * writes as the default. The picked date is written back as yyyyMMdd text.
     */
    private Dialog getEndDatePickerDialog(final int dateAdded) {
        final TextView tv = endDateTv;
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -dateAdded);
        DatePickerDialog dialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months start at 0, so 1 is added, and month and day are
                        // padded to two digits; for example month 0 and day 5 append "0105" after
                        // the year.
                        tv.setText(new StringBuilder().append(year)
                                .append((month + 1) < 10 ? "0" + (month + 1) : (month + 1))
                                .append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth).toString());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        return dialog;
    }

    /**
     * Implemented by the host activity, which gets the product's code, name and rate whenever they
     * become known.
     */
    public interface FraListener {
        void onProductSelected(String code, String name, KeyValue keyValue);
    }

}
