/*
 * Shows a bottom-anchored dialog listing the accounts held in AccountSession, with an add-account
 * button. Row actions from AccountListAdapter are turned into ACTION_ADD, ACTION_SELECT or
 * ACTION_REMOVE calls on a listener, together with the callbackCode passed to show. The listener
 * is looked up on each action: the target fragment first, then the host activity, and if neither
 * implements the interface the action still updates the session but nobody is told.
 */
package cn.com.ralvilix.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import cn.com.ralvilix.account.query.AccountSession;

public final class AccountDialogFragment extends DialogFragment implements View.OnClickListener, AccountListAdapter.OnAccountActionListener {
    public interface AccountDialogListener {
        public final static class ActionType {
            private ActionType() {
            }
            public static final int ACTION_ADD = 1;
            public static final int ACTION_SELECT = 2;
            public static final int ACTION_REMOVE = 3;

            private static final int[] actionCodes = {ACTION_ADD, ACTION_SELECT, ACTION_REMOVE};

            /**
             * Returns a copy, so callers cannot change the stored code array.
             */
            public static int[] getCodes() {
                return actionCodes.clone();
            }
        }
        void onDialogAction(int action, int callbackCode);
    }

    private View rootView;
    private RecyclerView recyclerView;
    private Button addAccountButton;

    AccountListAdapter adapter;
    private int callbackCode;

    /**
     * The callback code goes into the fragment arguments so it survives recreation and is read
     * back in onCreate. Any exception thrown by show, such as one raised after the activity saved
     * its state, is printed and swallowed, leaving no dialog shown.
     */
    public static void show(FragmentActivity fragmentManager, int callbackCode, String tag) {
        Bundle args = new Bundle();
        args.putInt("callbackCode", callbackCode);
        AccountDialogFragment fragment = new AccountDialogFragment();
        fragment.setArguments(args);
        if(fragmentManager != null && fragmentManager.getSupportFragmentManager() != null) {
            try {
                fragment.show(fragmentManager.getSupportFragmentManager(), tag);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private AccountDialogListener getListener() {
        if (getTargetFragment() != null && getTargetFragment() instanceof AccountDialogListener) {
            return (AccountDialogListener) getTargetFragment();
        } else if(getActivity() != null && getActivity() instanceof AccountDialogListener){
            return (AccountDialogListener) getActivity();
        } else {
            return null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Tapping outside the dialog dismisses it without notifying the listener.
        Dialog dialog = new Dialog(getActivity(), R.style.noDimDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onAccountSelected(String accountId) {
        // The dialog closes and the session's current account is set before the listener is told,
        // so the listener sees the new account.
        dismiss();
        AccountSession.setCurrentAccountId(accountId);
        AccountDialogListener listener = getListener();
        if (listener != null) {
            listener.onDialogAction(AccountDialogListener.ActionType.ACTION_SELECT, callbackCode);
        }
    }

    @Override
    public void onAccountLogout(String accountId) {
        String currentAccountId = AccountSession.getCurrentAccountId();
        // Whether the logged-out account was the current one is checked before removeAccount runs,
        // so it reflects the session state before removal.
        boolean currentAccount = currentAccountId != null && currentAccountId.equals(accountId);
        adapter.notifyDataSetChanged();
        boolean removeSelfOnly = AccountSession.removeAccount(accountId);
        AccountDialogListener listener = getListener();
        // When removeAccount returns true the dialog closes and ACTION_REMOVE is reported.
        // Otherwise the dialog stays open, and only if the removed account had been current is
        // ACTION_SELECT reported.
        if(removeSelfOnly) {
            dismiss();
            if (listener != null) {
                listener.onDialogAction(AccountDialogListener.ActionType.ACTION_REMOVE, callbackCode);
            }
        } else if(currentAccount && listener != null) {
            listener.onDialogAction(AccountDialogListener.ActionType.ACTION_SELECT, callbackCode);
        }
    }

    /** Shows the session's accounts again, after a login or logout elsewhere. */
    public void refreshAccounts(boolean unused) {
        // The argument is ignored; adapter is null until onCreateView has run, so an earlier call
        // does nothing.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if(view == addAccountButton) {
            dismiss();
            AccountDialogListener listener = getListener();
            if(listener != null) {
                listener.onDialogAction(AccountDialogListener.ActionType.ACTION_ADD, callbackCode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            // getInt yields 0 when the key is missing, which also leaves callbackCode at its
            // default.
            callbackCode = args.getInt("callbackCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_account_dialog, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rcvView);
        addAccountButton = (Button)rootView.findViewById(R.id.addAccountBtn);
        addAccountButton.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AccountListAdapter();
        recyclerView.setAdapter(adapter);
        // Row clicks read this field at click time; setting it after setAdapter still works
        // because clicks only happen once rows are displayed.
        adapter.listener = this;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getDialog is the dialog from onCreateDialog; its window is stretched to full width and
        // pinned to the bottom of the screen.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }
}
