/*
 * Shows one article in full. Title and date come straight from the fragment arguments. A detail
 * request is then sent, and its response is routed through a HotNewsLoader back to
 * onArticleLoaded, which fills in the source and the body. The body goes either into a WebView as
 * HTML or into a TextView, depending on category. Calls must run in lifecycle order: onCreate
 * reads the arguments and builds the loader, onCreateView binds the views, and onViewCreated
 * starts the request. Failures hide the loading view and offer a retry.
 */
package cn.com.ralvilix.hotnews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.common.news.NewsArticle;
import cn.com.ralvilix.common.news.NewsCategory;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.textinput.TextSizeListener;
import cn.com.ralvilix.textinput.TextSizeUtil;
import cn.com.ralvilix.util.WebViewSetup;

import com.net.task.ErrorCode;
import java.util.ArrayList;

public class HotNewsDetailFragment extends Fragment implements HotNewsLoader.Callback, TextSizeListener {

    /**
     * Argument key for the category; the article itself is read under the key "Article".
     */
    public static String TYPE_KEY = "TYPE";

    private TextView contentView;
    private TextView dateView;
    private TextView sourceView;
    private TextView titleView;
    private WebView webView;

    private DialogApi pageStateView;

    private NewsArticle article;
    private HotNewsLoader loader;
    private NewsCategory type;

    /**
     * Retry simply repeats the same detail request.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            loadArticle();
        }
    };

    /**
     * Needs article, loader and the fragment view to exist already, because the loading overlay
     * attaches to getView(). The request key joins the category code and the article pid with an
     * underscore.
     */
    private void loadArticle() {
        pageStateView.hideRetry();
        pageStateView.showLoading(getContext(), (ViewGroup) getView());
        // The detail response is delivered to the loader's fetcher
        StockRequests.queryAsync("HotNewsDetail", "tc_mfuncno=1500&tc_sfuncno=1&key="
                + loader.type.code + "_" + article.pid, loader.fetcher);
    }

    /**
     * Message-level failure: shows retry plus a toast with the text.
     */
    @Override
    public final void onError(String error) {
        pageStateView.hideLoading();
        pageStateView.showRetry(getContext(), (ViewGroup) getView(), null, retryListener);
        pageStateView.showShortToast(getContext(), error);
    }

    @Override
    public final void onArticleLoaded(NewsArticle article) {
        // The response can arrive after the fragment has left its activity; in that case the views
        // are not touched.
        if (getActivity() != null) {
            pageStateView.hideLoading();
            sourceView.setText(article.source);
            boolean showHtml;
            // Only the LRYEWGG and XG categories render their content as HTML; every other
            // category shows plain text.
            switch (type) {
                case LRYEWGG:
                case XG:
                    showHtml = true;
                    break;
                default:
                    showHtml = false;
                    break;
            }
            if (showHtml) {
                webView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                // The charset is declared inside the MIME type, so the content is read as UTF-8
                // HTML.
                webView.loadData(article.content, "text/html; charset=UTF-8", null);
            } else {
                webView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(article.content);
            }
        }
    }

    /**
     * Request-level failure carries an ErrorCode instead of text, shown through showError.
     */
    @Override
    public final void onRequestError(ErrorCode error) {
        pageStateView.hideLoading();
        pageStateView.showRetry(getContext(), (ViewGroup) getView(), null, retryListener);
        pageStateView.showError(getContext(), error);
    }

    @Override
    public final void onListLoaded(ArrayList<NewsArticle> articles) {
        // We only care about article loaded
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments must be present; a fragment created without arguments fails here.
        article = getArguments().getParcelable("Article");
        type = (NewsCategory)getArguments().getSerializable(TYPE_KEY);
        // The loader is used here only for its fetcher and for routing the detail response to this
        // callback.
        loader = new HotNewsLoader(type, this);
        pageStateView = new DialogManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.hot_news_detail_fragment, container, false);

        titleView = (TextView)content.findViewById(R.id.title);
        sourceView = (TextView)content.findViewById(R.id.source);
        dateView = (TextView)content.findViewById(R.id.date);
        contentView = (TextView)content.findViewById(R.id.content);

        // Title and body share one user-chosen pixel size, which setTextSize updates later; date
        // and source keep their layout size.
        float sizePx = TextSizeUtil.getTextSizePx(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        titleView.setText(article.title);
        dateView.setText(article.publishDate);

        webView = (WebView) content.findViewById(R.id.webview);
        WebViewSetup.configure(webView, false);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // Stays hidden until onArticleLoaded picks HTML or text mode.
        webView.setVisibility(View.GONE);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        return content;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here rather than in onCreate so that getView() is non-null for the
        // overlay.
        loadArticle();
    }

    @Override
    public final void setTextSize(float size) {
        // Before onCreateView both views are null, so a size change that arrives early is ignored.
        if (contentView != null) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
