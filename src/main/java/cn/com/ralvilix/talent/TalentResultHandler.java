/*
 * Passes the TalentDetail returned under "item" to resultListener, only for request code 110 with
 * non-null result data.
 */
package cn.com.ralvilix.talent;

import android.content.Intent;

import cn.com.ralvilix.talent.consult2.FocusDataCallback;
import cn.com.ralvilix.talent.focus.TalentDetail;

/**
 * Handles activity results for talent data updates.
 */
public final class TalentResultHandler {

    public FocusDataCallback resultListener;

    public final void onActivityResult(int requestCode, Intent data) {
        if (requestCode == 110 && data != null) {
            // A missing extra yields null, which still reaches the listener.
            TalentDetail talentDetail = data.getParcelableExtra("item");
            if (resultListener != null) {
                resultListener.onDataReceived(talentDetail);
            }
        }
    }
}
