/*
 * Fetches the rank data for one market and builds or refreshes the RankFragment's sections from
 * it. onResume starts a query through a QueryResponseHandler, which reports back to onResult with
 * an array of ResultBlocks. Each block becomes a section in the fragment's container, keyed by its
 * index in the array. On the first result for an index, the presenter inflates a header, picks a
 * layout and adapter by TargetType and tags the RecyclerView with that index. Later results find
 * the tagged view and only swap the adapter's rows. onStop sets the loader's cancelled flag and
 * calls cancelPending on its gate.
 */
package cn.com.ralvilix.hq.home;

import cn.com.ralvilix.hq.R;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.quote.Market;
import cn.com.ralvilix.quote.QueryResponseHandler;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRequest;
import cn.com.ralvilix.quote.TargetType;
import cn.com.ralvilix.recyclerview.GridDividerDecoration;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.EnumMap;

public final class RankPresenter implements QueryResponseHandler.ResultCallback {

    /**
     * Created once per presenter with this object as the callback; all later queries reuse it and
     * its gate.
     */
    private QueryResponseHandler loader = null;
    private RankFragment fragment;

    public RankPresenter(RankFragment fragment, Market hqType) {
        this.fragment = fragment;
        loader = new QueryResponseHandler(hqType, this);
    }

    @Override
    public final void onResult(QueryResponseHandler.ResultBlock[] blocks) {
        if (fragment != null) {
            RankFragment wf = fragment;
            // An empty result changes nothing, so existing sections keep their last rows.
            if (blocks.length == 0) {
                return;
            }
            int i = 0;
            for (int blen = blocks.length; i < blen; i++) {
                QueryResponseHandler.ResultBlock block = blocks[i];
                final StockRequest item = block.item;
                // The RecyclerView is tagged with the boxed index i, and findViewWithTag compares
                // tags with equals, so an Integer of the same value matches. Blocks must therefore
                // arrive in the same order in every result: block 2 always updates whatever
                // section was built for index 2.
                if (wf.container.findViewWithTag(i) == null) {
                    // INDEX and HGTAMOUNT sections get no header. Every other type gets a title
                    // and description, and clicking them passes this request to onMoreClick.
                    if (item.targetType != TargetType.INDEX && item.targetType != TargetType.HGTAMOUNT) {
                        // If the fragment has no Activity, nothing is added and no tag is set, so
                        // the next result tries to build the section again.
                        if (wf.getActivity() != null) {
                            View titleView = LayoutInflater.from(wf.getActivity()).inflate(R.layout.main_rank_title, wf.container, false);
                            TextView title = (TextView) titleView.findViewById(R.id.title);
                            title.setText(item.name == null ? "" : item.name);
                            TextView desc = (TextView) titleView.findViewById(R.id.desc);
                            desc.setText(item.desc);
                            titleView.setOnClickListener(new DebouncedClickListener() {
                                @Override
                                public final void dispatchClick(View view) {
                                    if (wf.moreListener != null) {
                                        wf.moreListener.onMoreClick(item);
                                    }
                                }
                            });
                            wf.container.addView(titleView);
                        }
                    }
                    ArrayList<EnumMap<StockField, Object>> dc = block.rows;
                    if (wf.getActivity() != null) {
                        // Layout choice: AH and RANK use main_rank_recyclerview2 and HGTAMOUNT
                        // uses main_rank_hksc_limit. SECTION, INDEX and a null type keep
                        // main_rank_recyclerview.
                        int layout = R.layout.main_rank_recyclerview;
                        final TargetType type;
                        if (item.targetType != null) {
                            type = item.targetType;
                            switch (type) {
                                case AH:
                                case RANK:
                                    layout = R.layout.main_rank_recyclerview2;
                                    break;
                                case SECTION:
                                    break;
                                case INDEX:
                                    break;
                                case HGTAMOUNT:
                                    layout = R.layout.main_rank_hksc_limit;
                                    break;
                            }
                        }
                        View container = LayoutInflater.from(wf.getActivity()).inflate(layout, wf.container, false);
                        RecyclerView rclView = (RecyclerView) container.findViewById(R.id.rclView);
                        rclView.setNestedScrollingEnabled(false);
                        // The update branch looks up this tag. Only the RecyclerView carries it;
                        // the header and wrapper do not.
                        rclView.setTag(i);
                        wf.container.addView(container);
                        if (item.targetType != null) {
                            switch (item.targetType) {
                                case RANK: {
                                    // RANK hands the request's sortField to StockColumnAdapter and
                                    // lists rows vertically with thin dividers, as AH does without
                                    // a sort field.
                                    StockField code = item.sortField;
                                    StockColumnAdapter adapter = new StockColumnAdapter(dc, code);
                                    adapter.setItemListener(wf.stockListener);
                                    rclView.setLayoutManager(new LinearLayoutManager(wf.getActivity()));
                                    rclView.setAdapter(adapter);
                                    rclView.addItemDecoration(new ThinDividerDecoration(wf.getActivity()));
                                    break;
                                }
                                case SECTION: {
                                    SectionAdapter adapter = new SectionAdapter(dc);
                                    adapter.setItemListener(wf.stockListener);
                                    rclView.setAdapter(adapter);
                                    // SECTION and INDEX both lay cells out three per row; only
                                    // SECTION adds grid dividers.
                                    rclView.setLayoutManager(new GridLayoutManager(wf.getActivity(), 3));
                                    rclView.addItemDecoration(new GridDividerDecoration(wf.getActivity()));
                                    break;
                                }
                                case INDEX: {
                                    IndexListAdapter adapter = new IndexListAdapter(dc);
                                    rclView.setAdapter(adapter);
                                    adapter.setItemListener(wf.stockListener);
                                    rclView.setLayoutManager(new GridLayoutManager(wf.getActivity(), 3));
                                    break;
                                }
                                case AH: {
                                    AhListAdapter adapter = new AhListAdapter(dc);
                                    adapter.setItemListener(wf.stockListener);
                                    rclView.setLayoutManager(new LinearLayoutManager(wf.getActivity()));
                                    rclView.setAdapter(adapter);
                                    rclView.addItemDecoration(new ThinDividerDecoration(wf.getActivity()));
                                    break;
                                }
                                // HGTAMOUNT gets no stock listener because HgtAmountAdapter has no
                                // row clicks. Instead, clicking the whole wrapper passes the
                                // request to onMoreClick, and the cells sit two per row.
                                case HGTAMOUNT: {
                                    HgtAmountAdapter adapter = new HgtAmountAdapter(dc);
                                    rclView.setAdapter(adapter);
                                    rclView.setLayoutManager(new GridLayoutManager(wf.getActivity(), 2));
                                    container.setOnClickListener(new DebouncedClickListener() {
                                        @Override
                                        public final void dispatchClick(View view) {
                                            if (wf.moreListener != null) {
                                                wf.moreListener.onMoreClick(item);
                                            }
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    }
                } else { // 只是更新内容
                    // On the update path, the tagged view is the RecyclerView itself.
                    // BaseStockAdapter subclasses swap their list and HgtAmountAdapter rebuilds
                    // its entries from the first row; notifyDataSetChanged then redraws either
                    // way. The header built earlier is left as it is.
                    RecyclerView rclView = (RecyclerView) wf.container.findViewWithTag(i);
                    if (rclView.getAdapter() != null) {
                        if (rclView.getAdapter() instanceof BaseStockAdapter) {
                            ((BaseStockAdapter) rclView.getAdapter()).setItems(block.rows);
                        } else if (rclView.getAdapter() instanceof HgtAmountAdapter) {
                            ((HgtAmountAdapter) rclView.getAdapter()).populate(block.rows);
                        }
                        rclView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public final void onResume() {
        // Runs only when the fragment is the visible pager page, so the hidden pages kept alive by
        // the pager send no queries.
        if (fragment.getUserVisibleHint()) {
            // cancel pending requests and issue a fresh market query
            int serial = loader.gate.nextSequence();
            loader.gate.cancelPending();
            loader.cancelled = false;
            loader.requestTag = "QueryMain" + serial;
            // The parameter string ends with the loader's session code, so each market page
            // queries with its own code.
            loader.queryParams = "tc_mfuncno=1100&tc_sfuncno=7&yh_kind=" + loader.session.code;
            loader.sendRequest();
        }
    }

    /**
     * Called from RankFragment.onPause and when the page becomes hidden. It sets the cancelled
     * flag, which onResume clears again before the next request, and calls cancelPending on the
     * gate.
     */
    public final void onStop() {
        loader.cancelled = true;
        loader.gate.cancelPending();
    }
}
