/*
 * One market page of ranked stock sections. It reads its Market from the "hqType" argument and
 * exposes an empty LinearLayout that RankPresenter fills with section views. It starts or stops
 * the presenter's querying as the page resumes, pauses or becomes visible in the pager. The host
 * must implement both OnMoreClickListener and OnSectionItemListener. Both references are cleared
 * on detach, which is why the presenter checks them for null.
 */
package cn.com.ralvilix.hq.home;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.quote.Market;
import cn.com.ralvilix.quote.StockRequest;

public final class RankFragment extends Fragment {

    public interface OnMoreClickListener {
        void onMoreClick(StockRequest request);
    }

    /**
     * Package-visible so that RankPresenter can call it from section header clicks.
     */
    OnMoreClickListener moreListener;

    OnSectionItemListener stockListener;

    private Market hqType;
    private RankPresenter presenter;

    /**
     * Target for all section views; RankPresenter adds to it and finds existing sections by tag.
     */
    LinearLayout container;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            moreListener = (OnMoreClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnMoreClickListener");
        }

        try {
            stockListener = (OnSectionItemListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnStockItemClickListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_rank, container, false);
        // Default used when reading the arguments throws, for example when no arguments are set. A
        // Bundle that lacks the key yields null instead.
        hqType = Market.HUSHEN;
        try {
            hqType = (Market) getArguments()
                    .getSerializable("hqType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.container = (LinearLayout) view.findViewById(R.id.rankLL);
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        moreListener = null;
        stockListener = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        presenter.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created only once the view exists, because onResult adds views to
        // container.
        presenter = new RankPresenter(this, hqType);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onViewCreated, when no presenter exists yet.
        // RankPresenter.onResume also checks the hint, so only the visible page sends a query.
        if (presenter != null) {
            if (isVisibleToUser) {
                presenter.onResume();
            } else {
                presenter.onStop();
            }
        }
    }
}
