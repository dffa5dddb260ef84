/*
 * Applies one set of WebView settings. It removes three named JavaScript interfaces, enables
 * script, script-opened windows and DOM storage, and blocks file access. It can optionally fit the
 * page to the screen with zoom, and it sets version-specific options. The nested client cancels
 * loading whenever a certificate error is reported.
 */
package cn.com.ralvilix.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 设置WebView用的辅助类
 */
public final class WebViewSetup {

    @SuppressLint("SetJavaScriptEnabled")
    public static void configure(final WebView view, final boolean autoDisplay) {

        // Older platform WebViews register these three interfaces on their own; removing them
        // keeps page script from reaching them.
        view.removeJavascriptInterface("searchBoxJavaBridge_");
        view.removeJavascriptInterface("accessibility");
        view.removeJavascriptInterface("accessibilityTraversal");
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        view.getSettings().setAllowFileAccess(false);
        view.getSettings().setDomStorageEnabled(true);

        // The page's viewport width is used and the view zooms out to fit it, with pinch zoom
        // enabled.
        if (autoDisplay) {
            final WebSettings settings = view.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            view.getSettings().setBuiltInZoomControls(true);
            view.getSettings().setSupportZoom(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Allow mixed content (HTTP and HTTPS) by using setMixedContentMode().
            view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Stops the WebView from offering to store form passwords; applied only before KitKat.
            view.getSettings().setSavePassword(false);
        }
    }

    public static class SslAcceptingClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling rejects the certificate, so the page stops loading on any SSL error,
            // whatever its kind.
            handler.cancel();
        }
    }

}
