/*
 * A dialog pinned to the bottom of the screen that offers a trade or fund choice, plus cancel.
 * show attaches it to a target fragment. onCreateView wires the three buttons to onClick, which
 * dismisses the dialog and reports Choice.TRADE or Choice.FUND to whichever of the target fragment
 * or the activity implements Listener. onViewCreated resizes the window once the dialog exists.
 */
package cn.com.ralvilix.trade.password;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.com.ralvilix.trade.R;

public final class PasswordSelectDialog extends DialogFragment implements View.OnClickListener {
    private View fundButton;
    private View tradeButton;
    private View cancelButton;

    public static void show(Fragment fragment) {
        PasswordSelectDialog pasWordSelectDialog = new PasswordSelectDialog();
        pasWordSelectDialog.setTargetFragment(fragment, 0);
        // The dialog is shown only when the fragment, its activity and that activity's support
        // fragment manager are all non-null; otherwise nothing appears. Any exception from show is
        // printed and swallowed.
        if (fragment != null && fragment.getActivity() != null && fragment.getActivity().getSupportFragmentManager() != null) {
            try {
                pasWordSelectDialog.show(fragment.getActivity().getSupportFragmentManager(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the custom style; its content comes from onCreateView.
        return new Dialog(getActivity(), R.style.passWoradSelectDialogStyle);
    }

    @Override
    public final void onClick(View v) {
        // The target fragment wins over the activity. If neither implements Listener, the buttons
        // still run dismiss() but nobody is told.
        PasswordSelectDialog.Listener listener = null;
        if (getTargetFragment() != null && getTargetFragment() instanceof PasswordSelectDialog.Listener) {
            listener = (PasswordSelectDialog.Listener) getTargetFragment();
        } else if (getActivity() != null && getActivity() instanceof PasswordSelectDialog.Listener) {
            listener = (PasswordSelectDialog.Listener) getActivity();
        }
        // All three buttons run dismiss(). Only trade and fund report a choice.
        if (v == cancelButton) {
            dismiss();
        } else if (v == tradeButton) {
            dismiss();
            if (listener != null) {
                listener.onChoiceSelected(Listener.Choice.TRADE);
            }
        } else if (v == fundButton) {
            dismiss();
            if (listener != null) {
                listener.onChoiceSelected(Listener.Choice.FUND);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.password_select_framgnet, viewGroup, false);
        this.tradeButton = root.findViewById(R.id.trade);
        this.fundButton = root.findViewById(R.id.fund);
        this.cancelButton = root.findViewById(R.id.cancel);
        this.tradeButton.setOnClickListener(this);
        this.fundButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Pins the window to the bottom, full width and wrapped height.
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(attributes);
    }

    public interface Listener {
        /**
         * choice is Choice.TRADE (1) or Choice.FUND (2).
         */
        void onChoiceSelected(int choice);

        // int constants passed to onChoiceSelected
        final class Choice {
            public static final int TRADE = 1;
            public static final int FUND = 2;
            private static final int[] choices = new int[]{TRADE, FUND};

            public static int[] values() {
                // Returns a copy, so callers cannot alter the shared array.
                return (int[]) choices.clone();
            }

            /**
             * Not public; Choice only holds constants.
             */
            protected Choice() {
            }
        }
    }
}
