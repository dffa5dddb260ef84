/*
 * Lists the available products and lets the host activity react to a selection. onCreate builds a
 * ProductsLoader, onViewCreated attaches a ProductAdapter wired to the host's
 * ProductSelectListener, and onResume starts the load. The loader answers through the
 * ProductsContract.ProductsView methods. Failures clear the list and show a retry view whose click
 * starts the loader again.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.otc.ProductListQuery;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.net.task.ErrorCode;

public final class ProductsFragment extends TradeBaseFragment implements ProductsContract.ProductsView {
    public interface ProductSelectListener {
        void onProductSelected(Bundle args);
    }

    private ProductSelectListener listener;
    private ViewGroup container;
    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    private ProductsLoader loader;
    private DialogApi messenger;

    /**
     * Hides the retry view and restarts the load; the loading view appears only when start
     * actually sent a request. If the session check fails, start calls onMessage, which shows the
     * retry view again.
     */
    private View.OnClickListener retryListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            messenger.hideRetry();
            if (loader.start()) {
                messenger.showLoading(getContext(), container);
            }
        }
    };

    @Override
    public void onError(ErrorCode error) {
        messenger.hideLoading();
        messenger.showError(getContext(), error);
        // Clearing the adapter empties the list, so stale rows are not left behind the retry view.
        adapter.setData(null);
        messenger.showRetry(getContext(), container, null, retryListener);
    }

    @Override
    public void onProductsLoaded(ProductListQuery products) {
        messenger.hideLoading();
        // With zero rows the empty view is shown; the adapter still receives the result and then
        // draws no rows.
        if (products.result.rowCount == 0) {
            messenger.showEmpty(getContext(), container, null);
        }
        adapter.setData(products);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement ProductSelectListener; it is passed to the adapter
            // so that row taps reach the activity.
            this.listener = (ProductSelectListener)context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()+" must implement "+ProductSelectListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messenger = new DialogManager();
        loader = new ProductsLoader(this, loginType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.otc_products_fragment, container, false);
        this.container = root.findViewById(R.id.listKeeper);
        this.recyclerView = root.findViewById(R.id.listView);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Products load only while an account is logged in under loginType. After one successful
        // load, returning to the screen sends no new request.
        if (isLoggedIn()) {
            if (loader.start()) {
                messenger.showLoading(getActivity(), container);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Created after onCreateView has found the RecyclerView and before onResume starts the
        // load, so loader callbacks find the adapter in place.
        adapter = new ProductAdapter(getContext(), listener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onMessage(String error) {
        messenger.hideLoading();
        messenger.showShortToast(getContext(), error);
        adapter.setData(null);
        messenger.showRetry(getContext(), container, null, retryListener);
    }
}
