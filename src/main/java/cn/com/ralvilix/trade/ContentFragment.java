/*
 * Shows one Notice in the inflated container. By its type it uses a TitleTextView for text, a
 * WebView for a web address or a PdfDownloadView for a PDF address. The Notice comes from the
 * "protocolContent" argument or from saved state. When there is none, onViewCreated shows loading
 * and calls onRetry, and the reply arrives in onNotice, or in onError or onResponse, which offer a
 * retry. Each content view is created on first use, added to container and cleared in
 * onDestroyView. Outcomes go to the onContentShown and onContentError hooks, and the title goes to
 * the hosting ContentFragmentListener.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.jl.R;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade2.NoticeCallback;
import cn.com.ralvilix.textinput.TextSizeUtil;
import cn.com.ralvilix.trade.widget.PdfDownloadView;
import cn.com.ralvilix.util.WebViewSetup;
import cn.com.ralvilix.widget.TitleTextView;

import com.net.task.ErrorCode;

import java.io.File;

/**
 * 通用的内容页Fragment, 包含了三种类型：tip, url, pdf文件
 */
public class ContentFragment extends TradeBaseFragment implements NoticeCallback.Listener, PdfDownloadView.PdfViewerListener {
    /**
     * Created lazily by showTip, loadContent or the restore path in onViewCreated; null means the
     * current view has none yet.
     */
    protected TitleTextView tipView;
    protected WebView webView;
    protected PdfDownloadView pdfView;
    protected ViewGroup container;
    protected Notice contentInfo; // 包括有type, title, url等字段
    /**
     * Owns the loading, alert and retry views drawn over container.
     */
    protected final DialogApi stateHelper = new DialogManager();

    /**
     * The host context must implement this; onAttach casts it and fails otherwise.
     */
    public interface ContentFragmentListener {
        void showTitle(String title);
        void onTextContentShown(); // 内容为文本类型时调用
    }

    /**
     * Set by every error callback of the web client and reset before each loadUrl in loadContent;
     * while it is true, onPageFinished does not report the page as shown.
     */
    protected boolean loadFailed = false;
    /**
     * Attached to the retry view by onError and onResponse, so a tap asks the subclass to request
     * the Notice again.
     */
    protected View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onRetry();
        }
    };

    protected ContentFragmentListener listener;
    /**
     * Treats null, empty, or the word null in any letter case as missing: it toasts and reports
     * onContentError. Otherwise it reuses or creates the text view, fills the title and text at
     * the current global text size, and reports onContentShown.
     */
    private void showTip(String title, String text) {
        if (text == null || text.length() == 0 || text.equalsIgnoreCase("null")) {
            Toast.makeText(getContext(), "内容不存在", Toast.LENGTH_SHORT).show();
            onContentError();
        } else {
            if (tipView == null) {
                tipView = new TitleTextView(getContext());
                container.addView(tipView);
            }

            tipView.setTitle(title);
            tipView.setText(text);
            tipView.setTextSize(TextSizeUtil.getTextSize());// 更换字体大小

            onContentShown();
        }
    }

    private boolean isValidUrl(String url) {
        boolean isValid = false;

        if (!Patterns.WEB_URL.matcher(url).matches()) {
            Toast.makeText(getContext(), "内容地址不存在", Toast.LENGTH_SHORT).show();
            onContentError();
        } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
            onContentError();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Sends the title first, then shows content by type; an unrecognised type shows nothing.
     */
    private void loadContent() {
        notifyTitle();
        switch (contentInfo.type) {
            case "T":
                showTip(contentInfo.title, contentInfo.content);
                break;
            case "W":
                String url = contentInfo.webAddr;
                if (isValidUrl(url)) {
                    if (webView == null) {
                        webView = new WebView(getContext());
                        container.addView(webView);
                        setupWebView();
                    }
                    // Clears a failure from an earlier load so this page can still be reported as
                    // shown.
                    loadFailed = false;
                    webView.loadUrl(url);
                }
                break;
            case "P":
                url = contentInfo.webAddr;
                if (isValidUrl(url)) {
                    if (pdfView == null) {
                        pdfView = new PdfDownloadView(getContext());
                        container.addView(pdfView);
                    }
                    // Set on each load so the download result reaches onDownloadResult.
                    pdfView.setPdfViewerListener(this);
                    pdfView.loadFromUrl(url);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses listener, which is set in onAttach, so it must run after attach. For text content
     * onTextContentShown fires before showTitle; with no contentInfo neither fires.
     */
    private void notifyTitle() {
        if (contentInfo != null) {
            if (contentInfo.type!=null && contentInfo.type.equals("T"))
                listener.onTextContentShown();
        }
        if (contentInfo != null) {
            listener.showTitle(contentInfo.title);
        }
    }

    // ui task callbacks
    @Override
    public final void onNotice(Notice info) {
        // A callback arriving while the fragment is detached is dropped: loading stays visible and
        // contentInfo is unchanged.
        if (getActivity() == null) return;

        stateHelper.hideLoading();
        contentInfo = info;
        loadContent();
    }

    /**
     * Handles a request that failed with a message: it hides loading, shows the message as an
     * alert and puts a retry view over container.
     */
    @Override
    public final void onError(String message) {
        stateHelper.hideLoading();
        stateHelper.showAlertMessageWithCode(null, message, this, 0);
        stateHelper.showRetry(getActivity(), this.container, null, retryListener);
    }

    protected void onContentShown() {
    }

    protected void onContentError() {
    }

    /**
     * Maps the PDF download result onto the same hooks the other content types use.
     */
    @Override
    public final void onDownloadResult(boolean success) {
        if (success) {
            onContentShown();
        } else {
            onContentError();
        }
    }

    protected void onRetry() {
    } // 请求信息异常时，点击后重新请求
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The rethrown exception names the context that lacks the interface.
            listener = (ContentFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ContentFragmentListener");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null)
            contentInfo = (Notice) arguments.getParcelable("protocolContent");

        // Read after the arguments, so a saved Notice replaces the argument one.
        if (savedInstanceState != null)  // 从saved instance恢复
            contentInfo = (Notice) savedInstanceState.getParcelable("contentInfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; all content views are added to this group, not to the parent
        // passed in.
        this.container = (ViewGroup) inflater.inflate(R.layout.content_fragment, container, false);
        return this.container;
    }

    @Override
    public void onDestroy() {
        // Clears container when a WebView is still held at destroy.
        if (webView != null && container != null)
            container.removeAllViews();
        super.onDestroy();
    }

    /**
     * Dismisses any PDF progress dialog, then detaches and destroys the WebView. It drops every
     * view reference so that content is rebuilt for the next view.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (pdfView != null) {
            if (pdfView.progressDialog != null)
                pdfView.progressDialog.dismiss();
        }

        if (webView != null) {
            container.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // The views belong to the destroyed layout; a new view creates them again.
        tipView = null;
        pdfView = null;
    }

    @Override
    public final void onPause() {
        // Pauses WebView work along with the fragment; onResume resumes it.
        super.onPause();
        if (webView != null)
            webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back later: contentInfo in onCreate, the WebView state through
        // restoreState, and PDF_FILE in onViewCreated.
        outState.putParcelable("contentInfo", contentInfo);

        if (webView != null) // 退出前保存webview的状态
            webView.saveState(outState);

        if (pdfView != null)
            outState.putString("PDF_FILE", pdfView.file.getAbsolutePath());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With saved state the view is rebuilt from the bundle instead of through loadContent, so
        // a page or a downloaded PDF is restored rather than fetched from scratch.
        if (savedInstanceState != null && contentInfo != null) { // restore last state for model from savedInstanceState
            notifyTitle();

            switch (contentInfo.type) {
                case "T":
                    showTip(contentInfo.title, contentInfo.content);
                    break;
                case "W":
                    webView = new WebView(getContext());
                    container.addView(webView);
                    setupWebView();
                    // restoreState brings back the page, so there is no loadUrl and the URL is not
                    // checked again. A view destroyed before the save left no page: load it anew.
                    if (webView.restoreState(savedInstanceState) == null)
                        webView.loadUrl(contentInfo.webAddr);
                    break;
                case "P":
                    pdfView = new PdfDownloadView(getContext());
                    container.addView(pdfView);
                    pdfView.setPdfViewerListener(this);
                    // A saved path is handed to the new view with pendingRetry set before
                    // loadFromUrl runs.
                    String pdfPath = savedInstanceState.getString("PDF_FILE");
                    if (pdfPath != null) {
                        pdfView.file = new File(pdfPath);
                        pdfView.pendingRetry = true;
                    }
                    pdfView.loadFromUrl(contentInfo.webAddr);
                    break;
                default: // should not run here
                    break;
            }
        } else {
            // With no saved state, a known Notice loads at once. Otherwise loading shows, any
            // retry view hides, and onRetry asks for the Notice.
            if (contentInfo != null) {
                loadContent();
            } else {
                stateHelper.showLoading(getActivity(), container);
                stateHelper.hideRetry();
                onRetry();
            }
        }
    }

    // 初始化webview的默认配置
    protected void setupWebView() {
        // Called right after a new WebView is added to container. Subclasses may override it,
        // since the whole web client is set here.
        WebViewSetup.configure(webView, true);

        // 监听网页加载错误
        webView.setWebViewClient(new WebViewSetup.SslAcceptingClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A null, empty or about:blank URL counts as an error. Any other finish is
                // reported as shown only if no error callback set loadFailed during this load.
                if (url != null && url.length() != 0 && !url.contains("about:blank")) {
                    if (!loadFailed) onContentShown();
                } else {
                    onContentError();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                onContentError();
                loadFailed = true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                onContentError();
                loadFailed = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the page load on this SSL error before the error is reported.
                handler.cancel();
                onContentError();
                loadFailed = true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Works like onError but for an error code: it hides loading, shows the code's error and adds
     * a retry view.
     */
    @Override
    public final void onResponse(ErrorCode errorCode) {
        stateHelper.hideLoading();
        stateHelper.showError(getActivity(), errorCode);
        stateHelper.showRetry(getActivity(), this.container, null, retryListener);
    }

    /**
     * Reapplies the current global text size to the text view; tipView exists only after text
     * content has been shown.
     */
    public final void updateTextSize() {
        tipView.setTextSize(TextSizeUtil.getTextSize());
    }
}
