/*
 * Downloads a new APK from a given address and hands it to the system package installer, reporting
 * outcomes through abstract callbacks that a subclass supplies. checkUpdate starts a thread that
 * sends message 0 to a handler. The handler then checks the storage write permission, requests it
 * with request code 1 if it is missing, and otherwise calls downloadApk. downloadApk shows a
 * horizontal progress dialog and runs downloadFile on another thread, then installs the file
 * unless the dialog was cancelled. Failures come back as message 1 or 2, which show a toast and
 * call onForceUpdate or onUpdateFailed depending on forceUpdate.
 */
package cn.com.ralvilix.widget;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AppUpdater {
    private Activity activity = null;
    /**
     * Chooses the callback after a failure or cancel: onForceUpdate when true, otherwise
     * onUpdateFailed (or onVersionInfo on cancel). The constructor sets it to false and no method
     * in this class changes it.
     */
    private boolean forceUpdate = false;
    private String serverVersion;
    private String downloadUrl = null;
    /**
     * Written by the dialog's cancel listener on the UI thread and read by the download thread,
     * hence volatile.
     */
    private volatile boolean downloadCancelled = false;

    /**
     * 下载更新文件
     *
     * @param httpUrl    下载路径
     * @param dialog     显示下载进度对话框
     */
    private static File downloadFile(String httpUrl, ProgressDialog dialog) throws IOException {
        File file = null;
        // When external storage is not mounted, no connection is made and null is returned;
        // downloadApk treats that null as the no-SD-card case.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(httpUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //设置连接超时为5秒
            conn.setConnectTimeout(5 * 1000);
            // getContentLength gives -1 when the server sends no length, and that -1 becomes the
            // dialog maximum unchanged.
            int fileSize = conn.getContentLength();
            dialog.setMax(fileSize);

            InputStream is = conn.getInputStream();
            try {
                File dir = dialog.getContext().getCacheDir();
                // Every download writes to the same name in the app cache directory, replacing the
                // previous file.
                file = new File(dir, "jl2.apk");
                FileOutputStream fos = new FileOutputStream(file);
                // Comes after the FileOutputStream is opened, because opening the stream creates
                // the file that this call changes. Readable by every user, which the file URI used
                // before Android N relies on.
                file.setReadable(true, false);
                try {
                    BufferedInputStream bis = new BufferedInputStream(is);

                    byte[] buf = new byte[1024];
                    int readLen = -1;
                    int currSize = 0;
                    // Progress is the running byte total, e.g. reads of 1024, 1024 and 952 bytes
                    // set it to 1024, 2048, then 3000.
                    while ((readLen = bis.read(buf)) != -1) {
                        fos.write(buf, 0, readLen);
                        currSize += readLen;
                        dialog.setProgress(currSize);
                    }
                } finally {
                    // The output stream is closed first, then the input stream and the connection,
                    // even when a read or write throws; the exception still reaches downloadApk.
                    fos.close();
                }
            } finally {
                is.close();
                conn.disconnect();
            }
        } else {
            Log.e("Update", "no externalstorage");
        }
        return file;
    }

    /**
     * 调用线程来启动下载新版安装包的操作
     */
    private final class VersionTask implements Runnable
    {
        @Override
        public final void run()
        {
            // The message is sent to the handler, so everything after it runs on the handler's
            // thread. Code 1 in the catch is the fetch-info failure.
            try {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the AppUpdater and
     * throws if that thread has none. Toasts, permission requests and failure callbacks for codes
     * 0, 1 and 2 therefore run there. The callback always returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            boolean result = false;
            switch(msg.what)
            {
                case 0:
                    // Request code 1 must match the case in onRequestPermissionsResult; when the
                    // permission is missing, the download only starts from that result.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        android.support.v4.app.ActivityCompat.requestPermissions(activity, storagePermissions, 1);
                    else
                        downloadApk();
                    break;
                // Sent by the download thread when downloadFile or the wait after it throws.
                case 2:
                    Toast.makeText(activity, "下载新版本失败", Toast.LENGTH_LONG).show();
                    if (forceUpdate)
                        onForceUpdate();
                    else
                        onUpdateFailed();
                    break;
                case 1:
                    Toast.makeText(activity, "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
                    if (forceUpdate)
                        onForceUpdate();
                    else
                        onUpdateFailed();
                    break;
            }
            return result;
        }
    });

    /**
     * Returns at once; the flow continues on a new thread and then on the handler's thread.
     */
    public final void checkUpdate()
    {
        VersionTask runnable = new VersionTask();
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Holder for one string, stored and loaded under PrefKeys.appVersion by saveSetting and
     * loadSetting.
     */
    public static final class UpdateSetting
    {
        public String value = null;
    }

    //========================数据保存部分======================================================
    public static void saveSetting(UpdateSetting setting)
    {
        LocalStorage.saveString(PrefKeys.appVersion, setting.value);
    }

    public static UpdateSetting loadSetting()
    {
        final UpdateSetting setting = new UpdateSetting();
        setting.value = LocalStorage.loadString(PrefKeys.appVersion);
        return setting;
    }

                //===========================回调接口===================================

    public abstract void onForceUpdate();
    public abstract void onUpdateFailed();
    /**
     * Receives serverVersion when the user cancels the download dialog while forceUpdate is false.
     */
    public abstract void onVersionInfo(String version);

    /**
     * @param activity  当前Activity
     * @param serverVersion 服务器版本
     * @param downloadUrl 下载地址
     */
    public AppUpdater(Activity activity, String serverVersion, String downloadUrl)
    {
        this.activity = activity;
        this.forceUpdate = false;
        this.serverVersion = serverVersion;
        this.downloadUrl = downloadUrl;
    }

    //==============================存储权限确认的处理代码==========================
    private final static String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Continues the flow started by message 0. For code 1, a first result of granted starts the
     * download; otherwise, including an empty result array, onUpdateFailed is called. Other codes
     * are ignored.
     */
    public final void onRequestPermissionsResult(int requestCode, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    downloadApk();
                else
                    onUpdateFailed();
                break;
        }
    }

    private void downloadApk()
    {
        // Reset so that a cancel from an earlier dialog does not stop this download.
        downloadCancelled = false;
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载最新版本");
        // Cancelling only sets the flag and fires a callback; the transfer keeps running, and the
        // flag is read after the download and the wait finish.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                downloadCancelled = true;
                if (forceUpdate)
                    onForceUpdate();
                else
                    onVersionInfo(serverVersion);
            }
        });
        progressDialog.show();
        Thread thread = new Thread() {
            @Override
            public void run()
            {
                try
                {
                    File appFile = downloadFile(downloadUrl, progressDialog);
                    // Holds for 3 seconds after the download, so a cancel made during the transfer
                    // or this pause still prevents the install.
                    sleep(3000L);
                    if (downloadCancelled)
                        return;
                    if (appFile != null)
                        installApk(appFile);
                    else
                    {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run()
                            {
                                Toast.makeText(activity, "没有sd卡,请插入sd卡后重试", Toast.LENGTH_LONG).show();
                            }
                        };
                        // The toast is posted to the handler's thread, while the callbacks below
                        // run directly on this download thread.
                        handler.post(runnable);
                        if (forceUpdate)
                            onForceUpdate();
                        else
                            onUpdateFailed();
                    }
                    progressDialog.dismiss();
                } catch (Exception e)
                {
                    // Any exception, including an interrupt during sleep, dismisses the dialog and
                    // reports code 2 on the handler's thread.
                    progressDialog.dismiss();
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                    Log.e("update error", "ur=" + downloadUrl);
                }
            }
        };
        thread.start();
    }

    private void installApk(File apkFile)
    {
        Intent intent = new Intent("android.intent.action.VIEW");
        // From Android N, a FileProvider content URI is passed with a read grant; the authority is
        // the package name plus .fileprovider. setFlags replaces all flags, so this branch has
        // only the read grant and the other branch only FLAG_ACTIVITY_NEW_TASK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this.activity.getApplicationContext(), this.activity.getPackageName() + ".fileprovider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        } else {
            Uri fileUri = Uri.fromFile(apkFile);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        this.activity.startActivity(intent);
    }

}
