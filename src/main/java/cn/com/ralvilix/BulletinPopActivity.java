/*
 * Activity that, when created, reads bulletins and business messages from the intent that started
 * it. If the first business message is present, it asks the user to confirm it with request code
 * 0. Confirming may open the new-stock order screen, and then the activity finishes; cancelling
 * falls through to the bulletin list. The bulletin dialog is shown only when at least one bulletin
 * exists; otherwise the activity finishes at once. From that dialog, a tap opens the message
 * viewer and confirming closes the activity.
 */
package cn.com.ralvilix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.message.BusinessMessage;
import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.trade.NewStockSgOrderActivity;

import com.ralvilix.tradestatus.BulletinDialogFragment;

import java.util.ArrayList;

/**
 * Show bulletins or business message
 *
 */

public class BulletinPopActivity extends AppCompatActivity
        implements ConfirmDialog.ConfirmListener,
        BulletinDialogFragment.BulletinDialogListener
{
    /**
     * Only the first entry of the business list is kept here; onOk reads its businessType, so it
     * must be set before the confirm dialog reports OK.
     */
    private BusinessMessage currentBusiMsg;
    private ArrayList<BusinessMessage> busimessages;
    private ArrayList<MessageRecord> messages;

    private void showBulletins()
    {
        // A null list and an empty list both count as no bulletins, and either one closes the
        // activity.
        final boolean hasBulletins = (messages != null) && (messages.size() > 0);
        if (hasBulletins) {
            BulletinDialogFragment.showForActivity(this, messages);
        }
        else {
            finish();
        }
    }

    @Override
    public final void onBulletinTapped(MessageRecord msg) {
        Navigator.startMessageViewer(this, msg);
    }

    @Override
    public final void onBulletinCancelled(MessageRecord msg) {
        Navigator.openMessage(this, msg);
    }

    @Override
    public final void onBulletinConfirmed(int requestCode) {
        finish();
    }

    @Override
    public final void onOk(final int requestCode) {
        final Intent jumpIntent;
        switch (requestCode) {
            case 0:
                // Only the type "XGSG" starts another screen; any other type skips the switch and
                // reaches finish() below.
                switch (currentBusiMsg.businessType)
                {
                    case "XGSG":
                        LoginType loginType = AppConfig.getTradeLoginType();

                        jumpIntent = new Intent(this, NewStockSgOrderActivity.class);
                        jumpIntent.putExtra("shengoutype",2);
                        jumpIntent.putExtra("loginType",loginType);
                        // The activity finishes right after this call and has no onActivityResult
                        // of its own, so request code 4 is never handled here.
                        startActivityForResult(jumpIntent, 4);
                        break;
                }

                // Runs for every business type, so confirming the message always ends the activity
                // without showing the bulletins.
                finish();
                break;
        }
    }

    @Override
    public final void onCancelPressed(final int requestCode) {
        switch (requestCode) {
            case 0:
                // Declining the business message moves on to the bulletins, which still closes the
                // activity when there are none.
                showBulletins();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        messages = getIntent().getParcelableArrayListExtra("bulletinList");
        busimessages = getIntent().getParcelableArrayListExtra("busiMsgList");

        final boolean validBusiMsg;

        if (busimessages == null || busimessages.size() == 0)
        {
            validBusiMsg = false;
        }
        else
        {
            // The rest of the business list is ignored, and a null first entry is treated like an
            // empty list.
            currentBusiMsg = busimessages.get(0);

            if (currentBusiMsg != null)
            {
                validBusiMsg = true;
            }
            else
            {
                validBusiMsg = false;
            }
        }


        if (validBusiMsg)
        {
            final DialogManager dialogManagerInstance = new DialogManager();
            //ask for confirmation of the business message, request code 0
            dialogManagerInstance.showConfirmInActivity(currentBusiMsg.title,currentBusiMsg.content,
                    currentBusiMsg.buttonTitle, null, this, 0);
        }
        else
        {
            showBulletins();
        }
    }
}
