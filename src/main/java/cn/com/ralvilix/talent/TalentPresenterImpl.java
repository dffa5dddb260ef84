/*
 * Loads the talent home screen's data and pushes it into a TalentView. start sets the message bar
 * from today's latest portfolio message, asks for the best portfolios, and has a new
 * TalentStateStore load with this presenter as listener. The SignRecord callback then branches:
 * signed in, it requests the watched id lists, and onIdsLoaded queries watched portfolio details,
 * keeps the consultant ids and defaults to tab 1; signed out, it defaults to tab 0. tabPosition is
 * -1 until a tab is chosen, so a saved or user-chosen tab is never replaced by these defaults.
 */
package cn.com.ralvilix.talent;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.message.PortfolioMessage;
import cn.com.ralvilix.message.PortfolioStore;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.talent.consult2.FocusTabType;
import cn.com.ralvilix.talent.focus.ConsultantListLoader;
import cn.com.ralvilix.talent.focus.IdListLoader;
import cn.com.ralvilix.talent.focus.RequestSender;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.talent.focus.TagLoader;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.focus.TalentStateStore;
import cn.com.ralvilix.talent.focus.ViewListLoader;
import cn.com.ralvilix.talent.focus.WatchedPovLoader;
import cn.com.ralvilix.talent.focus.ZhFocusItem;
import cn.com.ralvilix.talent.portfolio.TradeFlagHelper;
import cn.com.ralvilix.util.MessageFormatter;
import com.net.task.ErrorCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the callback for every loader it owns, so each response lands in one of the overridden
 * methods below and is sent on to the view.
 */
public final class TalentPresenterImpl implements PagedQuery.Listener<TalentDetail>, TalentStateStore.StateListener,
        IdListLoader.IdListCallback, ConsultantListLoader.ConsultantListCallback,
        TagLoader.TagCallback, TalentContract.TalentPresenter {
    // 我的关注
    private IdListLoader watchedPovLoader;
    private ConsultantListLoader watchedPortfolioLoader;

    // 关注用户发表的观点
    private WatchedPovLoader watchedDetailLoader;
    /**
     * Set by onIdsLoaded; until then, or when signed out, tab 1 has nothing to load and shows its
     * empty state.
     */
    private String[] watchedIds;

    // 投顾观点
    private ViewListLoader viewLoader;
    private TagLoader bestPortfolioLoader;
    private TalentContract.TalentView view;
    /**
     * Shares its name with loadTabData's parameter; that method writes the parameter into this
     * field.
     */
    private int tabPosition = -1;

    /**
     * tabPos is the restored tab, or -1 when there is none.
     */
    public TalentPresenterImpl(TalentContract.TalentView view, int tabPos) {
        this.view = view;
        this.tabPosition = tabPos;
        watchedPovLoader = new IdListLoader(this);
        watchedPortfolioLoader = new ConsultantListLoader(this);
        bestPortfolioLoader = new TagLoader(this);
        watchedDetailLoader = new WatchedPovLoader(this);
        // Both viewpoint loaders fetch three items per page, since the home screen shows only a
        // short preview.
        watchedDetailLoader.setPageSize(3);
        viewLoader = new ViewListLoader(FocusTabType.New, this);
        viewLoader.setPageSize(3);
    }

    /**
     * Passes a loader's error text to the view's retry state.
     */
    @Override
    public final void onError(String errorMessage) {
        this.view.showErrorMessage(errorMessage);
    }

    /**
     * An empty account is treated the same as a null record, that is, as signed out.
     */
    @Override
    public final void onLoaded(SignRecord record) {
        if (record != null && record.account.length() > 0) {
            RequestSender.sendRequest("EliconsWatchedPortPovIds", "tc_mfuncno=1800&tc_sfuncno=16&custid=" + record.account,
                    watchedPovLoader);
        } else {
            // Defaults to the latest tab only when no tab has been restored or chosen; selectTab
            // does not fire the tab listener, so loadTabData is called here directly.
            if (tabPosition == -1) {
                view.selectTab(0);
                tabPosition = 0;
            }
            loadTabData(tabPosition);
        }
    }

    /**
     * Both arrays come from the watched-id request sent in onLoaded; a null zidList hides the
     * watched portfolio section without a query.
     */
    @Override
    public final void onIdsLoaded(String[] zidList, String[] uidlist) {
        if (zidList != null) {
            // Ids are joined with a trailing pipe, for example {"7","9"} gives zidlist=7|9|. A
            // non-null empty array still sends the query with an empty list.
            StringBuilder builder = new StringBuilder("tc_mfuncno=1100&tc_sfuncno=202&zidlist=");
            for (String id : zidList) {
                builder.append(id).append("|");
            }
            StockRequests.query("WatchedPortfolioDetail", builder.toString(), watchedPortfolioLoader);
        } else {
            view.showWatchedPortfolios(null);
        }

        // Stored before loadTabData runs, because tab 1 builds its request from these ids.
        watchedIds = uidlist;
        // Signed-in users with no chosen tab default to the followed tab.
        if (tabPosition == -1) {
            view.selectTab(1);
            tabPosition = 1;
        }
        loadTabData(tabPosition);
    }

    /**
     * Records the tab, starts its first page, and returns whether a request went out, which the
     * fragment uses to decide whether to show loading.
     */
    @Override
    public final boolean loadTabData(int tabPosition) {
        this.tabPosition = tabPosition;

        boolean indicator = false;

        // Positions other than 0 and 1 send nothing and return false.
        switch (tabPosition) {
            case 0:
                indicator = true;
                // Clearing before requestNextPage restarts paging, so a reload replaces the list
                // instead of appending a page.
                viewLoader.clear();
                viewLoader.requestNextPage(null);
                break;
            case 1:
                // 只有当关注列表不为空的情况下，才显示指示器
                if (watchedIds != null && watchedIds.length > 0) {
                    indicator = true;
                    // 投顾观点
                    watchedDetailLoader.clear();
                    // Builds an argument such as "&uidlist=7|9|" from watchedIds {"7","9"}.
                    StringBuilder builder = new StringBuilder();
                    builder.append("&uidlist=");
                    for (String id : watchedIds) {
                        builder.append(id).append("|");
                    }
                    String args = builder.toString();
                    watchedDetailLoader.requestNextPage(args);
                } else {
                    // With no watched consultants, the empty state is shown straight away and
                    // false is returned, so no loading indicator appears.
                    view.showPovs(null);
                }
                break;
        }
        // True only for tab 0, or for tab 1 with at least one watched id.
        return indicator;
    }

    @Override
    public final void onResponse(ErrorCode errorCode) {
        view.showError(errorCode);
    }

    @Override
    public final void onItems(ArrayList<TalentDetail> items) {
        view.showPovs(items);
    }

    @Override
    public final void onFinished() {

    }

    /**
     * Hides the watched portfolio section while a load starts.
     */
    @Override
    public final void onStart() {
        view.showWatchedPortfolios(null);
    }

    /**
     * A failed load hides the section instead of showing an error.
     */
    @Override
    public final void onError() {
        view.showWatchedPortfolios(null);
    }

    /**
     * Runs on each fragment resume and triggers all the loads; the viewpoint tab itself loads only
     * after the sign-in callback.
     */
    @Override
    public final void start() {
        // post messageBar
        PortfolioMessage latest = PortfolioStore.getInstance().latestPortfolio;
        if (latest != null) {
            Date currentDate = RefreshScheduler.getCurrentDate();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String date = sdf.format(currentDate);
            // The date check mirrors the profile page: only a message whose date starts with
            // today's yyyy-MM-dd fills the bar.
            if (latest.date.startsWith(date)) {
                view.showMessageBar("消息：" + MessageFormatter.stripFirstWord(latest.date) + "“" + latest.portfolioName + "”组合" + TradeFlagHelper.flagText(latest.bsFlag) + latest.stockCode + latest.stockName);
            } else {
                view.showMessageBar(null);
            }
        } else {
            view.showMessageBar(null);
        }

        // The best portfolio result arrives in onLoaded(List) and is passed to showBestPortfolios.
        StockRequests.query("BestPortfolio", "tc_mfuncno=1100&tc_sfuncno=204", bestPortfolioLoader);
        // A new store is created on each start; its result comes back to this presenter.
        new TalentStateStore().load(this);
    }

    /**
     * Receives the detail query sent in onIdsLoaded.
     */
    @Override
    public final void onWatchedPortfoliosLoaded(List<ZhFocusItem> items) {
        view.showWatchedPortfolios(items);
    }

    /**
     * A null list clears the best portfolio list in the fragment.
     */
    @Override
    public final void onLoaded(List<TagLoader.TagItem> items) {
        view.showBestPortfolios(items);
    }
}
