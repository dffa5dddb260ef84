/*
 * Shows one order's fields and lets the user cancel a quantity of it. onCreate reads the order's
 * field map from the arguments. onViewCreated fills the labels, attaches a digits-only keyboard,
 * and enables the cancel button only while the typed quantity is a positive int. The button opens
 * a confirmation dialog with request code 1; accepting it in onOk sends the request through
 * DeclCancelHandler and shows progress. Replies come back through cancelListener: an error or
 * result clears the progress, and a serial number opens a code-1 message whose confirmation calls
 * the host's onCancelFinished.
 */
package cn.com.ralvilix.trade.hksc;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.hkstock.DeclCancelHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.ContentFragment;
import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.TextFormatter;

import java.util.HashMap;

/**
 * 港股通普通指令查询撤销
 */

public final class CancelDeclarationFragment extends ContentFragment implements View.OnClickListener,
        ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener {

    /**
     * Read-only labels filled once in onViewCreated from cancelItem; each is named after the
     * layout id it is looked up by.
     */
    private TextView codeView;
    private TextView gddmView;
    private TextView ywlxView;
    private TextView xwdmView;
    private TextView declareQuanView;
    /**
     * The only input: its text decides whether cancelButton is enabled, and it is the quantity
     * sent in onOk.
     */
    private EditText cancelQuanEdit;

    private View cancelButton;

    /**
     * Host activity cast from the context in onAttach; it is told to resume once the view is
     * built.
     */
    private LegacyTradeFragment.LegacyResumeListener pageListener;

    /**
     * Created in onViewCreated, and released in onDestroy or before a new one replaces it.
     */
    private KeyboardAttacher softKeyboard;

    private DeclCancelHandler presenter;
    /**
     * The order's fields keyed by FieldKey; when null, getFieldText returns "" for every key.
     */
    private HashMap<FieldKey, Object> cancelItem;

    /**
     * Shows every dialog, toast and progress indicator here; the progress shown in onOk is cleared
     * by onCancelError or onResult.
     */
    protected DialogApi messageHelper = new DialogManager();
    /** The cancel replies; ContentFragment's own onError(String) is the notice's, so they come here apart. */
    private final DeclCancelHandler.DeclCancelListener cancelListener = new DeclCancelHandler.DeclCancelListener() {
        @Override public void onSerialNo(String serialNo) { CancelDeclarationFragment.this.onSerialNo(serialNo); }
        @Override public void onResult(ErrorCode errorCode) { CancelDeclarationFragment.this.onResult(errorCode); }
        @Override public void onError(String message) { onCancelError(message); }
    };

    /**
     * Implemented by the host activity; called when the user confirms the message that reports a
     * submitted cancel.
     */
    public interface CancelFinishListener {
        void onCancelFinished();
    }

    private CancelFinishListener finishListener;

    /**
     * Returns "" when the map, the key or the stored value is null. Masking applies only when
     * masked is true and the key is SECUID, YZTRANS_FUNDID or TRDACCT. For example, TRDACCT shows
     * masked on screen through setFieldText but goes unmasked into the confirmation dialog and the
     * request.
     */
    private String getFieldText(final FieldKey fieldKey, final boolean masked) {
        String text = "";

        if (cancelItem != null && fieldKey != null) {
            final Object object = cancelItem.get(fieldKey);
            if (object == null) {
                text = "";
            } else {
                if (!masked) {
                    text = object.toString();
                } else {
                    if (fieldKey == FieldKey.SECUID || fieldKey == FieldKey.YZTRANS_FUNDID || fieldKey == FieldKey.TRDACCT) {
                        text = TextFormatter.maskString(object.toString());
                    } else {
                        text = object.toString();
                    }
                }
            }
        }
        return text;
    }

    private void setFieldText(final TextView textView, final FieldKey fieldKey) {
        textView.setText(getFieldText(fieldKey, true));
    }

    /**
     * True only for text that parses as a positive int: "200" gives true and "0" gives false.
     * Non-digits, or a number beyond int range, throw NumberFormatException and give false.
     */
    private boolean hasCancelQuantity() {
        final String text = cancelQuanEdit.getText().toString();

        if (text != null && text.length() != 0) {
            try {
                final int quantity = Integer.parseInt(text);
                return quantity > 0;
            } catch (final NumberFormatException e) {
                // 忽略 输入非阿拉伯数字异常
            }
        }
        return false;
    }

    /**
     * Request code 0 matches neither onConfirm nor onOk, so closing the error leaves the user on
     * this screen.
     */
    public void onCancelError(String error) {
        messageHelper.dismissProgress();
        messageHelper.showAlertMessageWithCode(null, error, this, 0);
    }

    /**
     * Code 1 sends the user's confirmation of this message to onConfirm, which reports the
     * finished cancel to the host.
     */
    public void onSerialNo(String serialNo) {
        final String no = "申报撤销委托已提交，流水号" + serialNo + "。";
        messageHelper.showAlertMessageWithCode(null, no, this, 1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            pageListener = (LegacyTradeFragment.LegacyResumeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BasePageFragment.BasePageFragmentListener");
        }
        try {
            finishListener = (CancelFinishListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CancelFinishListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Checks only that the text is non-empty; the button is disabled unless hasCancelQuantity
        // holds. keys and values are parallel arrays with one row per label, and the dialog
        // answers with request code 1.
        if (v.equals(cancelButton)) {
            final String cancelQuantity = cancelQuanEdit.getText().toString();
            if (cancelQuantity != null && cancelQuantity.length() != 0) {
                final String title = getString(R.string.cancel_confirm);
                final String[] keys = new String[]{getString(R.string.gdzh),
                        getString(R.string.stockCode),
                        getString(R.string.hk_type),
                        getString(R.string.org_no),
                        getString(R.string.cancel_no),
                };
                final String[] values = new String[]{getFieldText(FieldKey.TRDACCT, false),
                        getFieldText(FieldKey.STK_CODE, true),
                        getFieldText(FieldKey.HK_TYPEDESC, true),
                        getFieldText(FieldKey.ORG_NO, true),
                        cancelQuanEdit.getText().toString()
                };
                messageHelper.showChoice(title, keys, values, null, this, 1);
            } else {
                messageHelper.showShortToast(getContext(), "请输入撤销数量");
            }
        }
    }

    @Override
    public void onConfirm(final int requestCode) {
        // Only code 1, the serial-number message, ends the flow; the error message uses 0 and does
        // nothing here.
        if (requestCode == 1) {
            finishListener.onCancelFinished();
        }
    }

    @Override
    public void onCancelPressed(int requestCode) {

    }

    @Override
    public void onOk(final int requestCode) {
        if (requestCode == 1) {
            final LoginAccount loginAccount = AccountSession.getAccount(loginType);
            presenter.sendDeclCancel(loginAccount,
                    getFieldText(FieldKey.STK_CODE, false),
                    getFieldText(FieldKey.HK_TYPE, false),
                    "CD",
                    getFieldText(FieldKey.TRDACCT, false),
                    cancelQuanEdit.getText().toString(),
                    getFieldText(FieldKey.ORG_NO, false),
                    getFieldText(FieldKey.MARKET, false),
                    getFieldText(FieldKey.SERIAL_NO, false));
            messageHelper.showProgressInActivity(getActivity(), null);
        }
    }

    /**
     * Clears the progress and lets messageHelper present the error code; unlike onSerialNo, it
     * does not lead back to the host.
     */
    public void onResult(ErrorCode errorCode) {
        messageHelper.dismissProgress();
        messageHelper.showError(getContext(), errorCode);
    }

    /**
     * cancelItem comes from getArguments() under the key "cancelItem". If it is absent, every field reads as
     * "" through getFieldText.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the view exists, so presenter is ready by the time onOk can run.
        presenter = new DeclCancelHandler(cancelListener);
        cancelItem = (HashMap<FieldKey, Object>) getArguments().getSerializable("cancelItem");
        if (cancelItem == null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_hksc_other_declaration_cancel_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the keyboard attached in onViewCreated.
        softKeyboard.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        codeView = view.findViewById(R.id.code);
        gddmView = view.findViewById(R.id.gddm);
        ywlxView = view.findViewById(R.id.ywlx);
        xwdmView = view.findViewById(R.id.xwdm);
        declareQuanView = view.findViewById(R.id.sbsl);
        cancelQuanEdit = view.findViewById(R.id.cxsl);
        cancelButton = view.findViewById(R.id.cancelBtn);
        // Starts disabled; the watcher below enables it only for a positive quantity.
        cancelButton.setEnabled(false);
        cancelButton.setOnClickListener(this);

        // Only TRDACCT among these keys is masked; the others show as stored.
        setFieldText(codeView, FieldKey.STK_CODE);
        setFieldText(gddmView, FieldKey.TRDACCT);
        setFieldText(ywlxView, FieldKey.HK_TYPEDESC);
        setFieldText(xwdmView, FieldKey.ORG_NO);
        setFieldText(declareQuanView, FieldKey.DECLARE_QUAN);

        // A recreated view gets a fresh attacher, so the earlier one is released first.
        if (softKeyboard != null) {
            softKeyboard.release();
        }
        softKeyboard = new KeyboardAttacher(getActivity());
        softKeyboard.attach(getActivity(), cancelQuanEdit, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, null, null, true);
        cancelQuanEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rechecked after every edit so the button follows the current text: "0" disables
                // it and "10" enables it.
                if (hasCancelQuantity()) {
                    cancelButton.setEnabled(true);
                } else {
                    cancelButton.setEnabled(false);
                }
            }
        });

        // Tells the host the trade page is ready only after all views and listeners are set.
        pageListener.onResumeTrade();
    }
}
