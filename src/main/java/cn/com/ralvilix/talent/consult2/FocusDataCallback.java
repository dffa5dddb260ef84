/*
 * Callback through which a TalentDetail result is handed to whoever is waiting for it.
 */
package cn.com.ralvilix.talent.consult2;

import cn.com.ralvilix.talent.focus.TalentDetail;

public interface FocusDataCallback {
    void onDataReceived(TalentDetail detail);
}
