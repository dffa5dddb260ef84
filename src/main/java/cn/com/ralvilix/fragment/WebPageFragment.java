/*
 * Hosts a WebView built in code that loads the URL given to newInstance. The view is created in
 * onCreateView, configured and pointed at the URL in onViewCreated, paused and resumed with the
 * fragment, and destroyed in onDestroy.
 */
package cn.com.ralvilix.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.ralvilix.util.DownloadStartListener;
import cn.com.ralvilix.util.WebViewSetup;

/**
 * 内嵌网页的Fragment
 */
public final class WebPageFragment extends Fragment {

    private static final String URL_KEY = "URL";
    private WebView webView;

    /**
     * Stores the URL under URL_KEY, where onViewCreated reads it back.
     */
    public static Fragment newInstance(String url) {
        Fragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is created again, the field still holds the previous WebView, which is
        // destroyed before being replaced.
        if (webView != null) {
            webView.destroy();
        }

        webView = new WebView(getActivity());
        return webView;
    }

    @Override
    public final void onDestroy() {
        // Nulling the field after destroy means a later onCreateView won't destroy it twice.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // WebView.onPause and onResume exist from HONEYCOMB (API 11) on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    public final void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public final void onViewCreated(View view, final Bundle savedInstanceState) {
        final String url = getArguments().getString(URL_KEY);
        // Setting a plain WebViewClient keeps followed links loading inside this view instead of
        // handing them to another app.
        WebViewSetup.configure(webView, true);
        webView.setDownloadListener(new DownloadStartListener(0, webView.getContext()));
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
    }
}
