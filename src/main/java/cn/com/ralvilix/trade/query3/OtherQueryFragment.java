/*
 * Menu of trade query entries: seven row views, each routed through one debounced click listener
 * to the matching callback on the host. onAttach requires the host context to implement
 * OtherQueryListener; onViewCreated finds the rows, attaches the listener to each, then tells the
 * host the view is ready.
 */
package cn.com.ralvilix.trade.query3;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

/**
 * 交易查询其他页面
 * 功能：提供跳转交易相关页面
 */

public final class OtherQueryFragment extends TradeBaseFragment {

    private OtherQueryListener listener;

    private View dzdLayout;
    private View jgdLayout;
    private View ypcContractLayout;
    private View wpcContractLayout;
    private View targetStockLayout;
    private View securityStockLayout;
    private View rqAvlLimitLayout;
    /**
     * One listener serves all seven rows; dispatchClick tells them apart by comparing the clicked
     * view with each stored row, and a view matching none is ignored. It calls the host without a
     * null check, relying on onAttach having set listener.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View view) {
            if (view.equals(dzdLayout)) {
                listener.onDzdClicked();
            } else if (view.equals(jgdLayout)) {
                listener.onJgdClicked();
            } else if (view.equals(ypcContractLayout)) {
                listener.onYpcContractClicked();
            } else if (view.equals(wpcContractLayout)) {
                listener.onWpcContractClicked();
            } else if (view.equals(targetStockLayout)) {
                listener.onTargetStockClicked();
            } else if (view.equals(securityStockLayout)) {
                listener.onSecurityStockClicked();
            } else if (view.equals(rqAvlLimitLayout)) {
                listener.onRqAvlLimitClicked();
            }
        }
    };

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host not implementing OtherQueryListener fails here with a ClassCastException
            // naming the context.
            listener = (OtherQueryListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement IOtherQueryMainListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.otherquery_main_fragment,
                container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each row id must exist in otherquery_main_fragment, because setOnClickListener is called
        // on the lookup result directly.
        dzdLayout = view.findViewById(R.id.dzdLL);
        dzdLayout.setOnClickListener(clickListener);
        jgdLayout = view.findViewById(R.id.jgdLL);
        jgdLayout.setOnClickListener(clickListener);
        ypcContractLayout = view.findViewById(R.id.ypcContractLL);
        ypcContractLayout.setOnClickListener(clickListener);
        wpcContractLayout = view.findViewById(R.id.wpcContractLL);
        wpcContractLayout.setOnClickListener(clickListener);
        targetStockLayout = view.findViewById(R.id.targetStockLL);
        targetStockLayout.setOnClickListener(clickListener);
        securityStockLayout = view.findViewById(R.id.securityStockLL);
        securityStockLayout.setOnClickListener(clickListener);
        rqAvlLimitLayout = view.findViewById(R.id.rqAvlLimitLL);
        rqAvlLimitLayout.setOnClickListener(clickListener);

        // Sent only after all seven rows have their click listener, so the host can react to taps
        // from then on.
        if (listener != null) {
            listener.onViewReady();
        }
    }
}
