/*
 * A form for querying and submitting vote declarations for Hong Kong Stock Connect holdings. The
 * user picks a shareholder account and a five-digit stock code, the fragment requests the notices
 * and bills for it, and after a confirmation dialog it sends yes, no and abstain amounts. Requests
 * go out through HttpRequest with the controller's handler, and the replies come back through
 * HkscVoteController to the VoteViewCallback methods here. Query state is split: the fragment
 * keeps the typed code and the chosen holder, while the controller keeps the last queried code and
 * holder, which queryVote compares to skip repeats. Request code 2 ties the order confirmation to
 * onOk and onConfirm, and onCode resets the form for code 3, the code the sending progress dialog
 * is shown with.
 */
package cn.com.ralvilix.trade.hksc;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ralvilix.dialog.CodeListener;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.f.l.hkstock.HkscVoteHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DropDownTextView;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import java.util.List;

/**
 * 港股通投票申报查询与委托
 */
public final class HkscVoteFragment extends LegacyTradeFragment implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, CodeListener, VoteViewCallback {

    /**
     * Created in onCreate with this fragment as its view; it also holds the holder list and the
     * last-queried state that queryVote reads and writes.
     */
    private HkscVoteController voteController;
    /**
     * Set in onViewCreated, which must run before onDestroy releases it.
     */
    private KeyboardAttacher softKeyboard;

    private DialogApi voteDialog;

    private EditText stockCodeEdit;
    private Spinner holderSpinner;
    private DropDownTextView noticeNoView;
    private DropDownTextView billNoView;
    private EditText yesAmountEdit;
    private EditText noAmountEdit;
    private EditText freeAmountEdit;
    private Button orderButton;

    /**
     * Holder chosen in the spinner or restored from saved state; null makes queryVote send the
     * code-only request, whose reply names the holder to select.
     */
    private SecuItem selectedHolder;
    /**
     * Raw code typed by the user, kept apart from the field's text, which shows "name code" while
     * the field is unfocused.
     */
    private String stockCode;
    private String stockName;
    /**
     * Gates stockCodeWatcher so the fragment's own setText calls are not taken as user input;
     * onFocusChange sets it true only while the code field has focus.
     */
    private boolean watchingStockCode;

    /**
     * Each user edit of the code clears the chosen holder, so the query that follows is the
     * code-only one.
     */
    private TextWatcher stockCodeWatcher = new TextWatcher() {
        @Override
        public final void afterTextChanged(Editable s) {
            if (watchingStockCode) {
                stockCode = stockCodeEdit.getText().toString();
                selectedHolder = null;
                queryVote();
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Attached to the notice, bill and three amount fields, so the order button's state follows
     * every edit, including programmatic clears.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public final void afterTextChanged(Editable s) {
            updateOrderButton();
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Fills the bill dropdown from one notice's bill numbers and preselects the first one. A null
     * notice, or one without bills, clears the field, which disables the order button through
     * amountWatcher.
     */
    private void showBills(HkscVoteHandler.VoteBill bill) {
        if (bill == null || bill.billNos.length <= 0) {
            billNoView.setAdapter(null);
            billNoView.setText(null);
        } else {
            ArrayAdapter<String> adpt = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, bill.billNos);
            billNoView.setAdapter(adpt);
            billNoView.setText(bill.billNos[0]);
        }
    }

    /**
     * Enables ordering only when a real SecuItem is selected (not the placeholder string), the
     * code has exactly five characters, notice and bill are filled and at least one amount is
     * positive. For example, code 00700 with a yes amount of 0 and the other amounts empty leaves
     * the button disabled.
     */
    private void updateOrderButton() {
        orderButton.setEnabled(holderSpinner.getSelectedItem() instanceof SecuItem
                && stockCode != null && stockCode.length() == 5
                && noticeNoView.length() > 0 && billNoView.length() > 0 && hasAnyAmount());
    }

    /**
     * Returns the form to its empty state: no code, the first holder, and, through hideLoading,
     * empty notice, bill and amount fields.
     */
    private void resetForm() {
        stockCode = null;
        stockCodeEdit.setText("");
        holderSpinner.setSelection(0);
        hideLoading();
    }

    /**
     * Text that isn't a valid long, such as a value beyond Long.MAX_VALUE, counts as no amount
     * instead of throwing; zero also counts as none.
     */
    private boolean hasAnyAmount() {
        if (yesAmountEdit.getText().length() > 0) {
            try {
                if (Long.parseLong(yesAmountEdit.getText().toString()) > 0) {
                    return true;
                }
            } catch (NumberFormatException e) {
            }
        }
        if (noAmountEdit.getText().length() > 0) {
            try {
                if (Long.parseLong(noAmountEdit.getText().toString()) > 0) {
                    return true;
                }
            } catch (NumberFormatException e) {
            }
        }
        if (freeAmountEdit.getText().length() > 0) {
            try {
                if (Long.parseLong(freeAmountEdit.getText().toString()) > 0) {
                    return true;
                }
            } catch (NumberFormatException e) {
            }
        }
        return false;
    }

    /**
     * Sends the notice query for the current code and returns whether a request went out. Nothing
     * is sent without a logged-in account or when the login check returns a warning. A code that
     * isn't five characters forgets the last queried code and empties the dependent fields.
     */
    private boolean queryVote() {
        HkscVoteController controller = this.voteController;
        String code = stockCode;
        SecuItem holder = this.selectedHolder;
        LoginAccount account = AccountSession.getAccount(controller.session);
        boolean running;
        if (account == null) {
            running = false;
        } else {
            String warning = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            if (warning != null && warning.length() > 0) {
                controller.view.showMessage(warning);
                running = false;
            } else if (code != null && code.length() == 5) {
                // skip when this code was already queried for the same holder
                if (code.equals(controller.lastStockCode) && (holder == null
                        || (controller.selectedHolder != null && holder.secuId.equals(controller.selectedHolder.secuId)))) {
                    running = false;
                } else {
                    // Recorded before sending, so a repeat call for the same code is skipped
                    // unless the holder differs, until onVoteSubmitted or a code of another length
                    // clears it.
                    controller.lastStockCode = code;
                    // Without a holder, the reply's holderSn selects the holder in onVoteInfo.
                    // With one, the request adds its market and secuid, and the controller keeps
                    // the holder for the skip check above.
                    if (holder == null) {
                        HttpRequest.sendRequest("QueryHkscVote",
                                "tc_mfuncno=1400&tc_sfuncno=1552&" + account.sessionKey + "&zqdm=" + code, controller.query);
                    } else {
                        controller.selectedHolder = holder;
                        HttpRequest.sendRequest("QueryHkscVoteBills",
                                "tc_mfuncno=1400&tc_sfuncno=1552&" + account.sessionKey + "&zqdm=" + code
                                        + "&market=" + holder.market + "&secuid=" + holder.secuId, controller.query);
                    }
                    running = true;
                }
            } else {
                controller.lastStockCode = null;
                controller.view.hideLoading();
                running = false;
            }
        }
        // Dismisses every open dialog fragment and empties the dependent fields before showing
        // progress, so results for the previous code don't stay visible while the new ones load.
        if (running) {
            for (android.support.v4.app.Fragment f : getFragmentManager().getFragments()) {
                if (f instanceof android.support.v4.app.DialogFragment) {
                    ((android.support.v4.app.DialogFragment) f).dismiss();
                }
            }
            hideLoading();
            voteDialog.showProgressInFragment(this, null, 0);
        }
        return running;
    }

    @Override
    public final void onDeclarationLoaded(String stockName, SecuItem currHolder, int index) {
        this.stockName = stockName;
        if (currHolder != null && index >= 0) {
            selectedHolder = currHolder;

            // The listener is detached while the spinner moves to the holder named by the reply,
            // so the selection doesn't fire onItemSelected and send a second, holder-specific
            // query.
            holderSpinner.setOnItemSelectedListener(null);
            holderSpinner.setSelection(index);
            holderSpinner.setOnItemSelectedListener(HkscVoteFragment.this);
        }
        // The "name code" display is written only while the field is unfocused; while it has focus
        // the user keeps editing the raw code, and onFocusChange writes the display on blur.
        if (!stockCodeEdit.hasFocus() && stockCode != null) {
            stockCodeEdit.setText(stockName + " " + stockCode);
        }
    }

    @Override
    public final void showError(ErrorCode errorCode) {
        voteDialog.dismissProgress();
        voteDialog.showError(getContext(), errorCode);
        // showError comes from the controller's onVoteResponse; NO_RESPONSE resets the form, and
        // other error codes keep the user's input.
        if (errorCode == ErrorCode.NO_RESPONSE) {
            resetForm();
        }
    }

    @Override
    public final void showNetworkError(ErrorCode errorCode) {
        voteDialog.dismissProgress();
        voteDialog.showError(getContext(), errorCode);
    }

    @Override
    public final void showVoteItems(HkscVoteHandler.VoteBill[] voteItems) {
        voteDialog.dismissProgress();

        // An empty array, which onVoteInfo sends when no holder matched, clears both dropdowns;
        // otherwise the first notice and its bills are preselected.
        if (voteItems.length <= 0) {
            noticeNoView.setAdapter(null);
            noticeNoView.setText(null);
            showBills((HkscVoteHandler.VoteBill) null);
        } else {
            ArrayAdapter<HkscVoteHandler.VoteBill> adpt = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, voteItems);
            noticeNoView.setAdapter(adpt);
            noticeNoView.setText(voteItems[0].noticeNo);
            showBills(voteItems[0]);
        }
        // If the code field had focus, moving focus here makes onFocusChange swap its text for the
        // "name code" display.
        yesAmountEdit.requestFocus();
    }

    @Override
    public final void onConfirm(int requestCode) {
        // Request code 2 is the one used for the order confirmation and the submitted alert; here
        // it resets the form.
        switch (requestCode) {
            case 2:
                resetForm();
                break;
        }
    }

    @Override
    public final void onOk(int requestCode) {
        // For request code 2, sends the vote with the holder now shown in the spinner and the
        // dropdown and amount texts.
        switch (requestCode) {
            case 2: {
                Object holderObj = holderSpinner.getSelectedItem();
                if (holderObj instanceof SecuItem) {
                    voteDialog.showProgressInFragment(this, getString(R.string.sendingOrder), 3);
                    HkscVoteController controller = this.voteController;
                    SecuItem holder = (SecuItem) holderObj;
                    String noticeNo = noticeNoView.getText().toString();
                    String billNo = billNoView.getText().toString();
                    String yesAmount = yesAmountEdit.getText().toString();
                    String noAmount = noAmountEdit.getText().toString();
                    String freeAmount = freeAmountEdit.getText().toString();
                    LoginAccount account = AccountSession.getAccount(controller.session);
                    if (account != null) {
                        String warning = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                        if (warning != null && warning.length() > 0) {
                            controller.view.showWarning(warning);
                        } else {
                            // The stock code is controller.lastStockCode, the code whose notices
                            // are shown, not the field text. Empty amounts go out as 0: for
                            // example, yes 100 with the others empty sends
                            // up_no=100&down_no=0&free_no=0.
                            HttpRequest.sendRequestPlainWithHandler("HkscVote",
                                    "tc_mfuncno=1400&tc_sfuncno=1554&" + account.sessionKey + "&stk_code=" + controller.lastStockCode
                                            + "&market=" + holder.market + "&trdacct=" + holder.secuId + "&pub_no=" + noticeNo
                                            + "&bill_no=" + billNo + "&up_no=" + (yesAmount.length() == 0 ? "0" : yesAmount)
                                            + "&down_no=" + (noAmount.length() == 0 ? "0" : noAmount)
                                            + "&free_no=" + (freeAmount.length() == 0 ? "0" : freeAmount), controller.query);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onCancelPressed(int requestCode) {

    }

    @Override
    public final void onCode(int requestCode) {
        // Request code 3 is the one passed with the sending progress dialog in onOk.
        switch (requestCode) {
            case 3:
                resetForm();
                break;
        }
    }

    @Override
    public final void showTitle(String orderId) {
        voteDialog.dismissProgress();
        // The alert carries the order id and request code 2, with this fragment as the listener.
        voteDialog.showAlertMessageWithCode(null, "投票申报委托已提交，流水号为" + orderId + "。", this, 2);
    }

    @Override
    public final void showWarning(String strWarning) {
        voteDialog.dismissProgress();
        // Request code 1 has no case in onConfirm, onOk or onCode, so acting on the warning leaves
        // the form unchanged.
        voteDialog.showAlertMessageWithCode(null, strWarning, this, 1);
    }

    @Override
    public final void showMessage(String strMessage) {
        voteDialog.dismissProgress();
        voteDialog.showShortToast(getContext(), strMessage);
    }

    @Override
    public final void onClick(View v) {
        // Builds the confirmation table from the same fields onOk later reads. Labels and values
        // are matched by position, so both arrays must keep the same order and the same length of
        // eight; the holder row shows the unmasked secuId.
        if (v.equals(orderButton)) {
            Context context = getContext();
            String[] labels = new String[]{
                    context.getString(R.string.stockHolder),
                    context.getString(R.string.stockCode),
                    context.getString(R.string.stockName),
                    "公告编号",
                    "议案编号",
                    "赞成数量",
                    "反对数量",
                    "弃权数量"};
            Object selectedHolder = holderSpinner.getSelectedItem();
            String[] values = new String[]{
                    selectedHolder instanceof SecuItem ? ((SecuItem) selectedHolder).secuId : null,
                    stockCode,
                    stockName,
                    noticeNoView.getText().toString(),
                    billNoView.getText().toString(),
                    yesAmountEdit.getText().toString(),
                    noAmountEdit.getText().toString(),
                    freeAmountEdit.getText().toString()
            };
            String title = "投票申报" + context.getString(R.string.confirm);
            String btnLabel = context.getString(R.string.confirm) + "申报";
            voteDialog.showChoice(title, labels, values, btnLabel, this, 2);
        }
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null) {
            stockCode = state.getString("StockCode");
            selectedHolder = state.getParcelable("Holder");
        }
        voteDialog = new DialogManager();
        voteController = new HkscVoteController(this, loginType);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View rootView = inflater.inflate(R.layout.hksc_vote_fragment, container, false);
        holderSpinner = rootView.findViewById(R.id.stockHolderSpinner);
        stockCodeEdit = rootView.findViewById(R.id.stockCode);
        noticeNoView = rootView.findViewById(R.id.etNoticeNo);
        billNoView = rootView.findViewById(R.id.etBillNo);
        yesAmountEdit = rootView.findViewById(R.id.etYesAmount);
        noAmountEdit = rootView.findViewById(R.id.etNoAmount);
        freeAmountEdit = rootView.findViewById(R.id.etFreeAmount);
        orderButton = rootView.findViewById(R.id.order);
        // Only the order button gets its listener here; the other listeners and watchers are added
        // in onViewCreated.
        orderButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        softKeyboard.release();
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // On focus, the watcher is turned off while the raw code replaces the display text, and
        // input is then limited to five characters. On blur, the filter is removed before the
        // longer "name code" text is set, because input filters also apply to setText.
        if (v == stockCodeEdit) {
            if (hasFocus) {
                if (stockCode != null) {
                    watchingStockCode = false;
                    stockCodeEdit.setText(stockCode);
                }
                stockCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                watchingStockCode = true;
            } else {
                watchingStockCode = false;
                stockCodeEdit.setFilters(new InputFilter[0]);
                if (stockCode != null && stockName != null) {
                    stockCodeEdit.setText(stockName + " " + stockCode);
                }
            }
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // The notice adapter's items are the VoteBill objects set in showVoteItems, so picking one
        // reloads the bills for that notice.
        showBills((HkscVoteHandler.VoteBill) l.getAdapter().getItem(position));
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The placeholder adapter holds a string, not a SecuItem, so selecting it sends nothing.
        if (parent == holderSpinner) {
            Object o = parent.getSelectedItem();
            if (o instanceof SecuItem) {
                selectedHolder = (SecuItem) o;
                queryVote();
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (isLoggedIn()) {
            if (holderSpinner.getAdapter() == null) {
                HkscVoteController controller = this.voteController;
                if (controller.holders.size() == 0) {
                    LoginAccount account = AccountSession.getAccount(controller.session);
                    if (account != null) {
                        for (SecuItem item : account.secuList) {
                            if (MarketType.HGT.matchesCode(item.market)) {
                                controller.holders.add(item);
                            }
                        }
                        for (SecuItem item : account.secuList) {
                            if (MarketType.SGT.matchesCode(item.market)) {
                                controller.holders.add(item);
                            }
                        }
                    }
                }
                List<SecuItem> holders = controller.holders;
                ArrayAdapter<?> holderSpinnerAdpt;
                if (holders.size() > 0) {
                    holderSpinnerAdpt = new ArrayAdapter<SecuItem>(getContext(), android.R.layout.simple_spinner_item, holders) {

                        private View bindHolder(View v, SecuItem holder) {
                            if (holder != null) {
                                ((TextView) v).setText(holder.marketName + " " + TextFormatter.maskString(holder.secuId));
                            }
                            return v;
                        }

                        @Override
                        public final View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            return bindHolder(view, getItem(position));
                        }

                        @Override
                        public final View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            return bindHolder(view, getItem(position));
                        }
                    };
                } else {
                    // With no eligible holder, a single placeholder string is shown, and the
                    // instanceof check in updateOrderButton keeps ordering disabled.
                    holderSpinnerAdpt = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{"股东不存在"});
                }
                holderSpinnerAdpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holderSpinner.setAdapter(holderSpinnerAdpt);
                // Matches the restored holder by secuId only; without a match the spinner keeps
                // its default item.
                if (selectedHolder != null) {
                    for (int i = 0; i < holders.size(); i++) {
                        if (selectedHolder.secuId.equals(holders.get(i).secuId)) {
                            holderSpinner.setSelection(i);
                            break;
                        }
                    }
                }
                holderSpinner.setOnItemSelectedListener(this);
            }

            // Runs on every resume, and the skip check in queryVote stops a query whose code and
            // holder haven't changed.
            queryVote();
            updateOrderButton();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the raw code and the holder are kept; after restore the new controller has no last
        // code, so onResume queries again and the amounts start empty.
        outState.putString("StockCode", stockCode);
        outState.putParcelable("Holder", selectedHolder);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The code is set before the watcher is attached, and watchingStockCode is still false, so
        // restoring it starts no query; onResume sends it.
        stockCodeEdit.setText(stockCode);
        stockCodeEdit.addTextChangedListener(stockCodeWatcher);
        stockCodeEdit.setOnFocusChangeListener(this);
        noticeNoView.setOnItemClickListener(this);

        noticeNoView.addTextChangedListener(amountWatcher);
        billNoView.addTextChangedListener(amountWatcher);
        yesAmountEdit.addTextChangedListener(amountWatcher);
        noAmountEdit.addTextChangedListener(amountWatcher);
        freeAmountEdit.addTextChangedListener(amountWatcher);

        // Releases a keyboard left from an earlier view of this fragment before a new one is
        // attached.
        if (softKeyboard != null) {
            softKeyboard.release();
        }
        softKeyboard = new KeyboardAttacher(getActivity());
        // The fields passed around each field are its neighbours in the form order code, notice,
        // bill, yes, no, abstain, with null at either end.
        softKeyboard.attach(getActivity(), stockCodeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, noticeNoView, true);
        softKeyboard.attach(getActivity(), noticeNoView, KeyboardType.KEYBOARD_TYPE_NUMBER, stockCodeEdit, billNoView, true);
        softKeyboard.attach(getActivity(), billNoView, KeyboardType.KEYBOARD_TYPE_NUMBER, noticeNoView, yesAmountEdit, true);
        softKeyboard.attach(getActivity(), yesAmountEdit, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, billNoView, noAmountEdit, true);
        softKeyboard.attach(getActivity(), noAmountEdit, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, yesAmountEdit, freeAmountEdit, true);
        softKeyboard.attach(getActivity(), freeAmountEdit, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, noAmountEdit, null, true);
    }

    @Override
    public final void hideLoading() {
        noticeNoView.setAdapter(null);
        noticeNoView.setText("");
        billNoView.setAdapter(null);
        billNoView.setText("");
        yesAmountEdit.setText("");
        noAmountEdit.setText("");
        freeAmountEdit.setText("");
    }
}
