/*
 * Drives a form for declaring a corporate action on a Hong Kong connect stock: the user picks a
 * holder account, enters a five-digit code, a business type, an action code and a positive
 * quantity. Entering a code or picking a holder calls queryStock, which sends a lookup through
 * presenter.requester; the results come back through the DeclareView callbacks, which set the
 * stock name and holder and fill the action list. The order button opens a confirm dialog with
 * task id 2, and onOk for that id sends the declaration. The fragment and StockDataCallback share
 * holders, pendingCode, matchedHolder and session, and the request code depends on pendingCode
 * having been set by an earlier lookup.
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

import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.f.l.hkstock.HkscResultHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.CodeListener;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DropDownTextView;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HkscDeclareFragment extends LegacyTradeFragment
        implements View.OnClickListener, View.OnFocusChangeListener,
        AdapterView.OnItemSelectedListener, ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener, CodeListener, HkscDeclareContract.DeclareView {

    private Spinner holderSpinner;
    private EditText stockCodeEdit;
    private Spinner businessSpinner;
    private DropDownTextView actionView;
    private EditText amountEdit;
    private Button orderButton;

    /**
     * Raw code as typed; while the field is not focused it may display "name code" instead, so the
     * field text is not a reliable code.
     */
    private String stockCode;
    private String stockName;
    /**
     * Null means the next lookup is sent without a holder.
     */
    private SecuItem selectedHolder;
    /**
     * Entries from the last lookup; null after resetFields, which leaves the action list empty
     * until onActionsLoaded.
     */
    private HkscResultHandler.RightsEntry[] stockInfos;
    /**
     * Gates stockCodeWatcher; true only while the code field has focus, so text set by the code
     * elsewhere does not start a lookup.
     */
    private boolean codeInputEnabled;

    private DialogApi dialogHelper;
    private KeyboardAttacher softKeyboard;
    private StockDataCallback presenter;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Code and holder survive recreation under the keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            stockCode = savedInstanceState.getString("StockCode");
            selectedHolder = (SecuItem) savedInstanceState.getParcelable("Holder");
        }
        dialogHelper = new DialogManager();
        // The presenter is built with the login type from the base fragment and keeps the holder
        // list across views.
        presenter = new StockDataCallback(this, loginType);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.hksc_declare_action_fragment,
                container, false);
        holderSpinner = (Spinner) view.findViewById(R.id.stockHolderSpinner);
        stockCodeEdit = (EditText) view.findViewById(R.id.stockCode);
        businessSpinner = (Spinner) view.findViewById(R.id.businessSpinner);
        actionView = (DropDownTextView) view.findViewById(R.id.action);
        amountEdit = (EditText) view.findViewById(R.id.etYesAmount);
        orderButton = (Button) view.findViewById(R.id.order);
        orderButton.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // softKeyboard is created in onViewCreated, so this relies on the view having been
        // created.
        softKeyboard.release();
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        outState.putString("StockCode", stockCode);
        outState.putParcelable("Holder", selectedHolder);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The restored code is set before the watcher is added, and codeInputEnabled is still
        // false, so no lookup starts here; onResume does the query.
        stockCodeEdit.setText(stockCode);
        stockCodeEdit.addTextChangedListener(stockCodeWatcher);
        stockCodeEdit.setOnFocusChangeListener(this);

        List<Object> businessTypes = new ArrayList<>();
        // The placeholder at position 0 is a String, not a RightsType, so updateOrderButton keeps
        // the button disabled until a real type is chosen; resetFields returns to it.
        businessTypes.add("请选择业务类型");
        Collections.addAll(businessTypes, HkscResultHandler.RightsType.values());
        final ArrayAdapter businessAdapter = new ArrayAdapter(getContext(),
                android.R.layout.simple_spinner_item, businessTypes);
        businessAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        businessSpinner.setAdapter(businessAdapter);
        businessSpinner.setOnItemSelectedListener(this);

        actionView.addTextChangedListener(inputWatcher);
        amountEdit.addTextChangedListener(inputWatcher);

        softKeyboard = new KeyboardAttacher(getActivity());
        softKeyboard.attach(getActivity(), stockCodeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, actionView, true);
        softKeyboard.attach(getActivity(), actionView, KeyboardType.KEYBOARD_TYPE_NUMBER, stockCodeEdit, amountEdit, true);
        softKeyboard.attach(getActivity(), amountEdit, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, actionView, null, true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Everything below runs only while this login type has an account.
        if (isLoggedIn()) {
            // The holder adapter is built once per view; later resumes only query again and
            // refresh the button.
            if (holderSpinner.getAdapter() == null) {
                // Holders are collected once and kept in the presenter, so repeated resumes do not
                // add duplicates.
                if (presenter.holders.size() == 0) {
                    final LoginAccount account = AccountSession.getAccount(presenter.session);
                    if (account != null) {
                        // HGT holders first, then SGT holders
                        for (final SecuItem item : account.secuList) {
                            if (MarketType.HGT.matchesCode(item.market)) {
                                presenter.holders.add(item);
                            }
                        }
                        for (final SecuItem item : account.secuList) {
                            if (MarketType.SGT.matchesCode(item.market)) {
                                presenter.holders.add(item);
                            }
                        }
                    }
                }
                final List<SecuItem> holderList = presenter.holders;
                final ArrayAdapter holderAdapter;
                // With no holders, one String item is shown; since it is not a SecuItem,
                // onItemSelected ignores it and the order button stays disabled.
                if (holderList.size() > 0)
                    holderAdapter = new ArrayAdapter<SecuItem>(getContext(), android.R.layout.simple_spinner_item, holderList) {
                                             // Labels an item as market name plus masked account
                                             // id, in both the closed spinner and its drop-down.
                                             private View bindText(final View view, final SecuItem item) {
                                                 if (item != null) {
                                                     ((TextView) view).setText(item.marketName + " " + TextFormatter.maskString(item.secuId));
                                                 }
                                                 return view;
                                             }

                                             @Override
                                             public final View getDropDownView(final int position, View convertView, final ViewGroup parent) {
                                                 return bindText(super.getDropDownView(position, convertView, parent),
                                                         getItem(position));
                                             }

                                             @Override
                                             public final View getView(final int position, final View convertView, final ViewGroup parent) {
                                                 return bindText(super.getView(position, convertView, parent),
                                                         getItem(position));
                                             }
                                         };
                else
                    holderAdapter = new ArrayAdapter<>(getContext(),
                            android.R.layout.simple_spinner_item, new String[]{"股东不存在"});
                holderAdapter.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                holderSpinner.setAdapter(holderAdapter);
                holderSpinner.setOnItemSelectedListener(this);
            }
            // queryStock sends nothing unless the code has five characters and differs from the
            // last query.
            queryStock();
            updateOrderButton();
        }
    }

    /**
     * Clearing the field while it has focus also fires the watcher, which sets stockCode to "" and
     * makes queryStock clear pendingCode.
     */
    private void clearInput() {
        stockCode = null;
        stockCodeEdit.setText("");
        holderSpinner.setSelection(0);
        resetFields();
    }

    private TextWatcher stockCodeWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
        }

        @Override
        public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        }

        @Override
        public final void afterTextChanged(final Editable editable) {
            if (codeInputEnabled) {
                stockCode = stockCodeEdit.getText().toString();
                // A new code drops the chosen holder, so the first lookup for it goes out without
                // one.
                selectedHolder = null;
                queryStock();
            }
        }
    };

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
        }

        @Override
        public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        }

        @Override
        public final void afterTextChanged(final Editable editable) {
            // Any edit to the action or the amount re-evaluates the order button.
            updateOrderButton();
        }
    };

    /**
     * Enabled only when all hold: a real holder, a code of exactly five characters, a real
     * business type, a non-empty action and a positive amount; for example, an amount of "0" keeps
     * it disabled, while "12" allows it.
     */
    private void updateOrderButton() {
        orderButton.setEnabled((holderSpinner.getSelectedItem() instanceof SecuItem) &&
                (stockCode != null && stockCode.length() == 5) &&
                (businessSpinner.getSelectedItem() instanceof HkscResultHandler.RightsType) &&
                (actionView.length() > 0) && isAmountValid());
    }

    /**
     * Text that is not a whole number, or is above Long.MAX_VALUE, fails to parse and counts as
     * invalid, as does zero or a negative value.
     */
    private boolean isAmountValid() {
        boolean valid = false;
        if (amountEdit.getText().length() > 0) {
            try {
                final long amount = Long.parseLong(amountEdit.getText().toString());
                valid = amount > 0;
            } catch (NumberFormatException e) {
            }
        }
        return valid;
    }

    /**
     * Returns true only when a request was sent. A missing account or a login-check error stops
     * early; a five-character code is looked up unless it repeats the last query; any other length
     * clears pendingCode and the dependent fields.
     */
    private boolean queryStock() {
        final String code = stockCode;
        final SecuItem holder = selectedHolder;
        final LoginAccount account = AccountSession.getAccount(presenter.session);
        final boolean result;
        if (account == null) {
            result = false;
        } else {
            final String error = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            if (error != null && error.length() > 0) {
                presenter.listener.showMessage(error);
                result = false;
            } else if (code != null && code.length() == 5) {
                // skip when the same code and holder were already queried
                if (code.equals(presenter.pendingCode)
                        && (holder == null || holder.secuId.equals(presenter.matchedHolder.secuId))) {
                    result = false;
                } else {
                    // Recorded before sending; onOk sends this value as the stock code.
                    presenter.pendingCode = code;
                    // Without a holder only the code is sent; the reply may choose a default
                    // holder through onStockLoaded.
                    if (holder == null) {
                        HttpRequest.send("QueryHkscStockAction",
                                "tc_mfuncno=1400&tc_sfuncno=1555&" + account.sessionKey + "&zqdm=" + code,
                                presenter.requester);
                    } else {
                        // matchedHolder changes only on lookups that carry a holder.
                        presenter.matchedHolder = holder;
                        HttpRequest.send("QueryHkscAction",
                                "tc_mfuncno=1400&tc_sfuncno=1555&" + account.sessionKey + "&zqdm=" + code
                                        + "&market=" + holder.market + "&secuid=" + holder.secuId,
                                presenter.requester);
                    }
                    result = true;
                }
            } else {
                // Clearing pendingCode lets re-entering the same five digits query again.
                presenter.pendingCode = null;
                presenter.listener.resetFields();
                result = false;
            }
        }
        // Open dialogs are dismissed and the previous stock's business, action and amount are
        // cleared before the progress dialog shows; the reply callbacks dismiss it.
        if (result) {
            // close any dialog fragments still showing before the progress dialog
            for (android.support.v4.app.Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof android.support.v4.app.DialogFragment) {
                    ((android.support.v4.app.DialogFragment) fragment).dismiss();
                }
            }

            resetFields();
            dialogHelper.showProgressInFragment(this, null, 0);
        }
        return result;
    }

    /**
     * Uses the first entry whose rightType equals the selected business type; with no match, no
     * entries or the placeholder selected, the action is cleared. For example, with entries for
     * types A and B and B selected, B's codes fill the list.
     */
    private void updateActionOptions() {
        final Object selected = businessSpinner.getSelectedItem();
        if (selected instanceof HkscResultHandler.RightsType && stockInfos != null) {
            final HkscResultHandler.RightsType type = (HkscResultHandler.RightsType) selected;
            for (final HkscResultHandler.RightsEntry info : stockInfos)
                if (info.rightType == type) {
                    setActionOptions(info);
                    return;
                }
        }
        setActionOptions((HkscResultHandler.RightsEntry) null);
    }

    /**
     * The first code is preselected so the action is non-empty and the button can enable without a
     * further pick.
     */
    private void setActionOptions(final HkscResultHandler.RightsEntry info) {
        if (info != null && info.codes.length > 0) {
            final ArrayAdapter adapter = new ArrayAdapter(getContext(),
                    android.R.layout.simple_dropdown_item_1line, info.codes);
            actionView.setAdapter(adapter);
            actionView.setText(info.codes[0]);
        } else {
            actionView.setAdapter(null);
            actionView.setText(null);
        }
    }

    @Override
    public final void resetFields() {
        businessSpinner.setSelection(0);
        stockInfos = null;
        actionView.setAdapter(null);
        actionView.setText("");
        amountEdit.setText("");
    }

    @Override
    public final void onFocusChange(final View view, final boolean focused) {
        // Gaining focus shows the raw code again and limits input to five characters; losing focus
        // turns off the watcher and shows "name code".
        if (view == stockCodeEdit)
            if (focused) {
                if (stockCode != null) {
                    // Turned off around setText so that restoring the raw code does not start
                    // another lookup.
                    codeInputEnabled = false;  // disable input notification
                    stockCodeEdit.setText(stockCode);
                }
                stockCodeEdit.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(5)});
                codeInputEnabled = true;
            } else {
                codeInputEnabled = false;
                // The five-character filter is removed first; otherwise it would truncate the
                // longer "name code" text that follows.
                stockCodeEdit.setFilters(new InputFilter[0]);
                if (stockCode != null && stockName != null) {
                    stockCodeEdit.setText(stockName + " " + stockCode);
                }
            }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> adapterView) {
    }

    @Override
    public final void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long l) {
        // Only a SecuItem selection counts; the holder is stored and the stock is looked up again
        // for that holder.
        if (adapterView == holderSpinner) {
            final Object item = adapterView.getSelectedItem();
            if (item instanceof SecuItem) {
                selectedHolder = (SecuItem) item;
                queryStock();
            }
        } else if (adapterView == businessSpinner) {
            updateActionOptions();
        }
    }

    @Override
    public final void onStockLoaded(final String stockName, final SecuItem defaultHolder, final int index) {
        this.stockName = stockName;
        if (defaultHolder != null && index >= 0) {
            // The holder is stored directly, and the spinner is moved to index with the listener
            // detached during that call.
            selectedHolder = defaultHolder;
            holderSpinner.setOnItemSelectedListener(null);
            holderSpinner.setSelection(index);
            holderSpinner.setOnItemSelectedListener(this);
        }
        // While the field has focus it keeps the raw code for editing.
        if (!stockCodeEdit.hasFocus() && stockCode != null)
            stockCodeEdit.setText(stockName + " " + stockCode);
    }

    @Override
    public final void onError(final ErrorCode error) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getContext(), error);
        // Only NO_RESPONSE clears the whole form; other errors keep the input.
        if (error == ErrorCode.NO_RESPONSE)
            clearInput();
    }

    @Override
    public final void onSecondaryError(final ErrorCode error) {
        // Same dialogs as onError, but the input is always kept.
        dialogHelper.dismissProgress();
        dialogHelper.showError(getContext(), error);
    }

    @Override
    public final void onActionsLoaded(final HkscResultHandler.RightsEntry[] availableActions) {
        dialogHelper.dismissProgress();
        this.stockInfos = availableActions;
        updateActionOptions();
        amountEdit.requestFocus();
    }

    @Override
    public final void onClick(View v) {
        // Builds six title/value pairs for the confirm dialog, in the same order; task id 2 routes
        // the confirmation to onOk case 2.
        if (v.equals(orderButton)) {
            final Context context = getContext();
            final String[] confirmTitles = {context.getString(R.string.stockHolder),
                    context.getString(R.string.stockCode),
                    context.getString(R.string.stockName),
                    "业务类型", "行为代码", "申报数量"};
            final Object holderObj = holderSpinner.getSelectedItem();
            // The holder value is null when the placeholder item is selected.
            final String[] confirmValues = {(holderObj instanceof SecuItem) ? ((SecuItem) holderObj).secuId : null,
                    stockCode, stockName,
                    businessSpinner.getSelectedItem().toString(),
                    actionView.getText().toString(), amountEdit.getText().toString()};
            final String title = "其他公司行为申报" + context.getString(R.string.confirm);
            final String btnTxt = context.getString(R.string.confirm) + "申报";
            dialogHelper.showChoice(title, confirmTitles, confirmValues, btnTxt, this, 2);
        }
    }

    /**
     * Id 2 is also used by the success message in showDeclareSuccess, and confirming it clears the
     * form.
     */
    @Override
    public final void onConfirm(int taskId) {
        switch (taskId) {
            case 2: {
                clearInput();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Id 3 is the one given to the sending progress dialog in onOk.
     */
    @Override
    public final void onCode(int taskId) {
        switch (taskId) {
            case 3: {
                clearInput();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public final void onOk(int taskId) {
        switch (taskId) {
            case 2: {
                final Object holderObj = holderSpinner.getSelectedItem();
                final Object businessObj = businessSpinner.getSelectedItem();
                // The spinner selections are checked again here because they are read at send
                // time, not taken from the dialog values.
                if (holderObj instanceof SecuItem &&
                        businessObj instanceof HkscResultHandler.RightsType) {
                    dialogHelper.showProgressInFragment(this,
                            getString(R.string.sendingOrder), 3);
                    final SecuItem holder = (SecuItem) holderObj;
                    final HkscResultHandler.RightsType business = (HkscResultHandler.RightsType) businessObj;
                    final String action = actionView.getText().toString();
                    final String amount = amountEdit.getText().toString();
                    final LoginAccount account = AccountSession.getAccount(presenter.session);
                    if (account != null) {
                        final String error = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                        if (error != null && error.length() > 0) {
                            presenter.listener.showDeclareFailure(error);
                            break;
                        }
                        // The stock code sent is presenter.pendingCode, the last code actually
                        // queried, not the field text, which may read "name code".
                        final String quantity = amount.length() == 0 ? "0" : amount;
                        HttpRequest.sendRequestPlainWithHandler("HkscDeclare",
                                "tc_mfuncno=1400&tc_sfuncno=1553&trust_type=WT&" + account.sessionKey
                                        + "&stk_code=" + presenter.pendingCode + "&market=" + holder.market
                                        + "&trdacct=" + holder.secuId + "&hk_type=" + business.name()
                                        + "&org_no=" + action + "&declare_quan=" + quantity,
                                presenter.requester);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public final void onCancelPressed(int taskId) {
    }

    @Override
    public final void showDeclareSuccess(final String ticket) {
        dialogHelper.dismissProgress();
        dialogHelper.showAlertMessageWithCode(null,
                "公司行为申报委托已提交，流水号为" + ticket + "。",
                this, 2);
    }

    @Override
    public final void showDeclareFailure(final String error) {
        dialogHelper.dismissProgress();
        // Uses id 1, which no switch here handles, so the input stays for another try.
        dialogHelper.showAlertMessageWithCode(null, error, this, 1);
    }

    @Override
    public final void showMessage(final String message) {
        // Any progress dialog is closed before the toast.
        dialogHelper.dismissProgress();
        dialogHelper.showShortToast(getContext(), message);
    }
}
