/*
 * Shows the list of new share issues open for subscription today, lets the user tick any subset of
 * them, and passes either the ticked issues or a tapped issue to the host through
 * OnSgzFragmentListener. Loading goes through updateView. Until dataFlag is set, it calls refresh,
 * which shows a loading overlay and asks the NewSubscriptionHandler for data, and the reply
 * arrives in onSubscriptionList or onError. The list, its date and dataFlag are kept in the
 * saved-state bundle, so a recreated fragment redraws from that copy instead of asking again.
 * Selection lives in the adapter's selectedItems, and onSelectionChanged keeps the buy button and
 * the select-all box in step with it.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.task.ErrorCode;

import java.util.ArrayList;

import cn.com.ralvilix.subscription.IssueDetail;
import cn.com.ralvilix.subscription.NewSubscriptionHandler;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.util.DateUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;

/**
 * 新股申购-申购中列表
 */
public final class NewStockSgzFragment extends Fragment implements NewSubscriptionHandler.NewSubscriptionCallback, NewStockAdapter.OnNewStockActionListener {

    /**
     * Its check state is set by showNewStocks and onSelectionChanged, and clicking it runs
     * setAllSelected with the new state.
     */
    public CheckBox allSelectBox;

    private OnSgzFragmentListener listener;
    private LinearLayout rootLayout;
    private LinearLayout dataLayout;
    private TextView amountTipView;
    private TextView dateView;
    private Button buyButton;
    private RecyclerView recyclerView;
    private NewStockAdapter adapter;
    private NewSubscriptionHandler presenter;
    /**
     * Overlay helper for the loading, retry, empty and error states, drawn into rootLayout.
     */
    private DialogApi stateView = new DialogManager();
    private String date;
    private ArrayList<IssueDetail> newStocks;
    /**
     * True once a list has arrived from the handler or been restored, which makes updateView
     * redraw the cached list instead of requesting it again.
     */
    private boolean dataFlag = false;

    public NewStockSgzFragment() {
        // Required empty public constructor
    }

    /**
     * Results come back through onSubscriptionList or onError, which hide the loading overlay;
     * before onViewCreated has built the presenter, only the overlay appears.
     */
    private void refresh() {
        stateView.showLoading(getActivity(), rootLayout);
        stateView.hideRetry();
        if (presenter != null) {
            presenter.requestSubscriptions();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnSgzFragmentListener; otherwise the cast failure is
        // rethrown with a message naming the context.
        try {
            listener = (OnSgzFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSgzFragmentListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must match the ones written in onSaveInstanceState; a restored dataflag of
        // true lets updateView skip the request.
        if (savedInstanceState != null) {
            date = savedInstanceState.getString("date");
            newStocks = (ArrayList<IssueDetail>) savedInstanceState.getSerializable("list");
            dataFlag = savedInstanceState.getBoolean("dataflag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newstock_sgz_fragment, container, false);
        rootLayout = (LinearLayout) view.findViewById(R.id.rootView);
        dataLayout = (LinearLayout) view.findViewById(R.id.dataView);
        amountTipView = (TextView) view.findViewById(R.id.sgAmountTipTv);
        dateView = (TextView) view.findViewById(R.id.sgDateTv);
        allSelectBox = (CheckBox) view.findViewById(R.id.allSelectCb);
        allSelectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllSelected(allSelectBox.isChecked());
            }
        });
        buyButton = (Button) view.findViewById(R.id.yjsgBtn);
        buyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (listener != null) {
                    // The adapter's own selection list is handed over as is, so the host receives
                    // the same list object the adapter keeps changing.
                    final ArrayList<IssueDetail> selectedItems = (adapter == null ? null : adapter.selectedItems);
                    if (selectedItems != null) {
                        listener.onBuyAll(selectedItems);
                    }
                }
            }
        });
        // The button starts disabled, and onSelectionChanged enables it once at least one item is
        // selected.
        buyButton.setEnabled(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rcvView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new NewStockAdapter(this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every overlay is dropped when the fragment leaves the foreground, so none lingers over
        // the layout.
        stateView.hideLoading();
        stateView.hideRetry();
        stateView.hideEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a visible fragment loads here; a hidden one loads later, when setUserVisibleHint
        // reports it visible.
        if (getUserVisibleHint()) {
            updateView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys that onCreate reads back.
        outState.putSerializable("list", newStocks);
        outState.putString("date", date);
        outState.putBoolean("dataflag", dataFlag);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler is created after the views exist and reports back through this fragment's
        // callback methods.
        presenter = new NewSubscriptionHandler(this);
    }

    @Override
    public void onSubscriptionList(String date, ArrayList<IssueDetail> issueDetails) {
        // The update is skipped when no activity is attached, since showNewStocks needs the
        // activity for its overlays and string resources.
        if (getActivity() != null) {
            stateView.hideLoading();
            this.newStocks = issueDetails;
            this.date = date;
            dataFlag = true;
            showNewStocks();
        }
    }

    @Override
    public void onError(ErrorCode errorCode) {
        stateView.hideLoading();
        stateView.showError(getActivity(), errorCode);
        // The retry overlay's click listener calls refresh again, which restarts the request.
        stateView.showRetry(getActivity(), rootLayout, null, retryListener);
    }

    private void updateView() {
        if (!dataFlag) {
            refresh();
        } else {
            showNewStocks();
        }
    }

    /**
     * A null or empty list shows the empty-state tip and hides dataLayout. Otherwise the rows are
     * bound and every item starts selected; for example, four issues give the tip "今日可申购4新股", and
     * a null date leaves the date text empty.
     */
    private void showNewStocks() {
        if (newStocks == null || newStocks.size() == 0) {
            stateView.showEmpty(getActivity(), rootLayout, getString(R.string.newstockSgzNoDataTip));
            dataLayout.setVisibility(View.GONE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            adapter.items = newStocks;
            adapter.notifyDataSetChanged();
            final String amount = "今日可申购" + newStocks.size() + "新股";
            amountTipView.setText(amount);
            dateView.setText(date == null ? "" : DateUtil.toDashedDate(date));
            allSelectBox.setChecked(true);
            setAllSelected(true);
        }
    }

    /**
     * Uses adapter directly, so it must only be called after onCreateView has created it. The
     * selection is rebuilt from nothing: it is cleared, then filled with every item when selected
     * is true and items exist, so false always leaves it empty.
     */
    public void setAllSelected(boolean selected) {
        // select all items or none, then refresh the button state
        adapter.selectedItems.clear();
        if (selected && adapter.items != null) {
            adapter.selectedItems.addAll(adapter.items);
        }
        if (adapter.listener != null) {
            adapter.listener.onSelectionChanged();
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Field initializers run at construction, so this listener already exists when onError hands
     * it to the retry overlay.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh();
        }
    };
    /**
     * The button text shows the selected count. For example, 2 of 5 selected gives "一键申购(2)", an
     * enabled button and an unchecked box, while 5 of 5 checks the box. With zero items the box
     * stays unchecked even though both counts are 0, because itemCount must be positive.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onSelectionChanged() {
        if (adapter != null) {
            final ArrayList<IssueDetail> selectedItems = adapter.selectedItems;
            final int selectedCount = selectedItems == null ? 0 : selectedItems.size();

            final int itemCount = adapter.getItemCount();
            buyButton.setText("一键申购(" + selectedCount + ")");
            buyButton.setEnabled(selectedCount > 0);
            allSelectBox.setChecked(selectedCount == itemCount && itemCount > 0);
        }
    }

    @Override
    public void onItemClick(IssueDetail item) {
        // The tapped issue goes to the host only if one is attached.
        if(listener!=null) listener.onStockSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            updateView();
        }
    }

    /**
     * 新股申购-申购中列表回调接口
     */
    public interface OnSgzFragmentListener {
        /**
         * 一键申购
         * @param issueDetailsList 新股列表
         */
        void onBuyAll(ArrayList<IssueDetail> issueDetailsList);

        /**
         * 新股选择
         * @param issueDetail 新股基本信息
         */
        void onStockSelected(IssueDetail issueDetail);
    }
}
