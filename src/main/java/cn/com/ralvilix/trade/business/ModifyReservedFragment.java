/*
 * Shows the reserved information stored on the current login account (its token) and lets the user
 * submit a new value through ReservedHandler. The old value is read from the account, not from a
 * request. On success, an alert with request code 1 appears and the account's token is overwritten
 * with the entered text. Confirming that alert tells the host through
 * ModifyReservedListener.onModifyDone. Error alerts use code 0, which onConfirm ignores.
 */
package cn.com.ralvilix.trade.business;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.agreement.ReservedHandler;
import cn.com.ralvilix.textinput.SpecialCharFilter;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class ModifyReservedFragment extends TradeBaseFragment implements MessageDialogFragment.ConfirmListener, ReservedHandler.Callback {
    protected DialogApi dialogHelper;

    /**
     * Used only for the success alert, so onConfirm can tell it apart from error alerts, which use
     * 0.
     */
    private final int requestCode = 1;
    private TextView oldInfoText;
    private TextView newInfoText;
    private ModifyReservedListener listener;
    private ReservedHandler presenter;

    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            boolean proceed = true;
            // An empty entry only shows an alert with code 0, and no request is sent.
            if (newInfoText.getText().toString().length() == 0) {
                proceed = false;
                dialogHelper.showAlertMessageWithCode(null, "请输入预留信息!", ModifyReservedFragment.this, 0);
            }
            if (!proceed)
                return;
            final LoginAccount account = AccountSession.getAccount(loginType);
            if (account == null) {
                dialogHelper.showToast(getContext(), "获取登录信息错误，请退出软件后重新登录。", null);
                return;
            }
            // Dismissed by onReservedSuccess, onReservedError or onReservedNetError.
            dialogHelper.showProgressInActivity(getActivity(), null);
            presenter.modifyReserved(newInfoText.getText().toString(), account.sessionKey);
        }
    };

    public interface ModifyReservedListener {
        void onModifyDone();
        void onLoadStart();
    }

    @Override
    public final void onReservedError(String msg) {
        dialogHelper.dismissProgress();
        dialogHelper.showAlertMessageWithCode(null, msg, this, 0);
    }

    @Override
    public final void onConfirm(int requestCode) {
        if (requestCode == 1)
            if (listener != null)
                listener.onModifyDone();
    }

    @Override
    public final void onReservedNetError(com.net.task.ErrorCode error) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getContext(), error);
    }

    @Override
    public final void onReservedSuccess() {
        dialogHelper.dismissProgress();
        dialogHelper.showAlertMessageWithCode(null, "预留信息修改已提交。", this, requestCode);
        // The session copy is updated locally with the entered text, so a later visit shows the
        // new value as the old one without querying.
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account != null)
            account.token = newInfoText.getText().toString();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement ModifyReservedListener, or attaching fails with a
            // ClassCastException.
            listener = (ModifyReservedListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ModifyReservedListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new DialogManager();
        presenter = new ReservedHandler(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.modify_reserved_fragment, container, false);
        oldInfoText = root.findViewById(R.id.oldInfo);
        newInfoText = root.findViewById(R.id.newInfo);
        // New input rejects the characters SpecialCharFilter blocks and is cut at 50 characters.
        newInfoText.setFilters(new InputFilter[]{new SpecialCharFilter(), new InputFilter.LengthFilter(50)});
        final View confirmBut = root.findViewById(R.id.confirm);
        confirmBut.setOnClickListener(clickListener);
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is told that loading started even if the login check below fails.
        if (listener != null)
            listener.onLoadStart();
        final LoginAccount account = AccountSession.getAccount(loginType);
        if (account == null) {
            dialogHelper.showToast(getContext(), "获取登录信息错误，请退出软件后重新登录。", null);
            return;
        }
        // Shows the session's current token; no server request is made for it.
        oldInfoText.setText(account.token);
    }
}
