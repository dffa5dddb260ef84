/*
 * Handles registration and verify-code replies. A reply whose name starts with "Register" and
 * carries error "1012" triggers a "registerGetUtid" request with device details and the signature.
 * The reply to that request stores the new utid and checksum, then resends registration through
 * RetryRequestSender with baseParams and the new values. Other replies become status 0 for success
 * or a RegisterStatus code, and are routed by name prefix to onVerifyCodeResult or
 * onRegisterResult. baseParams and signature must be set before these paths run.
 */
package cn.com.ralvilix.f.account;

import cn.com.ralvilix.device.AppConfig;
import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.core.util.QueryStrings;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class RegisterManager implements ResponseListener {

	public interface RegisterListener {
		void onRegisterResult(int status, String date, String errorMsg);

		void onVerifyCodeResult(int status, String errorMsg);
	}

	public static final class RegisterStatus {
		public static final int NETWORK_ERROR = 1, SERVER_ERROR = 2, OTHER_ERROR = 3;

		private static final int[] VALUES = new int[] { NETWORK_ERROR, SERVER_ERROR, OTHER_ERROR };
	}

	public String baseParams;

	public String signature;

	private RegisterListener listener;

	public RegisterManager(RegisterListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onResponse(String name, byte[] data, ErrorCode error) {
		if (name == null || listener == null) {
			return;
		}

		if (name.equals("registerGetUtid")) {
			if (error != null) {
                // A failed utid request ends registration here with NETWORK_ERROR and null date
                // and message.
                listener.onRegisterResult(RegisterStatus.NETWORK_ERROR, null, null);
			} else {
				RecordTable record;
				try {
					record = new RecordTable(data);
				} catch (Exception e) {
                    listener.onRegisterResult(RegisterStatus.SERVER_ERROR, null, "结果解析错误");
					return;
				}

				if (record.isError()) {
					listener.onRegisterResult(RegisterStatus.SERVER_ERROR, null, record.getHeader());
				} else {
					String utid = record.getString("utid");
					LoginManager.setUtid(utid);

					String utidChecksum = record.getString("utidchecksum");
					LocalStorage.saveString(PrefKeys.utIdChecksum, utidChecksum);

					String params = QueryStrings.setParam(this.baseParams, "utid", utid);
					params = QueryStrings.setParam(params, "utidchecksum", utidChecksum);
					RetryRequestSender.send("Register", params, this);
				}
			}
		} else {
			int status;
			// Both start as "", so listeners get empty strings rather than null wherever a branch
			// leaves them unset.
			String registTime = "";
			String errorMsg = "";
			// A null body is treated the same as a transport error.
			if (error != null || data == null) {
				status = RegisterStatus.NETWORK_ERROR;
			} else {
				RecordTable record;
				try {
					record = new RecordTable(data);
					if (record.isError()) {
						String errorCode = record.getString("errcode");
						// Only registration replies can trigger a utid refetch; a "GetVerifyCode"
						// reply with the same code falls through to SERVER_ERROR.
						if (name.startsWith("Register") && errorCode != null && errorCode.equals("1012")) {
	    					String params = "tc_mfuncno=1300&tc_sfuncno=1";
	    					params += "&device_name=" + DeviceInfo.brand;
	    					params += "&os=" + DeviceInfo.model;
	    					params += "&os_version=" + DeviceInfo.osVersion;
							params += "&soft_name=20";
							params += "&soft_version=" + AppConfig.softVersion;
							params += DeviceInfo.getIdParams();
							params += "&sig=" + signature;
	    					// testflag is "0" when debugging is enabled and "1" otherwise.
	    					params += "&testflag=" + (AppConfig.debugEnabled ? "0" : "1");
							params += "&yk_flag=1";

							RequestSender.send("registerGetUtid", params + "&reqversion=1.0", this);
	    					// Returns without calling the listener; the outcome arrives later
	    					// through the "registerGetUtid" branch.
	    					return;
	    				} else {
	    					status = RegisterStatus.SERVER_ERROR;
	    					errorMsg = record.getHeader();
	    				}
					} else {
						// 0 表示成功
						status = 0;
						registTime = record.getString("regist_time");
					}
				} catch (Exception e) {
					status = RegisterStatus.SERVER_ERROR;
					errorMsg = "结果解析错误";
				}
			}

			// A name that matches neither prefix produces no callback.
			if (name.startsWith("GetVerifyCode")) {
				listener.onVerifyCodeResult(status, errorMsg);
			} else if (name.startsWith("Register")) {
				listener.onRegisterResult(status, registTime, errorMsg);
			}
		}
	}
}
