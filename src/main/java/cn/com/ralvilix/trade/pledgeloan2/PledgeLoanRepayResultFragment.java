/*
 * Shows the outcome of a pledge-loan repayment. When the view is created, it builds one request
 * from the items passed in the arguments, sends it through OtcRequests with a
 * PledgeSumResultHandler built on this fragment, and shows a loading view in containerView. The
 * handler calls back into onSuccess, onError or onResult. Each of these hides the loading view,
 * then fills the list, shows a warning, or offers a retry that sends the same request again. The
 * host activity must implement PledgeLoanRepayResultListener, which is told when the result screen
 * is shown and when the confirm button is pressed.
 */
package cn.com.ralvilix.trade.pledgeloan2;

import cn.com.ralvilix.trade.R;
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
import cn.com.ralvilix.pledgeloan.PledgeSumResultHandler;
import cn.com.ralvilix.pledgeloan.PledgeTradeItem;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.widget.PrimaryButton;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class PledgeLoanRepayResultFragment extends TradeBaseFragment implements View.OnClickListener, PledgeSumResultHandler.PledgeSumResultCallback {

    public interface PledgeLoanRepayResultListener {
        void onResultShown();
        void onConfirmClicked();
    }

    private DialogPresenter loadingHelper = null;

    private TextView headerText;

    private PledgeSumResultHandler presenter;
    private PledgeLoanRepayResultListener listener;

    private FrameLayout containerView;
    private RecyclerView resultList;
    private RepayResultAdapter adapter;

    private PrimaryButton confirmButton;

    /**
     * Items passed in under the "paramdata" argument, or null when there were no arguments. They
     * feed the request, and on success they are handed to the adapter as nameSources.
     */
    private ArrayList<PledgeTradeItem> repayItems;

    /**
     * Gates the warning and the error dialog: each appears only when allowRefresh() returns true.
     */
    private RefreshThrottle sessionState = new RefreshThrottle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null)
            repayItems = (ArrayList<PledgeTradeItem>) args.getSerializable("paramdata");
        // Created here, so loadingHelper can be used from the view callbacks onward.
        loadingHelper = DialogFactory.forFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.pledgeloan_repay_result_fragment, container, false);
        this.headerText = (TextView) root.findViewById(R.id.resultHeadTv);

        this.confirmButton = (PrimaryButton) root.findViewById(R.id.confirmBtn);
        this.confirmButton.setOnClickListener(this);
        this.containerView = (FrameLayout) root.findViewById(R.id.containerView);
        this.resultList = (RecyclerView) root.findViewById(R.id.rcvView);

        LinearLayoutManager mgr = new LinearLayoutManager(getContext());
        mgr.setOrientation(LinearLayoutManager.VERTICAL);
        this.resultList.addItemDecoration(new ThinDividerDecoration(getActivity()));
        this.resultList.setLayoutManager(mgr);
        this.adapter = new RepayResultAdapter();
        this.resultList.setAdapter(adapter);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before submitRepay runs, because submitRepay passes it to
        // OtcRequests as the reply handler.
        presenter = new PledgeSumResultHandler(this);
        submitRepay();
        if (listener != null)
            listener.onResultShown();
    }

    private void submitRepay() {
        // Clears any retry or empty view left by an earlier attempt, so a retry click starts from
        // a bare container.
        loadingHelper.hideRetry();
        loadingHelper.hideEmpty();
        LoginAccount account = AccountSession.getAccount(loginType);
        // With no account for loginType, nothing is sent and no loading view appears.
        if (account != null) {
            PledgeSumResultHandler handler = this.presenter;
            String sessionKey = account.sessionKey;
            String snos = "";
            ArrayList<PledgeTradeItem> items = this.repayItems;
            // Each item becomes "stkCode,trdMktCode,contNo,2,underlyingQty" followed by a bar. Two
            // items give "A,M,C1,2,100|B,N,C2,2,200|", and the substring below drops the final
            // bar.
            if (items != null && items.size() > 0) {
                String part = "";
                for (PledgeTradeItem item: items) {
                    String entry = "";
                    entry += item.stkCode + ",";
                    entry += item.trdMktCode + ",";
                    entry += item.contNo + ",";
                    entry += "2,";
                    entry += item.underlyingQty;
                    part += entry + "|";
                }
                snos = part.substring(0, part.length() - 1);
            }
            String opt = "tc_mfuncno=1900&tc_sfuncno=16&"+sessionKey;
            // With null or empty items, snos stays empty and the parameter is left off, so the
            // request carries only the function numbers and the session key.
            if (snos != null && snos.length() > 0) {
                opt += "&snos=" + snos;
            }
            OtcRequests.send("repayresult", opt, handler);
            // Shown after the send and hidden again by whichever of the three callbacks answers.
            loadingHelper.showLoadingIn(this.containerView);
        }
    }

    @Override
    public void onError(String msg) {
        loadingHelper.hideLoading();
        // Unlike onResult, this path leaves no retry view.
        if (this.sessionState.allowRefresh()) {
            loadingHelper.showWarning(msg);
        }
    }

    @Override
    public void onResult(ErrorCode error) {
        loadingHelper.hideLoading();
        if (this.sessionState.allowRefresh()) {
            loadingHelper.showErrorDialog(error);
        }
        // The retry view is shown whether or not the dialog was allowed. Its click calls
        // submitRepay, which removes the retry view before sending again.
        loadingHelper.showRetryView(this.containerView, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PledgeLoanRepayResultFragment.this.submitRepay();
            }
        });
    }

    @Override
    public void onSuccess(String title, ArrayList<PledgeTradeItem> items) {
        loadingHelper.hideLoading();
        if (title != null && title.length() > 0) {
            this.headerText.setText(title);
        }
        // Expects a non-null items list. An empty reply hides the list and shows the empty view,
        // and the adapter still receives the empty list below.
        if (items.size() == 0) {
            this.resultList.setVisibility(View.GONE);
            this.loadingHelper.showEmptyView(this.containerView, null);
        } else {
            this.resultList.setVisibility(View.VISIBLE);
        }
        ArrayList<PledgeTradeItem> repayItems = this.repayItems;
        // The adapter gets the reply items together with the items that were submitted.
        adapter.items = items;
        adapter.nameSources = repayItems;
        // notify the adapter's observers that the data changed
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == this.confirmButton) {
            if (this.listener != null)
                this.listener.onConfirmClicked();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.loadingHelper.hideRetry();
        this.loadingHelper.hideEmpty();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // naming the host, so listener is set once attach succeeds.
            this.listener = (PledgeLoanRepayResultListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PledgeLoanRepayResultListener");
        }
    }
}
