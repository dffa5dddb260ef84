/*
 * Sends a version request with requestVersionCheck and turns the "versioncheck" reply into a
 * VersionInfo for the listener. A transport error calls onNetworkError, and an unparseable or
 * error record calls onVersionError. Each of these failures is also logged under the request name.
 * Replies under other names are ignored, and nothing is reported while the listener is null.
 */
package cn.com.ralvilix.f.account;

import android.util.Log;

import cn.com.ralvilix.device.AppConfig;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class VersionChecker implements ResponseListener {

	public interface VersionListener {
		void onVersionInfo(VersionInfo info);

		void onNetworkError();

		void onVersionError();
	}

	private VersionListener listener;

	public VersionChecker(VersionListener callback) {
		this.listener = callback;
	}

	@Override
	public final void onResponse(String name, byte[] data, ErrorCode error) {
		switch(name) {
			case "versioncheck":
				if(listener != null) {
					if(error != null) {
						listener.onNetworkError();
						Log.w(name, error.toString());
					} else {
						RecordTable record;
						try {
							record = new RecordTable(data);
						} catch(Exception ex) {
							listener.onVersionError();
							Log.w(name, ex.toString());
							return;
						}
						
						if(record.isError()) {
							record.getHeader();
							listener.onVersionError();
							Log.w(name, record.getHeader());
						} else {
							// first() is called before any field is read, the same order
							// RefreshTimer uses.
							record.first();
		
							VersionInfo info = new VersionInfo();
		
							info.softVersion = record.getString("soft_version");
							info.upgradeInfo = record.getString("upgrade_info");
							if(info.upgradeInfo != null && info.upgradeInfo.length() > 0) {
								// Uses the same replacement order as LoginManager, double-escaped
								// first, so both escaped forms end up as real newlines.
								info.upgradeInfo = info.upgradeInfo.replace("\\\\n","\n");
								info.upgradeInfo = info.upgradeInfo.replace("\\n","\n");
							}
		
							info.url = record.getString("url");
		
							listener.onVersionInfo(info);
						}
					}
				}
				break;
		}
	}

	/**
	 * Sends soft_name=20, the app version and testflag ("0" with debugging on, "1" otherwise). No
	 * utid or device ids are included, unlike the login and utid requests.
	 */
	public final void requestVersionCheck() {
		String params = "tc_mfuncno=1300&tc_sfuncno=6";
		params += "&soft_name=20";
        params += "&soft_version=" + AppConfig.softVersion;
        params += "&testflag=" + (AppConfig.debugEnabled ? "0" : "1");
		RequestSender.send("versioncheck", params, this);
	}

}
