/*
 * Shows the confirmation step for repaying pledge loan contracts. The contracts chosen earlier
 * arrive serialized in the fragment arguments, and once the view exists their contract numbers are
 * sent in a single request through OtcRequests. PledgeOrderSummaryHandler reports back through
 * onSuccess, which fills the repay total, capital and interest and hands the returned items to
 * RepayConfirmAdapter. It can instead call onError or onResult, which show warnings, error dialogs
 * and a retry view. The host activity must implement RepayConfirmListener, and the confirm button
 * passes it the argument list rather than the server's items.
 */
package cn.com.ralvilix.trade.pledgeloan2;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.pledgeloan.PledgeOrderSummaryHandler;
import cn.com.ralvilix.pledgeloan.PledgeTradeItem;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.widget.PrimaryButton;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.Iterator;

public final class RepayConfirmFragment extends TradeBaseFragment implements View.OnClickListener, PledgeOrderSummaryHandler.PledgeOrderSummaryCallback {

    /**
     * Created in onViewCreated before the first requestConfirm call, which passes it to the send
     * call; the retry view reuses the same handler.
     */
    private PledgeOrderSummaryHandler confirmRequest;
    private RepayConfirmListener listener;
    /**
     * Null when the fragment has no arguments. In that case requestConfirm sends nothing and the
     * confirm button passes null to the host.
     */
    private ArrayList<PledgeTradeItem> repayList;

    private TextView repayAmountView;
    private TextView capitalView;
    private TextView interestView;
    private RecyclerView contractList;
    private RepayConfirmAdapter adapter;
    private FrameLayout loadingContainer;
    private PrimaryButton confirmButton;
    private DialogPresenter loadingHelper = null;
    /**
     * allowRefresh decides whether warnings and error dialogs appear, while the loading indicator
     * is hidden on every callback.
     */
    private RefreshThrottle loginStatus = new RefreshThrottle();

    /**
     * Implemented by the host activity, which onAttach enforces. onRepayConfirm gets the list this
     * page was opened with. onConfirmPageReady follows the first requestConfirm call.
     */
    public interface RepayConfirmListener {
        void onRepayConfirm(ArrayList<PledgeTradeItem> list);
        void onConfirmPageReady();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without this interface fails here at attach time, not later on the first
            // click.
            this.listener = (RepayConfirmListener)context;
        } catch (ClassCastException ignored) {
            throw new ClassCastException(context.toString() + " must implement PledgeLoanRepayConfirmListener");
        }
    }

    @Override
    public final void onClick(View view) {
        if (view == confirmButton && listener != null) {
            listener.onRepayConfirm(repayList);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            repayList = (ArrayList)bundle.getSerializable("paramrepaylist");
        }
        loadingHelper = DialogFactory.forFragment(this);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup)layoutInflater
                .inflate(R.layout.pledgeloan_repay_confirm_fragment, viewGroup, false);
        repayAmountView = (TextView)root.findViewById(R.id.repayAmount);
        capitalView = (TextView)root.findViewById(R.id.capital);
        interestView = (TextView)root.findViewById(R.id.interest);
        confirmButton = (PrimaryButton)root.findViewById(R.id.repayConfirm);
        confirmButton.setOnClickListener(this);

        loadingContainer = (FrameLayout)root.findViewById(R.id.containerView);
        contractList = (RecyclerView)root.findViewById(R.id.rcvView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contractList.addItemDecoration(new ThinDividerDecoration(getActivity()));
        contractList.setLayoutManager(linearLayoutManager);
        adapter = new RepayConfirmAdapter();
        contractList.setAdapter(adapter);
        return root;
    }

    /**
     * Joins every contract number into one comma-separated parameter. For example, contracts "A1"
     * and "B2" build "A1,B2," and the trailing comma is cut to give "A1,B2". Overlays are cleared
     * first so a retry starts from an empty container. With no contracts or no logged-in account,
     * nothing is sent and no loading indicator appears.
     */
    private void requestConfirm() {
        loadingHelper.hideRetry();
        loadingHelper.hideEmpty();

        if (repayList != null && repayList.size() > 0) {
            Iterator<PledgeTradeItem> it = repayList.iterator();
            String contracts = "";
            while (it.hasNext()) {
                contracts = contracts + it.next().contNo + ",";
            }

            //remove trailing comma
            contracts = contracts.substring(0, contracts.length()-1);

            // loginType comes from TradeBaseFragment and picks which login session's key goes into
            // the request.
            LoginAccount loginAccount = AccountSession.getAccount(loginType);
            if (loginAccount != null) {
                PledgeOrderSummaryHandler handler = confirmRequest;
                String repayConfirmUrl = "tc_mfuncno=1900&tc_sfuncno=15&" + loginAccount.sessionKey;

                // After trimming, the string is empty only when a single contract has an empty
                // contNo ("," trimmed to ""), and then the contnos parameter is left out.
                if (contracts != null && contracts.length() > 0) {
                    repayConfirmUrl = repayConfirmUrl + "&contnos=" + contracts;
                }
                OtcRequests.send("repayconfirm", repayConfirmUrl, handler);
                // Loading is shown in loadingContainer only after the send; each callback hides it
                // first.
                loadingHelper.showLoadingIn(loadingContainer);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes any retry or empty overlay loadingHelper still shows for this fragment.
        loadingHelper.hideRetry();
        loadingHelper.hideEmpty();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler must exist before requestConfirm reads confirmRequest. The host is told the
        // page is ready only after requestConfirm returns.
        confirmRequest = new PledgeOrderSummaryHandler(this);
        requestConfirm();
        if (listener != null) { listener.onConfirmPageReady(); }
    }

    @Override
    public final void onError(String message) {
        loadingHelper.hideLoading();
        // The warning is shown only when allowRefresh returns true, while the loading indicator is
        // hidden in both cases.
        if (loginStatus.allowRefresh()) {
            loadingHelper.showWarning(message);
        }
    }

    /* PledgeOrderSummaryHandler.PledgeOrderSummaryCallback implementations. */
    @Override
    public final void onSuccess(String repayAmount, String capital, String interest,
                                ArrayList<PledgeTradeItem> items) {
        loadingHelper.hideLoading();

        //set overview amount
        if (repayAmount != null && repayAmount.length() > 0) {
            // Only a non-empty value replaces the view's text; null or empty totals keep whatever
            // the view already shows.
            repayAmountView.setText(repayAmount);
        }
        if (capital != null && capital.length() > 0) {
            capitalView.setText(capital);
        }
        if (interest != null && interest.length() > 0) {
            interestView.setText(interest);
        }

        // An empty result hides the list and shows the empty view in loadingContainer. items must
        // be non-null here, since size() is called on it directly.
        if (items.size() == 0) {
            contractList.setVisibility(View.GONE);
            loadingHelper.showEmptyView(loadingContainer, null);
        } else {
            contractList.setVisibility(View.VISIBLE);
        }

        //set list content
        adapter.items = items;
        // The adapter now holds this same list object, and every row is redrawn from it.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onResult(ErrorCode err) {
        loadingHelper.hideLoading();
        if (loginStatus.allowRefresh()) {
            loadingHelper.showErrorDialog(err);
        }
        // The retry view appears after every error result, even when the dialog was held back.
        // Clicking it runs the whole request again with the same handler.
        loadingHelper.showRetryView(loadingContainer, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestConfirm();
            }
        });
    }
}
