/*
 * Displays the customer's outstanding credit debt and a link to the contracts screen.
 * DebtPresenter, created in onCreate with the fragment's loginType, owns the fund/debt query.
 * onResume sends that query only when AccountSession.isLoginFlag() is false, an account exists,
 * its session key passes LoginInfoChecker, and no answer has arrived yet. The answer returns
 * through onDebtAmount, which fills the debt label. Taps on the contracts link go to the host
 * activity, which must implement ContractsClickListener.
 */
package cn.com.ralvilix.trade.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class DebtFragment extends TradeBaseFragment implements DebtCallbacks.DebtListener {
    /**
     * Exposed so onResume can read the presenter's account type, requester and responded flag.
     */
    public DebtPresenter presenter;
    private TextView debtText, contractsLink;
    private ContractsClickListener listener;

    @Override
    public final void onDebtAmount(String amount) {
        // The amount is shown exactly as received with the yuan unit appended, for example
        // "1200.50" becomes "1200.50元"; no parsing or formatting is done.
        this.debtText.setText(amount + "元");
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws at attach time if the host does not implement ContractsClickListener.
            this.listener = (ContractsClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnStockItemClickListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new DebtPresenter(this, this.loginType);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_repay_money_debt_fragment, container, false);
        this.debtText = (TextView) view.findViewById(R.id.debt);
        this.contractsLink = (TextView) view.findViewById(R.id.contractsLink);
        this.contractsLink.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                if (listener != null) {
                    listener.onContractsClicked();
                }

            }
        });
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!AccountSession.isLoginFlag()) {
            LoginAccount account = AccountSession.getAccount(presenter.account);
            if (account != null) {
                String loginError = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                // A null or empty checker result means the session key is usable. Once
                // presenter.responded is true, later resumes skip the query and keep the value
                // already shown.
                if ((loginError == null || loginError.length() <= 0) && !presenter.responded) {
                    presenter.requester.queryFundDebt(account.sessionKey);
                }
            }
        }
    }

    /**
     * Implemented by the host activity; called when the contracts link is tapped.
     */
    public interface ContractsClickListener {
        void onContractsClicked();
    }
}
