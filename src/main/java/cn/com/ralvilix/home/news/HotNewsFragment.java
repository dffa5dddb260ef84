/*
 * Shows a short list of hot news in the SY category and lets the user open an article or jump to a
 * fuller list. The host activity must implement both OnMoreClickListener and
 * OnHotNewsClickListener, which onAttach checks. onCreate builds a HotNewsLoader that calls back
 * into this fragment, and onCreateView installs a HotNewsAdapter. Each onResume asks the loader
 * for data, and onListLoaded hands the result to the adapter. The error callbacks do nothing, so
 * the list keeps its previous contents when a load fails.
 */
package cn.com.ralvilix.home.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.home.R;
import cn.com.ralvilix.hotnews.HotNewsLoader;
import cn.com.ralvilix.hotnews.OnHotNewsClickListener;
import cn.com.ralvilix.common.news.NewsArticle;
import cn.com.ralvilix.common.news.NewsCategory;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class HotNewsFragment  extends Fragment implements HotNewsLoader.Callback {

    private RecyclerView recyclerView;
    private HotNewsLoader presenter;

    private OnMoreClickListener listener;
    private OnHotNewsClickListener clickListener;

    @Override
    public final void onError(String err) {}

    @Override
    public final void onListLoaded(final ArrayList<NewsArticle> news) {
        // Drops results that arrive after the fragment has left its activity.
        if (getActivity() == null) return;
        // The adapter is not kept in a field; it is read back from the RecyclerView, where
        // onCreateView installed it.
        final HotNewsAdapter adapter = (HotNewsAdapter)recyclerView.getAdapter();
        adapter.news = news;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onArticleLoaded(final NewsArticle article) {}

    @Override
    public final void onRequestError(final ErrorCode errorCode) {}

    public HotNewsFragment() {
        super();
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // Casting here makes a host without these interfaces fail when the fragment attaches,
        // instead of on the first click.
        try {
            listener = (OnMoreClickListener)context;
        } catch(ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        try {
            clickListener = (OnHotNewsClickListener)context;
        } catch(ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement OnClickHotNewsListener");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new HotNewsLoader(NewsCategory.SY, this);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.hot_news_fragment, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.list);
        // onAttach runs before onCreateView, so clickListener already holds the host when the
        // adapter is built.
        final HotNewsAdapter adapter = new HotNewsAdapter(this.clickListener,NewsCategory.SY);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        final View moreBtn = view.findViewById(R.id.hotNewsList);
        moreBtn.setOnClickListener(new DebouncedClickListener() {
            @Override public final void dispatchClick(final View view) {
                listener.onMoreClick();
            }
        });
        return view;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so a load is requested each time the fragment comes back to the
        // foreground.
        presenter.loadMore(true);
    }

    public interface OnMoreClickListener {
        void onMoreClick();
    }
}
