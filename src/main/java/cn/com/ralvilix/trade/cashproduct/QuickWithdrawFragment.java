/*
 * Screen for a quick withdrawal from a cash product: it shows the product's balance and limits,
 * takes an amount on a custom price keyboard, and walks the user through a fee query, a
 * confirmation table and the order. All requests go through QuickWithdrawPresenter, which answers
 * through the YieldQueryView methods here. Each of those methods first dismisses the progress
 * dialog, then fills the views or opens a dialog tagged with a numeric id. The dialog button
 * callbacks switch on that id to send the next request, mark the presenter for a refresh, or pass
 * the outcome to the hosting Listener.
 */
package cn.com.ralvilix.trade.cashproduct;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.ResultParser;
import cn.com.ralvilix.dialog.CodeListener;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

/**
 * Implements four callback interfaces, so one instance receives both the presenter's results and
 * the button presses of every dialog it opens.
 */
public final class QuickWithdrawFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener, CodeListener, YieldQueryContract.YieldQueryView {

    /**
     * The hosting activity, cast in onAttach; every callback that uses it checks it for null
     * first.
     */
    private Listener listener;
    private TextView productNameView;
    private TextView shareView;
    private TextView maxAmountView;
    private TextView minAmountView;
    private TextView titleView;
    private TextView contentView;
    private EditText withdrawAmountInput;
    private Button okButton;
    private KeyboardAttacher keyboardAttacher;
    private QuickWithdrawPresenter presenter;
    private final DialogApi dialogApi = new DialogManager();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Listener; any other context fails at attach time with a
        // ClassCastException that carries the context's string.
        try {
            listener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnInnerTransListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance with the login type from the base class, so the query
        // state is kept when only the view is recreated.
        if (presenter == null) {
            presenter = new QuickWithdrawPresenter(this, loginType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cash_product_quick_withdraw_fragment,
                container, false);

        productNameView = (TextView) view.findViewById(R.id.productName);
        shareView = (TextView) view.findViewById(R.id.share);
        maxAmountView = (TextView) view.findViewById(R.id.maxAmount);
        minAmountView = (TextView) view.findViewById(R.id.minAmount);
        withdrawAmountInput = (EditText) view.findViewById(R.id.withdrawAmount);
        // Each edit reruns updateOkButton, so the button tracks the field's content.
        withdrawAmountInput.addTextChangedListener(amountWatcher);
        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View view) {
                // The fee query gets the raw field text. Progress dialog 1 opens only when the
                // presenter actually sent the query; it returns false when there is no account or
                // the login check fails.
                keyboardAttacher.hideKeyboard();
                final boolean sent = presenter.sendQueryOrderRequest(withdrawAmountInput.getText().toString());
                if (sent) {
                    dialogApi.showProgressInFragment(QuickWithdrawFragment.this, null, 1);
                }
            }
        });
        titleView = (TextView) view.findViewById(R.id.title);
        contentView = (TextView) view.findViewById(R.id.content);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The withdrawal info is queried only while the login flag is false. The presenter itself
        // refuses to resend while a query is in flight, or after a result that was not marked for
        // refresh, so repeated resumes do not stack requests.
        if (!AccountSession.isLoginFlag()) {
            final boolean sent = presenter.sendQueryQuickWithdrawRequest();
            if (sent) {
                // pass false to every attached dialog fragment before the progress dialog is shown
                for (android.support.v4.app.Fragment fragment : getFragmentManager().getFragments()) {
                    if (fragment instanceof android.support.v4.app.DialogFragment) {
                        ((android.support.v4.app.DialogFragment) fragment).dismiss();
                    }
                }
                // Progress id 0 belongs to the info query; whichever view method the reply reaches
                // dismisses it.
                dialogApi.showProgressInFragment(this, null, 0);
            }
        }
    }

    @Override
    public void onViewCreated(View container, Bundle savedInstanceState) {
        super.onViewCreated(container, savedInstanceState);

        // The attacher is created here; an earlier one is released first, and the last one is
        // released in onDestroy. The ok button's click handler calls hideKeyboard on it.
        if (keyboardAttacher != null) {
            keyboardAttacher.release();
        }
        keyboardAttacher = new KeyboardAttacher(getActivity());
        keyboardAttacher.attach(getActivity(), withdrawAmountInput, KeyboardType.KEYBOARD_TYPE_PRICE, null, null, true);
        // Sets the initial button state, because the watcher only fires on later edits.
        updateOkButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the attacher created in onViewCreated.
        keyboardAttacher.release();
    }

    private final TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateOkButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Enables OK only for a non-empty amount that has some character besides '0'. For example,
     * "000" strips to "" and stays disabled, while "0.5" strips to ".5" and is enabled. "0.0" is
     * also enabled, because it strips to ".".
     */
    private void updateOkButton() {
        if (withdrawAmountInput.getText().length() > 0 &&
                withdrawAmountInput.getText().toString().replace("0", "").length() > 0) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    @Override
    public void showOrderList(List<EnumMap<FieldKey,Object>> records, String title, String content ) {
        dialogApi.dismissProgress();
        // Skips the view updates if the fragment is no longer attached.
        if (getContext() == null){
            return;
        }

        // Only the first record is shown; an empty list leaves the views as they were.
        if( records.size()==0 ){
            return;
        }
        final EnumMap<FieldKey, Object> record = records.get(0);

        productNameView.setText(ResultParser.getString(record,FieldKey.OF_NAME));
        shareView.setText(ResultParser.getString(record,FieldKey.OF_BAL));
        maxAmountView.setText(ResultParser.getString(record,FieldKey.ORDERABLE_FUND));
        minAmountView.setText(ResultParser.getString(record,FieldKey.OFF_LINE));

        titleView.setText(title);
        contentView.setText(content);
    }

    @Override
    public void showWarning(String msg) {
        dialogApi.dismissProgress();
        if (getContext() == null){
            return;
        }
        // A confirm dialog with a fixed title and id 1, the id the button callbacks below switch
        // on.
        dialogApi.showConfirm("温馨提示", msg,
                getContext().getString(R.string.confirm), null, this, 1);
    }

    @Override
    public void showError(String msg) {
        dialogApi.dismissProgress();
        // An error alert, also with id 1.
        dialogApi.showAlertMessageWithCode(null, msg, this,  1);
    }

    @Override
    public void showInfo(String msg) {
        dialogApi.dismissProgress();
        // A notice with a custom button label and id 2; id 2 in onConfirm forwards to
        // onSignConfirmed.
        dialogApi.showConfirm("温馨提示", msg, "签署", null, this,  2);
    }

    @Override
    public void onConfirm(int id) {
        // Only ids 2 and 0 are handled here; any other id is ignored.
        switch (id){
            case 2:
            {
                if( listener !=null ){
                    listener.onSignConfirmed();
                }
                break;
            }
            case 0:
            {
                if( listener !=null ){
                    listener.onMessageAcknowledged();
                }
                break;
            }
            default:
        }
    }

    @Override
    public void onCancelPressed(int id) {
        // Ids 1 and 2 both tell the host the flow was cancelled.
        switch (id){
            case 1:
            {
                if (listener != null) {
                    listener.onCancelled();
                }
                break;
            }
            case 2:
            {
                if (listener != null) {
                    listener.onCancelled();
                }
                break;
            }
            default:
        }
    }

    @Override
    public void onOk(int id) {
        // Ids 1 and 2 mark the presenter, so a later sendQueryQuickWithdrawRequest reruns the info
        // query, and then notify the host.
        switch (id){
            case 1:
            {
                presenter.needUpdateRequest();
                if( listener !=null ){
                    listener.onSuccessAcknowledged();
                }
                break;
            }
            case 2:
            {
                presenter.needUpdateRequest();
                if( listener !=null ){
                    listener.onWarningConfirmed();
                }
                break;
            }
            // Id 3 is the one showTable gives the confirmation table. OK there places the order
            // with the quantity stored from the fee reply, and shows progress id 2 only if the
            // order was sent.
            case 3:
            {
                final boolean sent = presenter.sendQuickWithdrawOrderRequest();
                if (sent) {
                    dialogApi.showProgressInFragment(this,
                            getString(R.string.sendingOrder), 2);
                }
            }
            default:
        }
    }

    @Override
    public void showException(ErrorCode err) {
        dialogApi.dismissProgress();
        // Network errors are shown against the activity; the presenter has already gone back to
        // needing a fresh info query.
        dialogApi.showError(getActivity(), err);
    }

    @Override
    public void showEmpty() {
        dialogApi.dismissProgress();
        // A success prompt with id 2; onCode with id 2 then resets the form for a new entry.
        dialogApi.showAlertMessageWithCode(null, getString(R.string.quickWithdrawSuccessPrompt), this,  2);
    }

    @Override
    public void showMessage(String msg) {
        dialogApi.dismissProgress();
        // A message alert with id 0; onCode with id 0 tells the host the message was acknowledged.
        dialogApi.showAlertMessageWithCode(null, msg, this,  0);
    }

    @Override
    public void onCode(int id) {
        switch (id){
            case 0:
            { //错误提示
                if( listener !=null ){
                    listener.onMessageAcknowledged();
                }
                break;
            }
            case 2:
            {
                // Clears the amount and turns OK off after a successful order.
                withdrawAmountInput.setText("");
                okButton.setEnabled(false);
                break;
            }
            default:
        }
    }

    @Override
    public void showTable(String[] keys , String[] values) {
        dialogApi.dismissProgress();
        if (getContext() == null){
            return;
        }
        // The table title and button label come from resources; id 3 routes the OK press back to
        // onOk.
        String  title = getContext().getString(R.string.withdrawConfirm);
        String  tips = getContext().getString(R.string.confirm);
        dialogApi.showChoice(title, keys, values, tips, this, 3);
    }

    /**
     * Outcomes sent to the host activity. Each one is called only from a dialog button callback,
     * never directly from a network reply.
     */
    public interface  Listener{

        void onWarningConfirmed();

        void onCancelled();

        void onSignConfirmed();

        void onMessageAcknowledged();

        void onSuccessAcknowledged();
    }
}
