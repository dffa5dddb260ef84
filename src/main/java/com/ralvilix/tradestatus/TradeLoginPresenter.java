/*
 * Bridges the login service and the captcha loader to a ResultView. It owns one TradeLogin and one
 * CaptchaFetcher that call back into it, and it forwards each result to the view, dropping it when
 * no view is set. The fragment reads the package-private fields directly to start logins and
 * request captchas.
 */
package com.ralvilix.tradestatus;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class TradeLoginPresenter implements cn.com.ralvilix.account.query.CaptchaFetcher.CaptchaListener, cn.com.ralvilix.account.query.TradeLogin.TradeLoginCallback {
	ResultView listener = null;
	cn.com.ralvilix.account.query.CaptchaFetcher verifyImageLoader = null;
	cn.com.ralvilix.account.query.TradeLogin accountService = null;
	cn.com.ralvilix.account.query.LoginType loginType;
	
	public TradeLoginPresenter(ResultView l, cn.com.ralvilix.account.query.LoginType loginType) {
		this.listener = l;
		accountService = new cn.com.ralvilix.account.query.TradeLogin(this);
		verifyImageLoader = new cn.com.ralvilix.account.query.CaptchaFetcher();
		verifyImageLoader.listener = this;
		this.loginType = loginType;
	}

	/**
	 * Left-pads with zeros to 8 characters: "123" becomes "00000123", while input of 8 or more
	 * characters is returned unchanged.
	 */
	static String padFundId(String fundId) {
		int size = 8 - fundId.length();
		
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				fundId = "0" + fundId;
			}
		}
		
		return fundId;
	}

	@Override
	public void onCaptcha(Bitmap bitmap) {
		if (listener == null) return;

		listener.showImage(bitmap);
	}

	@Override
	public void onNoticesReceived(ArrayList<cn.com.ralvilix.account.query.Bulletin> notices) {
		// The session login flag is cleared before the view check, so it is reset even when no
		// view receives the notices.
		if (cn.com.ralvilix.account.query.AccountSession.isLoginFlag()) {
			cn.com.ralvilix.account.query.AccountSession.setLoginFlag(false);
		}
		if (listener == null) return;

		listener.showItems(notices);
	}

	@Override
	public void onLoginError(String message) {
		if (listener == null) return;
		listener.onLoginError(message);
	}

	@Override
    public void onPhoneNumberError(String phoneNumber) {
		if (listener == null) return;

		listener.onPhoneNumberError(phoneNumber);
    }

	@Override
	public void onLoginFailed(com.net.task.ErrorCode error) {
		if (listener == null) return;

		listener.onLoginFailed(error);
	}
}
