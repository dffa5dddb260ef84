/*
 * Fixed-investment order form built on BaseOpenFundFragment. Three spinners choose how the plan
 * ends (date range, success count or success amount), whether it debits monthly or weekly, and on
 * which day. Two Calendar fields hold the date range, and the start and end date listeners read
 * and write them directly. onSubmit either goes through the host's account step, which calls back
 * onConfirmed, or goes straight to the risk check. submitOrder shows a confirmation of label and
 * value pairs, and buildOrderInfo maps spinner positions and inputs into a FundInfo request.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

import cn.com.ralvilix.fund.order.FundInfo;
import cn.com.ralvilix.fund.order.FundDetailInfo;
import cn.com.ralvilix.fund.order.FundOverOrder;
import cn.com.ralvilix.fund.order.FundResponseHandler;
import cn.com.ralvilix.trade.widget.RiskSdxLayout;
import cn.com.ralvilix.widget.PlusMinusEdit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public final class FundFixedInvestFragment extends BaseOpenFundFragment implements AdapterView.OnItemSelectedListener, FundFixedInvestConfirmListener {
    /**
     * Package-private so the start and end date-set listeners format the shown dates the same way
     * this class does.
     */
    static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    // Request codes indexed by the order type spinner position.
    private static final String[] ORDER_TYPE_CODES = new String[]{"0", "1", "2"};
    // Request codes indexed by the period type spinner position.
    private static final String[] PERIOD_TYPE_CODES = new String[]{"0", "3"};
    /**
     * Day items for weekly plans; position 0 becomes orderTime 1 in buildOrderInfo.
     */
    private static final String[] WEEK_DAYS = new String[]{"星期一", "星期二", "星期三", "星期四", "星期五"};
    /**
     * Compact format used only for the dates sent in the request, while DISPLAY_FORMAT is what the
     * user sees.
     */
    private static final SimpleDateFormat REQUEST_FORMAT = new SimpleDateFormat("yyyyMMdd");
    /**
     * Filled with the 26 monthly labels each time the monthly period is selected; entries stay
     * null until then.
     */
    private static final String[] MONTH_DAYS = new String[26];
    /**
     * resetFields replaces these objects; the date listeners read the field at each click and
     * write to it in place, so they work on the current object.
     */
    Calendar startDate;
    Calendar endDate;
    TextView startDateText;
    TextView endDateText;
    private LinearLayout startTypeLayout;
    private LinearLayout endTypeLayout;
    private ImageView startDateButton;
    private ImageView endDateButton;
    private LinearLayout limitLayout;
    private Spinner orderTypeSpinner;
    private Spinner periodTypeSpinner;
    private Spinner daySpinner;
    private PlusMinusEdit limitEdit;
    private RiskSdxLayout riskLayout;
    private FundFixedInvestOpenAccListener listener;
    private TextView tipText;
    private TextView fundHintLeft;
    private TextView fundHintRight;
    /**
     * Rechecks the submit button on every edit of the limit text, since isAmountValid reads that
     * text for the count and amount types.
     */
    private TextWatcher limitWatcher = new TextWatcher() {
        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable editable) {
            updateSubmitButton();
        }
    };

    // Opens a date picker preset to the given date.
    void showDatePicker(DatePickerDialog.OnDateSetListener dateSetListener, Calendar calendar) {
        // MONTH is zero-based, as the dialog expects.
        new DatePickerDialog(getContext(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Sets period, day, dates and limit back to defaults but leaves the order type alone; runs on
     * every order-type selection and from clearInput.
     */
    private void resetFields() {
        this.periodTypeSpinner.setSelection(0);
        this.daySpinner.setSelection(0);
        this.startDate = Calendar.getInstance();
        this.startDateText.setText(DISPLAY_FORMAT.format(this.startDate.getTime()));
        this.endDate = Calendar.getInstance();
        // The default end date is one year after today.
        this.endDate.add(Calendar.YEAR, 1);
        this.endDateText.setText(DISPLAY_FORMAT.format(this.endDate.getTime()));
        this.limitEdit.clear();
    }

    @Override
    protected final boolean isAmountValid() {
        boolean valid = true;
        // ArrayAdapter uses the position as the item id, so ids equal positions; position 0 needs
        // only the base amount check.
        if (this.orderTypeSpinner.getSelectedItemId() == 0) {
            valid = super.isAmountValid();
        } else if (this.orderTypeSpinner.getSelectedItemId() == 1) {
            // Count-limited plan: the limit text must also pass isPositiveLong.
            if (super.isAmountValid() && OpenFundController.isPositiveLong(this.limitEdit.getText().toString())) {
                valid = true;
            } else {
                valid = false;
            }
        } else if (!super.isAmountValid() || !OpenFundController.isPositiveFloat(this.limitEdit.getText().toString())) {
            valid = false;
        }
        return valid;
    }

    @Override
    public final void resetForm() {
        super.resetForm();
        this.riskLayout.clearRisk();
    }

    @Override
    public final void refreshView() {
        // Bare labels; onFundInfo appends the available amount and share class when they are
        // non-empty.
        this.fundHintLeft.setText(getString(R.string.fundAvl));
        this.fundHintRight.setText(getString(R.string.openfund_changingType));
    }

    @Override
    protected final void initKeyboard() {
        this.keyboard = new KeyboardAttacher(getActivity());
        // The code input gets a numeric code keyboard linked to the amount input, and the amount
        // input a price keyboard linked back to the code input; the limit input is attached later
        // in onItemSelected.
        this.keyboard.attach(getActivity(), this.fundCodeInput, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, this.orderAmountEdit.getInputEdit(), true);
        this.keyboard.attach(getActivity(), this.orderAmountEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_PRICE, this.fundCodeInput, null, true);
    }

    @Override
    public final void clearInput() {
        super.clearInput();
        this.orderTypeSpinner.setSelection(0);
        resetFields();
    }

    @Override
    protected final void onLinkClicked() {
        // Opens the fixed-investment list through the dialog listener, with no extra argument.
        this.linkListener.onDialogConfirm(FundListType.FIXEDINVESTMENTLIST, null);
    }

    @Override
    protected final FundResponseHandler createRequester() {
        return new FundOverOrder();
    }

    @Override
    protected final int getLayoutRes() {
        return R.layout.openfund_fixedinvestment_fragment;
    }

    @Override
    protected final void bindViews(View view) {
        this.tipText = (TextView) view.findViewById(R.id.tipText);
        // The tip stays hidden until showRiskTip gets non-empty text.
        this.tipText.setVisibility(View.GONE);
        this.orderTypeSpinner = (Spinner) view.findViewById(R.id.orderTypeSp);
        // This label order sets the positions that isAmountValid, submitOrder and ORDER_TYPE_CODES
        // depend on; reordering it changes the request codes sent.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{"日期区间", "成功次数", "成功金额"});
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.orderTypeSpinner.setAdapter(arrayAdapter);
        this.orderTypeSpinner.setOnItemSelectedListener(this);
        this.periodTypeSpinner = (Spinner) view.findViewById(R.id.periodTypeSp);
        // Position 0 is monthly and 1 weekly; onItemSelected and PERIOD_TYPE_CODES follow this
        // order.
        arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{"每月", "每周"});
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.periodTypeSpinner.setAdapter(arrayAdapter);
        this.periodTypeSpinner.setOnItemSelectedListener(this);
        // Gets no adapter here; onItemSelected fills it when the period spinner reports its
        // selection.
        this.daySpinner = (Spinner) view.findViewById(R.id.dateTypeSp);
        this.startDateButton = (ImageView) view.findViewById(R.id.startDateBtn);
        this.startDateText = (TextView) view.findViewById(R.id.startDateTv);
        this.startDate = Calendar.getInstance();
        this.startDateText.setText(DISPLAY_FORMAT.format(this.startDate.getTime()));
        this.startDateButton.setOnClickListener(new StartDateClickListener(this));
        this.endDateButton = (ImageView) view.findViewById(R.id.endDateBtn);
        this.endDateText = (TextView) view.findViewById(R.id.endDateTv);
        this.endDate = Calendar.getInstance();
        this.endDate.add(Calendar.YEAR, 1);
        this.endDateText.setText(DISPLAY_FORMAT.format(this.endDate.getTime()));
        this.endDateButton.setOnClickListener(new EndDateClickListener(this));
        this.limitEdit = (PlusMinusEdit) view.findViewById(R.id.limitEt);
        this.limitEdit.setPlusMinusVisible(false);
        // Watches the inner edit text so the submit state follows the limit as it is typed.
        this.limitEdit.getInputEdit().addTextChangedListener(this.limitWatcher);
        this.fundHintLeft = (TextView) view.findViewById(R.id.fundHintL);
        this.fundHintRight = (TextView) view.findViewById(R.id.fundHintR);
        this.startTypeLayout = (LinearLayout) view.findViewById(R.id.startTypeVG);
        this.endTypeLayout = (LinearLayout) view.findViewById(R.id.endTypeVG);
        this.limitLayout = (LinearLayout) view.findViewById(R.id.limitLL);
        // Hidden at first because position 0, the date-range type, uses the date rows instead;
        // onItemSelected swaps the two.
        this.limitLayout.setVisibility(View.GONE);
        this.riskLayout = (RiskSdxLayout) view.findViewById(R.id.riskSdxLL);
        this.riskLayout.setVisibility(View.GONE);
    }

    @Override
    public final void showRiskTip(String tip) {
        // Null or empty tips, and calls made before bindViews, are ignored, so a tip already shown
        // stays on screen.
        if (tip != null && tip.length() > 0 && this.tipText != null) {
            this.tipText.setVisibility(View.VISIBLE);
            this.tipText.setText(tip);
        }
    }

    @Override
    public final void showToast(String orderNo) {
        this.progressHelper.dismissProgress();
        // Closes the progress indicator first, then shows the commit message with the order number
        // and a full stop appended; this alert passes code 2, while submitOrder's confirmation
        // passes 1.
        this.progressHelper.showAlertMessageWithCode(null, getString(R.string.openfund_fixedInvestmentCommitTip) + orderNo + "。", this, 2);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the account step that onSubmit calls; otherwise attaching
            // fails with a message naming the interface.
            this.listener = (FundFixedInvestOpenAccListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FundFixedInvestOpenAccListener");
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        String[] dayItems = null;
        if (adapterView == this.orderTypeSpinner) {
            // A new order type starts from the default period, day and dates and an empty limit,
            // so values entered under another type are not carried over.
            resetFields();
            this.keyboard.hideKeyboard();
            if (i == 0) {
                this.startTypeLayout.setVisibility(View.VISIBLE);
                this.endTypeLayout.setVisibility(View.VISIBLE);
                this.limitLayout.setVisibility(View.GONE);
                // Date-range plans have no limit field, so the amount field gets no next field.
                this.keyboard.setNextField(this.orderAmountEdit.getInputEdit(), (EditText) null);
            } else {
                this.startTypeLayout.setVisibility(View.GONE);
                this.endTypeLayout.setVisibility(View.GONE);
                this.limitLayout.setVisibility(View.VISIBLE);
                // A count limit gets a pure-number keyboard and an amount limit a price keyboard;
                // both link the amount field to the limit field.
                if (i == 1) {
                    this.keyboard.setNextField(this.orderAmountEdit.getInputEdit(), this.limitEdit.getInputEdit());
                    this.keyboard.attach(getActivity(), this.limitEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, this.orderAmountEdit.getInputEdit(), null, true);
                } else {
                    this.keyboard.setNextField(this.orderAmountEdit.getInputEdit(), this.limitEdit.getInputEdit());
                    this.keyboard.attach(getActivity(), this.limitEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_PRICE, this.orderAmountEdit.getInputEdit(), null, true);
                }
            }
            // Each type has its own validity rule, so the button is rechecked right after the
            // switch.
            updateSubmitButton();
        } else if (adapterView == this.periodTypeSpinner) {
            switch (i) {
                case 0:
                    // Rebuilds all 26 labels, numbered from 1, so position p reads as day p+1;
                    // position 4 is 每月5日, and buildOrderInfo sends it as 5.
                    for (int day = 0; day < 26; day++) {
                        MONTH_DAYS[day] = "每月" + String.valueOf(day + 1) + "日";
                    }
                    dayItems = MONTH_DAYS;
                    break;
                case 1:
                    dayItems = WEEK_DAYS;
                    break;
                default:
                    dayItems = MONTH_DAYS;
                    break;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, dayItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Swapping the adapter replaces the day list for the chosen period; resetFields later
            // sets its selection back to 0.
            this.daySpinner.setAdapter(adapter);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes the risk tip each time the fragment comes back to the front, not only when it
        // is created.
        this.presenter.showRiskTip();
    }

    @Override
    protected final String getAccountCode() {
        return "2";
    }

    @Override
    public final void onFundInfo(FundDetailInfo fundDetailInfo) {
        super.onFundInfo(fundDetailInfo);
        this.riskLayout.bindRiskInfo(fundDetailInfo);
        // Each hint is extended only when its value is non-empty; otherwise it keeps its current
        // text.
        if (fundDetailInfo.available != null && fundDetailInfo.available.length() > 0) {
            this.fundHintLeft.setText(getString(R.string.fundAvl) + " " + fundDetailInfo.available);
        }
        if (fundDetailInfo.shareClass != null && fundDetailInfo.shareClass.length() > 0) {
            this.fundHintRight.setText(getString(R.string.openfund_changingType) + " " + fundDetailInfo.shareClass);
        }
    }

    @Override
    protected final void onSubmit() {
        this.keyboard.hideKeyboard();
        // Fund details must be loaded for this branch. When they report signed or open-account
        // status, the host's account step runs first with this fragment as its listener, and the
        // order goes on only through onConfirmed; otherwise the risk check starts at once.
        if (this.fundInfo != null && this.fundInfo.detail != null && (this.fundInfo.detail.isSigned() || this.fundInfo.detail.isOpenAccount())) {
            this.listener.openAccount(this.loginType, this.taCode, this.fundInfo.taName, this.fundCode, this.fundInfo.detail, this);
        } else {
            checkRiskThenSubmit();
        }
    }

    @Override
    public final void onConfirmed(String confirmedTaCode, String confirmedFundCode) {
        // Continues only when both the TA code and the fund code equal those on the form, so a
        // confirmation for another fund is dropped.
        if (confirmedTaCode != null && confirmedTaCode != null && confirmedTaCode.equals(this.taCode) && confirmedFundCode != null && this.fundCode != null && confirmedFundCode.equals(this.fundCode)) {
            checkRiskThenSubmit();
        }
    }

    @Override
    public final void submitOrder() {
        Context context = getContext();
        // Labels and values are built in the same order: four shared rows, then start and end date
        // or the limit, then the period and the amount. That gives 8 pairs for a date range and 7
        // otherwise, so the two arrays stay the same length.
        ArrayList<String> labels = new ArrayList<>();
        labels.add(context.getString(R.string.fundCode));
        labels.add(context.getString(R.string.fundName));
        labels.add(context.getString(R.string.openfund_fixedInvestmentApplyDate));
        labels.add(context.getString(R.string.openfund_fixedInvestmentOrderType));
        if (this.orderTypeSpinner.getSelectedItemId() == 0) {
            labels.add(context.getString(R.string.openfund_fixedInvestmentStartDate));
            labels.add(context.getString(R.string.openfund_fixedInvestmentEndDate));
        } else {
            labels.add(context.getString(R.string.openfund_fixedInvestmentLimitQty));
        }
        labels.add(context.getString(R.string.openfund_fixedInvestmentChargPeriod));
        labels.add(context.getString(R.string.orderamt));
        ArrayList<String> values = new ArrayList<>();
        values.add(this.fundCode);
        values.add(this.fundName);
        // The apply date shown is today, not a picked date.
        values.add(DISPLAY_FORMAT.format(Calendar.getInstance().getTime()));
        values.add((String) this.orderTypeSpinner.getSelectedItem());
        if (this.orderTypeSpinner.getSelectedItemId() == 0) {
            values.add(DISPLAY_FORMAT.format(this.startDate.getTime()));
            values.add(DISPLAY_FORMAT.format(this.endDate.getTime()));
        } else {
            values.add(this.limitEdit.getText().toString());
        }
        // Monthly items already carry their prefix; weekly items are bare weekday names, so 每周 is
        // prepended, giving 每周星期一 for position 0.
        if (this.periodTypeSpinner.getSelectedItemId() == 0) {
            values.add((String) this.daySpinner.getSelectedItem());
        } else {
            values.add("每周" + this.daySpinner.getSelectedItem());
        }
        values.add(this.orderAmountEdit.getText().toString());
        this.progressHelper.showChoice(context.getString(R.string.openfund_confirmFixedInvestment), labels.toArray(new String[0]), values.toArray(new String[0]), context.getString(R.string.openfund_fixedInvestmentConfirm), this, 1);
    }

    @Override
    public final FundInfo buildOrderInfo() {
        FundInfo fundInfo = new FundInfo();
        fundInfo.fundCode = this.fundCode;
        fundInfo.taCode = this.taCode;
        // Positions index the code arrays directly; for example, the count type at position 1
        // sends "1", and a weekly period at position 1 sends "3".
        fundInfo.share = ORDER_TYPE_CODES[(int) this.orderTypeSpinner.getSelectedItemId()];
        fundInfo.fee = PERIOD_TYPE_CODES[(int) this.periodTypeSpinner.getSelectedItemId()];
        // One-based day number: monthly position 4 (每月5日) sends 5, and weekly position 0 (星期一)
        // sends 1.
        fundInfo.orderTime = this.daySpinner.getSelectedItemId() + 1;
        if (this.orderTypeSpinner.getSelectedItemId() == 0) {
            // Date-range plans send the start and end dates in REQUEST_FORMAT in fundType and
            // fundAbbr; the other types send the limit text in startDate instead.
            fundInfo.fundType = REQUEST_FORMAT.format(this.startDate.getTime());
            fundInfo.fundAbbr = REQUEST_FORMAT.format(this.endDate.getTime());
        } else {
            fundInfo.startDate = this.limitEdit.getText().toString();
        }
        // The order amount text goes into bankAccount as typed.
        fundInfo.bankAccount = this.orderAmountEdit.getText().toString();
        return fundInfo;
    }
}
