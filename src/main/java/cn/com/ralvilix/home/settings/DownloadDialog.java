/*
 * AppUpdater that VersionInfoFragment uses to download a given version from a url. Its three
 * callbacks do nothing, and the fragment reference is stored but not read here.
 */
package cn.com.ralvilix.home.settings;

import android.app.Activity;

import cn.com.ralvilix.widget.AppUpdater;

 final class DownloadDialog extends AppUpdater {
    final VersionInfoFragment fragment;
     DownloadDialog(final VersionInfoFragment fragment, final Activity context, final String version, final String url) {
         super(context, version, url);
         this.fragment = fragment;
     }

    @Override
    public final void onVersionInfo(final String result) {}

     @Override
     public final void onForceUpdate() {}

     @Override
     public final void onUpdateFailed() {}
 }
