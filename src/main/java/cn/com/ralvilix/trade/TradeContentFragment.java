/*
 * A ContentFragment that fetches its Notice according to the InfoPageType passed as the "type"
 * argument. The base calls onRetry when it has no Notice or when retry is tapped. onRetry sends
 * the query for that type, and the reply reaches the base onNotice. The two XYY types go through
 * PledgeXyyRuleQuery and the rest through JzlBusiInfoQuery. The WebView is set up as in the base,
 * except that TTL_COUNTER passes false to WebViewSetup.configure.
 */
package cn.com.ralvilix.trade;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.NoticeCallback;
import cn.com.ralvilix.orderquery.JzlBusiInfoQuery;
import cn.com.ralvilix.pledgeloan.PledgeXyyRuleQuery;
import cn.com.ralvilix.util.WebViewSetup;

public final class TradeContentFragment extends ContentFragment implements NoticeCallback.Listener {
    /**
     * Created on the first request with this fragment as listener, then kept. pageType is set only
     * in onCreate, so the cast in later calls matches the class created first.
     */
    private NoticeCallback loader;

    private InfoPageType pageType;

    private void loadRuleUrl(String type) {
        LoginAccount account = AccountSession.getAccount(loginType);
        if (loader == null)
            loader = new PledgeXyyRuleQuery(this);

        // Loading shows only when checkXyyRule returns true.
        if (((PledgeXyyRuleQuery) loader).checkXyyRule(account, type))
            stateHelper.showLoading(getContext(), this.container);
    }

    private void loadInfoPage(String type) {
        if (loader == null)
            loader = new JzlBusiInfoQuery(this);

        ((JzlBusiInfoQuery) loader).queryByType(type);
        // Unlike the rule query, this path always shows loading.
        stateHelper.showLoading(getContext(), this.container);
    }

    // 获取需要加载类型
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null)
            pageType = (InfoPageType) arguments.getSerializable("type");
    }

    @Override
    protected final void setupWebView() {
        if (pageType != null && pageType == InfoPageType.TTL_COUNTER)
            WebViewSetup.configure(webView, false);
        else
            WebViewSetup.configure(webView, true);

        // Reports through the base hooks and loadFailed in the same way as the base client does.
        webView.setWebViewClient(new WebViewSetup.SslAcceptingClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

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
                handler.cancel();
                onContentError();

                loadFailed = true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    // 重新载入信息，用于异常处理
    @Override
    public final void onRetry() {
         // 调用时，需要指定type
        if (pageType != null) {
            // Codes per type: XYY_BUSIINTRO 0, XYY_RULE 1, TTL_BUSIINFO 2, TTL_COUNTER 3,
            // JZL_BUSIINFO 12. A null pageType sends nothing.
            switch (pageType) {
                case XYY_BUSIINTRO:
                    loadRuleUrl("0");
                    break;
                case XYY_RULE:
                    loadRuleUrl("1");
                    break;
                case TTL_BUSIINFO:
                    loadInfoPage("2");
                    break;
                case TTL_COUNTER:
                    loadInfoPage("3");
                    break;
                case JZL_BUSIINFO:
                    loadInfoPage("12");
                    break;
            }
        }
    }
}
