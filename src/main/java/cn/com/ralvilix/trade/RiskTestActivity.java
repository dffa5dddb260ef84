/*
 * Turns test outcomes into results for the caller. A response of 1 in onOk cancels. For request 2,
 * a cancelled result is reported as 1. For request 180, RESULT_OK is passed through and anything
 * else becomes 1.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;

public class RiskTestActivity extends ForceRiskTestActivity {

    @Override
    public final void onOk(int response) {
        switch (response) {
            case 1:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than 2 and 180 are ignored, and so are non-cancel results for
        // request 2; in those cases the activity stays open.
        if (requestCode==2) {
            if (resultCode==RESULT_CANCELED) {
                setResult(1);
                finish();
            }
        } else if (requestCode==180){
            if (resultCode==RESULT_OK) {
                setResult(resultCode);
                finish();
            } else {
                setResult(1);
                finish();
            }
        }
    }
}
