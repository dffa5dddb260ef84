/*
 * Handles WebView download requests in one of two ways, chosen by mode. Mode 0 queues the file
 * with the system DownloadManager and shows a toast; any other value hands the URL to an
 * ACTION_VIEW intent.
 */
package cn.com.ralvilix.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

/**
 * WebView下载监听，mode为0时用系统下载管理器下载，否则交给外部应用打开
 *
 */

public final class DownloadStartListener implements DownloadListener{

    /**
     * 0 selects the DownloadManager path; every other value opens the link in another app.
     */
    final int mode;
    final Context context;

    public DownloadStartListener(final int mode, final Context context) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void onDownloadStart(
            final String url,
            final String userAgent,
            final String contentDisposition,
            final String mimeType,
            final long contentLength) {

        final Uri httpUrl = Uri.parse(url);

        if (mode == 0) {
            final DownloadManager.Request request = new DownloadManager.Request(httpUrl);
            // Derived from the URL, the Content-Disposition header and the MIME type; it is reused
            // as the notification title and as the file name in the public Downloads directory.
            final String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            // Copies the WebView's cookies and user agent into the request, so the download
            // manager reaches the server with the same session the page used.
            request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
            request.addRequestHeader("User-Agent", userAgent);
            request.setDescription("正在下载...");
            request.setMimeType(mimeType);
            request.setTitle(fileName);
            request.allowScanningByMediaScanner();//允许管理软件搜索到
            // The notification stays visible during the download and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);
            Toast.makeText(context.getApplicationContext(), "正在下载 " + fileName, Toast.LENGTH_LONG).show();
        } else {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // No package is set, so the system resolves which app opens the link.
            intent.setData(httpUrl);
            context.startActivity(intent);
        }
    }
}
