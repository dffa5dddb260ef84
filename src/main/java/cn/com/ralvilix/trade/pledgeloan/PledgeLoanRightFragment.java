/*
 * Shows the pledge loan contract status and a sign button for the current account. onResume asks
 * SignStatusHandler to check the account and shows a progress dialog when the check returns true.
 * The handler answers through onSignStatus, onError or onNetworkError, and each of them dismisses
 * that progress. The contract received is kept in currentRight; it decides whether the button
 * shows, what it says, and which host action a click triggers.
 */
package cn.com.ralvilix.trade.pledgeloan;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.pledgeloan.PledgeContractInfo;
import cn.com.ralvilix.pledgeloan.SignStatusHandler;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

public final class PledgeLoanRightFragment extends TradeBaseFragment implements SignStatusHandler.Callback {

    private TextView businessNameView;
    private TextView businessStatusView;
    private Button signButton;
    private PledgeLoanRightListener listener;
    private DialogPresenter loadingHelper = null;
    /**
     * Created in onCreate before any resume, with this fragment as its callback.
     */
    private SignStatusHandler signStatusHandler;
    /**
     * Null until the first onSignStatus; while it is null the sign button stays hidden and clicks
     * do nothing.
     */
    private PledgeContractInfo currentRight;

    public interface PledgeLoanRightListener {
        void onOpenedAction();

        void onSignAction();
    }

    @Override
    public final View onCreateView(LayoutInflater mInflate, ViewGroup parentView, Bundle bootle) {

        View view = mInflate.inflate(R.layout.business_esignengagement_fragment,
                parentView, false);

        businessNameView = (TextView) view.findViewById(R.id.businessName);
        businessStatusView = (TextView) view.findViewById(R.id.businessStatus);
        signButton = (Button) view.findViewById(R.id.signBut);
        signButton.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On first creation currentRight is still null here, so the button starts hidden until a
        // status arrives.
        refreshSignButton();
    }

    @Override
    public final void onCreate(Bundle bounle) {
        super.onCreate(bounle);

        this.signStatusHandler = new SignStatusHandler(this);
        this.loadingHelper = DialogFactory.forFragment(this);
    }

    @Override
    public final void onResume() {
        super.onResume();

        final LoginAccount account = AccountSession.getAccount(loginType);
        // Progress appears only when checkSignStatus returns true; one of the callbacks then
        // dismisses it.
        if (this.signStatusHandler.checkSignStatus(account)) {
            this.loadingHelper.showProgressWithCode(null, 0);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement PledgeLoanRightListener; other hosts fail at attach
            // time.
            listener = (PledgeLoanRightListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PledgeLoanRightFragment.FraListener");
        }
    }

    @Override
    public final void onSignStatus(PledgeContractInfo contract) {
        // Updates are skipped once the activity is gone or finishing, since the views and dialogs
        // belong to it.
        if (null != getActivity() && !getActivity().isFinishing()) {
            this.loadingHelper.dismissProgress();
            this.currentRight = contract;

            businessNameView.setText(contract.dueDate);
            businessStatusView.setText(contract.contractNo);
            refreshSignButton();
        }
    }

    @Override
    public final void onError(String message) {
        if (null != getActivity() && !getActivity().isFinishing()) {
            this.loadingHelper.dismissProgress();
            this.loadingHelper.showMessageWithCode(null, message, 0);
        }
    }

    @Override
    public final void onNetworkError(ErrorCode errorCode) {
        this.loadingHelper.dismissProgress();
        this.loadingHelper.showErrorDialog(errorCode);
    }

    private void refreshSignButton() {
        // An opened or active contract shows an enabled button labelled with the contract amount;
        // any other state, or no contract, hides and disables it.
        if (this.currentRight != null && (this.currentRight.isOpened() || this.currentRight.isActive())) {
            this.signButton.setVisibility(View.VISIBLE);
            this.signButton.setEnabled(true);
            this.signButton.setText(this.currentRight.amount);
        } else {
            this.signButton.setVisibility(View.GONE);
            this.signButton.setEnabled(false);
        }
    }

    /*** 签约按钮点击监听*/
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View view) {

            if (view.equals(signButton) && currentRight != null) {
                // Opened is checked first, so a contract that reports both opened and active
                // triggers onOpenedAction.
                if (currentRight.isOpened()) {
                    PledgeLoanRightFragment.this.listener.onOpenedAction();
                } else if (currentRight.isActive()) {
                    PledgeLoanRightFragment.this.listener.onSignAction();
                }
            }
        }
    };
}
