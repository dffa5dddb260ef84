/*
 * Turns the reply to a "captcha" request into one of three listener calls: a network failure, an
 * error message, or success. Replies under other names are ignored, and so is any reply while the
 * listener is null.
 */
package cn.com.ralvilix.f.account;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class CaptchaCallback implements ResponseListener {

	public interface CaptchaListener {
		void onCaptchaError(String errorMsg);

		void onNetworkError(ErrorCode error);

		void onSuccess();
	}

	private CaptchaListener listener;

	public CaptchaCallback(CaptchaListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onResponse(String name, byte[] data, ErrorCode error) {
		if (listener != null) {
			if (error != null) {
				listener.onNetworkError(error);
			} else {
				if (name.equals("captcha")) {
					RecordTable record;
					try {
						// A body that RecordTable cannot parse is reported as a captcha error with
						// the fixed parse-error message.
						record = new RecordTable(data);
					} catch (Exception e) {
						listener.onCaptchaError("结果解析错误");
						return;
					}

					if (record.isError()) {
						listener.onCaptchaError(record.getHeader());
					} else {
						listener.onSuccess();
					}
				}
			}
		}
	}
}
