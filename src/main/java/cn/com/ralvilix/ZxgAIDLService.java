/*
 * Bound service whose single binder call, startSync, pulls a stock list from another app's service
 * and imports it into the local watchlist. Binding to this service also binds it to that external
 * service. All work runs through one Handler whose message codes form a small state machine: 0
 * fetches the list, 1 queries stock details for the returned codes, 2 shows a failure text and 3
 * shows a failure from an ErrorCode. LocalStockSyncer reports back through the SyncListener
 * methods, which post 2 or 3, or relaunch the app on success.
 */
package cn.com.ralvilix;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cn.com.ralvilix.hq.ZxgLocalSyncInterface;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.f.watchlist.LocalStockSyncer;
import cn.com.ralvilix.util.MessageFormatter;

import com.net.task.ErrorCode;
import com.ixsavo.stock.IStockService;

public class ZxgAIDLService extends Service implements LocalStockSyncer.SyncListener {
    private LocalStockSyncer syncHelper;
    /**
     * serviceBound is true only while the external connection is up; bindRequested records that
     * bindService returned true, and "|=" keeps it true across repeated onBind calls so onDestroy
     * unbinds.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private IStockService remoteService;
    /**
     * Binder calls arrive on binder threads; startSync posts message 0 so the remote call and the
     * toasts run on this Handler's thread instead.
     */
    private final Handler handler = new Handler(new SyncMessageHandler());

    private final ZxgLocalSyncInterface.Stub binder = new ZxgLocalSyncInterface.Stub() {
        @Override
        public void startSync() {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            remoteService = IStockService.Stub.asInterface(binder);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if(syncHelper == null){
            syncHelper = new LocalStockSyncer(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Intent shareIntent = new Intent();
        shareIntent.setAction("com.galaxy.stock.aidl.zxg");
        shareIntent.setPackage("com.galaxy.stock");
        // Bound through the application context, and onDestroy unbinds through the same context,
        // as the connection requires.
        bindRequested |= ZxgAIDLService.this.getApplicationContext().bindService(shareIntent, serviceConnection, BIND_AUTO_CREATE);
        return binder;
    }

    @Override
    public void onDestroy() {
        if (bindRequested) {
            getApplicationContext().unbindService(serviceConnection);
            bindRequested = false;
            serviceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public final void onSyncError(ErrorCode error) {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = error;
        handler.sendMessage(msg);
    }

    @Override
    public final void onSyncDone() {
        // Stores the success text in the static syncToken, then opens the app's launch activity;
        // FLAG_ACTIVITY_NEW_TASK is needed because a service has no task of its own, and CLEAR_TOP
        // removes activities above it.
        LocalStockSyncer.syncToken = "自选股同步成功。";
        Context context = getApplicationContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public final void onSyncFailed(String message) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    private final class SyncMessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // If not bound, or if the remote call throws, control falls through and posts
                    // code 2 with "同步失败"; the break inside try skips that only when the call
                    // succeeds.
                    if(serviceBound) {
                        try {
                            Message next = new Message();
                            next.what = 1;
                            next.obj = remoteService.getMessage();
                            handler.sendMessage(next);
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Message next = new Message();
                    next.what = 2;
                    next.obj = "同步失败";
                    handler.sendMessage(next);
                    break;
                case 1:
                    // A null result becomes an empty string, and an empty list ends the sync with
                    // no message at all.
                    String stockListMsg = msg.obj != null ? msg.obj.toString() : "";
                    if (stockListMsg.length() > 0) {
                        // 上次同步未结束时不发起新的请求
                        if (LocalStockSyncer.lastResult != null && LocalStockSyncer.lastResult.length() > 0) {
                            syncHelper.listener.onSyncFailed("上次同步尚未完成，请稍后再试！");
                            break;
                        }
                        LocalStockSyncer.lastResult = stockListMsg;
                        // Queries code, name, exchange and class fields for the codes kept in
                        // lastResult, e.g. "field=a|b|c|d&code=<list>", with syncHelper receiving
                        // the result.
                        StockRequests.queryAsync("localSyncGetStock",
                                "tc_mfuncno=1100&tc_sfuncno=1&field=" + StockField.CODE.code + "|"
                                + StockField.NAME.code + "|" + StockField.EXCHID.code + "|"
                                + StockField.CLASSID.code + "&code=" + LocalStockSyncer.lastResult, syncHelper);
                    }
                    break;
                case 2:
                    // Code 2 appends the message text, if any, to "同步失败：".
                    String message2 = "同步失败：";
                    if(msg.obj!=null){
                        message2 += msg.obj.toString();
                    }
                    Toast.makeText(ZxgAIDLService.this.getApplicationContext(),
                            message2, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    String message3 = "同步失败:";
                    // Code 3 adds a formatted message only when obj is an ErrorCode; otherwise
                    // only the prefix is shown.
                    if(msg.obj instanceof ErrorCode){
                        message3 += MessageFormatter.errorMessage((ErrorCode) msg.obj);
                    }
                    Toast.makeText(getApplicationContext(), message3, Toast.LENGTH_LONG).show();
                    break;
            }
            // Returns true for every code, unknown ones included, so the Handler's own
            // handleMessage never runs.
            return true;
        }
    }
}
