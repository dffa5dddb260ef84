/*
 * Shows share targets as a full-width panel at the bottom of the screen and shares the map passed
 * in the "params" extra. A tap maps the view to a ShareChannel id, builds the WeChat or QQ handler
 * for it and calls ShareHandler.share. The activity finishes when that call returns true, or at
 * once on cancel. onCreate must run first, since it fills the view fields and params that onClick
 * compares and passes on.
 */
package cn.com.ralvilix.share;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.com.ralvilix.share.platform.QQShare;
import cn.com.ralvilix.share.platform.ShareChannel;
import cn.com.ralvilix.share.platform.ShareHandler;
import cn.com.ralvilix.share.platform.WeChatShare;

import java.util.HashMap;

/**
 * 分享入口
 */
public class ShareActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    private View wechatButton;
    private View wechatFriendButton;
    private View qqButton;
    private View qzoneButton;
    private View cancelButton;
    /**
     * Read in onCreate from the "params" extra; null when the extra is missing, and
     * ShareHandler.share then returns false, so the activity stays open.
     */
    private HashMap<ShareParam, Object> params;

    @Override
	public void onClick(View v) {
		// Stays 0 for a view that matches none of the fields, and 0 matches no channel below, so
		// no handler is made.
		int shareType = 0;
		if (v.equals(qqButton)) {
			shareType = ShareChannel.QQ;
		} else if (v.equals(qzoneButton)) {
			shareType = ShareChannel.QZONE;
		} else if (v.equals(wechatButton)) {
			shareType = ShareChannel.WECHAT;
		} else if (v.equals(wechatFriendButton)) {
			shareType = ShareChannel.WECHAT_MOMENTS;
		} else if (v.equals(cancelButton)) {
			finish();
			return;
		}
		ShareHandler handler = null;
		if (shareType == ShareChannel.WECHAT || shareType == ShareChannel.WECHAT_MOMENTS) {
			handler = new WeChatShare(this, shareType);
		} else if (shareType == ShareChannel.QQ || shareType == ShareChannel.QZONE) {
			handler = new QQShare(this, shareType);
		}
		// The shown handlers return true whenever params is non-null, even while WeChat image and
		// webpage shares still run in the background, so the activity normally closes right after
		// the tap.
		if (handler != null && handler.share(this, params)) {
			finish();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);

        //设置窗口的相关属性
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM; //设置对话框在底部显示
        params.width = WindowManager.LayoutParams.MATCH_PARENT; //宽度占满屏幕
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; //高度自适应
        getWindow().setAttributes(params);

        wechatButton = findViewById(R.id.wechat);
        wechatFriendButton = findViewById(R.id.wechat_friend);
        cancelButton = findViewById(R.id.cancel);

        wechatButton.setOnClickListener(this);
        wechatFriendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The this. prefix is needed because the local params above shadows the field; the
        // unchecked cast expects the HashMap that ShareHelper.share puts in.
        this.params = (HashMap<ShareParam, Object>)getIntent().getSerializableExtra("params");
    }
}
