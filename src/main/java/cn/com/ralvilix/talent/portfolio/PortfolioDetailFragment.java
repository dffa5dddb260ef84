/*
 * Shows one portfolio's detail screen: basic info, a yield chart switched by four period tabs, the
 * latest adjustment records and the holdings list. The portfolio id comes from the "portid"
 * argument, and click and resume events go to the host activity, which must implement every
 * listener interface cast in onAttach. Once the view exists, a ZhHoldingParser is started and
 * reports back through onLoaded with the sign record and onParsed with trades and positions. These
 * may arrive in either order, and the lists are filled only after both have arrived. Signed users
 * get the adjustment list and holdings; unsigned users get a single teaser record.
 */
package cn.com.ralvilix.talent.portfolio;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.hq.widget.MinutesView;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.talent.ListCallback;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.TalentBaseFragment;
import cn.com.ralvilix.talent.callback.PortfolioCallback;
import cn.com.ralvilix.talent.focus.HoldingPosition;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.talent.focus.TalentTradeRecord;
import cn.com.ralvilix.talent.focus.ZhHoldingParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered both as its own tab listener and as the parser's callback, so chart reloads and data
 * arrival both come back into this instance.
 */
public final class PortfolioDetailFragment extends TalentBaseFragment implements TabLayout.OnTabSelectedListener, ZhHoldingParser.ZhHoldingCallback {
    private PortfolioBasicView basicView;
    private MinutesView chartView;
    private TabLayout termTab;
    private PortfolioTransferNoSignedView transferNoSignedView;
    private RecyclerView transferRecycler;
    private PortfolioTransferAdapter transferAdapter;
    private RecyclerView positionRecycler;
    private PortfolioDetailAdapter positionAdapter;

    /**
     * Read from the arguments in onCreate, which throws when it is missing or empty, so later code
     * can rely on it being non-empty.
     */
    private String portfolioId = null;
    private ZhHoldingParser positionRequest;
    private PortfolioBasicView.PortfolioListener consultantListener;
    private ListCallback positionListener;
    private PortfolioTransferAdapter.OnMoreTransferListener transferListener;
    private TransferClickListener transferClickListener;
    private ResumeCallback resumeCallback;
    private PortfolioTransferNoSignedView.TransferListener transferNoSignedListener;
    private PortfolioCallback focusPortfolioListener;

    /**
     * Set by onParsed; together with a non-null signedInfo it gates updateTransferViews, because
     * either callback may come first.
     */
    private boolean dataReady = false;
    private SignRecord signedInfo;
    private ArrayList<TalentTradeRecord> transferList;
    private ArrayList<HoldingPosition> positionList;

    /**
     * Created at field init with this fragment and handed to basicView in onViewCreated.
     */
    private DialogPresenter interactiveHelper = DialogFactory.forFragment(this);
    private String positionHint;

    /**
     * Needs signedInfo to be non-null, which both callers check. A null or empty account counts as
     * unsigned: only the first record of the first date group from groupByDate is shown in
     * transferNoSignedView, and the method returns before the adapters are touched, so the
     * transfer and position lists stay empty. Otherwise the teaser view is hidden, the first
     * date's group plus the whole list go to the transfer adapter, and the holdings with their
     * cash hint go to the position adapter.
     */
    private void updateTransferViews() {
        if (signedInfo.account == null || signedInfo.account.length() == 0) {
            if (transferList != null && transferList.size() != 0) {
                final ArrayList<String> dates = new ArrayList<>();
                final HashMap<String, ArrayList<TalentTradeRecord>> groupedItems = new HashMap<>();
                TalentTradeRecord.groupByDate(transferList, dates, groupedItems);
                if (dates.size() > 0) {
                    final ArrayList<TalentTradeRecord> section = groupedItems.get(dates.get(0));
                    // When there is no record to show, the teaser keeps the visibility it already
                    // had.
                    if (section != null && section.size() > 0) {
                        transferNoSignedView.setVisibility(View.VISIBLE);
                        transferNoSignedView.setData(section.get(0));
                        transferNoSignedView.setTransferNoSignedViewListener(transferNoSignedListener);
                    }
                }
            }
            return;
        }
        transferNoSignedView.setVisibility(View.GONE);

        final ArrayList<String> dates = new ArrayList<>();
        final HashMap<String, ArrayList<TalentTradeRecord>> groupedItems = new HashMap<>();
        TalentTradeRecord.groupByDate(transferList, dates, groupedItems);
        // With no dates nothing is passed, so the transfer adapter keeps its previous records, but
        // the holdings are still set below.
        if (dates.size() > 0) {
            final String date = dates.get(0);
            transferAdapter.setTransferRecords(groupedItems.get(date), date, transferList);
        }
        positionAdapter.setPositions(positionList, positionHint);
    }

    /**
     * If onParsed came first, dataReady is already true and the views are filled here; otherwise
     * onParsed fills them when it arrives.
     */
    @Override
    public final void onLoaded(SignRecord signedInfo) {
        this.signedInfo = signedInfo;
        basicView.setSignedInfo(signedInfo);
        if (dataReady)
            updateTransferViews();
    }

    @Override
    public final void onParsed(ArrayList<TalentTradeRecord> transferList, ArrayList<HoldingPosition> positionList, String cashHint) {
        // The lists and hint are stored before signedInfo is checked, so whichever callback comes
        // second sees both halves of the data.
        dataReady = true;
        this.transferList = transferList;
        this.positionList = positionList;
        this.positionHint = cashHint;
        if (this.signedInfo != null)
            updateTransferViews();
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Positions 0 to 3 map to chart types 1, 2, 3 and 4. Any other value keeps type 2.
        int type = 2;
        switch (tab.getPosition()) {
            case 0:
                type = 1;
                break;
            case 1: break;
            case 2:
                type = 3;
                break;
            case 3:
                type = 4;
                break;
        }
        // A new adapter for each selection makes the chart load the chosen period; for example,
        // tab 2 (近一年) gives type 3.
        final PortfolioYieldAdapter request = new PortfolioYieldAdapter(getContext(), portfolioId, type);
        chartView.setAdapter(request);
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Every listener is the host context itself. If any cast fails, the exception is rethrown with
     * a message listing the needed interfaces, so a host that lacks one fails at attach time
     * rather than on the first click.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            consultantListener = (PortfolioBasicView.PortfolioListener) context;
            positionListener = (ListCallback) context;
            transferListener = (PortfolioTransferAdapter.OnMoreTransferListener) context;
            transferClickListener = (TransferClickListener) context;
            resumeCallback = (ResumeCallback) context;
            transferNoSignedListener = (PortfolioTransferNoSignedView.TransferListener) context;
            focusPortfolioListener = (PortfolioCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnStockClickListener, " +
                    ",PortfolioDetailTransferAdapter.OnClickMoreTransferListener" +
                    ",PortfolioTransferClickListener, " +
                    "PortfolioDetailFragment.FraListener,PortfolioBasicView.PortfolioBasicClickListener" +
                    ",PortfolioTransferNoSignedView.TransferNoSignedViewListener" +
                    ",ClickFocusPortfolioListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arg = getArguments();    //获取参数
        if (arg != null) {
            portfolioId = arg.getString("portid");
        }
        // A missing Bundle, a missing key and an empty string all end here with a
        // NullPointerException.
        if (portfolioId == null || portfolioId.length() == 0) throw new NullPointerException("没有指定投顾id");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapters are built from the listeners set in onAttach, so onAttach must have run
        // first; their data arrives later through updateTransferViews.
        final View v = inflater.inflate(R.layout.portfolio_detail_fragment, container, false);

        basicView = (PortfolioBasicView) v.findViewById(R.id.basicView);
        chartView = (MinutesView) v.findViewById(R.id.chartView);

        termTab = (TabLayout) v.findViewById(R.id.termTab);
        // Keep this order in step with the switch in onTabSelected, which picks the chart type.
        termTab.addTab(termTab.newTab().setText("近一月"));
        termTab.addTab(termTab.newTab().setText("近一季"));
        termTab.addTab(termTab.newTab().setText("近一年"));
        termTab.addTab(termTab.newTab().setText("成立以来"));
        // The listener is added after the tabs, so the automatic selection of the first tab added
        // does not trigger a chart load.
        termTab.addOnTabSelectedListener(this);

        final TextView tipView = (TextView) v.findViewById(R.id.tip);
        final TipInfo tip = TipManager.getTip(TipKey.ZX_YG_ZHFXTS);
        // If no tip is stored, the TextView keeps its layout text.
        if (tip != null)
            tipView.setText(tip.content);

        transferNoSignedView = (PortfolioTransferNoSignedView) v.findViewById(R.id.transferNoSignedView);
        transferRecycler = (RecyclerView) v.findViewById(R.id.transferRcv);
        transferRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        transferRecycler.addItemDecoration(new ThinDividerDecoration(getContext()));
        transferAdapter = new PortfolioTransferAdapter(transferListener, transferClickListener);
        transferRecycler.setAdapter(transferAdapter);

        positionRecycler = (RecyclerView) v.findViewById(R.id.positionRcv);
        positionRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        positionRecycler.addItemDecoration(new ThinDividerDecoration(getContext()));
        positionAdapter = new PortfolioDetailAdapter(positionListener);
        positionRecycler.setAdapter(positionAdapter);

        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Notifies the host on every resume, not only the first one.
        resumeCallback.onFragmentResume();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        basicView.setPortfolioId(portfolioId);
        basicView.setConsultantClickListener(consultantListener);    //投顾查看点击回调
        basicView.setClickFofusPortfolioListener(focusPortfolioListener);
        basicView.setInteractive(interactiveHelper);

        // Started only after the views exist, because its callbacks write into basicView and the
        // adapters.
        positionRequest = new ZhHoldingParser(this);
        positionRequest.prepare(portfolioId);

        // Selecting tab 1 (近一季) fires onTabSelected, which loads the chart with type 2 as the
        // initial period.
        termTab.getTabAt(1).select();
    }

    /**
     * Implemented by the host activity; onAttach casts the context to it.
     */
    public interface ResumeCallback {
        void onFragmentResume();
    }
}
