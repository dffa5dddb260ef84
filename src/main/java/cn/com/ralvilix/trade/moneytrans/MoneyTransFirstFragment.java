/*
 * Shows a menu of four tappable rows and forwards each tap to the host activity through
 * OnMoneyTransferFirstListener. onAttach casts the host context to that listener. onCreateView
 * inflates the layout and registers this fragment as the click handler of each row. onViewCreated
 * then reports onFirstReady, and onClick compares the tapped view with the stored row references
 * to pick which callback to call.
 */
package cn.com.ralvilix.trade.moneytrans;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.ralvilix.trade.R;

public final class MoneyTransFirstFragment extends Fragment implements View.OnClickListener {
    public MoneyTransFirstFragment() {
    }

    /**
     * Callbacks the host must supply: one readiness signal and one call per menu row.
     */
    public interface OnMoneyTransferFirstListener {
        void onFirstReady();
        void onMoneyTransfer();
        void onInnerTransfer();
        void onMoneyGather();
        void onTransferDetail();
    }

    private OnMoneyTransferFirstListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the listener makes the cast fail, and the failure is
            // rethrown with a message naming the required interface, so attaching to any other
            // context fails at once.
            this.listener = (OnMoneyTransferFirstListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnMoneyTransferFirstListener");
        }
    }

    private LinearLayout moneyTransferLayout;
    private LinearLayout innerTransferLayout;
    private LinearLayout moneyGatherLayout;
    private LinearLayout transferDetailLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.moneytrans_main_fragment, container, false);
        // Each row reference is kept in a field because onClick identifies the tapped row by
        // equality against these views.
        moneyTransferLayout = (LinearLayout) rootView.findViewById(R.id.moneyTransferLL);
        moneyTransferLayout.setOnClickListener(this);
        innerTransferLayout = (LinearLayout) rootView.findViewById(R.id.innerTransferLL);
        innerTransferLayout.setOnClickListener(this);
        moneyGatherLayout = (LinearLayout) rootView.findViewById(R.id.moneyGatherLL);
        moneyGatherLayout.setOnClickListener(this);
        transferDetailLayout = (LinearLayout) rootView.findViewById(R.id.transferDetailLL);
        transferDetailLayout.setOnClickListener(this);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has wired all four rows, so the host is told only once the menu
        // can take taps.
        if (listener != null) {
            listener.onFirstReady();
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is assigned in onAttach, before the view exists; a click from any view
        // other than the four rows matches no branch and does nothing.
        if (v.equals(moneyTransferLayout)) {
            listener.onMoneyTransfer();
        } else if (v.equals(innerTransferLayout)) {
            listener.onInnerTransfer();
        } else if (v.equals(moneyGatherLayout)) {
            listener.onMoneyGather();
        } else if (v.equals(transferDetailLayout)) {
            listener.onTransferDetail();
        }
    }
}
