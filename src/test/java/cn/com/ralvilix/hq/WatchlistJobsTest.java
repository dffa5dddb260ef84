package cn.com.ralvilix.hq;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.f.watchlist.WatchlistEntry;
import cn.com.ralvilix.f.watchlist.WatchlistManager;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.testing.TestServer;

import com.net.task.ErrorCode;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The watchlist cloud sync, through the app's own classes, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistJobsTest {
    private WatchlistManager manager;
    private stub.StubServer server;

    @Before
    public void start() {
        server = TestServer.start();
        manager = WatchlistManager.getInstance();
        manager.loadList("default", null);
        TestServer.waitFor(() -> manager.cacheLoaded);
        manager.listCache.put("default", new ArrayList<WatchlistEntry>());
        PhoneNumHolder.phoneNum = "13800000001";
    }

    /** The outcome of one sync, as SyncDialogFragment receives it. */
    static final class Outcome implements WatchlistManager.SyncCallback {
        String result;

        @Override
        public void onSuccess(String actionName, String listName, int totalCount) {
            result = "ok " + totalCount;
        }

        @Override
        public void onError(String msg) {
            result = "error " + msg;
        }

        @Override
        public void onWarning(String msg) {
            result = "warning " + msg;
        }

        @Override
        public void onNetworkError(ErrorCode errCode) {
            result = "net " + errCode;
        }

        @Override
        public void onComplete() {
        }
    }

    private String sync(boolean merge) {
        Outcome outcome = new Outcome();
        manager.pendingCallback = outcome;
        manager.remoteSync.upload("default", "10001", "0101", merge,
                WatchlistManager.serialize(manager.listCache.get("default")));
        TestServer.waitFor(() -> outcome.result != null);
        return outcome.result;
    }

    private ArrayList<String> codes() {
        ArrayList<String> out = new ArrayList<>();
        for (WatchlistEntry e : manager.listCache.get("default"))
            out.add(e.code + "." + e.exchId);
        return out;
    }

    @Test
    public void uploadMergeAndDownload() {
        manager.addEntry("default", "600519", "贵州茅台", 2);
        // upload only (mode 2): the cloud copy becomes the local list, the local list stays
        assertEquals("ok 1", sync(false));

        manager.listCache.put("default", new ArrayList<WatchlistEntry>());
        manager.addEntry("default", "600000", "浦发银行", 2);
        // merge (mode 1): the server joins both lists and the names come from 1100/1
        assertEquals("ok 2", sync(true));
        assertEquals("[600000.2, 600519.2]", codes().toString());
        assertEquals("贵州茅台", manager.listCache.get("default").get(1).name);

        // download (mode 3), sent as SyncDialogFragment sends it: the cloud list replaces the local one;
        // a device id the server did not issue is refused with 1012, and the app fetches a new one
        // (1300/8) and sends the same request again
        manager.listCache.put("default", new ArrayList<WatchlistEntry>());
        Outcome outcome = new Outcome();
        manager.pendingCallback = outcome;
        manager.remoteSync.hbFlag = true;
        manager.remoteSync.uploading = true;
        manager.remoteSync.uploadFuncName = "DownloadZxg";
        manager.remoteSync.uploadParams = "tc_mfuncno=1300&tc_sfuncno=4&soft_name=20&utid=STALE&phone_num="
                + PhoneNumHolder.getPhoneNum() + "&custid=10001&orgid=0101";
        HttpRequest.sendRequestCompat("DownloadZxg", manager.remoteSync.uploadParams, manager.remoteSync);
        TestServer.waitFor(() -> outcome.result != null);
        assertEquals("[600000.2, 600519.2]", codes().toString());
        int downloads = 0;
        for (stub.Request r : server.received)
            if ("1300".equals(r.get("tc_mfuncno")) && "4".equals(r.get("tc_sfuncno")))
                downloads++;
        assertEquals(2, downloads);
    }

    @Test
    public void syncNeedsAPhoneNumber() {
        PhoneNumHolder.phoneNum = "12345";
        manager.addEntry("default", "600000", "浦发银行", 2);
        Outcome outcome = new Outcome();
        manager.pendingCallback = outcome;
        manager.remoteSync.upload("default", "10001", "0101", true, "600000.2");
        // the app reports it half a second later, without asking the server
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("error 手机号码不正确。", outcome.result);
    }

    @Test
    public void editingMovesPinsAndStoresTheList() {
        manager.addEntry("default", "600000", "浦发银行", 2);
        manager.addEntry("default", "600519", "贵州茅台", 2);
        manager.addEntry("default", "000001", "平安银行", 1);
        // adding a stock already listed pins it to the top instead of listing it twice
        manager.addEntry("default", "600000", "浦发银行", 2);
        assertEquals("[600000.2, 000001.1, 600519.2]", codes().toString());
        // ZxgEditFragment's drag: a move out of the list changes nothing
        manager.moveEntry("default", 0, 2);
        manager.moveEntry("default", 0, 3);
        assertEquals("[000001.1, 600519.2, 600000.2]", codes().toString());
        // the stored form is what the next start reads back
        TestServer.waitFor(() -> "000001,平安银行,1|600519,贵州茅台,2|600000,浦发银行,2".equals(
                LocalStorage.loadString(PrefKeys.watchlist.withSuffix("default"))));
    }
}
