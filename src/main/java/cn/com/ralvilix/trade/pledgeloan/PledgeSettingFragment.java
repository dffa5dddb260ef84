/*
 * Non-cancelable dialog that edits how many shares of one stock to pledge and asks the server how
 * much can be borrowed for that amount. show packs the login type, kind, stock and current setting
 * into arguments and targets the calling fragment. onCreate reads them back, and onViewCreated
 * builds the info table and prefills the quantity. OK or the keyboard Done action runs submitCalc,
 * which sends the request. onCanFinAmount passes a new PledgeItem to a SettingListener target, and
 * errors show in the tips line while the dialog stays open.
 */
package cn.com.ralvilix.trade.pledgeloan;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.pledgeloan.CanFinAmountHandler;
import cn.com.ralvilix.pledgeloan.KindInfo;
import cn.com.ralvilix.pledgeloan.PledgeTradeParcel;
import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.util.MessageFormatter;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.net.task.ErrorCode;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

/**
 * 修改可质押股份，并计算可借金额
 */
public final class PledgeSettingFragment extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener,
        CanFinAmountHandler.Callback {

    /**
     * Read back from the arguments in onCreate, then used to find the account session for each
     * calculation.
     */
    private LoginType loginType;
    private KindInfo kind;
    private PledgeTradeParcel stock;
    private PledgeItem setting;

    private TextView titleView;
    private Button cancelButton, okButton;
    /**
     * Debounces clicks and forwards them to onClick with the clicked view.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener(this);
    private LinearLayout tableLayout;
    private EditText amountEdit;
    private TextView tipsView;

    private DialogPresenter progress;
    private CanFinAmountHandler calcCallback;
    private KeyboardAttacher keyboard;
    /**
     * Resolved once in onCreate and used as the default colour of the value cells.
     */
    private int textColorPrimary;

    /**
     * 修改可质押股份
     */
    public interface SettingListener {
        void onSettingChanged(PledgeTradeParcel stock, PledgeItem setting);
    }

    /**
     * When target is null the dialog is built but never shown.
     */
    public static void show(LoginType loginType, KindInfo kind, PledgeTradeParcel stock, PledgeItem setting, Fragment target) {
        Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);
        args.putParcelable("Kind", kind);
        args.putParcelable("Stock", stock);
        args.putParcelable("Setting", setting);

        PledgeSettingFragment fragment = new PledgeSettingFragment();
        // Back presses and outside touches cannot close the dialog; only the cancel button or a
        // finished calculation dismisses it.
        fragment.setCancelable(false);
        fragment.setArguments(args);
        // The result goes back later through getTargetFragment, not as a return value.
        fragment.setTargetFragment(target, 0);
        // The final call is skipped when target or target.getFragmentManager() is null.
        if (target != null && target.getFragmentManager() != null) {
            fragment.show(target.getFragmentManager(), null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progress = DialogFactory.forFragment(this);
        textColorPrimary = ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary);
        calcCallback = new CanFinAmountHandler(this);

        Bundle args = getArguments();
        // Arguments must be present; show is what sets them.
        loginType = (LoginType) args.getSerializable("loginType");
        kind = args.getParcelable("Kind");
        stock = args.getParcelable("Stock");
        setting = args.getParcelable("Setting");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pledgeloan_borrow_pledge_setting_fragment, container, false);
        titleView = (TextView) view.findViewById(R.id.titleTv);

        cancelButton = (Button) view.findViewById(R.id.cancelBtn);
        okButton = (Button) view.findViewById(R.id.okBtn);
        tableLayout = (LinearLayout) view.findViewById(R.id.table);

        amountEdit = (EditText) view.findViewById(R.id.amount);
        amountEdit.setOnEditorActionListener(this);
        tipsView = (TextView) view.findViewById(R.id.tips);
        // Hidden at start; every failure path makes it visible and a new submit hides it again.
        tipsView.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        // Removes the default dialog title bar so the layout's own title view is the only header.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        titleView.setText("修改可质押股份");
        okButton.setText(getText(android.R.string.ok));
        okButton.setOnClickListener(clickListener);
        cancelButton.setText(getText(android.R.string.cancel));
        cancelButton.setOnClickListener(clickListener);
        // Focus goes to OK so the quantity field is not focused when the dialog opens.
        okButton.requestFocus();

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int rowPadding = (int) ResUtil.dpToPx(getContext(), 8);

        ViewGroup row1 = createInfoRow("证券名称:", stock.secName);
        String pledgeRate;
        try {
            // contNo is treated as a fraction and shown as a percentage with two decimals; for
            // example "0.6" is passed on as 60F and gets a "%" suffix, and text that is not a
            // number is shown as it is.
            pledgeRate = new DecimalValue(Float.parseFloat(stock.contNo) * 100F, 2) + "%";
        } catch (NumberFormatException e) {
            pledgeRate = stock.contNo;
        }
        ViewGroup row2 = createInfoRow("质押率:", pledgeRate);
        // The rows show stock.buybackAmt and stock.trdMktCode under their labels, in the order
        // they are added below.
        ViewGroup row3 = createInfoRow("最高质押:", stock.buybackAmt);
        ViewGroup row4 = createInfoRow("最低质押:", stock.trdMktCode);

        row1.setPadding(0, rowPadding, 0, rowPadding);
        row2.setPadding(0, rowPadding, 0, rowPadding);
        row3.setPadding(0, rowPadding, 0, rowPadding);
        row4.setPadding(0, rowPadding, 0, rowPadding);

        tableLayout.addView(row1, rowParams);
        tableLayout.addView(row2, rowParams);
        tableLayout.addView(row3, rowParams);
        tableLayout.addView(row4, rowParams);

        // Prefills the current quantity and puts the cursor after it. setting.qty must not
        // be null.
        amountEdit.setText(setting.qty);
        amountEdit.setSelection(setting.qty.length());
        // Attaches the volume-type soft keyboard to the quantity field; onDestroy releases it.
        keyboard = new KeyboardAttacher(getActivity());
        keyboard.attachFromFragment(this, amountEdit, KeyboardType.KEYBOARD_TYPE_VOLUME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // keyboard is created in onViewCreated, so this depends on the view having been created.
        keyboard.release();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Masks off the IME flags so only the action is compared; returning false leaves the event
        // unconsumed for default handling.
        if (v == amountEdit) if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
            // Clears focus before submitting so the entered text is final.
            amountEdit.clearFocus();
            submitCalc();
        }
        return false;
    }

    private void submitCalc() {
        LoginAccount info = AccountSession.getAccount(loginType);
        String sessionKey = info == null ? "" : info.sessionKey;
        String msg = LoginInfoChecker.checkLoginInfo(sessionKey);
        // A login problem is shown inline and no request is sent; when the checker passes but
        // there is no account, nothing happens at all.
        if (msg != null && msg.length() > 0) {
            tipsView.setText(msg);
            tipsView.setVisibility(View.VISIBLE);
        } else if (info != null) {
            tipsView.setVisibility(View.INVISIBLE);
            // Progress dialog with request code 0; each of the callbacks below dismisses it.
            progress.showProgressWithCode(null, 0);

            // Calculate
            CanFinAmountHandler request = calcCallback;
            String kindCode = kind.code;
            PledgeTradeParcel stockInfo = stock;
            String amount = amountEdit.getText().toString();
            StringBuilder sb = new StringBuilder();
            // Parameters follow the session key in a fixed order; the rate, quantity and market
            // fields come from the stock parcel, and only underlyingqty comes from the user's
            // input, as typed.
            sb.append("tc_mfuncno=1900&tc_sfuncno=11&").append(info.sessionKey);
            sb.append("&kindcode=").append(kindCode);
            sb.append("&secacct=").append(stockInfo.trdMktCodeRaw);
            sb.append("&trdmktcode=").append(stockInfo.remark);
            sb.append("&stkcode=").append(stockInfo.stkCode);
            sb.append("&pledgerate=").append(stockInfo.contNo);
            sb.append("&pledgeqty=").append(stockInfo.buybackAmt);
            sb.append("&underlyingqty=").append(amount);
            OtcRequests.send("PledgeStockCalc", sb.toString(), request);
        }
    }

    /**
     * Builds one label and value row split 30/70 by weight; the value string goes through
     * ColorText.parse, whose colour falls back to the primary text colour.
     */
    private ViewGroup createInfoRow(String label, String value) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setGravity(Gravity.CENTER_VERTICAL);

        TextView mLabel = new TextView(getActivity());
        mLabel.setText(label);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(getContext(), R.dimen.global_textsize_primary));
        mLabel.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_secondary));
        mLabel.setGravity(Gravity.RIGHT);
        root.addView(mLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3F));

        ColorText ct = ColorText.parse(value);
        TextView mValue = new TextView(getActivity());
        mValue.setText(ct.text);
        mValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(getContext(), R.dimen.global_textsize_primary));
        mValue.setTextColor(ct.getColor(textColorPrimary));

        int padding = (int) ResUtil.dpToPx(getContext(), 8);
        mValue.setPadding(padding, 0, 0, 0);
        root.addView(mValue, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7F));

        return root;
    }


    // CanFinAmountHandler
    @Override
    public void onCanFinAmount(String canFinAmount) {
        progress.dismissProgress();

        // Without a SettingListener target the result is dropped and the dialog simply closes.
        if (getTargetFragment() != null) if (getTargetFragment() instanceof SettingListener) {
            PledgeItem info = new PledgeItem(amountEdit.getText().toString(), canFinAmount);
            // An amount that PledgeItem does not mark selectable is shown as a calculation error,
            // and the dialog stays open for another try.
            if (info.selectable) {
                ((SettingListener) getTargetFragment()).onSettingChanged(stock, info);
            } else {
                tipsView.setText("可借金额计算错误。");
                tipsView.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Reached after a delivered result or when there is no listener target.
        dismiss();
    }

    @Override
    public void onNetworkError(ErrorCode error) {
        progress.dismissProgress();
        // Network and server errors keep the dialog open so the user can try again with OK.
        tipsView.setText(MessageFormatter.errorMessage(error));
        tipsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(String message) {
        progress.dismissProgress();
        tipsView.setText(message);
        tipsView.setVisibility(View.VISIBLE);
    }

    // OnClickListener
    @Override
    public void onClick(View v) {
        if (v == okButton) {
            submitCalc();
        } else if (v == cancelButton) {
            dismiss();
        }
    }
}
