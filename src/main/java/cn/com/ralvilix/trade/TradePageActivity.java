/*
 * Shows one trade query page in the container, picked from the TradePageType passed as the
 * pageType extra. The toolbar title and sub-tabs are set when the page's fragment reports that it
 * has resumed. onCreate reads the extras and refuses to run without a pageType, and onResume
 * builds the page only once login has launched and the container is empty. For order and deal
 * queries, a two-tab subtitle lets the user switch between the two, which rewrites pageType and
 * reloads the page. The cancel pages also get a toolbar button that asks the shown fragment to
 * cancel all orders.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.hksc.BargainQueryFragment;
import cn.com.ralvilix.trade.hksc.BlankTitleFragment;
import cn.com.ralvilix.trade.hksc.DayMatchPager;
import cn.com.ralvilix.trade.hksc.DebtQueryFragment;
import cn.com.ralvilix.trade.hksc.ExchangeRateFragment;
import cn.com.ralvilix.trade.hksc.SpreadQueryFragment;
import cn.com.ralvilix.trade.hksc.LimitQueryFragment;
import cn.com.ralvilix.trade.hksc.RevolvingFundQueryFragment;
import cn.com.ralvilix.trade.hksc.StockCodeQueryFragment;
import cn.com.ralvilix.trade.hksc.TransactionCalendarFragment;
import cn.com.ralvilix.trade.jzl.PostStrListFragment;
import cn.com.ralvilix.trade.margin.RepayPostRequest;
import cn.com.ralvilix.trade.query.BaseRecyclerFragment;
import cn.com.ralvilix.trade.query.DayOrderSummaryFragment;
import cn.com.ralvilix.trade.query.DealDetailFragment;
import cn.com.ralvilix.trade.query.DealSummaryFragment;
import cn.com.ralvilix.trade.query.DualColumnFragment;
import cn.com.ralvilix.trade.query.EntrustQueryFragment;
import cn.com.ralvilix.trade.widget.TitleTab;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

/*
分页的交易查询Activity共用页面，显示的内容取决于TradePageType（交易功能列表）。
LoginType代表是普通、融资融券等业务
 */

public class TradePageActivity extends LoginRequiredActivity implements LegacyTradeFragment.LegacyResumeListener, DualColumnFragment.DualColumnListener, TitleTab.OnTitleTabSelectedListener {

    /**
     * The current page. The subtitle tabs change it, and loadPage, onResumeTrade and onResume read
     * it.
     */
    private TradePageType pageType;
    /**
     * Column definitions from the itemData extra, passed to the dual-column page and, as listItem,
     * to any BaseRecyclerFragment.
     */
    private ArrayList<QueryField> itemData;
    private String dualTitle;
    private String dualUnlist;
    private CommonToolBar toolbar;

    /**
     * Builds the fragment for pageType. The dual-column page is built by its factory with the
     * extras read in onCreate. Every other type gets a fresh fragment carrying loginType, plus
     * listItem when it is a BaseRecyclerFragment. The common and margin variants of cancel, order
     * query and deal query share one fragment class and differ only by the loginType argument.
     */
    private void loadPage(TradePageType pageType){
        Fragment fragment = null;
        if(pageType == TradePageType.DUALCOLUMNPAGE){
            fragment = DualColumnFragment.newInstance(loginType, itemData, dualUnlist, dualTitle);
        } else {
            switch (pageType){
                //撤单

                case COMMON_CANCEL:
                case RZRQ_CANCEL:
                    fragment = new StockCancelOrderFragment();
                    break;

                //查询当日委托
                case COMMON_ORDERQUERY:
                case RZRQ_ORDERQUERY:
                    fragment = new EntrustQueryFragment();
                    break;
                case HKSC_ORDERQUERY:
                    fragment = new cn.com.ralvilix.trade.hksc.OrderPagerFragment();
                    break;

                //查询当日成交
                case COMMON_BARGAINQUERY:
                case RZRQ_BARGAINQUERY:
                    fragment = new DealDetailFragment();
                    break;
                case HKSC_BARGAINQUERY:
                    fragment = new DayMatchPager();
                    break;

                //查询当日委托汇总
                case COMMON_ORDERGATHER:
                    fragment = new DayOrderSummaryFragment();
                    break;
                //查询当日成交汇总
                case COMMON_BARGAINGATHER:
                    fragment = new DealSummaryFragment();
                    break;

                //查询交割单明细
                case HKSC_DELIVERORDERDETAIL:
                    fragment = new cn.com.ralvilix.trade.hksc.ProductListFragment();
                    break;
                //查询非结算金明细
                case HKSC_NONSETTLEMENTDETAIL:
                    fragment = new BargainQueryFragment();
                    break;
                //查询结算单明细
                case HKSC_STATEMENTDETAIL:
                    fragment = new BlankTitleFragment();
                    break;

                //查询组合费用、循环资金
                case HKSC_PORTFOLIOCOST:
                    fragment = new RevolvingFundQueryFragment();
                    break;
                case HKSC_REVOLINGFUNDQUERY:
                    fragment = new cn.com.ralvilix.trade.hksc.RevolvingFundFragment();
                    break;

                //查询欠款
                case HKSC_DEBTQUERY:
                    fragment = new DebtQueryFragment();
                    break;
                //查询兑换汇率
                case HKSC_EXCHANGERATE:
                    fragment = new ExchangeRateFragment();
                    break;
                //查询限额
                case HKSC_LIMIT:
                    fragment = new LimitQueryFragment();
                    break;
                //查询价差
                case HKSC_SPREAD:
                    fragment = new SpreadQueryFragment();
                    break;
                //查询交易日历
                case HKSC_TRANSCATIONCALENDAR:
                    fragment = new TransactionCalendarFragment();
                    break;
                //查询通知
                case HKSC_NOTIFYQUERY:
                    fragment = new StockCodeQueryFragment();
                    break;

                //查询预约明细
                case JZL_APPOINTMENT_DETAIL:
                    fragment = new PostStrListFragment();
                    break;
                //融资融券 偿还明细
                case RZRQ_REPAYPRIOR_DETAIL:
                    fragment = new RepayPostRequest();
                    break;
            }

            if(fragment != null){
                Bundle arg = new Bundle();
                arg.putSerializable("loginType", loginType);
                if(fragment instanceof BaseRecyclerFragment){
                    arg.putSerializable("listItem", itemData);
                }
                fragment.setArguments(arg);
            }
        }

        // Replaces when the container already holds a page, as after a subtitle tab switch, and
        // adds on the first load.
        if(getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

        }
    }

    /**
     * tabType is the tab shown as selected (0 order query, 1 deal query), and fragmentId tags the
     * group so onTabSelected knows which family to load: 1 for common or margin, 2 for HKSC. A new
     * TitleTab is built on each call and set as the toolbar's subtitle view.
     */
    private void showSubTitleTabs(int tabType, int fragmentId) {
        TitleTab titleTab = new TitleTab(this);
        titleTab.setOnTitleTabSelectedListener(this);
        String[] titles = {"委托查询", "成交查询"};
        titleTab.setTitles(fragmentId, titles);
        titleTab.setSelectedPosition(tabType);
        toolbar.setSubTitleView(titleTab);
    }

    @Override
    public final void onTitleChanged(String title){
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Example: on an HKSC deal page (group 2), picking position 0 sets HKSC_ORDERQUERY. In group 1
     * the same pick gives COMMON_ORDERQUERY for a common login and RZRQ_ORDERQUERY for any other
     * login type. The new page is then loaded with replace. Positions other than 0 and 1 reload
     * the current pageType, and other group ids are ignored.
     */
    @Override
    public final void onTabSelected(int fragmentId, int selectedPosition) {
        //处理第一组标签切换,委托查询，成交查询
        switch (fragmentId){
            case 1:
            case 2:{
                if(selectedPosition == 0){
                    //委托查询
                    if(fragmentId == 2){
                        pageType = TradePageType.HKSC_ORDERQUERY;
                    }else{
                        pageType = this.loginType == LoginType.LOGIN_TYPE_COMMON ? TradePageType.COMMON_ORDERQUERY
                                : TradePageType.RZRQ_ORDERQUERY;
                    }
                }else if(selectedPosition == 1){

                    if(fragmentId == 2){
                        pageType = TradePageType.HKSC_BARGAINQUERY;
                    }else{
                        pageType = this.loginType == LoginType.LOGIN_TYPE_COMMON ? TradePageType.COMMON_BARGAINQUERY
                                : TradePageType.RZRQ_BARGAINQUERY;
                    }
                }
                this.loadPage(pageType);
                break;
            }
            default: {

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);

        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackButton(true, backClickListener);
        }

        // pageType is required, so a launch without it fails here at once rather than later in
        // loadPage.
        pageType = (TradePageType) getIntent().getSerializableExtra("pageType");
        if(pageType == null) {
            throw new RuntimeException("没有传入功能类型参数");
        }

        // The cast is unchecked; an absent extra leaves itemData null, and that null is passed on
        // to the page.
        itemData = (ArrayList<QueryField>)getIntent().getSerializableExtra("itemData");
        dualTitle =  getIntent().getStringExtra("dualtitle");
        dualUnlist = getIntent().getStringExtra("dualUnlist");
    }

    /***
     * 根据页面类型设置标题栏
     */
    @Override
    public final void onResumeTrade() {
        // Called back by the shown fragment. Order and deal pages get the subtitle tabs with the
        // matching tab preselected; for example, RZRQ_BARGAINQUERY gives showSubTitleTabs(1, 1).
        // Cancel pages get a fixed title and a cancel-all button, and every other page uses its
        // type's name as the title.
        switch(pageType) {

            case COMMON_ORDERQUERY:
            case RZRQ_ORDERQUERY:
                this.showSubTitleTabs(0, 1);
                break;
            case HKSC_ORDERQUERY:
                this.showSubTitleTabs(0, 2);
                break;
            case COMMON_BARGAINQUERY:
            case RZRQ_BARGAINQUERY:
                this.showSubTitleTabs(1, 1);
                break;
            case HKSC_BARGAINQUERY:
                this.showSubTitleTabs(1, 2);
                break;
            case COMMON_CANCEL:
            case RZRQ_CANCEL:
                toolbar.setTitle(this.getString(R.string.cancel_order));
                // Clicks go to cancelAllListener, which forwards them to the fragment in the
                // container.
                toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, getString(R.string.order_cancel_all), cancelAllListener);
                break;
            default:
                toolbar.setTitle(pageType.name);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing loads until login has been launched. A page already in the container, such as
        // one restored after recreation or kept from before a pause, is left as is, so it is not
        // rebuilt on every resume.
        if(loginLaunched) {
            if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                this.loadPage(pageType);
            }
        }
    }

    /**
     * Looks up the page at click time, so it follows page changes, and does nothing unless that
     * page is a CancelOrderFragment.
     */
    private DebouncedClickListener cancelAllListener = new DebouncedClickListener(){
        @Override
        public final void dispatchClick(View v) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if(fragment instanceof CancelOrderFragment){
                ((CancelOrderFragment)fragment).cancelAll();
            }
        }
    };
}
