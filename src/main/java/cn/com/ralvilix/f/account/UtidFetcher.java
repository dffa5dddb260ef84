/*
 * Requests a fresh utid over HttpRequest under the name "zxggetutid", using the cached phone
 * number and device fields, and reports the outcome to a UtidListener. A good first table saves
 * the utid and checksum before onUtidReceived. A server error empties the stored utid and checksum
 * and clears the phone number before onUtidFailed. A missing table calls onUtidFailed and clears
 * nothing. Transport errors go to onUtidNetworkError.
 */
package cn.com.ralvilix.f.account;

import cn.com.ralvilix.device.AppConfig;
import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class UtidFetcher implements ResultListener {

	public interface UtidListener {

		void onUtidFailed(String errorMessage);

		void onUtidReceived(String utid, String checksum);

		void onUtidNetworkError(ErrorCode error);
	}

    private UtidListener listener;

	public UtidFetcher(UtidListener callback) {
		this.listener = callback;
	}

	@Override
	public final void onError(String name, ErrorCode error) {
		listener.onUtidNetworkError(error);
	}

	@Override
	public final void onResponse(String name, RecordTable[] tables) {
		RecordTable record = null;
		// Only the first table is read; a null or empty array is treated as a parse failure.
		if (tables != null && tables.length > 0) {
			record = tables[0];
		}

		if (record == null) {
			listener.onUtidFailed("结果解析错误");
		} else if (record.isError()) {
			// Stored identity is emptied before the listener runs, so a login resent from
			// onUtidFailed goes out with blank utid fields.
			LoginManager.setUtid("");
			LocalStorage.saveString(PrefKeys.utIdChecksum, "");
			PhoneNumHolder.clearPhoneNum();
			listener.onUtidFailed(record.getHeader());
		} else {
			String utid = record.getString("utid");
			String checksum = record.getString("utidchecksum");

			LoginManager.setUtid(utid);
			LocalStorage.saveString(PrefKeys.utIdChecksum, checksum);
			listener.onUtidReceived(utid, checksum);
		}
	}

	public final void requestUtid() {
		String params = "tc_mfuncno=1300&tc_sfuncno=8";

		// Returns "" when no valid number is available, so phone_num may be sent empty.
		String phone = PhoneNumHolder.getPhoneNum();
		params += "&phone_num=" + phone;
		params += "&soft_name=20";
		params += "&device_name=" + DeviceInfo.brand;
		params += "&os=" + DeviceInfo.model;
		params += "&os_version=" + DeviceInfo.osVersion;
		params += "&soft_name=20";
		params += "&soft_version=" + AppConfig.softVersion;
		params += DeviceInfo.getIdParams();
		HttpRequest.sendRequest("zxggetutid",params,this);
	}

}
