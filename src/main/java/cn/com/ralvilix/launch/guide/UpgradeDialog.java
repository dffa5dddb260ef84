/*
 * Updater used by SoftStartFragment after the user accepts an upgrade. It maps AppUpdater's
 * outcomes onto the host listener: version info and failures continue startup, while a forced
 * update cancels it.
 */
package cn.com.ralvilix.launch.guide;

import android.app.Activity;

import cn.com.ralvilix.widget.AppUpdater;

final class UpgradeDialog extends AppUpdater {

    final SoftStartFragment startFragment;

    UpgradeDialog(final SoftStartFragment startFragment,
                         final Activity activity,
                         final String newestVersion,
                         final String downLoadUrl) {
        super(activity, newestVersion, downLoadUrl);
        this.startFragment = startFragment;
    }

    @Override
    public final void onVersionInfo(String versionDesc) {
        AppUpdater.UpdateSetting setting = new UpdateSetting();
        // Saving versionDesc as the ignored version stops StartPresenter from prompting for it
        // again.
        setting.value = versionDesc;
        AppUpdater.saveSetting(setting);
        startFragment.listener.onProceed();
    }

    @Override
    public final void onForceUpdate() {
        startFragment.listener.onCancel();
    }

    @Override
    public final void onUpdateFailed() {
        startFragment.listener.onProceed();
    }
}
