package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.msgservice.MsgService;
import com.net.number.RecordTable;

//只负责发送请求，结果交给回调处理
public final class FocusUidTask extends ResultHandler {

	// 关注/取消关注结果回调接口
	public interface FocusUidListener extends ResultCallback {
		public abstract void onFocusUidResult(boolean isCancel, String targetUid, String focusNum);
	}

	private boolean cancelFocus;
	private String focusUid;

	public FocusUidTask(final FocusUidListener callback) {
		super(callback);
	}

	@Override
	protected final void parseResult(final RecordTable r) {
		final String focusNum = String.valueOf(r.getInt("zs"));
		if (callback instanceof FocusUidListener) {
			((FocusUidListener) callback).onFocusUidResult(cancelFocus, focusUid,
					focusNum);
		}
	}

	// 根据cancelFocus选择功能号和参数形式，拼接请求参数后发送
	public final boolean requestFocusUid(final String userId, final String targetUid,
			final boolean cancelFocus) {
		// Stored so parseResult can hand them to the listener. A call before the reply overwrites
		// them.
		this.focusUid = targetUid;
		this.cancelFocus = cancelFocus;
		String mfuncno = "tc_mfuncno=1800&tc_sfuncno=";
		// The flag is the new follow state: true follows (sub-function 5), false unfollows (6).
		if (!cancelFocus) {
			mfuncno += 6;
		} else {
			mfuncno += 5;
		}

		String req = mfuncno + "&custid=" + userId;

		// Unfollowing wraps the uid(s) in bars as a list, for example "&uidlist=|u1|".
		// Following sends "&uid=u1".
		if (!cancelFocus) {
			req += "&uidlist=|" + targetUid + "|";
		} else {
			req += "&uid=" + targetUid;
		}
		// osVersion follows "Android" with no separator in between.
		req += "&os=Android" + DeviceInfo.osVersion + "&soft_name=20";

		//手机号码
		String pNum = PhoneNumHolder.getPhoneNum();
		req += "&phone_num=" + pNum;//手机号码
		//push id
		String id = MsgService.getPushId();
		req += "&id=" + (id == null ? "" : id);//push id

		final String qid = requestGuard.appendReqSn("focusView");
		RequestSender.sendRequest(qid, req, this);
		return true;
	}
}
