/*
 * Collects a redemption quantity for a held product, confirms it and submits it as a RedeemOrder.
 * The arguments supply the label/value pairs shown in the list and the product identifiers used in
 * the order. Typing enables the confirm button only for a positive number, and a click opens a
 * confirmation with request code 1. onOk(1) sends the order, and the order number comes back in an
 * alert with code 2; confirming that alert notifies the host through RedeemSuccessListener. Error
 * alerts use code 0, which neither onOk nor onConfirm acts on.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.otc.RedeemOrder;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.widget.DualListAdapter;
import cn.com.ralvilix.util.RefreshThrottle;
import com.net.task.ErrorCode;

final public class RedeemFragment extends TradeBaseFragment implements TextWatcher, View.OnClickListener,
        ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, RedeemOrder.RedeemCallback {
    public interface RedeemSuccessListener {
        void onRedeemSuccess();
    }

    private DialogApi messenger = new DialogManager();
    private RedeemOrder redeemRequest;
    private RedeemSuccessListener listener;
    private String[] descs = null;
    private String[] values = null;
    private int availNum;
    private String prdCode, prdAcct, issueOrgNo, agtNo;
    private String prdName;

    private KeyboardAttacher keyboard;

    private View confirmButton;
    private EditText input;

    /**
     * Gates the error dialog in onRaw; the progress dialog is dismissed whether or not the error
     * is shown.
     */
    private RefreshThrottle validator = new RefreshThrottle();

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * True only for text that parses as a float above zero. For example, "1.5" and "1e3" pass,
     * while "0", "-2", "abc" and empty text fail; a parse failure is caught and leaves the result
     * false.
     */
    private boolean isQuantityValid() {
        boolean result = false;
        String text = input.getText().toString();
        if (text != null && text.length() != 0) {
            float quantity = 0F;
            try {
                quantity = Float.parseFloat(text);
                if (quantity > 0) {
                    result = true;
                }
            }
            catch (NumberFormatException e) {
            }
        }
        return result;
    }

    @Override
    public void onError(String error) {
        messenger.dismissProgress();
        messenger.showAlertMessageWithCode(null, error, this, 0);
    }

    @Override
    public void onOk(int reqCode) {
        // Only the confirmation opened by onClick uses code 1, so an OK press on any other dialog
        // sends nothing.
        if (reqCode == 1) {
            LoginAccount user = AccountSession.getAccount(loginType);
            if (redeemRequest.send(input.getText().toString(), prdCode, prdAcct,
                    issueOrgNo, agtNo, user == null ? "" : user.sessionKey)) {
                messenger.showProgressInActivity(getActivity(), null);
            }
        }
    }

    @Override
    public void onOrderNumber(String orderId) {
        messenger.dismissProgress();
        // Code 2 marks this alert, so that confirming it, and only it, triggers onRedeemSuccess.
        messenger.showAlertMessageWithCode(null, "委托已提交，委托序号"+orderId+"。", this, 2);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.listener = (RedeemSuccessListener)context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()+" must implement OtcRedeemSuccessListener");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(confirmButton)) {
            String[] keys = new String[]{
                    getString(R.string.productName),
                    getString(R.string.redeemLot),
                    getString(R.string.orderType)
            };
            // This local shadows the field of the same name. It holds the dialog's display values:
            // the entered quantity with a unit suffix and a fixed order-type label.
            String[] values = new String[]{
                    prdName,
                    input.getText().toString()+"份",
                    "柜台市场产品赎回"
            };
            messenger.showChoice(getString(R.string.cancel_confirm), keys, values, null, this, 1);
        }
    }

    @Override
    public void onConfirm(int reqCode) {
        // Confirmations of error alerts, which are sent with code 0, are ignored.
        if (reqCode == 2 && listener != null) {
            listener.onRedeemSuccess();
        }
    }

    @Override
    public void onCancelPressed(int reqCode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        redeemRequest = new RedeemOrder(this);
        Bundle args = getArguments();
        // The fragment must be created with arguments. The desc and value arrays feed the list
        // built in onViewCreated, and the product fields are read under FieldKey keys.
        descs = args.getStringArray("desc");
        values = args.getStringArray("value");
        availNum = args.getInt("avail_num");

        prdCode = args.getString(FieldKey.PRDCODE.key);
        prdAcct = args.getString(FieldKey.PRDACCT.key);
        issueOrgNo = args.getString(FieldKey.ISSUEOGNO.key);
        agtNo = args.getString(FieldKey.AGTNO.key);
        prdName = args.getString(FieldKey.PRDNAME.key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_otc_position_redeem_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the keyboard attached in onViewCreated; a new one is attached each time the
        // view is created.
        keyboard.release();
    }

    @Override
    public void onRaw(ErrorCode error) {
        messenger.dismissProgress();
        if (validator.allowRefresh()) messenger.showError(getContext(), error);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Re-checked on every edit, so clearing the field or typing a non-positive value disables
        // the button again.
        boolean enable = isQuantityValid();
        confirmButton.setEnabled(enable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        confirmButton = view.findViewById(R.id.confirmBtn);
        confirmButton.setOnClickListener(this);

        input = view.findViewById(R.id.input);
        input.addTextChangedListener(this);
        keyboard = new KeyboardAttacher(getActivity());
        keyboard.attach(getActivity(), input, KeyboardType.KEYBOARD_TYPE_PRICE, null, null, true);

        DualListAdapter adapter = new DualListAdapter();
        RecyclerView rcl = view.findViewById(R.id.rclView);
        rcl.addItemDecoration(new ThinDividerDecoration(getActivity()));
        rcl.setAdapter(adapter);
        // The two arrays are shown as label/value pairs in one list, with thin dividers between
        // rows.
        adapter.setData(descs, values);
    }
}
