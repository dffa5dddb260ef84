/*
 * Shows a paged list of portfolios for one PeriodType, with tabs that switch between the periods
 * or between the two portfolio kinds. loadData sends a page request with parser as the callback.
 * The parser reports back through onWatchList, onLoaded, onRequestFailed or onErrorMessage, and
 * these unlock pager, update the status views and append results to items. loadData sends only
 * when pager.isAvailable(); scrollListener fetches the next page at the list's end. A tab change
 * resets items, pager, adapter and scrollListener, then loads the first page again.
 */
package cn.com.ralvilix.talent.portfolio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.recyclerview.EndlessScrollListener;
import cn.com.ralvilix.recyclerview.LoadState;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.TalentBaseFragment;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.talent.focus.ZhWatchItem;
import cn.com.ralvilix.talent.focus.ZhWatchParser;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.util.ResUtil;
import com.net.task.ErrorCode;

import java.util.ArrayList;

/**
 * 组合精选List页
 */
public final class PortfolioListFragment extends TalentBaseFragment
        implements TabLayout.OnTabSelectedListener, ZhWatchParser.ZhWatchCallback {

    /**
     * Indexed by PeriodType.sortIndex for DAY through YEAR.
     */
    private static final String[] periodLabels = new String[]{"近一日", "周", "月", "季", "年"};
    /**
     * Indexed by sortIndex for WINNING (0) and PRUDENT (1).
     */
    private static final String[] typeLabels = new String[]{"常胜组合", "稳健组合"};
    private String[] tabTitles;
    /**
     * Starts from the "portfoliotype" argument, or WEEK if that is absent, then follows the
     * selected tab within the same family.
     */
    private PeriodType portfolioType;
    private FraListener fraListener;
    private RecyclerView recyclerView;
    private PositionListAdapter adapter;
    /**
     * Holds every page loaded so far for the current tab, or null before the first page arrives.
     * The last item's postStr is the cursor for the next page.
     */
    private ArrayList<ZhWatchItem> items;
    private FocusRequestListener clickListener;

    private DialogPresenter statusView = null;

    private LoadState pager;
    private ZhWatchParser parser;

    /**
     * Decides, through allowRefresh(), whether an error dialog or warning is shown.
     */
    private RefreshThrottle networkChecker = new RefreshThrottle();

    /**
     * 滚动翻页监听器
     */
    private EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            // Scroll paging keeps the list visible and shows no full-screen loading view.
            loadData(false);
        }
    };

    /**
     * Passing true hides the list and shows the loading view; first loads, tab changes and retries
     * do this.
     */
    private void loadData(boolean containVisible) {
        statusView.hideRetry();
        statusView.hideEmpty();

        // Nothing is sent unless pager allows it. pager.locked is set below and cleared by every
        // response callback.
        if (pager.isAvailable()) {
            String labelType = portfolioType.code;
            // 以上一页最后一项的poststr继续翻页
            String postStr;
            if (items != null && items.size() != 0) {
                postStr = items.get(items.size() - 1).postStr;
            } else {
                postStr = "";
            }
            String params = "tc_mfuncno=1100&tc_sfuncno=210&labeltype=" + labelType;
            String pageParams = params + "&count=10";
            // Example: a WEEK first page sends
            // tc_mfuncno=1100&tc_sfuncno=210&labeltype=2&count=10, and later pages add &poststr=
            // with the cursor. A null or empty cursor omits poststr, so the request is for the
            // first page.
            String query = postStr != null && postStr.length() > 0 ? pageParams + "&poststr=" + postStr : pageParams;
            // The request name passes through parser.validator.appendReqSn, and parser receives
            // the reply.
            StockRequests.query(parser.validator.appendReqSn("portfoliolist"), query, parser);

            // The lock is set only after the request is sent.
            pager.locked = true;
            if (containVisible) {
                recyclerView.setVisibility(View.GONE);
                statusView.showLoadingIn((ViewGroup) getView());
            }
        }
    }

    @Override
    public void onWatchList(ArrayList<ZhWatchItem> list) {

        pager.locked = false;
        statusView.hideLoading();
        // Only the first page, while items is still null, can bring up the empty view. An empty
        // later page leaves the list as it is.
        if (items == null && list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            statusView.hideLoading();
            statusView.showEmptyView((ViewGroup) getView(), null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(list);
        // pager gets the size of the page just received. It was built with 10, the same count that
        // each request asks for.
        pager.checkPosition(list.size());

        // The adapter is handed the same growing list each time.
        adapter.setPositions(items);
    }

    @Override
    public void onLoaded(SignRecord record) {
        // hasAcc is true only for a non-null record with a non-empty account.
        boolean hasAcc = (record != null && record.account != null && record.account.length() > 0);
        adapter.maskCode = hasAcc;
    }

    @Override
    public void onRequestFailed(ErrorCode ec) {

        pager.locked = false;
        statusView.hideLoading();
        // When rows are already shown, the failure becomes a throttled dialog. When there are
        // none, the list is replaced by a retry view that reloads behind the loading view.
        if (adapter.getItemCount() != 0) {
            if (networkChecker.allowRefresh())
                statusView.showErrorDialog(ec);
        } else {
            recyclerView.setVisibility(View.GONE);
            statusView.showRetryView((ViewGroup) this.getView(), null,
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(true);
                }
            });
        }
    }

    @Override
    public void onErrorMessage(String message) {
        pager.locked = false;
        statusView.hideLoading();
        // The warning appears only when networkChecker allows it.
        if (networkChecker.allowRefresh())
            statusView.showWarning(message);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Clears the old tab's rows and paging state before loading, so the cursor starts empty.
        items = null;
        pager.clear();
        adapter.setPositions(null);
        scrollListener.clear();
        // Maps the tab position back to a PeriodType in the current family; for example, tab 3 in
        // period mode gives SEASON, and tab 1 in kind mode gives PRUDENT. At most one of the two
        // ifs changes the value, since fromIndex keeps the family.
        if (portfolioType != null && !portfolioType.isCombinationWinning())
            portfolioType = PeriodType.fromIndex(tab.getPosition(), false);
        if (portfolioType != null && portfolioType.isCombinationWinning())
            portfolioType = PeriodType.fromIndex(tab.getPosition(), true);
        loadData(true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement both interfaces, or attaching fails with a
            // ClassCastException that names it.
            fraListener = (FraListener) context;
            clickListener = (FocusRequestListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PortfolioListFragment.FraListener, PortfolioClickUpdateListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument holds the PeriodType itself, stored as a Serializable.
            portfolioType = (PeriodType) bundle.getSerializable("portfoliotype");
        }
        if (portfolioType == null)
            portfolioType = PeriodType.WEEK;
        // Created here, before any view exists, because loadData and every callback use it.
        statusView = DialogFactory.forFragment(PortfolioListFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.portfolio_list_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcvView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        recyclerView.addOnScrollListener(scrollListener);
        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The family of portfolioType decides which set of tab labels is shown.
        if (portfolioType.isCombinationWinning())
            tabTitles = typeLabels;
        else tabTitles = periodLabels;
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tabLayout.addTab(tab);

            View tabV = LayoutInflater.from(getContext()).inflate(R.layout.tablayout_item, null);
            TextView tabTitleV = (TextView) tabV.findViewById(R.id.titlev);
            tabTitleV.setText(tabTitles[i]);
            int[] attrs= new int[]{R.attr.commonTabTextColor, R.attr.commonTabSelectedTextColor};
            int[] colors = ResUtil.getColors(getContext(), attrs);
            ColorStateList colorList = ResUtil.createColorStateList(colors[0], colors[0], colors[1], colors[1]);
            tabTitleV.setTextColor(colorList);
            tabV.findViewById(R.id.dividerView).setVisibility(View.INVISIBLE);
            tab.setCustomView(tabV);

            // Together, these two checks select the tab at portfolioType.sortIndex in either
            // family.
            if (!portfolioType.isCombinationWinning() && i == portfolioType.sortIndex)
                tab.select();
            if (portfolioType.isCombinationWinning() && i == portfolioType.sortIndex)
                tab.select();
        }

        // The listener is added after the initial tab.select(), so that selection does not start a
        // load before pager, parser and adapter exist in onViewCreated.
        tabLayout.addOnTabSelectedListener(PortfolioListFragment.this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 10 matches the count=10 that loadData requests per page.
        pager = new LoadState(10);
        parser = new ZhWatchParser(this);
        adapter = new PositionListAdapter(clickListener);
        recyclerView.setAdapter(adapter);

        // The first load hides the list behind the loading view, and then the host is told the
        // fragment is ready.
        loadData(true);
        if (fraListener != null) fraListener.onReady();
    }

    /**
     * Implemented by the host activity, as onAttach requires.
     */
    public interface FraListener {
        void onReady();
    }
}
