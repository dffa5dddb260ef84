/*
 * Shows the trade records and holdings for one stock, using the code and name passed in the
 * fragment arguments. onViewCreated builds the data loader with this fragment as its listener,
 * then the adapter and the loading helper. onLoaded either shows a sign-in prompt or calls
 * requestData, whose query result comes back through the RecordListener callbacks. onDataLoaded
 * gives both lists to the adapter, and the no-data and error callbacks show a retry view that
 * sends the request again.
 */
package cn.com.ralvilix.talent.stockportfolio;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.TalentBaseFragment;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.talent.focus.TalentDataLoader;
import cn.com.ralvilix.talent.focus.TalentHoldingRecord;
import cn.com.ralvilix.talent.focus.TalentTradeRecord;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class TransferFragment extends TalentBaseFragment implements TalentDataLoader.RecordListener {

    /**
     * Read from the "stkCode" argument in onCreate and null when that argument is missing. It goes
     * into the request parameters and to the host in onResume.
     */
    private String stockCode;
    private String stockName;
    private ViewGroup rootView;
    private RecyclerView recyclerView;
    private DialogPresenter loadingHelper;
    /**
     * Its allowRefresh result decides whether a request error also opens an error dialog.
     */
    protected RefreshThrottle networkHelper = new RefreshThrottle();
    private FragmentListener fragmentListener;
    private TransferAdapter.OnPortfolioClickListener adapterListener;
    private TalentDataLoader dataLoader;
    private TransferAdapter adapter;

    /**
     * Host callbacks for reporting the shown stock and for starting the sign-in step.
     */
    public interface FragmentListener {
        void onStockResumed(String code, String name);
        void onSignClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            fragmentListener = (FragmentListener) context;
            adapterListener = (TransferAdapter.OnPortfolioClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement StockPortfolioFragment"
                    + ".FragmentListener, ,"
                    + "StockPortfolioAdapter.OnPortfolioClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            stockCode = arguments.getString("stkCode");
            stockName = arguments.getString("stkName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept as the container for the loading, retry and empty overlays.
        rootView = (ViewGroup) inflater.inflate(R.layout.portfolio_transferlist_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.rclView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the stock to the host on every resume, and the values may be null if the
        // arguments lacked them.
        fragmentListener.onStockResumed(stockCode, stockName);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader is built with this fragment as its listener. The adapter gets the click
        // listener taken from the host in onAttach.
        dataLoader = new TalentDataLoader(this);

        adapter = new TransferAdapter(adapterListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ThinDividerDecoration(getContext()));

        // Created last in onViewCreated, so onLoaded, requestData and the other callbacks that use
        // it must not run before this point.
        loadingHelper = DialogFactory.forFragment(this);
    }

    /**
     * One retry listener shared by onNoData and onRequestError, and both of them send the same
     * query again.
     */
    private DebouncedClickListener retryListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            requestData();
        }
    };

    /**
     * Clears the retry and empty states before sending; the response goes to dataLoader.
     */
    private void requestData() {
        loadingHelper.hideRetry();
        loadingHelper.hideEmpty();
        loadingHelper.showLoadingIn(rootView);
        // The query parameters end with the current stock code as the symbol value.
        String params = "tc_mfuncno=1100&tc_sfuncno=215&symbol=" + stockCode;
        // The request name gets a sequence tag from the loader's validator, and the loader itself
        // is passed as the callback.
        StockRequests.query(dataLoader.validator.appendReqSn("portfoliobasic"), params, dataLoader);
    }

    @Override
    public final void onLoaded(SignRecord signRecord) {
        if (signRecord == null || signRecord.account == null || signRecord.account.length() <= 0) {
            // Any existing retry view is removed first, and a sign-in prompt whose button calls
            // the host's onSignClick takes its place.
            loadingHelper.hideRetry();
            loadingHelper.showRetryViewWithTitle(rootView,
                    getString(R.string.ygSignTip),
                    getString(R.string.ygSignBtnText),
                    new DebouncedClickListener() {
                        @Override
                        public final void dispatchClick(View v) {
                            fragmentListener.onSignClick();
                        }
                    });
        } else {
            requestData();
        }
    }

    @Override
    public final void onNoData() {
        // An empty response gets the same retry view as a failed request, but no error dialog.
        loadingHelper.hideLoading();
        loadingHelper.showRetryView(rootView, (String) null, retryListener);
    }

    @Override
    public final void onRequestError(ErrorCode error) {
        loadingHelper.hideLoading();
        loadingHelper.showRetryView(rootView, (String) null, retryListener);
        // The retry view is always shown, and the dialog is added only when allowRefresh returns
        // true.
        if (networkHelper.allowRefresh()) {
            loadingHelper.showErrorDialog(error);
        }
    }

    @Override
    public void onDataLoaded(ArrayList<TalentTradeRecord> transferRecords, ArrayList<TalentHoldingRecord> positions) {
        loadingHelper.hideLoading();
        // The adapter accepts one null or empty list as long as the other has records, and it
        // shows only the non-empty section.
        if ((transferRecords != null && transferRecords.size() > 0) || (positions != null && positions.size() > 0)) {
            adapter.transferRecords = transferRecords;
            adapter.positions = positions;
            adapter.notifyDataSetChanged();
        } else {
            // The empty view is shown only when both lists are null or empty.
            loadingHelper.showEmptyView(rootView,null);
        }
    }
}
