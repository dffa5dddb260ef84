/*
 * Shows a downloaded image full screen, at most once per preference key, and closes on tap. show
 * returns at once if the key already holds 1. Otherwise it keeps the activity and key and calls
 * the subclass's onDialogReady. onNotice downloads the Notice's image, and onImageLoaded adds this
 * fragment to the activity and writes 1 under the key. onError and onResponse do nothing, so a
 * failed request shows nothing and leaves the key unset.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.jl.R;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade2.NoticeCallback;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.FullScreenDialogFragment;
import cn.com.ralvilix.widget.image.ImageDownloadTask;

import com.net.task.ErrorCode;

// 全屏显示的图片, 点击后关闭退出
// 请在onDialogReady中实现提示框的显示
public abstract class ImageDialogFragment extends FullScreenDialogFragment implements NoticeCallback.Listener, ImageDownloadTask.ImageLoadListener {
    protected NoticeCallback presenter;
    private BitmapDrawable image = null; // 图片内容
    private FragmentActivity activityRef; // 用于添加该对话框的activity
    private PrefKeys.ValuePrefKey info; // 记录是否已经显示过的键

    // 未记录为已显示时才调用onDialogReady
    public final void show(FragmentActivity activity, PrefKeys.ValuePrefKey popKey) {
        String value = LocalStorage.loadString(popKey);
        if (value != null && value.equals("1")) return;

        // Must be stored before onDialogReady, since onNotice and onImageLoaded use both.
        activityRef = activity;
        info = popKey;
        onDialogReady();
    }

    // 显示提示框，需要客户端实现
    public abstract void onDialogReady();

    @Override
    public final void onNotice(Notice info) {
        ImageDownloadTask task = new ImageDownloadTask(activityRef, info.webAddr, this);
        // Runs on the thread-pool executor, so the download is not queued behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    @Override
    public final void onError(String message) {
    }

    @Override
    public final void onImageLoaded(BitmapDrawable image) {
        this.image = image;

        // Back presses and outside touches do not close it; only tapping the image dismisses it.
        setCancelable(false);

        // 显示并记住该次
        if (activityRef != null && !activityRef.isFinishing()) {
            activityRef.getSupportFragmentManager().beginTransaction().add(this, null).commitAllowingStateLoss();
            LocalStorage.saveString(this.info, "1");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.noDimTransparentDialogStyle);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(image);
        imageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                dismiss();
            }
        }); // 点击就消失

        return imageView;
    }
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public final void onResponse(ErrorCode errorCode) {
    }
}
