/*
 * Keeps one SignRecord in a static field shared by all instances. load hands the cached record to
 * the listener or, on first use, rebuilds it from the stored string. It falls back to a new
 * SignRecord when nothing is stored or parsing yields null. saveState writes the record back, as
 * an empty string when it is null. After each load, a non-empty account that is not yet signed is
 * passed to DeviceRegistrar.registerDevice.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

public final class TalentStateStore {
    public interface StateListener {
        void onLoaded(SignRecord rec);
    }
    public static SignRecord talentState = null;

    public static void saveState(){
        LocalStorage.saveString(PrefKeys.curSignedAcc, talentState!=null?talentState.toString():"");
    }

    private DeviceRegistrar stateWriter;
    private void persistIfNeeded(){
        if (talentState.account == null || talentState.account.length() <= 0 || talentState.signed)
            return;
        if (stateWriter == null)
            stateWriter = new DeviceRegistrar();
        stateWriter.registerDevice(talentState.account);
    }

    public void load(StateListener cb){
        if(talentState != null){
            cb.onLoaded(talentState);
            persistIfNeeded();
        } else {
            String content = LocalStorage.loadString(PrefKeys.curSignedAcc);
            if (content != null)
                talentState = SignRecord.fromString(content);
            if (talentState == null)
                talentState = new SignRecord();
            cb.onLoaded(talentState);
            persistIfNeeded();
        }
    }
}
