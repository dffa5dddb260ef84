/*
 * Shows one contract's detail and lets the user start a buy or a money return on it. onCreate
 * reads the contract number, finish flag and row data from the arguments. onViewCreated wires the
 * views and calls loadContractDetail, which checks the login session and sends a detail query. The
 * reply comes back through onSuccess, onFailure or onEmpty. onSuccess fills the header fields,
 * records the market code and adds one sub-view per detail row, after which the buy and return
 * buttons hand the market code, contract number or stored rows to the attached context.
 */
package cn.com.ralvilix.trade.pledgeloan.complementary;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.pledgeloan.PledgeDetailResponseHandler;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.DualListAdapter;
import cn.com.ralvilix.util.RefreshThrottle;

import java.util.ArrayList;
import java.util.HashMap;

public final class PledgeLoanContractDetailFragment extends TradeBaseFragment implements View.OnClickListener, PledgeDetailResponseHandler.PledgeDetailCallback {
    /**
     * Must be implemented by the context the fragment attaches to, and onAttach enforces this.
     */
    public interface PledgeLoanContractDetailListener {
        void onBuy(String marketCode, String contractNo);
        void onRetMoney(ArrayList<QueryField> contract);
    }

    /**
     * Rows passed in under "contract_data"; handed unchanged to onRetMoney.
     */
    private ArrayList<QueryField> contractList;
    /**
     * Read from "contract_finish"; when true, bottomBack is kept hidden.
     */
    private boolean finished;
    private String contractNo;

    private TextView  contractNoView;
    private TextView  tradeTypeView;
    private View      topBack;
    private View      retMoneyBtn;
    private ViewGroup contractBack;
    private View      buyBtn;
    private View      bottomBack;

    private RecyclerView        contractView;
    protected DialogPresenter   dialogHelper = null;
    protected RefreshThrottle   dataHelper = new RefreshThrottle();
    private PledgeDetailResponseHandler presenter;
    private PledgeLoanContractDetailListener listener;
    private String marketCode;

    public PledgeLoanContractDetailFragment() {

    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // A context of the wrong type fails here, with a message naming the required
            // interface, rather than later at the first callback.
            listener = (PledgeLoanContractDetailListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PledgeLoanContractDetailListener");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // The arguments must be present, since getArguments() is dereferenced directly.
        contractNo = args.getString("contract_no");
        finished = args.getBoolean("contract_finish");
        contractList = (ArrayList<QueryField>) args.getSerializable("contract_data");
        dialogHelper = DialogFactory.forFragment(this);
        // The handler receives this fragment, which implements its PledgeDetailCallback, so query
        // results arrive in onSuccess, onFailure or onEmpty.
        presenter = new PledgeDetailResponseHandler(this);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_pledgeloan_contract_detail_fragment, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contractNoView = (TextView)view.findViewById(R.id.contractNo);
        tradeTypeView = (TextView)view.findViewById(R.id.tradeType);
        contractView = (RecyclerView)view.findViewById(R.id.contractView);
        contractView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        contractView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Starts empty; onSuccess fetches it back with a cast and fills it.
        contractView.setAdapter(new DualListAdapter());

        topBack = view.findViewById(R.id.topBack);
        bottomBack = view.findViewById(R.id.bottomBack);

        retMoneyBtn = view.findViewById(R.id.retMoneyBtn);
        retMoneyBtn.setOnClickListener(this);

        contractBack = (ViewGroup)getView().findViewById(R.id.contractBack);

        buyBtn = view.findViewById(R.id.buyBtn);
        buyBtn.setOnClickListener(this);

        // Hidden up front for finished contracts; loadContractDetail also hides it while a request
        // is out.
        if (finished) {
            bottomBack.setVisibility(View.GONE);
        }
        loadContractDetail();
    }

    @Override
    public final void onSuccess(final ArrayList<QueryField> data, final ArrayList<ArrayList<QueryField>> detail) {
        dialogHelper.hideLoading();
        final DualListAdapter adapter = (DualListAdapter)contractView.getAdapter();
        // The second argument is a pipe-joined list of the same field names read just below.
        adapter.setData(data, "contno|kindname|trdmktcode");
        final HashMap<String, QueryField> map = FieldMapUtil.toFieldMap(data);
        FieldMapUtil.bindFieldByName(contractNoView, map, "contno");
        FieldMapUtil.bindFieldByName(tradeTypeView, map, "kindname");
        marketCode = FieldMapUtil.getFieldValue(map, "trdmktcode");

        int i = 0;
        // One ComplementaryBuyView per detail entry is appended to contractBack, and a null entry
        // still adds a view but leaves it unbound. Example: three entries with the second null
        // give three views, two of them filled.
        while (i < detail.size()) {
            final ArrayList<QueryField> detailRow = detail.get(i);
            final ComplementaryBuyView complementaryBuyView = new ComplementaryBuyView(getContext());
            contractBack.addView(complementaryBuyView.view);
            if (null != detailRow) {
                final HashMap<String, QueryField> detailMap = FieldMapUtil.toFieldMap(detailRow);
                FieldMapUtil.bindFieldByName(complementaryBuyView.contractNoView, detailMap, "contno");
                complementaryBuyView.adapter.setData(detailRow, "contno");
            }
            i++;
        }
        // Visibility is restored here because loadContractDetail hid both bars before sending.
        if (finished) {
            bottomBack.setVisibility(View.GONE);
        } else {
            bottomBack.setVisibility(View.VISIBLE);
        }
        topBack.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onFailure(final String error) {
        dialogHelper.hideLoading();
        // The error text is shown in a message dialog. Loading is hidden first so the two
        // never overlap.
        dialogHelper.showMessageWithCode(null, error, 0);
    }

    @Override
    public final void onEmpty() {
        dialogHelper.hideLoading();
        // The retry view's click runs loadContractDetail again, which hides this retry view first.
        dialogHelper.showRetryView((ViewGroup)getView(), null, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                loadContractDetail();
            }
        });
    }

    @Override
    public final void onClick(View view) {
        if (view.equals(buyBtn)) {
            // marketCode is set only by onSuccess from "trdmktcode", so before the first
            // successful load a tap does nothing.
            if (marketCode != null && marketCode.length() > 0) {
                listener.onBuy(marketCode, contractNo);
            }
        } else if (view.equals(retMoneyBtn)) {
            // Passes the rows from the arguments, not the data fetched by the detail query.
            listener.onRetMoney(contractList);
        }
    }

    private void loadContractDetail() {
        dialogHelper.hideRetry();
        dialogHelper.hideLoading();
        final LoginAccount loginAccount = AccountSession.getAccount(loginType);
        final PledgeDetailResponseHandler handler = presenter;
        final String contract = contractNo;
        // A missing account is checked as an empty session key instead of being dereferenced here.
        final String error = LoginInfoChecker.checkLoginInfo(loginAccount == null ? "" : loginAccount.sessionKey);
        final boolean requesting;
        // A non-empty message means the login check failed. It is reported through the handler's
        // callback onFailure if one is set, and no request is sent.
        if (error != null && error.length() > 0) {
            if (handler.callback != null) {
                handler.callback.onFailure(error);
            }
            requesting = false;
        } else {
            final String params = "tc_mfuncno=1900&tc_sfuncno=18&" + loginAccount.sessionKey;
            // Example: with contract number C1 the query is "tc_mfuncno=1900&tc_sfuncno=18&" +
            // session key + "&contno=C1".
            final String query = params + "&contno=" + contract;
            // The request is tagged "pl_contract_detail" through the handler's query builder, and
            // the handler itself receives the reply.
            OtcRequests.send(handler.queryBuilder.appendReqSn("pl_contract_detail"), query, handler);
            requesting = true;
        }
        // Panels are hidden and the loading view shown only when a request actually went out; on
        // the error path the screen is left as it was.
        if (requesting) {
            topBack.setVisibility(View.GONE);
            bottomBack.setVisibility(View.GONE);
            dialogHelper.showLoadingIn((ViewGroup)getView());
        }
    }
}
