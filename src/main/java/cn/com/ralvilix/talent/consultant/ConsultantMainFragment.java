/*
 * Shows a consultant's main page: a brief description, a portfolio list through ConsultantAdapter
 * and a content list through ConsultantListAdapter. onAttach checks that the host context
 * implements four listener interfaces, and onCreate throws unless the arguments carry a non-empty
 * "consultId". Each onResume asks a ConsultantMainHandler to load that id. The handler answers
 * through onTalentData, which switches between the brief and full description and pushes the data
 * into both adapters. buildSummary then totals follower counts from the loaded data.
 */
package cn.com.ralvilix.talent.consultant;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.talent.NumberFormatter;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.ConsultantDetail;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.focus.ConsultantMainHandler;
import cn.com.ralvilix.talent.focus.ZhFocusItem;
import cn.com.ralvilix.talent.portfolio.ItemClickListener;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public final class ConsultantMainFragment extends ConsultantFragmentBase implements ConsultantMainHandler.TalentListListener {
    /**
     * Read from the "consultId" argument and non-empty once onCreate returns.
     */
    private String consultId;

    private ViewGroup descBriefLayout;
    private TextView descBriefTextView;

    private ConsultantAdapter portfolioAdapter;
    private RecyclerView portfolioRecycler;

    private ConsultantListAdapter viewAdapter;
    private RecyclerView viewRecycler;

    /**
     * The last portfolio list received in onTalentData, kept so buildSummary can total it.
     */
    private ArrayList<ZhFocusItem> consultants;

    private ConsultantMainHandler consultantPresenter;

    private ConsultantMainListener mainListener;
    private ConsultantListAdapter.ListListener viewAdapterListener;
    private ContentViewHolder.ViewItemClickListener viewItemListener;
    private ItemClickListener portfolioListener;

    public ConsultantMainFragment() {
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // All four listeners are the same host object cast to different interfaces. If any
            // interface is missing, this fails with a message that lists them all.
            mainListener = (ConsultantMainListener) context;
            viewAdapterListener = (ConsultantListAdapter.ListListener) context;
            viewItemListener = (ContentViewHolder.ViewItemClickListener) context;
            portfolioListener  = (ItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ConsultantMainFragmentListener, ConsultViewAdapter.ViewAdapterListener,"
                    + "ViewItemViewHolder.ViewItemClickListener, PortfolioClickListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            consultId = args.getString("consultId");
        }
        // Fails fast when the argument is absent or empty, because every load and the summary use
        // this id.
        if (consultId == null || consultId.length() == 0)
            throw new NullPointerException("没有指定投顾id");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.consultant_main_fragment, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        mainListener.onMainPageResumed();
        // The handler is created once and reused. load runs on every resume, so the data refreshes
        // each time the page comes back.
        if (consultantPresenter == null) {
            consultantPresenter = new ConsultantMainHandler(this);
        }
        consultantPresenter.load(consultId);
    }

    /**
     * Runs from onCreateView, which comes after onAttach, so portfolioListener,
     * viewAdapterListener and viewItemListener are already set when they are handed to the
     * adapters.
     */
    @Override
    protected final void bindViews(View v) {
        super.bindViews(v);


        descBriefLayout = v.findViewById(R.id.descBriefLL);
        // clickListener comes from the base class, and taps on the brief layout arrive in
        // onFocusClick.
        descBriefLayout.setOnClickListener(clickListener);
        descBriefTextView = v.findViewById(R.id.descBriefTv);

        portfolioRecycler = v.findViewById(R.id.portfolioRcv);
        portfolioRecycler.addItemDecoration(new ThinDividerDecoration(getContext()));
        portfolioAdapter = new ConsultantAdapter();
        portfolioAdapter.clickListener = portfolioListener;
        portfolioRecycler.setAdapter(portfolioAdapter);

        viewRecycler = v.findViewById(R.id.viewRcv);
        viewRecycler.addItemDecoration(new ThinDividerDecoration(getContext()));
        viewAdapter = new ConsultantListAdapter(viewAdapterListener, viewItemListener);
        viewRecycler.setAdapter(viewAdapter);
    }

    @Override
    final protected String getConsultantUid() {
        return consultId;
    }

    @Override
    protected final void onFocusClick(View v) {
        super.onFocusClick(v);
        // Only the brief description layout triggers onConsultInfoChanged; the base class handles
        // other views.
        if (v == descBriefLayout) {
            mainListener.onConsultInfoChanged(consultant);
        }
    }

    @Override
    public final void onTalentData(ConsultantDetail consult, ArrayList<ZhFocusItem> consultants, ArrayList<TalentDetail> views) {
        this.consultants = consultants;
        // With no portfolios and no views, the full description in descContainer is shown and the
        // brief row is hidden. Otherwise the brief row shows consult.desc, or empty text when
        // consult is null.
        if ((consultants == null || consultants.size() == 0) && (views == null || views.size() == 0)) {
            descBriefLayout.setVisibility(View.GONE);
            descContainer.setVisibility(View.VISIBLE);
        } else {
            descBriefLayout.setVisibility(View.VISIBLE);
            descContainer.setVisibility(View.GONE);
            descBriefTextView.setText(consult != null ? consult.desc : "");
        }

        bindConsultant(consult);
        portfolioAdapter.consultants = consultants;
        portfolioAdapter.notifyDataSetChanged();
        // The follow count defaults to "0" when no detail was loaded.
        viewAdapter.fill(views, consult != null ? consult.followCount : "0");
    }

    /**
     * Adds the base consultant's focusNum and followCount and each loaded portfolio's focusNum,
     * skipping any value that fails to parse. For example, focusNum "12", followCount "3" and
     * portfolios "5" and "x" give 20, which NumberFormatter turns into focusCount.
     */
    public final ConsultantDetail buildSummary() {
        ConsultantDetail d = new ConsultantDetail();
        d.uid = this.consultId;

        long count = 0L;
        if (consultant != null) {
            try {
                count += Long.valueOf(consultant.focusNum);
            } catch (Exception ignored) {

            }
            try {
                count += Long.valueOf(consultant.followCount);
            } catch (Exception ignored) {

            }
        }
        if (consultants != null) {
            for (ZhFocusItem item: consultants) {
                try {
                    count += Long.parseLong(item.focusNum);
                } catch (Exception e) {

                }
            }
        }
        d.focusCount = NumberFormatter.format(String.valueOf(count));

        return d;
    }

    /**
     * Implemented by the host. onMainPageResumed fires on every resume before the load starts, and
     * onConsultInfoChanged fires when the brief description is tapped.
     */
    public interface ConsultantMainListener {
        void onConsultInfoChanged(ConsultantDetail consult);
        void onMainPageResumed();
    }
}
