/*
 * Downloads a PDF from a URL into a cache file and renders it in an embedded PDFView, reporting
 * the outcome through PdfViewerListener. loadFromUrl either renders an already set file or calls
 * startDownload. startDownload shows a progress dialog, creates the Handler and starts a
 * DownloadThread. That thread sends message 0 or 1 to the Handler, which either renders the file
 * through loadPdf or shows a failure alert. The PDFView then calls loadComplete or onError, and
 * the pendingRetry flag permits one fresh download after a rendering error.
 */
package cn.com.ralvilix.trade.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.HttpDownloader;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.ScrollBar;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public final class PdfDownloadView extends RelativeLayout implements OnLoadCompleteListener,
        OnErrorListener {

    private PDFView pdfView;

    private String url;
    /**
     * Cache file the PDF is written to; once it is set, loadFromUrl renders it straight away
     * instead of downloading.
     */
    public File file;
    public ProgressDialog progressDialog;
    /**
     * Bound to the thread that calls startDownload, so the download thread's messages, 0 for
     * success and 1 for failure, are handled on that thread and can touch views. That thread must
     * have a Looper, such as the main thread.
     */
    private Handler handler;
    private AlertDialog.Builder dialogBuilder;

    private PdfViewerListener listener;

    public PdfDownloadView(Context context) {
        super(context);

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pdf_download_viewer, this);
        pdfView = (PDFView)findViewById(R.id.pdfViewer);
        ScrollBar scrollBar = (ScrollBar)findViewById(R.id.scrollBar);
        pdfView.setScrollBar(scrollBar);
    }

    public final void setPdfViewerListener(PdfViewerListener listener) {
        this.listener = listener;
    }

    private final class DownloadThread extends Thread {

        @Override
        public final void run() {
            try {
                HttpDownloader downloader = new HttpDownloader(progressDialog);
                // The downloader is given the progress dialog. Message 0 is sent only after
                // downloadTo returns, and any exception sends 1 instead.
                downloader.downloadTo(url, new BufferedOutputStream(new FileOutputStream(file)));
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                Log.w(getClass().getSimpleName(), "Download Exception", e);
                handler.sendEmptyMessage(1);

                e.printStackTrace();
            }
        }
    }

    private void startDownload() {

        dialogBuilder = new AlertDialog.Builder(getContext());
        progressDialog = new ProgressDialog(getContext());
        // 设置ProgressDialog 的显示样式
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置ProgressDialog 提示信息
        progressDialog.setMessage("正在下载数据，请稍等....");
        // 设置ProgressDialog 进度条进度
        progressDialog.setProgress(0);
        // 设置ProgressDialog 的进度条是否不明确
        progressDialog.setIndeterminate(false);
        // 设置ProgressDialog 是否可以按退回按键取消
        progressDialog.setCancelable(true);
        // 让ProgressDialog显示
        progressDialog.show();

        handler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        // Success only closes the dialog and starts rendering; the listener hears
                        // true later from loadComplete, once the PDF has loaded.
                        progressDialog.cancel();
                        progressDialog.setProgress(0);
                        loadPdf();
                        break;
                    }
                    case 1: {
                        progressDialog.cancel();   //对话框消失
                        progressDialog.setProgress(0);

                        // Failure shows a cannot-open alert with a single cancel button and
                        // reports false to the listener.
                        final AlertDialog myDialog = dialogBuilder.create();
                        myDialog.setTitle(R.string.cannot_open_document);
                        myDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                getContext().getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    // 点击"取消"按钮之后关闭对话框
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        myDialog.cancel();
                                    }
                                }
                        );
                        myDialog.show();
                        if (listener != null) {
                            listener.onDownloadResult(false);
                        }
                        break;
                    }
                }

                return false;
            }
        });

        new DownloadThread().start();
    }

    /**
     * Renders the cached file with vertical swiping and double-tap, without a minimap, with this
     * view as the load and error listener.
     */
    private void loadPdf() {
        pdfView.fromFile(file)
                .enableSwipe(true)
                .enableDoubletap(true)
                .swipeVertical(true)
                .showMinimap(false)
                .onLoad(this)
                .onError(this)
                .load();
    }

    public final void loadFromUrl(String url) {
        this.url = url;

        if (file != null) {
            loadPdf();
        } else {
            // The file is always temp.pdf in the app cache directory, so each download overwrites
            // the previous one.
            file = new File(getContext().getCacheDir(), "temp.pdf");
            startDownload();
        }
    }

    @Override
    public final void loadComplete(int nbPages) {
        if (listener != null) {
            listener.onDownloadResult(true);
        }
    }
    /**
     * The caller sets this to allow one re-download when rendering fails. onError clears it before
     * downloading again, so a second failure reports false.
     */
    public boolean pendingRetry;
    @Override
    public final void onError(Throwable t) {
        if (pendingRetry) {
            pendingRetry = false;
            startDownload();
        } else if (listener != null) {
            listener.onDownloadResult(false);
        }
    }

    public interface PdfViewerListener {
        void onDownloadResult(boolean success);
    }
}
