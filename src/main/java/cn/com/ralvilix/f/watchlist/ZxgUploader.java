/*
 * Uploads a watchlist group over HttpRequest and reports the result to Callback. When hbFlag is
 * set, it also looks up names and exchanges for the codes the server returns. upload checks the
 * phone number, stores the function name and parameters, and sends. onResponse routes replies by
 * id; on errcode 1012 it asks UtidFetcher for a fresh utid, and onUtidReceived resends the stored
 * parameters. A successful upload with a non-empty zxlist triggers a stockName query, and
 * handleResult turns its reply into WatchlistEntry objects.
 */
package cn.com.ralvilix.f.watchlist;

import android.os.Handler;
import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.QueryStrings;
import cn.com.ralvilix.f.account.LoginManager;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.f.account.UtidFetcher;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRequests;

import java.util.ArrayList;

public final class ZxgUploader implements UtidFetcher.UtidListener, ResponseListener {
    /**
     * Each method ends a round trip; onStocks receives the zxgGroup passed to upload.
     */
    interface Callback {
        void onNetError(ErrorCode error);
        void onStocks(String zxgGroup, ArrayList<WatchlistEntry> stocks);
        void onErrorMessage(String error);
        void onFail(String errmsg);
        void onEmpty();
    }
    /**
     * Overwritten by each upload; when false, a successful upload goes straight to onEmpty with no
     * name lookup.
     */
    public boolean hbFlag = true;
    public String zxgGroup;
    Callback callback;
    private UtidFetcher loginHelper;
    /**
     * Set just before the request is sent and cleared as outcomes are delivered; while true,
     * upload returns at once, including during a utid retry.
     */
    public boolean uploading = false;
    /**
     * Kept so onUtidReceived can resend the same request with a new utid.
     */
    public String uploadFuncName;   // 待上传的报文功能号
    public String uploadParams;     // 待上传的报文参数

    ZxgUploader(Callback callback) {
        this.callback = callback;
        loginHelper = new UtidFetcher(this);
    }

    /**
     * Reports a bad phone number to the callback, as upload does for itself.
     */
    public static final class InvalidPhoneTask implements Runnable {
        private final ZxgUploader uploader;

        public InvalidPhoneTask(ZxgUploader uploader) {
            this.uploader = uploader;
        }

        @Override
        public final void run() {
            if (uploader.callback != null) {
                uploader.callback.onErrorMessage("手机号码不正确。");
            }
        }
    }

    public final void upload(String zxgGroup, String cusu, String orgu, boolean hbFlag, String zxlist) {
        if (uploading)
            return;
        this.zxgGroup = zxgGroup;
        this.hbFlag = hbFlag;
        String phoneNum = PhoneNumHolder.getPhoneNum();
        if (!LoginInfoChecker.isPhoneNumber(phoneNum)) {
            // The error is posted 500 ms later on a Handler bound to the calling thread's Looper,
            // so upload must run on a thread that has one; uploading stays false.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (callback != null) {
                        callback.onErrorMessage("手机号码不正确。");
                    }
                }
            }, 500);
            return;
        }
        // hbFlag is sent as ishb 1 or 0; the utid here is replaced if the server answers 1012.
        final String reqParams = "tc_mfuncno=1300&tc_sfuncno=5&soft_name=20&utid="+LoginManager.getUtid()+
                "&phone_num="+phoneNum+"&custid="+cusu+"&orgid="+orgu+"&zxlist="+zxlist+"&ishb="+(hbFlag?1:0);
        uploading = true;
        uploadFuncName = "UploadZxg";
        uploadParams = reqParams;
        HttpRequest.sendRequestCompat(uploadFuncName, reqParams, this);
    }
    @Override
    public final void onResponse(String id, byte[] data, ErrorCode errorCode) {
        if (callback == null) {
            return;
        }
        // UploadZxg and DownloadZxg replies share one path; stockName replies go to handleResult,
        // and other ids are ignored.
        switch (id) {
        case "DownloadZxg":
        case "UploadZxg":
            if (callback == null) {
                uploading = false;
                break;
            }
            if (errorCode != null) {
                Log.w(id, errorCode.toString());
                uploading = false;
                callback.onNetError(errorCode);
                break;
            }
            final RecordTable record;
            try {
                record = new RecordTable(data);
            } catch (Exception e) {
                Log.w(id, e.toString());
                uploading = false;
                callback.onErrorMessage("结果解析错误");
                break;
            }
            if (record.isError()) {
                final String errCode = record.getString("errcode");
                // uploading stays true on this branch because the retry continues through the
                // UtidListener methods.
                if (errCode != null && errCode.equals("1012")) {
                    // 重新获取utid后再次发送请求
                    loginHelper.requestUtid();
                } else {
                    uploading = false;
                    callback.onErrorMessage(record.getHeader());
                }
                break;
            }
            if (hbFlag) {
                record.first();
                String zxlist = record.getString("zxlist");
                if (zxlist == null || zxlist.length() == 0) {
                    uploading = false;
                    callback.onEmpty();
                } else {
                    // uploading stays true until handleResult clears it; the reply comes back with
                    // id stockName.
                    StockRequests.queryAsync("stockName", "tc_mfuncno=1100&tc_sfuncno=1&field=" + StockField.CODE.code + "|" + StockField.NAME.code + "|" + StockField.EXCHID.code + "&code=" + zxlist, this);
                }
            } else {
                uploading = false;
                callback.onEmpty();
            }
            break;
        case "stockName":
            handleResult(id, data, errorCode);
            break;
        }
    }

    @Override
    public final void onUtidFailed(String errmsg) {
        uploading = false;
        callback.onFail(errmsg);
    }

    @Override
    public final void onUtidReceived(String utid, String chsid) {
        // The resent reply comes back through the UploadZxg case, so another 1012 fetches a utid
        // again.
        final String params = QueryStrings.setParam(uploadParams, "utid", utid);
        HttpRequest.sendRequestCompat(uploadFuncName, params, this);
    }

    @Override
    public final void onUtidNetworkError(ErrorCode errorCode) {
        uploading = false;
        callback.onNetError(errorCode);
    }

    private void handleResult(String id, byte[] data, ErrorCode errorCode) {
        // Cleared first so it is reset even when callback is null.
        uploading = false;
        if (callback == null) {
            return;
        }
        if (errorCode != null) {
            Log.w(id, errorCode.toString());
            callback.onNetError(errorCode);
            return;
        }
        final RecordTable record;
        try {
            record = new RecordTable(data);
        } catch (Exception e) {
            callback.onErrorMessage("结果解析错误");
            Log.w(id, e.toString());
            return;
        }
        if (record.isError()) {
            Log.w(id, record.getHeader());
            callback.onErrorMessage(record.getHeader());
            return;
        }
        ArrayList<WatchlistEntry> stockEntries = new ArrayList<>();
        record.first();
        while (!record.isAfterEnd()) {
            String code = record.getString("code");
            String name = record.getString("name");
            int exchId = record.getInt("exchid");
            WatchlistEntry entry = new WatchlistEntry(code, name, exchId);
            stockEntries.add(entry);
            record.next();
        }
        // A reply with no rows is reported as onEmpty rather than as an empty list.
        if (stockEntries.size() > 0) {
            callback.onStocks(zxgGroup, stockEntries);
        } else {
            callback.onEmpty();
        }
    }
}
