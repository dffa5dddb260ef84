/*
 * Loads help content through HelpLoader once the view exists and shows it as one joined main
 * section plus a list of sub items. The status presenter, loader and adapter are made in onCreate,
 * the views are found in onCreateView, and loading starts in onViewCreated, so every loader
 * callback finds them set. Results arrive through onLoaded, onNoData or onError, each of which
 * first hides the loading state.
 */
package cn.com.ralvilix.talent.help;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.HelpLoader;
import cn.com.ralvilix.talent.focus.TalentItem;
import cn.com.ralvilix.talent.widget.NoScrollListView;
import cn.com.ralvilix.util.RefreshThrottle;

import java.util.ArrayList;

/**
 * Portfolio help fragment.
 * <p>
 * Shows the main label and content, then lists the sub items.
 */
public final class PortfolioHelpFragment extends Fragment
        implements HelpLoader.HelpCallback {

    public interface PortfolioHelpListener {
        void onHelpReady();
    }

    private PortfolioHelpListener listener;
    private HelpLoader presenter;
    private HelpAdapter adapter;

    private DialogPresenter statusView = null;
    private LinearLayout mainLayout;
    private TextView mainLabelTv;
    private TextView mainContentTv;
    private TextView subLabelTv;
    private RefreshThrottle netState = new RefreshThrottle();

    @Override
    public final void onError(String message) {
        statusView.hideLoading();
        mainLayout.setVisibility(View.GONE);
        // The main section is hidden either way; the warning shows only when RefreshThrottle
        // allows it.
        if (netState.allowRefresh()) {
            statusView.showWarning(message);
        }
    }

    @Override
    public final void onLoaded(ArrayList<TalentItem> mainItems, ArrayList<TalentItem> subItems) {
        statusView.hideLoading();

        // main
        if (mainItems.size() == 0) {
            // An empty main list hides the section and shows the empty view in the fragment's root
            // view.
            mainLayout.setVisibility(View.GONE);
            statusView.hideLoading();
            statusView.showEmptyView((ViewGroup) getView(), null);
        } else {
            mainLayout.setVisibility(View.VISIBLE);
            // The label comes from the first main item only.
            mainLabelTv.setText(mainItems.get(0).label);
            // Cleared first so a reload does not append to old text, and the length check keeps a
            // newline from leading; contents "a" and "b" give "a\nb".
            mainContentTv.setText("");
            for (TalentItem item : mainItems) {
                if (mainContentTv.length() > 0) {
                    mainContentTv.append("\n");
                }
                mainContentTv.append(item.content);
            }
        }

        // sub
        if (subItems.size() > 0) {
            // An empty sub list skips this block, leaving the adapter's earlier items in place.
            subLabelTv.setText(subItems.get(0).label);
            adapter.items = subItems;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host Activity must implement PortfolioHelpListener, or attaching fails with a
            // ClassCastException naming the context.
            listener = (PortfolioHelpListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PortfolioHelpListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = DialogFactory.forFragment(this);
        presenter = new HelpLoader(this);
        adapter = new HelpAdapter();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.portfolio_help_fragment, container, false);
        mainLayout = (LinearLayout) root.findViewById(R.id.mainLL);
        mainContentTv = (TextView) root.findViewById(R.id.mainContent);
        mainLabelTv = (TextView) root.findViewById(R.id.mainLabel);
        subLabelTv = (TextView) root.findViewById(R.id.subLabel);
        NoScrollListView listView = (NoScrollListView) root.findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setFocusable(false);
        // The adapter already exists here because onCreate runs before onCreateView.
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.load();
        if (listener != null) {
            // The host is told right after the load starts, not after data arrives.
            listener.onHelpReady();
        }
    }

    @Override
    public final void onNoData() {
        statusView.hideLoading();
        mainLayout.setVisibility(View.GONE);
        statusView.showRetryView((ViewGroup) getView(), (String) null, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Retry reruns the same load, which reports back through the same three callbacks.
                presenter.load();
            }
        });
    }
}
