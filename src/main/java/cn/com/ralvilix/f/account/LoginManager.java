/*
 * Handles replies named "login" by storing the returned utid and checksum, updating line
 * configuration and reporting a LoginResult. When the server answers with error code "1012", it
 * asks UtidFetcher for a new utid and resends login through RequestSender with baseParams plus the
 * new or blank utid fields. utidRetried lets a second "1012" reach the listener. The utid lives in
 * a static field shared by every instance and is mirrored into LocalStorage. baseParams must be
 * set before a refetch, because each resend is built from it.
 */
package cn.com.ralvilix.f.account;

import cn.com.ralvilix.core.util.QueryStrings;
import cn.com.ralvilix.network.LineConfig;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

/**
 * 登录服务.
 * <p>
 * 这个类用于执行登录请求。
 *
 */
public final class LoginManager implements UtidFetcher.UtidListener, ResponseListener {

	/**
	 * 登录结果的回调.
	 */
	public interface LoginListener {
		void onLoginSuccess(LoginResult result);

		void onLoginError(String errorMessage, String errorCode);

		void onLoginNetworkError(ErrorCode error);
	}

	/**
	 * Shared by all instances; null or empty makes getUtid reload from storage on its next call.
	 */
	private static String utid;

	private LoginListener listener;

	private UtidFetcher utidFetcher;

	/**
	 * True only while a utid refetch caused by "1012" is in flight, so the refetch happens at most
	 * once before the error is passed on.
	 */
	private boolean utidRetried;

	/**
	 * 基本的登录参数.
	 */
	public String baseParams;

	public LoginManager(final LoginListener listener) {
		this.listener = listener;

		utidFetcher = new UtidFetcher(this);
	}

	/**
	 * Null or empty input is stored as "", so this path never writes null to the cache or to
	 * storage.
	 */
	public static void setUtid(String newId) {
		if(newId == null || newId.length() == 0) {
			utid = "";
		} else {
			utid = newId;
		}
		LocalStorage.saveString(PrefKeys.utId, utid);
	}
	
	public static String getUtid() {
		// After setUtid("") the cache is empty, so every call reads storage again and caches
		// whatever loadString returns.
		if (utid != null && utid.length() > 0) {
			return utid;
		} else {
			utid = LocalStorage.loadString(PrefKeys.utId);
			return utid;
		}
	}

	@Override
	public final void onResponse(String name, byte[] result, ErrorCode error) {
		if (listener == null) {
			return;
		}

		switch (name) {
			case "login":
				// Copied before clearing, so only the reply to the resent login sees the flag and
				// any later login starts with no retry pending.
				boolean retried = utidRetried;
				utidRetried = false;
				if (error != null) {
					listener.onLoginNetworkError(error);
				} else {
					RecordTable record;
					try {
						record = new RecordTable(result);
					} catch (Exception e) {
						listener.onLoginError("结果解析错误", "");
						return;
					}

					if (record.isError()) {
						String errorCode = record.getString("errcode");

						// Error 1012 reaches the listener only when it comes again after one
						// refetch. Otherwise a new utid is fetched instead, and login is resent
						// from onUtidReceived or onUtidFailed.
						if (errorCode != null && errorCode.equals("1012") && !retried) {
							utidRetried = true;
							utidFetcher.requestUtid();
						} else {
							listener.onLoginError(record.getHeader(), errorCode);
						}
					} else {
						// The utid is saved before the result is built, so code run by the
						// listener can already read it through getUtid.
						setUtid(record.getString("utid"));

						String utidChecksum = record.getString("utidchecksum");
						LocalStorage.saveString(PrefKeys.utIdChecksum, utidChecksum);

						LoginResult loginResult = new LoginResult();

						loginResult.serverTime = record.getString("server_time");
						loginResult.refreshInterval = record.getString("refresh_interval");
						loginResult.refreshFlag = record.getString("refresh_flag");

						loginResult.softVersion = record.getString("soft_version");
						loginResult.upgradeInfo = record.getString("upgrade_info");
						if (loginResult.upgradeInfo != null && loginResult.upgradeInfo.length() > 0) {
							// The double-escaped form is replaced first. Reversing the order would
							// turn backslash-backslash-n into a stray backslash followed by a
							// newline.
							loginResult.upgradeInfo = loginResult.upgradeInfo.replace("\\\\n", "\n");
							loginResult.upgradeInfo = loginResult.upgradeInfo.replace("\\n", "\n");
						}
						loginResult.url = record.getString("url");

						loginResult.stationBugUpload = record.getString("station_info_bugupload");
						String stationInfo = record.getString("station_info");
						String stationInfoJy = record.getString("station_info_jy");
						record.getString("station_info_push");

						// Index 0 takes station_info and index 1 takes station_info_jy; the
						// listener hears of success only after both updates.
						LineConfig.instance.updateLines(0, stationInfo);
						LineConfig.instance.updateLines(1, stationInfoJy);

						listener.onLoginSuccess(loginResult);
					}
				}
				break;
		}
	}

	@Override
	public final void onUtidFailed(String errorMessage) {
		// With no utid the login is still resent, with utid and utidchecksum both set to empty
		// values.
		String params = QueryStrings.setParam(this.baseParams, "utid", "");
		params = QueryStrings.setParam(params, "utidchecksum", "");
		RequestSender.send("login", params, this);
	}

	@Override
	public final void onUtidReceived(String newUtid, String newChecksum) {
		String params = QueryStrings.setParam(this.baseParams, "utid", newUtid);
		params = QueryStrings.setParam(params, "utidchecksum", newChecksum);
		RequestSender.send("login", params, this);
	}

	@Override
	public final void onUtidNetworkError(ErrorCode error) {
		// No login will be resent, so the flag is cleared and the next login reply starts fresh.
		utidRetried = false;
		listener.onLoginNetworkError(error);
	}
}
