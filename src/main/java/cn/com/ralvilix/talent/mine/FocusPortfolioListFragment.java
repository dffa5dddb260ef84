/*
 * Shows the portfolios the user follows by plugging PortfolioListTask, FocusPortfolioPageTask and
 * FocusGroupListAdapter into the base page, with an AddPortfolioTabFragment bar and a
 * NoFocusPortfolioPage header. Row taps, header help taps and keyword changes are passed on to
 * callbacks the host activity must implement.
 */
package cn.com.ralvilix.talent.mine;

import android.content.Context;

import cn.com.ralvilix.talent.focus.FocusListManager;
import cn.com.ralvilix.talent.focus.FocusPortfolioPageTask;
import cn.com.ralvilix.talent.focus.PortfolioListTask;
import cn.com.ralvilix.talent.focus.ZhFocusItem;
import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.talent.portfolio.ItemClickListener;
import cn.com.ralvilix.talent.portfolio.PeriodType;
import cn.com.ralvilix.widget.RecyclerAdapterBase;

/**
 * 我关注的组合
 */
public final class FocusPortfolioListFragment extends FocusMinePageFragment implements FocusTipView.TipClickListener {

    private ItemClickListener portfolioClickListener;
    private PortfolioCallback findPortfolioListener;

    @Override
    public FocusListManager createDataSource() {
        return new PortfolioListTask(this);
    }

    @Override
    public PagedQuery<ZhFocusItem> createLoader() {
        return new FocusPortfolioPageTask(this);
    }

    @Override
    public RecyclerAdapterBase createAdapter() {
        return new FocusGroupListAdapter(this);
    }

    @Override
    public boolean loadData(String queryText) {
        // Sends the query text as the zidlist parameter, so "abc" becomes "&zidlist=abc".
        String q = "&zidlist=" + queryText;
        return ((FocusPortfolioPageTask) loader).requestNextPage(q);
    }

    @Override
    protected FindBarView createBar(Context context) {
        return new AddPortfolioTabFragment(context, this);
    }

    @Override
    protected FocusTipView createHeader(Context context) {
        NoFocusPortfolioPage view = new NoFocusPortfolioPage(context);
        // Registers this fragment so that a help tap on the header reaches onHelpClick.
        view.setClickListener(this);
        return view;
    }

    @Override
    public void accept(Object item) {
        // The base class is used raw, so items arrive as Object and must be cast. Only portfolios
        // in normal status open their detail page.
        ZhFocusItem positiveQueryItem = (ZhFocusItem) item;
        if (positiveQueryItem.isStatusNormal()) { //if status is normal, enter detail page
            portfolioClickListener.onItemClick(positiveQueryItem.zid);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement both ItemClickListener and PortfolioCallback, or attaching fails
        // with a ClassCastException that names the context.
        try {
            portfolioClickListener = (ItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PortfolioClickListener");
        }

        try {
            findPortfolioListener = (PortfolioCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FindPortfolioListener");
        }
    }

    // begin overriding methods from FocusTipView.TipClickListener
    @Override
    public void onHelpClick() {
        // A help tap on the header asks the host to refresh.
        findPortfolioListener.onRefresh();
    }
    // end overriding methods from FocusTipView.TipClickListener

    @Override
    public void onKeywordChanged(String keyword) {
        // The keyword is read as a period code and converted by PeriodType.fromCode before it
        // reaches the host.
        findPortfolioListener.onPortfolioSelected(PeriodType.fromCode(keyword));
    }
}
