/*
 * Lists transferable positions. onResume requests them through PositionPresenter when logged in,
 * and shows loading only if a request was actually sent. Results return through PositionListener
 * to onPositionsLoaded, onError or onMessage. Each of these hides loading, and on failure a retry
 * view appears whose click repeats the request. The host activity, cast in onAttach, receives row
 * clicks through the adapter and is told on onRetry.
 */
package cn.com.ralvilix.trade.margin;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.net.task.ErrorCode;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade.OnStockItemClickListener;
import cn.com.ralvilix.trade.PositionAdapter;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

/**
 * 查询持仓
 */

public final class PositionFragment extends TradeBaseFragment implements PositionListeners.PositionListener {

    private final DialogApi messageHelper = new DialogManager();

    protected ViewGroup listContainer;

    private PositionPresenter presenter;
    private PositionAdapter adapter;

    private PositionFragmentListener listener;

    /**
     * Both retry views use this listener. It clears the retry view first, then shows loading only
     * when requestPositions reports that a request was sent.
     */
    private View.OnClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            messageHelper.hideRetry();
            // 发起网络请求
            if (presenter.requestPositions()) {
                messageHelper.showLoading(getContext(), listContainer);
            }
        }
    };

    @Override
    public void onError(ErrorCode error) {
        messageHelper.hideLoading();
        messageHelper.showError(getContext(), error);
        messageHelper.showRetry(getContext(), listContainer, null, clickListener);
    }

    @Override
    public void onPositionsLoaded(ArrayList<Position> values) {
        messageHelper.hideLoading();
        // A null or empty result shows the empty view but is still handed to the adapter.
        if (values == null || values.size() == 0) {
            messageHelper.showEmpty(getContext(), listContainer, null);
        }

        adapter.setItems(values);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PositionFragmentListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnStockItemClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PositionPresenter(this, loginType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_position_fragment, container, false);
        listContainer = (ViewGroup) view.findViewById(R.id.listKeeper);

        // 列表
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.listView);

        // The adapter is built here, after onAttach, so listener already holds the host activity.
        adapter = new PositionAdapter(listener);
        rv.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 发起请求
        boolean isRequesting = isLoggedIn() && presenter.requestPositions();
        if (isRequesting) {
            messageHelper.showLoading(getActivity(), listContainer);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onMessage(String message) {
        messageHelper.hideLoading();
        messageHelper.showShortToast(getContext(), message);
        // Unlike onError, a server message gets a short toast rather than showError, but both
        // paths offer retry.
        messageHelper.showRetry(getContext(), listContainer, null, clickListener);
    }

    @Override
    public void onRetry() {
        // The null check covers a call before attachment; the presenter calls this when the login
        // expires.
        if (listener != null) listener.onPositionAction();
    }

    public interface PositionFragmentListener extends OnStockItemClickListener {

        void onPositionAction();
    }
}
