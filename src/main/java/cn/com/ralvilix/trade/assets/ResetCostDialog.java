/*
 * Dialog for changing the cost price of one position. show packs the account and position fields
 * into arguments, and onCreate reads them back. onCreateView fills the labels and the price
 * editor, and onViewCreated wires the buttons and places the window. OK sends a reset-cost request
 * whose result comes back through the SimpleCallback.Listener methods. Success closes the dialog
 * and notifies the target fragment.
 */
package cn.com.ralvilix.trade.assets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade2.SimpleCallback;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

public final class ResetCostDialog extends android.support.v4.app.DialogFragment implements SimpleCallback.Listener {

    public interface ResetCostListener {
        void onCostReset();
    }

    private LoginAccount loginEntity;
    private String secuid;
    private String market;
    private String stockCode;
    private String stockName;
    private String cost;

    private EditText costEdit;
    private KeyboardAttacher keyboard;
    private Button cancelButton;
    private Button okButton;
    private SimpleCallback resetCostRequest;

    /**
     * The values travel as arguments, so they come back if the system recreates the dialog; the
     * current cost is taken from the position's profitPrice.
     */
    public static void show(LoginAccount entity, Position stock, Fragment fragment) {
        Bundle args = new Bundle();
        args.putParcelable("LOGIN_ENTITY", entity);
        args.putString("SECUID", stock.secuid);
        args.putString("MARKET", stock.market);
        args.putString("STOCK_CODE", stock.stockCode);
        args.putString("STOCK_NAME", stock.stockName);
        args.putString("COST", stock.profitPrice);

        ResetCostDialog dialog = new ResetCostDialog();
        // Not cancelable, so back presses and outside taps do not close it; only Cancel or a
        // successful request does.
        dialog.setCancelable(false);
        dialog.setArguments(args);
        // Stored as the target fragment so onSuccess can reach the caller; the request code is
        // unused here.
        dialog.setTargetFragment(fragment, 0);
        dialog.show(fragment.getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Sends the entered text as it is as costprice; nothing is sent when no account was passed in.
     */
    private void submitNewCost() {
        SimpleCallback request = resetCostRequest;
        LoginAccount entity = loginEntity;
        String newCost = costEdit.getText().toString();
        if (entity != null) {
            // A non-empty message from the session-key check is reported through the request's
            // listener, and no request is sent.
            String error = LoginInfoChecker.checkLoginInfo(entity.sessionKey);
            if (error != null && error.length() > 0) {
                request.listener.onError(error);
            } else {
                // common accounts and other login types use different function numbers
                HttpRequest.sendRequestCompat("ResetCost",
                        (entity.loginType == LoginType.LOGIN_TYPE_COMMON ? "tc_mfuncno=1400&tc_sfuncno=124"
                        : "tc_mfuncno=1400&tc_sfuncno=547") + "&" + entity.sessionKey + "&secuid=" + secuid + "&market=" + market
                        + "&stkcode=" + stockCode + "&costprice=" + newCost, request);
            }
        }
    }

    @Override
    public final void onError(String error) {
        // The error is shown in an alert and the dialog stays open, so the user can edit the price
        // and press OK again.
        new DialogManager().showAlertMessageWithCode(null, error, this, 0);
    }

    @Override
    public final void onResponse(ErrorCode errorCode) {
        new DialogManager().showError(getContext(), errorCode);
    }

    @Override
    public final void onSuccess() {
        // The dialog closes before the target fragment refreshes its data.
        dismiss();

        // ResetCostListener is called only when getTargetFragment() implements it; instanceof is false for null.
        if (getTargetFragment() != null && getTargetFragment() instanceof ResetCostListener) {
            ((ResetCostListener) getTargetFragment()).onCostReset();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // These arguments come from show; a dialog created any other way has no arguments to read.
        loginEntity = args.getParcelable("LOGIN_ENTITY");
        secuid = args.getString("SECUID");
        market = args.getString("MARKET");
        stockCode = args.getString("STOCK_CODE");
        stockName = args.getString("STOCK_NAME");
        cost = args.getString("COST");

        // A single callback object serves every submit for the dialog's lifetime.
        resetCostRequest = new SimpleCallback(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.reset_cost_dialog, container, false);

        cancelButton = (Button) view.findViewById(R.id.cancelBtn);
        okButton = (Button) view.findViewById(R.id.okBtn);
        TextView stockCodeLabel = (TextView) view.findViewById(R.id.stockCode);
        TextView stockNameLabel = (TextView) view.findViewById(R.id.stockName);
        TextView costLabel = (TextView) view.findViewById(R.id.cost);
        costEdit = (EditText) view.findViewById(R.id.newCost);

        stockCodeLabel.setText(stockCode);
        stockNameLabel.setText(stockName);
        costLabel.setText(cost);
        // The editor starts with the current cost and the cursor after its last character; cost
        // must be non-null for length to work.
        costEdit.setText(cost);
        costEdit.setSelection(cost.length());

        keyboard = new KeyboardAttacher(getActivity());
        // A price keyboard is attached to the editor; the matching release call is in onDestroy.
        keyboard.attach(getActivity(), costEdit, KeyboardType.KEYBOARD_TYPE_PRICE, null, null, true);
        
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        keyboard.release();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title bar is removed before the dialog's window is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        CharSequence okText = getText(android.R.string.ok);
        okButton.setText(okText);

        // OK only starts the request; the dialog stays open until a callback dismisses it or shows
        // an error.
        okButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public final void dispatchClick(View v) {
                submitNewCost();
            }
        });

        CharSequence cancelText = getText(android.R.string.cancel);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public final void dispatchClick(View v) {
                ResetCostDialog.this.dismiss();
            }
        });

        // Gravity TOP makes y an offset of 200 pixels down from the top edge of the screen.
        WindowManager.LayoutParams wmlp = ResetCostDialog.this.getDialog().getWindow().getAttributes();
        wmlp.y = 200;
        wmlp.gravity = Gravity.TOP;
        ResetCostDialog.this.getDialog().getWindow().setAttributes(wmlp);
    }
}
