/*
 * View contract for login outcomes: a failure code, error text, a phone number error, an image
 * bitmap, or a list of bulletins to show.
 */
package com.ralvilix.tradestatus;

import android.graphics.Bitmap;

import java.util.ArrayList;

import com.net.task.ErrorCode;
import cn.com.ralvilix.account.query.Bulletin;

public interface ResultView {
    void onLoginFailed(ErrorCode errorCode);
    void onLoginError(String error);
    void onPhoneNumberError(String error);
    void showImage(Bitmap image);
    void showItems(ArrayList<Bulletin> data);
}
