/*
 * Receives the results the WeChat SDK returns to the app. onCreate hands the launching intent to
 * the SDK, which calls back onReq or onResp on this same activity. onResp logs the response's
 * transaction, error code, error text and open id, then closes the activity.
 */
package cn.com.ralvilix.jl.debug.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WeChat starts this activity with the result; the SDK hands it to onReq/onResp.
        WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("wechat", "wechat transaction " + baseResp.transaction);
        Log.i("wechat", "wechat errCode " + baseResp.errCode);
        Log.i("wechat", "wechat err " + baseResp.errStr);
        Log.i("wechat", "wechat openid " + baseResp.openId);
        // Ends the activity once the response is logged, so it does not stay open after delivering
        // the result.
        finish();
    }
}
