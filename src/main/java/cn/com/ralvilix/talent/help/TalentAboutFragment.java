/*
 * Loads the talent about text through AboutLoader once the view exists and shows it as one main
 * text plus two labelled sections. The status presenter and loader are made in onCreate, views are
 * found in onCreateView and loading begins in onViewCreated, so every loader callback finds them
 * set. Success, missing data and errors arrive through showResults, onNoData and onError, each of
 * which first hides the loading state.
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
import cn.com.ralvilix.talent.focus.AboutLoader;
import cn.com.ralvilix.talent.focus.TalentItem;
import cn.com.ralvilix.util.RefreshThrottle;

/**
 * Talent about fragment.
 */
public final class TalentAboutFragment extends Fragment implements AboutLoader.AboutCallback {

    public interface AboutListener {
        void onAboutReady();
    }

    private AboutListener listener;
    private AboutLoader presenter;
    private DialogPresenter statusView = null;
    private LinearLayout mainLayout;
    private TextView mainContentTv;
    private TextView subContent1Tv;
    private TextView subContent2Tv;
    private TextView yggdLabel;
    private TextView ygzhLabel;
    private RefreshThrottle netState = new RefreshThrottle();

    @Override
    public final void showResults(TalentItem item1, TalentItem item2, TalentItem item3) {
        // All three items must be non-null; item1 fills the main text, while item2 and item3 each
        // give one section's content and label.
        statusView.hideLoading();
        mainLayout.setVisibility(View.VISIBLE);
        mainContentTv.setText(item1.content);
        subContent1Tv.setText(item2.content);
        subContent2Tv.setText(item3.content);
        yggdLabel.setText(item2.label);
        ygzhLabel.setText(item3.label);
    }

    @Override
    public final void onError(String message) {
        statusView.hideLoading();
        // The section is hidden on error, and the warning shows only when RefreshThrottle allows
        // it.
        mainLayout.setVisibility(View.GONE);
        if (netState.allowRefresh()) {
            statusView.showWarning(message);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host Activity must implement AboutListener, or attaching throws a
            // ClassCastException naming the context.
            listener = (AboutListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement TalentAboutListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = DialogFactory.forFragment(this);
        // The loader gets this fragment as its callback, so its results come back through the
        // methods here.
        presenter = new AboutLoader(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.talent_about_fragment, container, false);
        mainLayout = (LinearLayout) root.findViewById(R.id.mainLL);
        mainContentTv = (TextView) root.findViewById(R.id.mainContentTv);
        subContent1Tv = (TextView) root.findViewById(R.id.subContent1Tv);
        subContent2Tv = (TextView) root.findViewById(R.id.subContent2Tv);
        yggdLabel = (TextView) root.findViewById(R.id.yggdTv);
        ygzhLabel = (TextView) root.findViewById(R.id.ygzhTv);
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.load();
        if (listener != null) {
            // The host is notified as soon as loading starts, before any result.
            listener.onAboutReady();
        }
    }

    @Override
    public final void onNoData() {
        statusView.hideLoading();
        // Hiding the main section keeps earlier content from showing beside the retry view.
        mainLayout.setVisibility(View.GONE);
        // The retry view is placed in the fragment's root view, and a click starts the same load
        // again.
        statusView.showRetryView((ViewGroup) getView(), (String) null, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                presenter.load();
            }
        });
    }
}
