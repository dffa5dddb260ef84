/*
 * Lets a user pick a stock by its six-digit code and set a rise-to and/or fall-to price alert
 * against the latest quote, then sends the alert as an HTTP subscribe request. Typing six digits
 * calls presenter.queryWarn. The StockWarnRequester answers through the WarnCallback methods:
 * shouldHandle fills warnItem and enables the price fields, and onRecordReceived refreshes the
 * quote. Each price edit is checked against warnItem.lastPrice into upStatus or downStatus, and
 * those two values drive the confirm button. Confirm builds the request from the statuses; onTip
 * resets the form and onAlert tells the host activity through StockWarnListener.
 */
package cn.com.ralvilix.hq.stockwarn;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockQuote;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.hq.R;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.widget.warn.PrecisionEditText;
import cn.com.ralvilix.msgservice.MsgService;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;

public final class StockWarnEditFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, StockWarnRequester.WarnCallback {
    /**
     * Created in onCreateView and released in onDestroy; onTip hides it, so onTip relies on the
     * view having been created.
     */
    public KeyboardAttacher softKeyboard;
    /**
     * The host activity, cast in onAttach and called from onAlert and onViewCreated.
     */
    private StockWarnListener listener;

    private PrecisionEditText upPriceInput;
    private PrecisionEditText downPriceInput;
    private EditText stockCodeInput;
    private TextView upTipView;
    private TextView downTipView;
    private TextView latestPriceView;
    private TextView changeRateView;

    private Button confirmButton;
    /**
     * Stock being edited; isAvailable decides whether a stock is chosen, and lastPrice is the
     * value every price check compares against. The whole object is replaced in onTip and on state
     * restore.
     */
    private StockWarnItem warnItem;
    /**
     * Validation state of each target price: 0 empty, 1 valid, 2 invalid, combined in
     * updateConfirmState.
     */
    private int downStatus;
    private int upStatus;
    private StockWarnRequester presenter;
    /**
     * True while the code field is changed from code, so its TextWatcher does not treat the new
     * text as user input and fire queryWarn.
     */
    private boolean updatingCode;
    private DialogApi dialogHelper;

    /**
     * Checks one target price and writes the tip, returning 2 for invalid or 1 for valid; flag 0
     * rejects prices below lastPrice (rise alert), flag 1 rejects prices above it (fall alert).
     * The direction check runs first, so with lastPrice 10 an up entry of 0 gets the direction
     * error, while a down entry of 0 passes direction and gets the zero error. A valid up entry of
     * 11 gives rate 11 / 10 - 1 = 0.1, passed to DecimalValue as 10 with 2.
     */
    private int validatePrice(float enteredPrice, TextView tipView, int flag) {
        int status = 2;

        if (flag == 0) {
            if (enteredPrice < warnItem.lastPrice) {
                tipView.setText("不能低于当前价");
                tipView.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_errmsg));
                return status;
            }
        } else if (flag == 1) {
            if (enteredPrice > warnItem.lastPrice) {
                tipView.setText("不能高于当前价");
                tipView.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_errmsg));
                return status;
            }
        }

        // Only a positive price reaches status 1; zero and negative prices keep status 2.
        if (enteredPrice == 0f) {
            tipView.setText("目标价不能为0");
            tipView.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_errmsg));
        } else if (enteredPrice < 0) {
            tipView.setText("请输入正确的目标价");
            tipView.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_errmsg));
        } else {
            tipView.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary));
            float rate = enteredPrice / warnItem.lastPrice - 1;
            tipView.setText("较当前价 " + new DecimalValue(rate * 100, 2).toString() + "%");
            status = 1;
        }

        return status;
    }

    /**
     * onCreate reads these back under the same keys: "item" for the preselected stock, which may
     * be null, and "custId" for the requester.
     */
    public static StockWarnEditFragment newInstance(StockItem item, String custid) {
        StockWarnEditFragment fragment = new StockWarnEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        args.putString("custId", custid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows "name code"; onFocusChange swaps this for the bare code while the field has focus.
     */
    private void showCode(String name, String code) {
        stockCodeInput.setText(name + " " + code);
    }

    /**
     * Stores the latest price in warnItem.lastPrice for later validatePrice calls, and shows price
     * and change rate in the formatter's colours, with black as fallback.
     */
    private void updateQuote(EnumMap<StockField, Object> record) {
        warnItem.lastPrice = Float.valueOf(record.get(StockField.ZJCJ).toString());
        latestPriceView.setText(ValueFormatter.formatCell(record, StockField.ZJCJ));
        latestPriceView.setTextColor(ValueFormatter.colorFor(record, StockField.ZJCJ, Color.BLACK));
        changeRateView.setText(ValueFormatter.formatCell(record, StockField.ZDF));
        changeRateView.setTextColor(ValueFormatter.colorFor(record, StockField.ZDF, Color.BLACK));
    }

    /**
     * Any invalid side disables confirm even if the other is valid; otherwise one valid side is
     * enough, and two empty sides disable it. For example up 1 with down 0 enables, up 1 with down
     * 2 disables.
     */
    private void updateConfirmState() {
        if (downStatus == 2 || upStatus == 2) {
            confirmButton.setEnabled(false);
        } else if (downStatus == 1 || upStatus == 1) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Runs on every change to the up field, after quote updates and after restore. Empty text
     * clears the tip and marks the side unset. Text that Float.valueOf cannot parse is checked as
     * -1, which fails the rise check whenever lastPrice is not negative, so the direction error is
     * shown.
     */
    private void onUpPriceChanged() {
        String priceText = upPriceInput.getText().toString();
        if (priceText.length() == 0) {
            upTipView.setText(null);
            upStatus = 0;
        } else {
            try {
                float enteredPrice = Float.valueOf(priceText);
                upStatus = validatePrice(enteredPrice, upTipView, 0);
            } catch (NumberFormatException ex) {
                upStatus = validatePrice(-1, upTipView, 0);
            }
        }

        updateConfirmState();
    }

    /**
     * Mirrors onUpPriceChanged for the fall side; here an unparseable entry checked as -1 passes
     * the not-above check and gets the negative-price message.
     */
    private void onDownPriceChanged() {
        String priceText = downPriceInput.getText().toString();
        if (priceText.length() == 0) {
            downTipView.setText(null);
            downStatus = 0;
        } else {
            try {
                float enteredPrice = Float.valueOf(priceText);
                downStatus = validatePrice(enteredPrice, downTipView, 1);
            } catch (NumberFormatException ex) {
                downStatus = validatePrice(-1, downTipView, 1);
            }
        }

        updateConfirmState();
    }

    @Override
    public void onTradeError(String e) {
        dialogHelper.dismissProgress();
        dialogHelper.showShortToast(getContext(), e);
    }

    /**
     * After the message, returns the form to its empty state: new warnItem, both statuses 0,
     * fields cleared and disabled, quote shown as "--". Clearing the price fields runs their
     * watchers, which see empty text and leave the statuses at 0.
     */
    @Override
    public void onTip(String msg) {
        dialogHelper.dismissProgress();
        dialogHelper.showShortToast(getContext(), msg);

        softKeyboard.hideKeyboard();

        warnItem = new StockWarnItem();
        confirmButton.setEnabled(false);
        upStatus = 0;
        downStatus = 0;
        // The code field is cleared under updatingCode so its watcher does not start a query.
        updatingCode = true;
        stockCodeInput.setText(null);
        updatingCode = false;
        upPriceInput.setText(null);
        upPriceInput.setEnabled(false);
        downPriceInput.setText(null);
        downPriceInput.setEnabled(false);
        // Stops quote polling for the old stock by turning needsRefresh off and cancelling the
        // pending quote request.
        presenter.needsRefresh = false;
        presenter.quoteRequest.cancelPending();
        latestPriceView.setText("--");
        changeRateView.setText("--");
        latestPriceView.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary));
        changeRateView.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary));
    }

    @Override
    public void onPrompt(String msg) {
        dialogHelper.dismissProgress();
        dialogHelper.showAlertWithTitle(null, msg, null, getActivity(), 0);
    }

    @Override
    public void onAlert(String msg) {
        dialogHelper.dismissProgress();
        dialogHelper.showShortToast(getContext(), msg);
        // The host is told the alert was saved only after the message is shown.
        listener.onWarnSaved();
    }

    /**
     * The list and delete callbacks have no effect in this fragment.
     */
    @Override
    public void onWarnListLoaded(ArrayList<StockQuote> list, ArrayList<StockQuote> historyList) {

    }

    @Override
    public void onWarnDeleted() {

    }

    /**
     * Returns false, changing nothing, when the record is null, the fragment is detached, or NAME,
     * CODE, CLASSID or EXCHID is missing. Otherwise it copies the stock identity into warnItem,
     * shows the quote, enables both price fields and moves focus to the up field.
     */
    @Override
    public boolean shouldHandle(EnumMap<StockField, Object> record) {
        if (record == null || getContext() == null) {
            return false;
        }

        if (record.get(StockField.NAME) == null
                || record.get(StockField.CODE) == null
                || record.get(StockField.CLASSID) == null
                || record.get(StockField.EXCHID) == null) {
            return false;
        }

        warnItem.stockName = record.get(StockField.NAME).toString();
        warnItem.stockCode = record.get(StockField.CODE).toString();
        warnItem.classId = Integer.valueOf(record.get(StockField.CLASSID).toString());
        warnItem.exchangeId = Integer.valueOf(record.get(StockField.EXCHID).toString());

        updateQuote(record);
        upPriceInput.setEnabled(true);
        downPriceInput.setEnabled(true);

        if (stockCodeInput.isEnabled()) {
            showCode(warnItem.stockName, warnItem.stockCode);
        }

        upPriceInput.requestFocus();

        return true;
    }

    @Override
    public void onQuoteUpdate(ErrorCode err) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getContext(), err);
    }

    /**
     * Revalidates both entries after the new price, because a target can change validity: an up
     * target of 11 is valid at last price 10 but invalid once the price reaches 12.
     */
    @Override
    public void onRecordReceived(EnumMap<StockField, Object> record) {
        if (getContext() == null) {
            return;
        }
        updateQuote(record);
        onUpPriceChanged();
        onDownPriceChanged();
    }

    /**
     * The host activity must implement StockWarnListener; a failed cast is rethrown as
     * ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (StockWarnListener) context;
        } catch (Exception ex) {
            throw new ClassCastException(context.toString() + "must implements StockWarnListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(confirmButton)) {
            dialogHelper.showProgressInActivity(getActivity(), null);

            // Each entry is "<price>,1" (rise to) or "<price>,2" (fall to), joined by '|'
            String priceString = "";
            // Only sides with status 1 are added, so an empty or invalid side is left out.
            if (upStatus == 1) {
                priceString = upPriceInput.getText().toString() + ",1";
            }
            if (downStatus == 1) {
                if (priceString.length() != 0) {
                    priceString += "|";
                }
                priceString += downPriceInput.getText().toString() + ",2";
            }

            // With up 11.5 and down 9 both valid the price string is "11.5,1|9,2"; with only down
            // valid it is "9,2". The request carries the push id, customer id, code, name,
            // exchangeId as market and lastPrice, and is handed presenter.warnRequest.
            if (priceString.length() != 0) {
                HttpRequest.send("subscribe",
                        "tc_mfuncno=1600&tc_sfuncno=8&id=" + MsgService.getPushId() + "&custid=" + presenter.custId
                        + "&stkcode=" + warnItem.stockCode + "&stkname=" + warnItem.stockName
                        + "&market=" + String.valueOf(warnItem.exchangeId) + "&price=" + priceString
                        + "&lastprice=" + String.valueOf(warnItem.lastPrice), presenter.warnRequest);
            }
        }
    }

    /**
     * Seeds warnItem from the preselected StockItem if one was given; lastPrice stays 0 until a
     * quote arrives. The requester receives this fragment as its WarnCallback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StockItem selectedItem = getArguments().getParcelable("item");
        warnItem = new StockWarnItem();
        if (selectedItem != null) {
            warnItem.classId = selectedItem.typeId;
            warnItem.stockCode = selectedItem.code;
            warnItem.stockName = selectedItem.name;
            warnItem.exchangeId = selectedItem.marketId;
        }
        String custId = getArguments().getString("custId");
        presenter = new StockWarnRequester(this, custId);
        dialogHelper = new DialogManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        final View w = inflater.inflate(R.layout.stock_warn_edit_fragment, container, false);

        stockCodeInput = (EditText) w.findViewById(R.id.stock);
        stockCodeInput.setOnFocusChangeListener(this);
        stockCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Queries only on user edits that leave exactly six characters, such as typing the
                // sixth digit.
                if (!updatingCode) {
                    String code = stockCodeInput.getText().toString();
                    if (code.length() == 6) {
                        presenter.queryWarn(code);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A preselected stock is shown at once; its query runs in onViewCreated.
        if (warnItem.isAvailable()) {
            showCode(warnItem.stockName, warnItem.stockCode);
        }

        upPriceInput = (PrecisionEditText) w.findViewById(R.id.up);
        downPriceInput = (PrecisionEditText) w.findViewById(R.id.down);
        confirmButton = (Button) w.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);

        upPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onUpPriceChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        downPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onDownPriceChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Price fields and confirm stay disabled until shouldHandle accepts a stock or a restored
        // warnItem is available.
        upPriceInput.setEnabled(false);
        downPriceInput.setEnabled(false);
        confirmButton.setEnabled(false);

        // Must stay before the restore below, whose setText calls run the price watchers, and
        // those write into these tip views.
        upTipView = (TextView) w.findViewById(R.id.upTip);
        downTipView = (TextView) w.findViewById(R.id.downTip);
        latestPriceView = (TextView) w.findViewById(R.id.zjcj);
        changeRateView = (TextView) w.findViewById(R.id.zdf);

        softKeyboard = new KeyboardAttacher(getActivity());
        softKeyboard.attach(getActivity(), stockCodeInput, KeyboardType.KEYBOARD_TYPE_STOCKCODE_PURENUM, null, upPriceInput, true);
        softKeyboard.attach(getActivity(), upPriceInput, KeyboardType.KEYBOARD_TYPE_PRICE, null, downPriceInput, true);
        softKeyboard.attach(getActivity(), downPriceInput, KeyboardType.KEYBOARD_TYPE_PRICE, upPriceInput, null, true);

        // Replaces warnItem with the saved one, overriding the item from the arguments, and
        // restores the raw price text.
        if (savedInstanceState != null) {
            warnItem = savedInstanceState.getParcelable("item");
            upPriceInput.setText(savedInstanceState.getString("up"));
            downPriceInput.setText(savedInstanceState.getString("down"));

            if (warnItem.isAvailable()) {
                upPriceInput.setEnabled(true);
                downPriceInput.setEnabled(true);
                upPriceInput.requestFocus();

                // Run again here so the statuses and confirm state match the restored text against
                // the restored lastPrice.
                onUpPriceChanged();
                onDownPriceChanged();

                // A non-zero lastPrice means a quote had arrived, so polling restarts for
                // "<code>.<exchangeId>". For example, code 600000 with exchange 1 gives
                // "600000.1".
                if (warnItem.lastPrice != 0) {
                    presenter.quoteRequest.setCodes(warnItem.stockCode + "." + String.valueOf(warnItem.exchangeId));
                    presenter.quoteRequest.setPageAndReload(0, 1);
                    presenter.needsRefresh = true;
                }
            }
        }

        return w;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        softKeyboard.release();
    }

    /**
     * Registered only on the code field: gaining focus shows the bare code for editing, and losing
     * it shows "name code". Both writes run under updatingCode, so a six-character code does not
     * start another query. Nothing changes until a stock code is known.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && warnItem.stockCode != null) {
            updatingCode = true;
            stockCodeInput.setText(warnItem.stockCode);
            updatingCode = false;
        } else if (!hasFocus && warnItem.stockCode != null) {
            updatingCode = true;
            showCode(warnItem.stockName, warnItem.stockCode);
            updatingCode = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending quote request while paused; onResume hands control back to the
        // requester.
        if (presenter != null) {
            presenter.quoteRequest.cancelPending();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    /**
     * Saves warnItem, including lastPrice, and the raw price text; onCreateView reads them back
     * under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("item", warnItem);
        outState.putString("up", upPriceInput.getText().toString());
        outState.putString("down", downPriceInput.getText().toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Queries the preselected or restored stock once the view exists, then tells the host the
        // view is ready.
        if (warnItem.isAvailable()) {
            presenter.queryWarn(warnItem.stockCode);
        }

        listener.onViewReady();
    }
}
