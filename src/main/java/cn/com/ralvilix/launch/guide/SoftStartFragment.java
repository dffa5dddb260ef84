/*
 * Startup screen that shows the app version, runs the login through StartPresenter on every
 * resume, and acts as its StartView. A ready start, a declined upgrade or an ignored version ends
 * in the host's onProceed. Dialog answers are told apart by integer ids: 3 is the upgrade prompt
 * and 4 the retry alert, with 1 and 2 also handled. Login failures reveal a retry button that
 * resends the request, except error code "999", which finishes the activity. An accepted upgrade
 * goes to UpgradeDialog, which also receives permission results forwarded by the host.
 */
package cn.com.ralvilix.launch.guide;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.f.account.LoginResult;
import cn.com.ralvilix.device.AppConfig;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.launch.R;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.AppUpdater;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

public final class SoftStartFragment extends Fragment implements ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, StartView {

    public interface StartListener {

        void onProceed();
        void onCancel();
    }

    /**
     * Permission results are ignored until an upgrade has started and upgradeDialog exists.
     */
    public final void onPermissionsResult(int requestCode, int[] grantResults) {
        if(upgradeDialog != null) {
            upgradeDialog.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    /**
     * Package-private so UpgradeDialog can reach the host's callbacks.
     */
    StartListener listener;
    private StartPresenter presenter;
    private DialogApi messageHelper = new DialogManager();

    /**
     * Kept so the dialog callbacks can read the version and download URL after the user answers.
     */
    private LoginResult updateInfo;
    private String errorCode;
    private Button retryButton;
    private AppUpdater upgradeDialog;

    @Override
    public final void showUpdate(final LoginResult updateInfo) {

        this.updateInfo = updateInfo;

        final String message = updateInfo.upgradeInfo;
        // If the server reports the version already installed, startup continues without a prompt.
        if (AppConfig.softVersion.equals(updateInfo.softVersion)) {
            listener.onProceed();
        } else {
            // Id 3 routes the answer to the upgrade cases in onOk and onCancelPressed.
            final int confirmId = 3;
            messageHelper.showConfirm("升级提示", message, "确定", "取消", this, confirmId);
        }
    }

    @Override
    public final void onConfirm(final int id) {
        // Id 4 comes from showRetryDialog and is handled with the error code saved there.
        switch (id) {
            case 1:
                listener.onCancel();
                break;
            case 4:
                handleStartError(errorCode);
                break;
            default:
        }
    }

    @Override
    public final void onOk(final int id) {
        switch (id) {
            case 2:
            case 3:
                // Both ids start the updater with the version and URL saved by showUpdate.
                upgradeDialog = new UpgradeDialog(this, getActivity(), updateInfo.softVersion, updateInfo.url);
                upgradeDialog.checkUpdate();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCancelPressed(final int id) {
        switch (id) {
            case 2:
                listener.onCancel();
                break;
            case 3:
                // 设置忽略的版本
                AppUpdater.UpdateSetting setting = new AppUpdater.UpdateSetting();
                // Saves the declined server version. StartPresenter compares against this value,
                // so the same version will not prompt again.
                setting.value = updateInfo.softVersion;
				AppUpdater.saveSetting(setting);
                listener.onProceed();
                break;
            default:
                break;
        }
    }

    @Override
    public final void showRetryDialog(final String message, final String code) {
        // Saved because the alert's callback carries only the id 4, not the code.
        errorCode = code;
        messageHelper.showAlertMessageWithCode(null, message, this, 4);
    }

    private void handleStartError(final String code) {
        // Only "999" closes the activity. Null or any other code shows the retry button instead.
        if(code != null && code.equals("999")) {
            getActivity().finish();
        } else {
            if (retryButton != null) {
                retryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            listener = (StartListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implements StartListener");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created once per fragment instance. Because onResume calls
        // requestLogin, every return to this screen sends the login again.
        presenter = new StartPresenter(this);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.soft_start_fragment, container, false);
        TextView versionText = (TextView) view.findViewById(R.id.versionName);
        versionText.setText(AppConfig.softVersion);

        retryButton = (Button) view.findViewById(R.id.retryBtn);
        retryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(final View v) {
                // Hidden while a request is in flight, and shown again by the next failure.
                retryButton.setVisibility(View.GONE);
                presenter.requestLogin();
            }
        });

        // colors[0] is used for the button text and border, and colors[1] for the filled
        // background.
        int[] btnColorIds = {
                R.attr.start_retry_text_color,
                R.attr.global_text_color_primary
        };

        int[] colors = ResUtil.getColors(getContext(), btnColorIds);
        int textColor = colors[0];
        int bgColor = colors[1];
        // The same color is used in all four states, so the text never changes color.
        retryButton.setTextColor(ResUtil.createColorStateList(textColor, textColor, textColor, textColor));

        GradientDrawable primaryDrawable = new GradientDrawable();
        primaryDrawable.setShape(GradientDrawable.RECTANGLE);
        primaryDrawable.setStroke(2, textColor);

        GradientDrawable secondDrawable = new GradientDrawable();
        secondDrawable.setShape(GradientDrawable.RECTANGLE);
        secondDrawable.setColor(bgColor);

        // The filled drawable sits in the second state slot, and the outlined one fills the other
        // three.
        retryButton.setBackgroundDrawable(ResUtil.createStateDrawable(
                primaryDrawable, secondDrawable, primaryDrawable, primaryDrawable
        ));

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        presenter.requestLogin();
    }

    @Override
    public final Context getHostContext() {
        // The activity is used by the presenter to look up the signing certificates.
        return getActivity();
    }

    @Override
    public final void onStartReady() {
        if(listener != null) {
            listener.onProceed();
        }
    }

    @Override
    public final void showError(ErrorCode errorCode) {
        messageHelper.showError(getActivity(), errorCode);
        // Passing "" rather than "999" shows the retry button and keeps the activity open.
        handleStartError("");
    }
}
