/*
 * Calls StartPresenter makes on the startup screen: it asks for a context and asks the screen to
 * show errors, retry prompts, upgrade offers or readiness.
 */
package cn.com.ralvilix.launch.guide;

import android.content.Context;

import cn.com.ralvilix.f.account.LoginResult;

import com.net.task.ErrorCode;

public interface StartView {

    Context getHostContext();
    void showError(ErrorCode errorCode);
    void showRetryDialog(String text, String code);
    void showUpdate(LoginResult notifyInfo);
    void onStartReady();
}
