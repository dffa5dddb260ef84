/*
 * Builds and sends a follow or unfollow request for one person and reports the returned count
 * through FocusPersonListener. requestFocusPerson saves the target uid and the flag in fields
 * before sending, and parseResult hands them back along with the "zs" count. A second request sent
 * before the first reply therefore overwrites the values that the first reply reports.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.msgservice.MsgService;
import com.net.number.RecordTable;

//只负责发送请求，结果交给回调处理
public final class FocusPersonTask extends ResultHandler {

	// 关注/取消关注结果回调接口
	public interface FocusPersonListener extends ResultCallback {
		public abstract void onFocusPersonResult(boolean isCancel, String targetUid, String focusNum);
	}

	private boolean cancelFocus;
	private String focusUid;

	public FocusPersonTask(final FocusPersonListener callback) {
		super(callback);
	}

	@Override
	protected final void parseResult(final RecordTable r) {
		final String focusNum = String.valueOf(r.getInt("zs"));
		if (callback instanceof FocusPersonListener) {
			((FocusPersonListener) callback).onFocusPersonResult(cancelFocus, focusUid,
					focusNum);
		}
	}

	// 根据cancelFocus选择功能号，拼接请求参数后发送
	public final boolean requestFocusPerson(final String userId, final String targetUid,
			final boolean cancelFocus) {
		this.focusUid = targetUid;
		this.cancelFocus = cancelFocus;
		String mfuncno = "tc_mfuncno=1800&tc_sfuncno=";
		// The flag is the new follow state: true follows (sub-function 1), false unfollows (2),
		// so an unfollow starts "tc_mfuncno=1800&tc_sfuncno=2".
		if (!cancelFocus) {
			mfuncno += 2;
		} else {
			mfuncno += 1;
		}

		// For example, userId c1 and target u9 add "&custid=c1&uid=u9&os=Android" with the OS
		// version appended directly, then "&soft_name=20".
		String req = mfuncno + "&custid=" + userId + "&uid=" + targetUid + "&os=Android"
				+ DeviceInfo.osVersion + "&soft_name=20";

		String pNum = PhoneNumHolder.getPhoneNum();
		req += "&phone_num=" + pNum;//手机号码

		String id = MsgService.getPushId();
		// A null push id is sent as an empty value.
		req += "&id=" + (id == null ? "" : id);//push id

		final String qid = requestGuard.appendReqSn("focusPerson");
		RequestSender.sendRequest(qid, req, this);
		return true;
	}
}
