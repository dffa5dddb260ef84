/*
 * Shows a diagnosis page for one stock in a WebView. onCreateView reads the StockItem from the
 * "item" argument and finds the WebView. onViewCreated then builds the presenter and sends the
 * "stockdiagnose" request with the stock code, handing over the presenter's handler as the
 * callback. The presenter routes a URL to showUrl, which loads it, or an error to showError, which
 * shows a toast.
 */
package cn.com.ralvilix.hq.detail;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.util.WebViewSetup;

public final class StockDiagnoseFragment extends Fragment implements ValueListener {

    private WebView webView;
    private StockDiagnosePresenter presenter;
    private StockItem stockItem;
    private DialogApi dialogHelper = new DialogManager();

    @Override
    public void showUrl(String url) {
        // A URL arriving before the view exists is dropped; the WebView is configured again on
        // every call before loading.
        if (webView != null) {
            WebViewSetup.configure(webView, true);
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl(url);
        }
    }

    @Override
    public void showError(String error) {
        dialogHelper.showToast(getContext(), error, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        stockItem = bundle.getParcelable("item");
        View v = inflater.inflate(R.layout.stockdetail_diagnose_fragment, container, false);
        webView = (WebView) v.findViewById(R.id.webView);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new StockDiagnosePresenter(this);
        // stockItem is already set here, because onCreateView runs before this.
        StockRequests.send("stockdiagnose", "tc_mfuncno=1100&tc_sfuncno=35&code=" + stockItem.code + "&isautoadapt=1", presenter.request);
    }
}
