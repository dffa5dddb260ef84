/*
 * Completes the shared sign flow for the current account. It builds a SignRecord holding the
 * account id, stores it as TalentStateStore's state and saves it, passes it to ConsultSignHandler,
 * and registers the device for the account. It then returns the id to the caller as "custid" with
 * RESULT_OK.
 */
package cn.com.ralvilix.talent;

import android.app.Activity;
import android.content.Intent;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.talent.focus.ConsultSignHandler;
import cn.com.ralvilix.talent.focus.DeviceRegistrar;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.talent.focus.TalentStateStore;
import cn.com.ralvilix.trade.CommonSignActivity;

public class SignConsultActivity extends CommonSignActivity {
    private DeviceRegistrar registrar;

    @Override
    public final void finishWithResult() {
        String accountId = AccountSession.getCurrentAccountId();
        SignRecord record = new SignRecord();
        record.account = accountId;
        new TalentStateStore();
        TalentStateStore.talentState = record;
        TalentStateStore.saveState();
        new ConsultSignHandler();
        ConsultSignHandler.saveRecord(record);
        (registrar = new DeviceRegistrar()).registerDevice(accountId);

        Intent intent = new Intent();
        intent.putExtra("custid", accountId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
