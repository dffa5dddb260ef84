/*
 * Records that a viewpoint, identified by gid, was read or praised. reportActivity drops items
 * published too long ago and checks the local actlog table off the main thread. Only when no
 * record exists does it send the read or praise request, and onResponse then passes the returned
 * count to the LogListener and inserts a local row. A static inFlight map keyed by gid blocks a
 * second report for the same gid until that request ends. Both expiry windows come from server
 * tips, and computeCutoffDate hands out a deletion cutoff at most once per calendar day.
 */
package cn.com.ralvilix.talent.focus;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.ralvilix.consult.ConsultAction;
import cn.com.ralvilix.consult.ConsultMessage;
import cn.com.ralvilix.core.util.SerialExecutor;
import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.settings.ActlogDao;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PovLogModel implements ResultListener {
    public interface LogListener {
        void onReadLogged(String gid, String readNum);

        void onPraiseLogged(String gid, String praiseNum);

        void onLogResult(boolean logged);
    }

    final String gid;
    final LogListener listener;

    public PovLogModel(LogListener cb, String gid) {
        listener = cb;
        this.gid = gid;
        // Each window defaults to 30 days and is replaced only when its tip exists, has non-empty
        // content and parses as an int; a parse failure leaves 30 in place.
        localExpireDays = 30;
        TipInfo tip = TipManager.getTip(TipKey.ZX_YG_LOCALEXPIRE);
        if (tip != null && tip.content != null && tip.content.length() > 0) {
            try {
                localExpireDays = Integer.parseInt(tip.content);
            } catch (Exception ignored) {
            }
        }
        publishExpireDays = 30;
        tip = TipManager.getTip(TipKey.ZX_YG_PUBLISHEXPIRE);
        if (tip != null && tip.content != null && tip.content.length() > 0) {
            try {
                publishExpireDays = Integer.parseInt(tip.content);
            } catch (Exception ignored) {
            }
        }
    }

    private static final SimpleDateFormat datePattern = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US),
            timePattern = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Shared by all instances: an entry is added before the local lookup and removed when a record
     * already exists, in onError or in onResponse, so a repeated call for a pending gid returns at
     * once.
     */
    private static android.support.v4.util.SimpleArrayMap<String, PovLogModel> inFlight = new android.support.v4.util.SimpleArrayMap<>();

    /**
     * The lookup tasks and the local insert Runnable are all submitted to this one executor.
     */
    public final SerialExecutor executor = new SerialExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    public void reportActivity(ConsultAction logAction, String uid, String pubTime) {
        // The check compares pubTime as text against the yyyy-MM-dd HH:mm:ss form, so pubTime must
        // use that exact format for the order to hold. For 30 days the offset is 2,592,000
        // seconds, and the final 1000L makes the product a long of 2,592,000,000 ms, too big for
        // an int.
        Date d = RefreshScheduler.getCurrentDate();
        d = new Date(d.getTime() - (publishExpireDays * 24 * 3600 * 1000L));
        if (pubTime.compareTo(timePattern.format(d)) < 0)
            return;
        if (inFlight.containsKey(gid))
            return;
        inFlight.put(gid, this);
        // Computed on the calling thread before the task starts; null means the day's cutoff was
        // already handed out, so the background step only queries.
        final String cutoff = computeCutoffDate();
        new AsyncTask() {
            private ConsultMessage fetchPraiseStatus() {
                if (cutoff != null)
                    LocalStorage.getActlogDao().deleteOlderThan(cutoff);
                return LocalStorage.getActlogDao().queryLog(logAction, gid);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchPraiseStatus();
            }

            @Override
            protected void onPostExecute(Object result) {
                // A non-null result means this action is already logged locally for gid, so
                // nothing is sent and the inFlight entry is released.
                ConsultMessage existing = (ConsultMessage) result;
                if (existing != null) {
                    inFlight.remove(gid);
                    return;
                }
                String reqSn = null;
                // Both branches send the same request, differing only in the serial name and in
                // the lls and zs values; onResponse uses the serial name ReadPov or PraisePov to
                // pick which count to read.
                switch (logAction) {
                    case CONSULT_VIEWREAD: {
                        reqSn = "ReadPov";
                        String req = "tc_mfuncno=1800&tc_sfuncno=18" + "&custid=" + (uid == null ? "" : uid);
                        req += "&os=Android" + DeviceInfo.osVersion + "&soft_name=20";
                        req += "&phone_num=" + PhoneNumHolder.getPhoneNum() + "&gid=" + gid;
                        req += "&lls=1&zs=0";
                        RequestSender.sendRequest(reqSn, req, PovLogModel.this);
                        break;
                    }
                    case CONSULT_VIEWPRAISE: {
                        reqSn = "PraisePov";
                        String req = "tc_mfuncno=1800&tc_sfuncno=18" + "&custid=" + (uid == null ? "" : uid);
                        req += "&os=Android" + DeviceInfo.osVersion + "&soft_name=20";
                        req += "&phone_num=" + PhoneNumHolder.getPhoneNum() + "&gid=" + gid;
                        req += "&lls=0&zs=1";
                        RequestSender.sendRequest(reqSn, req, PovLogModel.this);
                        break;
                    }
                }
            }
        }.executeOnExecutor(executor);
    }

    @Override
    public void onError(String action, ErrorCode error) {
        inFlight.remove(gid);
    }

    @Override
    public void onResponse(String action, RecordTable[] data) {
        // Cleared first so that even an empty or error result lets the gid be reported again.
        inFlight.remove(gid);
        if (data.length == 0) {
            Log.w("ActLogModel", "结果解析错误");
            return;
        }
        RecordTable result = data[0];
        if (result.isError()) {
            Log.w("ActLogModel", result.getHeader());
            return;
        }

        // ReadPov reads the lls column and calls onReadLogged, and PraisePov reads zs and calls
        // onPraiseLogged; a missing column gives an empty count string.
        int actionCode;
        switch (action) {
            case "ReadPov":
                actionCode = 0;
                break;
            case "PraisePov":
                actionCode = 1;
                break;
            default:
                actionCode = -1;
                break;
        }
        ConsultAction logAction = null;
        String logCount = "";
        switch (actionCode) {
            case 0: {
                logAction = ConsultAction.CONSULT_VIEWREAD;
                Object tmp = result.getValue("lls");
                logCount = (tmp == null ? "" : tmp.toString());
                listener.onReadLogged(gid, logCount);
                break;
            }
            case 1: {
                logAction = ConsultAction.CONSULT_VIEWPRAISE;
                Object tmp = result.getValue("zs");
                logCount = (tmp == null ? "" : tmp.toString());
                listener.onPraiseLogged(gid, logCount);
                break;
            }
        }
        // The row is written on the executor with id gid, type set to the action's code and
        // createtime set to the current time string.
        final ConsultAction action2Log = logAction;
        executor.execute(new Runnable(){
            @Override
            public void run() {
                ActlogDao dao = LocalStorage.getActlogDao();
                ConsultAction action = action2Log;
                String id = gid;
                String timestamp = RefreshScheduler.getCurrentTimeString();
                ContentValues values = new ContentValues();
                values.put("id", id);
                values.put("type", action.code);
                values.put("createtime", timestamp);
                dao.database.insert("actlog", null, values);
            }
        });
    }

    /**
     * Expiry windows in days, set once in the constructor: localExpireDays sets the local cutoff,
     * publishExpireDays how old a publish time may be.
     */
    private int localExpireDays, publishExpireDays;

    /**
     * Looks up, off the main thread, whether this view was praised here before; the answer goes
     * to the listener's onLogResult.
     */
    public final void reportVR() {
        new PraiseStatusTask(this, computeCutoffDate()).executeOnExecutor(executor);
    }

    public String computeCutoffDate() {
        // The first call on a new day, matched by the yyyyMMdd prefix of the stored marker, saves
        // today's eight digits and returns now minus localExpireDays as yyyyMMddHHmmss. Every
        // later call that day finds the marker and returns null, so with a 30-day window only the
        // day's first caller gets the timestamp 30 days back.
        Date today = RefreshScheduler.getCurrentDate();
        String dt = datePattern.format(today);
        dt = dt.substring(0, 8);
        String lastDelDate = LocalStorage.loadString(PrefKeys.actLogLastDelTime);
        String cutoff = null;
        if (null == lastDelDate || !lastDelDate.startsWith(dt)) {
            LocalStorage.saveString(PrefKeys.actLogLastDelTime, dt);
            Date latest = new Date(today.getTime() - (localExpireDays * 24 * 3600 * 1000L));
            cutoff = datePattern.format(latest);
        }
        return cutoff;
    }
}
