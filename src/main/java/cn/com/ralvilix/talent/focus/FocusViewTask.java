package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.msgservice.MsgService;
import com.net.number.RecordTable;

public final class FocusViewTask extends ResultHandler {

	// 关注/取消关注结果回调接口
	public static interface FocusViewListener extends ResultCallback {
		public abstract void onFocusViewResult(boolean isCancel, String talentUid, String focusNum);
	}

	private boolean cancelFocus;
	private String targetUid;

	public FocusViewTask(final FocusViewListener callback) {
		super(callback);
	}

	@Override
	protected final void parseResult(final RecordTable r) {
		final String focusNum = String.valueOf(r.getInt("zs"));
		if (callback instanceof FocusViewListener) {
			((FocusViewListener) callback).onFocusViewResult(cancelFocus, targetUid, focusNum);
		}
	}

	// 根据cancelFocus选择功能号和参数形式，拼接请求参数后发送
	public final boolean requestFocusView(final String userId, final String talentUid, final boolean cancelFocus) {
		// Stored so parseResult can hand them to the listener. A call before the reply overwrites
		// them.
		this.cancelFocus = cancelFocus;
		this.targetUid = talentUid;
		String mfuncno = "tc_mfuncno=1800&tc_sfuncno=";
		// The flag is the new follow state: true follows (sub-function 3), false unfollows (4).
		if (!cancelFocus) {
			mfuncno += 4;
		} else {
			mfuncno += 3;
		}

		String req = mfuncno + "&custid=" + userId;

		// Unfollowing sends the id(s) wrapped in bars as a list, for example "&zidlist=|abc|".
		// Following sends a single "&zid=abc".
		if (!cancelFocus) {
			req += "&zidlist=|" + talentUid + "|";
		} else {
			req += "&zid=" + talentUid;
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
