/*
 * Lets a logged-in user subscribe an amount into a cash product on a chosen trade day. When the
 * view is created it queries the account's product record through SubscribeHandler. onRecords then
 * fills in the product name, code and balance, plus a next trade day that becomes both the default
 * date and the earliest date the weekend-skipping picker allows. The confirm button, enabled only
 * for a positive amount, opens a summary dialog whose OK (request code 3) sends the subscription.
 * The success alert (code 1) then notifies the host activity through SubscribeWithdrawListener.
 * Each request shows a progress dialog that the matching result or error callback dismisses.
 */
package cn.com.ralvilix.trade.cashproduct;

import cn.com.ralvilix.trade.R;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.cashquery.SubscribeHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.textinput.DecimalDigitsFilter;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

public final class SubscribeWithdrawFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener, SubscribeHandler.SubscribeCallback {

    /**
     * 用来判断用户交易日历上的交易日期是否符合要求。如果不符合，那就将用户选择的日期自动调整。
     */
    private static final class TradeDayPickerDialog extends DatePickerDialog {

        /**
         * Earliest selectable date; the dialog also opens on it.
         */
        private Calendar minDate;
        /**
         * Date the dialog last settled on, used to tell whether a new pick moves forward or
         * backward.
         */
        private Calendar currentDate;

        public TradeDayPickerDialog(Context context, OnDateSetListener callBack, Calendar minDate) {
            super(context, callBack, minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH),
                    minDate.get(Calendar.DAY_OF_MONTH));
            this.minDate = minDate;

            currentDate = Calendar.getInstance();
            currentDate.setTime(this.minDate.getTime());
        }

        /**
         * Rewrites the incoming year, month and day before passing them to super, so the picker
         * shows the adjusted date; currentDate is updated to match so the next change is judged
         * against it.
         */
        @Override
        public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            selectedDate.set(Calendar.MONTH, month);
            selectedDate.set(Calendar.YEAR, year);

            // 检查选中的日期是否比可选的最小的日期还早
            if (minDate != null && minDate.after(selectedDate)) {
                // A date before minDate snaps back to minDate itself, with no weekend check.
                year = minDate.get(Calendar.YEAR);
                month = minDate.get(Calendar.MONTH);
                dayOfMonth = minDate.get(Calendar.DAY_OF_MONTH);

                currentDate.setTime(minDate.getTime());
            } else {

                // Steps one day at a time until a weekday is reached, at most two steps because
                // the direction stays fixed. Example: Saturday after a Friday currentDate goes to
                // Sunday, then Monday; Sunday before a Monday currentDate goes to Saturday, then
                // Friday.
                while (true) {
                    int dayOfWeek = selectedDate.get(Calendar.DAY_OF_WEEK);
                    // 星期六，或者星期天，需要对日期进行重新调整
                    if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {

                        // 判断下当前往前，还是往后调整日期
                        if (selectedDate.after(currentDate)) {
                            selectedDate.add(Calendar.DAY_OF_YEAR, 1);
                        } else {
                            // A pick equal to or earlier than currentDate counts as moving
                            // backward.
                            selectedDate.add(Calendar.DAY_OF_YEAR, -1);
                        }
                    } else {
                        year = selectedDate.get(Calendar.YEAR);
                        month = selectedDate.get(Calendar.MONTH);
                        dayOfMonth = selectedDate.get(Calendar.DAY_OF_MONTH);

                        break;
                    }

                }

                currentDate.setTime(selectedDate.getTime());
            }

            super.onDateChanged(view, year, month, dayOfMonth);
        }

    }

    public interface SubscribeWithdrawListener {

        /**
         * 通知父页面，用户已经认购申购成功，需要进入下一步
         */
        void onConfirmWithdraw();
    }

    /**
     * 日期的处理，用来处理日期设置改变的时候
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Writes the chosen day into timeView as yyyyMMdd, the same text onOk later sends as the
        // subscription date; DatePicker months are zero-based like Calendar.MONTH, so they are set
        // unchanged.
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(Calendar.DAY_OF_MONTH, day);
            selectedDate.set(Calendar.MONTH, month);
            selectedDate.set(Calendar.YEAR, year);

            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String dateStr = sf.format(selectedDate.getTime());

            timeView.setText(dateStr);
        }
    };

    /**
     * Ignores clicks until onRecords has set nextTradeDay, which serves as both the picker's
     * starting date and its minimum.
     */
    private DebouncedClickListener pickDateListener = new DebouncedClickListener() {

        @Override
        public void dispatchClick(View v) {
            if (nextTradeDay == null) {
                return;
            }
            TradeDayPickerDialog dialog = new TradeDayPickerDialog(getContext(), dateSetListener, nextTradeDay);

            dialog.show();
        }
    };

    /**
     * Rejects an amount that is zero or not a number with an alert under request code 0, which
     * onConfirm ignores. Otherwise it shows the four-row order summary under code 3, which onOk
     * handles.
     */
    private DebouncedClickListener confirmClickListener = new DebouncedClickListener() {

        @Override
        public void dispatchClick(View v) {
            String amount = moneyView.getText().toString();

            try {
                // "0" and "0.00" parse to zero and stop at the check below; "" throws and stops in
                // the catch.
                float number = Float.parseFloat(amount);

                if (number == 0) {
                    messageDialog.showAlertMessageWithCode(null, getString(R.string.inputWithdrawAmountTip), SubscribeWithdrawFragment.this, 0);
                    return;
                }
            } catch (NumberFormatException e) {
                messageDialog.showAlertMessageWithCode(null, getString(R.string.inputWithdrawAmountTip), SubscribeWithdrawFragment.this, 0);
                return;
            }

            Context context = getContext();
            // Labels and values are paired by position, so both arrays must be filled in the same
            // order.
            String[] chiefs = new String[4];
            String[] subs = new String[4];
            int index = 0;

            // 操作类型
            chiefs[index++] = context.getString(R.string.operationType);
            // 产品名称
            chiefs[index++] = context.getString(R.string.productName);
            // 认购金额
            chiefs[index++] = context.getString(R.string.subscribeMoney);
            // 认购日期
            chiefs[index++] = context.getString(R.string.subscribeTime);

            index = 0;

            // 认购
            subs[index++] = context.getString(R.string.subscribeString);
            subs[index++] = productNameView.getText().toString();
            subs[index++] = moneyView.getText().toString();
            subs[index++] = timeView.getText().toString();

            messageDialog.showChoice(context.getString(R.string.orderConfirm), chiefs, subs, context.getString(R.string.confirm), SubscribeWithdrawFragment.this, 3);
        }
    };

    /**
     * 委托处理请求
     */
    private SubscribeHandler orderPresenter;
    /**
     * 产品代码
     */
    private String productCode;
    private TextView productNameView;
    private TextView shareView;
    private TextView moneyView;
    private TextView timeView;
    /**
     * Created in onCreateView and released in onDestroyView, so each view gets its own.
     */
    private KeyboardAttacher keyboard;
    /**
     * Host activity, set in onAttach.
     */
    private SubscribeWithdrawListener withdrawListener;
    private DialogApi messageDialog;
    /**
     * 下一个交易日
     */
    private Calendar nextTradeDay;

    /**
     * Failure reported for either the product query or the subscription: clears the progress
     * dialog and shows the message under request code 0, which leads to no further action.
     */
    @Override
    public void onQueryError(String detail) {
        messageDialog.dismissProgress();
        messageDialog.showAlertMessageWithCode(null, detail, this, 0);
    }

    /**
     * Code 1 comes only from the success alert in onSubscribed, so the host is told to move on
     * only after a completed subscription.
     */
    @Override
    public void onConfirm(int what) {
        switch (what) {
            case 1:
                withdrawListener.onConfirmWithdraw();
                break;
            default:
                break;
        }
    }

    /**
     * Code 3 is the order summary from confirmClickListener. The account is looked up again here,
     * so a session that ended after the form loaded yields a toast instead of a request.
     */
    @Override
    public void onOk(int what) {
        switch (what) {
            case 3:
                LoginAccount account = AccountSession.getAccount(loginType);
                if (account == null) {
                    messageDialog.showToast(getContext(),
                            getString(R.string.tradeLogineError), null);
                } else {
                    String money = moneyView.getText().toString();
                    messageDialog.showProgressInActivity(getActivity(), null);
                    String date = timeView.getText().toString();

                    // Sends the raw amount text and the yyyyMMdd text from timeView. The progress
                    // dialog is dismissed by onSubscribed, onQueryError or onNetError.
                    orderPresenter.subscribe(account.sessionKey, date, money, productCode);
                }
                break;
        }
    }

    @Override
    public void onCancelPressed(int what) {

    }

    /**
     * Network failure for either request: clears progress and shows the error for the given code.
     */
    @Override
    public void onNetError(ErrorCode e) {
        messageDialog.dismissProgress();
        messageDialog.showError(getContext(), e);
    }

    /**
     * The host activity must implement SubscribeWithdrawListener; otherwise attaching fails with a
     * ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            withdrawListener = (SubscribeWithdrawListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SubscribeWithdrawListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog manager and handler are made once per fragment instance, before any view
        // exists, so the view and result callbacks always find them.
        messageDialog = new DialogManager();
        orderPresenter = new SubscribeHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.subscribe_withdraw_fragment, container, false);
        // Paired with keyboard.release() in onDestroyView.
        keyboard = new KeyboardAttacher(getContext());
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        keyboard.release();
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        // Wires the form first, then starts the product query, so the views exist before onRecords
        // writes to them.
        super.onViewCreated(view, savedInstanceState);

        productNameView = view.findViewById(R.id.productName);

        shareView = view.findViewById(R.id.share);

        moneyView = view.findViewById(R.id.money);
        timeView = view.findViewById(R.id.time);

        // Limits the amount text to 20 characters, alongside DecimalDigitsFilter(4).
        InputFilter[] filters = {new DecimalDigitsFilter(4), new InputFilter.LengthFilter(20)};
        moneyView.setFilters(filters);

        final View verification = view.findViewById(R.id.ok);

        // Stays disabled until the amount text parses to a number above zero.
        verification.setEnabled(false);
        verification.setOnClickListener(confirmClickListener);

        moneyView.addTextChangedListener(new TextWatcher() {

            // Example: "12.5" enables the button; "0" and "-3" disable it; "" and "." throw and
            // disable it.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = moneyView.getText().toString();

                try {
                    float number = Float.parseFloat(value);

                    if (number > 0) {
                        verification.setEnabled(true);
                    } else {
                        verification.setEnabled(false);
                    }
                } catch (NumberFormatException e) {
                    verification.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The arrow and the date text open the same picker.
        view.findViewById(R.id.arrow).setOnClickListener(pickDateListener);
        timeView.setOnClickListener(pickDateListener);

        // The cast requires the money view to be an EditText in the layout; the price keyboard is
        // attached to it.
        keyboard.attach(getActivity(), (EditText) moneyView, KeyboardType.KEYBOARD_TYPE_PRICE, null, null, false);

        LoginAccount account = AccountSession.getAccount(loginType);

        // Without a logged-in account no query runs, so the fields stay empty and the picker never
        // opens.
        if (account == null) {
            messageDialog.showToast(getContext(), getString(R.string.tradeLogineError), null);
        } else {
            // The progress dialog is dismissed in onRecords, onQueryError or onNetError.
            messageDialog.showProgressInActivity(getActivity(), null);
            orderPresenter.queryAccontcash(account.sessionKey);
        }
    }

    /**
     * Uses only the first row. An empty list just dismisses the progress dialog and leaves the
     * form as it was; a missing name or balance clears that view, and a missing code leaves
     * productCode empty.
     */
    @Override
    public void onRecords(List<EnumMap<FieldKey, Object>> list) {
        messageDialog.dismissProgress();
        EnumMap<FieldKey, Object> map;

        if (list.size() != 0) {
            map = list.get(0);

            Object trdid = map.get(FieldKey.OF_NAME);
            if (trdid != null) {
                productNameView.setText(trdid.toString());
            } else {
                productNameView.setText(null);
            }

            Object productCode = map.get(FieldKey.OF_CODE);
            if (productCode != null) {
                this.productCode = productCode.toString();
            } else {
                this.productCode = "";
            }

            Object asset = map.get(FieldKey.OF_BAL);
            if (asset != null) {
                shareView.setText(asset.toString());
            } else {
                shareView.setText(null);
            }

            Object nextTradeDayObject = map.get(FieldKey.NEXTTRADEDAY);

            // 对于搞不定的日期，给出一个日期，比如说明天吧，从明天开启，第一个交易日内
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // Reset so a value from an earlier call is not kept when this row's date is missing or
            // fails to parse.
            nextTradeDay = null;
            if (nextTradeDayObject != null) {
                try {
                    Date nextDate = formatter.parse(nextTradeDayObject.toString());

                    nextTradeDay = Calendar.getInstance();
                    nextTradeDay.setTime(nextDate);
                } catch (ParseException e) {
                    // 忽略这个，直接进入下面的if，进行缺省的
                }
            }

            // Fallback is tomorrow moved past any weekend. Example: called on a Friday, tomorrow
            // is Saturday, and the loop moves it to Sunday and then Monday.
            if (nextTradeDay == null) {
                nextTradeDay = Calendar.getInstance();
                nextTradeDay.add(Calendar.DAY_OF_YEAR, 1);

                while (true) {
                    int dayOfWeek = nextTradeDay.get(Calendar.DAY_OF_WEEK);

                    // 不是星期六，或者星期天，那就是搞定了
                    if (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY) {
                        break;
                    }

                    nextTradeDay.add(Calendar.DAY_OF_YEAR, 1);
                }
            }

            // Same yyyyMMdd format the picker writes, so timeView always holds the format onOk
            // sends.
            String dateStr = formatter.format(nextTradeDay.getTime());

            timeView.setText(dateStr);
        }
    }

    // 下单成功后，会调用这个回调
    @Override
    public void onSubscribed() {
        // The success alert uses request code 1, which onConfirm turns into onConfirmWithdraw.
        messageDialog.dismissProgress();
        messageDialog.showAlertMessageWithCode(null, getString(R.string.subscribesuccess), this, 1);
    }

}
