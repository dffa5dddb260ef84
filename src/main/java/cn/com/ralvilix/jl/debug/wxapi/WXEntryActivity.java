package cn.com.ralvilix.jl.debug.wxapi;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat SDK callbacks. Requests are ignored, and every response is only logged before
 * the activity closes itself.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("wechat", "wechat transaction " + baseResp.transaction);
        Log.i("wechat", "wechat errCode " + baseResp.errCode);
        Log.i("wechat", "wechat err " + baseResp.errStr);
        Log.i("wechat", "wechat openid " + baseResp.openId);
        finish();
    }
}
