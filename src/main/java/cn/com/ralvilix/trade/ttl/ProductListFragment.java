/*
 * Shows the product list and handles its loading, empty and error states. onResume calls
 * loadProducts, which sends the product request with productModel as the reply listener and shows
 * progress. Replies come back through onBondBalanceList, onError or onResponse, and each of these
 * dismisses the progress. Errors show a retry view whose click calls loadProducts again. The host
 * activity must implement both the product-selection and interaction listeners, which
 * onViewCreated hands to the adapter.
 */
package cn.com.ralvilix.trade.ttl;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.orderquery.BondBalanceItem;
import cn.com.ralvilix.orderquery.BondBalanceListener;
import cn.com.ralvilix.recyclerview.SpacingDecoration;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class ProductListFragment extends TradeBaseFragment implements BondBalanceListener.BondBalanceCallback {

    private BondBalanceListener productModel;
    private ViewGroup rootView;
    /** The transport holds reply listeners weakly: the intro page (its query's listener) is kept until it shows. */
    private ProductListPage introPage;
    private RecyclerView recyclerView;
    private ProductListAdapter productAdapter;
    private OnProductSelectedListener productClickListener;
    private InteractionListener interactionListener;
    private boolean hasTitle = true;

    private DialogPresenter stateView;
    /**
     * Passed to the retry view; a click re-runs loadProducts.
     */
    private DebouncedClickListener retryListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View view) {
            loadProducts();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            productClickListener = (OnProductSelectedListener) context;
            interactionListener = (InteractionListener) context;
        }
        catch (ClassCastException ex) {
            throw new ClassCastException(context.toString()
                    + " must implement TtlProductClickListener, TtlInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // hasTitle stays true when there are no arguments, but arguments without the key give
            // false, the default of Bundle.getBoolean.
            hasTitle = getArguments().getBoolean("hasTitle");
        }
        productModel = new BondBalanceListener(this);
        stateView = DialogFactory.forFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ttl_productlist_fragment, viewGroup, false);
        // rootView is the container that receives the empty and retry views.
        this.rootView = (ViewGroup) view.findViewById(R.id.rootView);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both overlays are hidden on leaving, and onResume sends a fresh request on every return.
        this.stateView.hideRetry();
        this.stateView.hideEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadProducts();
    }
    private void loadProducts() {
        LoginAccount acc = AccountSession.getAccount(this.loginType);
        // With no logged-in account, nothing is requested and no progress appears.
        if (acc != null) {
            String errMsg = LoginInfoChecker.checkLoginInfo(acc == null ? "" : acc.sessionKey);
            boolean requested;
            // An invalid login is reported to the callback instead of sending the request
            if (errMsg != null && errMsg.length() > 0) {
                if (productModel.callback != null) {
                    // Nothing is sent and no progress is shown; the message goes to whatever
                    // callback productModel holds.
                    productModel.callback.onError(errMsg);
                }
                requested = false;
            } else {
                // The fixed function numbers are followed by the session key text, appended as it
                // stands.
                String params = "tc_mfuncno=1400&tc_sfuncno=1701&" + acc.sessionKey;
                HttpRequest.sendRequest(productModel.funcRegistry.appendReqSn("ttlproduct"), params, productModel);
                requested = true;
            }
            // Progress is shown only after a request was actually sent, and hiding the retry view
            // first clears the previous failure.
            if (requested) {
                this.stateView.hideRetry();
                this.stateView.showProgressWithCode(null, 0);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built here, before onResume's first loadProducts, so a reply to that load
        // finds it set.
        this.productAdapter = new ProductListAdapter(hasTitle);
        this.productAdapter.itemListener = this.productClickListener;
        this.productAdapter.toolbarListener = this.interactionListener;
        this.recyclerView.setAdapter(productAdapter);
        // Adds 8 dp of spacing between items, converted to pixels for the device.
        this.recyclerView.addItemDecoration(new SpacingDecoration((int) ResUtil.dpToPx(getContext(), 8.0F), false));

        if (this.hasTitle) {
            (introPage = new ProductListPage()).show(this.getActivity(), PrefKeys.ttlBusiInfo);
        }
    }

    @Override
    public void onBondBalanceList(ArrayList<BondBalanceItem> items) {
        this.stateView.dismissProgress();
        // An empty result clears the items already in the adapter and shows the empty view.
        if (items.size() > 0) {
            // The adapter takes the list reference itself and redraws all rows.
            this.productAdapter.products = items;
            this.productAdapter.notifyDataSetChanged();
        }
        else {
            this.productAdapter.products = items;
            this.productAdapter.notifyDataSetChanged();
            this.stateView.showEmptyView(this.rootView, null);
        }
    }

    @Override
    public void onError(String message) {
        this.stateView.dismissProgress();
        // A message error shows a warning and a retry view; onResponse below does the same with an
        // error dialog for the code.
        this.stateView.showWarning(message);
        this.stateView.showRetryView(this.rootView, null, this.retryListener);
    }

    @Override
    public void onResponse(ErrorCode errorCode) {
        this.stateView.dismissProgress();
        this.stateView.showErrorDialog(errorCode);
        this.stateView.showRetryView(this.rootView, null, this.retryListener);
    }
}
