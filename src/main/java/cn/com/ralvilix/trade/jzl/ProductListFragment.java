/*
 * Loads the product list and shows it through a ProductListAdapter. onCreate reads whether a
 * header is wanted and creates the list handler and the dialog helper. onViewCreated builds the
 * adapter and gives it the host listeners captured in onAttach. Each onResume calls reloadData,
 * which checks the session and either reports a warning or sends the list query with the handler
 * as the reply target. The handler calls back onProductList, onError or onRawFailure, which close
 * the progress dialog and then either fill the adapter, with term options derived from the rows,
 * or show a warning and possibly a retry view.
 */
package cn.com.ralvilix.trade.jzl;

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
import cn.com.ralvilix.jzl.JzlProduct;
import cn.com.ralvilix.jzl.JzlProductListHandler;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.recyclerview.SpacingDecoration;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;

public final class ProductListFragment extends TradeBaseFragment implements JzlProductListHandler.JzlProductListCallback{

    private RecyclerView recyclerView;
    private ProductListAdapter adapter;
    private JzlProductListHandler presenter;
    private ViewGroup rootView;
    /**
     * True when the fragment has no arguments. An argument bundle that lacks the key gives false,
     * because that is Bundle.getBoolean's default.
     */
    private boolean hasTitle = true;

    private DialogPresenter dialogPresenter;
    /** The transport holds reply listeners weakly: the info picture's page (its query's listener) is kept until it shows. */
    private PresenterFragment presenterFragment;
    private ProductClickListener clickListener;
    private NavigationListener interactionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement both interfaces; failing either cast aborts attach.
            clickListener = (ProductClickListener) context;
            interactionListener = (NavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement JzlProductClickListener, JzlInteractionListener");
        }
    }

    /**
     * Does nothing when no account is logged in for this fragment's login type.
     */
    private void reloadData() {
        //发起刷新
        LoginAccount account = AccountSession.getAccount(loginType);

        if (account != null) {
            String warning;

            if (account == null){
                warning = LoginInfoChecker.checkLoginInfo("");
            } else{
                warning = LoginInfoChecker.checkLoginInfo(account.sessionKey);

            }

            boolean sent = false;

            // A non-empty warning means the session failed the check. The query is not sent, and
            // the warning goes to the handler's listener instead.
            if (warning != null && warning.length() > 0) {
                if (presenter.listener != null) {
                    presenter.listener.onError(warning);
                }
            } else {
                StringBuilder sb = new StringBuilder("tc_mfuncno=1400");
                sb.append("&tc_sfuncno=").append("1729");
                sb.append('&').append(account.sessionKey);

                // The request name comes from the handler's funcIds for "jzlproduct", and the
                // handler itself receives the reply.
                String token = presenter.funcIds.appendReqSn("jzlproduct");
                HttpRequest.sendRequest(token, sb.toString(), presenter);

                sent = true;
            }

            if (sent) {
                // Progress appears only when a request actually went out, so a failed session
                // check leaves no spinner to dismiss.
                dialogPresenter.showProgressWithCode(null, 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();

        if (bundle != null){
            hasTitle = bundle.getBoolean("hasTitle");
        }

        presenter = new JzlProductListHandler(this);
        // Created here, before onViewCreated and onResume, because both reloadData and the
        // callbacks use it.
        dialogPresenter = DialogFactory.forFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.ttl_productlist_fragment, container, false);
        rootView = (ViewGroup)view.findViewById(R.id.rootView);
        recyclerView = (RecyclerView)view.findViewById(R.id.listView);

        return view;
    }

    /**
     * A retry tap runs the same load path as onResume.
     */
    private final DebouncedClickListener retryListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            reloadData();
        }
    };

    @Override
    public void onError(String reason) {
        dialogPresenter.dismissProgress();
        dialogPresenter.showWarning(reason);

        // The retry view is offered only when the list is empty. With a header, the count is at
        // least 1, so retry never appears in that variant.
        if (adapter.getItemCount() == 0) {
            dialogPresenter.showRetryView(rootView, null, retryListener);
        }
    }

    @Override
    public void onRawFailure(ErrorCode ec) {
        dialogPresenter.dismissProgress();
        dialogPresenter.showErrorDialog(ec);

        if (adapter.getItemCount() == 0) {
            dialogPresenter.showRetryView(rootView, null, retryListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the page removes the retry and empty overlays; onResume loads again in any case.
        dialogPresenter.hideRetry();
        dialogPresenter.hideEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ProductListAdapter(hasTitle);
        adapter.clickListener = clickListener;
        adapter.interactionListener = interactionListener;
        recyclerView.setAdapter(adapter);
        // Adds 8 dp of spacing, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpacingDecoration((int) ResUtil.dpToPx(getContext(), 8f), false));

        // The info picture page is shown only in the variant with a header.
        if (hasTitle) {
            presenterFragment = new PresenterFragment();
            presenterFragment.show(getActivity(), PrefKeys.jzlBusiInfo);
        }
    }
    //----------------------------- interface for jzl list handler --------------------------------------

    @Override
    public void onProductList(ArrayList<JzlProduct> rows) {
        dialogPresenter.dismissProgress();

        // An empty reply leaves the previous adapter contents in place and shows the empty view
        // over them.
        if (rows.size() > 0){
            adapter.allProducts = rows;

            // Used as a set, so each distinct ghDays is listed once, in order of first appearance.
            // For example, rows with 7, 30, 7 give the options 全部期限, 7天, 30天.
            HashMap<String, Object> days = new HashMap<>();

            ArrayList<String> scopes = new ArrayList<>();
            scopes.add("全部期限");

            for (JzlProduct p: rows) {
                if(!days.containsKey(p.ghDays)){
                    days.put(p.ghDays, null);
                    String timeTag = p.ghDays + "天";
                    scopes.add(timeTag);
                }
            }
            days.clear();

            adapter.expiryOptions = scopes;
            // A new list is assigned here, so filterProducts or addAll fills this fresh object.
            adapter.filteredProducts = new ArrayList<>();

            // selectedIndex is kept from earlier loads and is applied by index against the new
            // option list.
            if (adapter.selectedIndex > 0 && adapter.selectedIndex < adapter.expiryOptions.size()){
                adapter.filterProducts();
            }else{
                adapter.filteredProducts.addAll(rows);
            }

            adapter.notifyDataSetChanged();
        } else {
            dialogPresenter.showEmptyView(rootView, null);
        }
    }
}
