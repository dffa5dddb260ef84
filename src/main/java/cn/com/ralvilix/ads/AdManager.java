/*
 * Keeps the ad list in a process-wide instance, restores it from local storage, refreshes it from
 * the server and loads each ad's image in the background. The first load call restores the saved
 * list, and later calls only run fetchAdsIfStale. An "Ads" response gives the current ids in
 * display order, and only ids missing locally are fetched in detail through an "AdsItem" request.
 * Those items are appended, sorted into server order, saved and given images. Observers are
 * notified whenever an image arrives or there is nothing to load, and getInstance returns null
 * until init has run.
 */
package cn.com.ralvilix.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import cn.com.ralvilix.common.ResourceIds;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.util.HttpDownloader;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public final class AdManager extends Observable implements ResultListener {
    private static AdManager instance;
    /**
     * Static, so the two-hour throttle survives a second init. The value -1 means no fetch has
     * happened yet in this process.
     */
    private static long lastFetchTime = -1;
    public final ArrayList<AdItem> ads = new ArrayList<>();
    /**
     * Ids in the order of the latest "Ads" response, and sortAndSaveAds orders ads by each id's
     * position here.
     */
    private final ArrayList<Integer> adIds = new ArrayList<>();
    private final int defaultImageRes = ResourceIds.Drawables.default_ad;
    private final Resources resources;
    /**
     * Set on the first load call so the saved list is restored only once.
     */
    private boolean requested;

    /**
     * BitmapLoader treats id -1 as this placeholder and fills it from the bundled default drawable
     * instead of storage or network.
     */
    public final AdItem placeholderAd;

    /**
     * The placeholder's loader is kept so it can be cancelled as soon as any real ad image
     * arrives.
     */
    private BitmapLoader pendingLoader;

    private AdManager(Resources resources) {
        this.resources = resources;
        this.placeholderAd = new AdItem();
        this.placeholderAd.id = -1;
    }

    public static void init(Context ctx) {
        instance = new AdManager(ctx.getResources());
    }

    /**
     * Appends one AdItem per record, starting from the first row, then reorders, persists and
     * starts image loading for the enlarged list.
     */
    private void parseAds(RecordTable recordTable) {
        recordTable.first();
        while (!recordTable.isAfterEnd()) {
            AdItem ad = new AdItem();
            ad.type = recordTable.getString("mt");
            ad.id = recordTable.getInt("id");
            ad.title = recordTable.getString("title");
            ad.path = recordTable.getString("pic_path");
            ad.startTime = recordTable.getString("starttime");
            ad.endTime = recordTable.getString("endtime");
            ad.content = recordTable.getString("content");
            ad.url = recordTable.getString("url");
            ad.param = recordTable.getString("param");
            this.ads.add(ad);
            recordTable.next();
        }
        sortAndSaveAds();
        loadBitmaps();
    }

    /**
     * Linear scan, where an id is new when no current ad carries it.
     */
    private boolean isNewAd(int n) {
        for (AdItem adI : this.ads) {
            if (adI.id == n) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a comma-separated id list, so [5, 9] becomes "...&id=5,9" once the trailing comma is
     * deleted. An empty list sends nothing.
     */
    private void requestAdItems(List<Integer> list) {
        if (list.size() != 0) {
            StringBuilder sb = new StringBuilder("tc_mfuncno=1500&tc_sfuncno=4&id=");
            for (Integer num : list) {
                sb.append(num.intValue()).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            AdRequests.sendAdRequest("AdsItem", sb.toString(), this);
        }
    }

    public static AdManager getInstance() {
        return instance;
    }

    private void sortAndSaveAds() {
        // An id absent from adIds gets index -1, so it sorts ahead of every listed id.
        Collections.sort(this.ads, new Comparator() {
            @Override
            public final int compare(Object lhs, Object rhs) {
                AdItem ad = (AdItem) lhs;
                AdItem ad2 = (AdItem) rhs;
                return AdManager.this.adIds.indexOf(Integer.valueOf(ad.id)) - AdManager.this.adIds.indexOf(Integer.valueOf(ad2.id));
            }
        });
        // Persisting runs on the shared thread pool rather than on the calling thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public final void run() {
                LocalStorage.saveData(PrefKeys.adsList, "1", AdManager.this.ads);
            }
        });
    }

    final void fetchAdsIfStale() {
        // Uptime ignores wall-clock changes. For example, a fetch at 1,000 ms allows the next one
        // only after 7,201,000 ms.
        long uptimeMillis = SystemClock.uptimeMillis();
        // refetch the ad list at most once every two hours
        if (lastFetchTime == -1 || lastFetchTime + 7200000L < uptimeMillis) {
            // Stamped before sending, so a failed request still holds off refetching for two
            // hours.
            lastFetchTime = uptimeMillis;
            AdRequests.sendAdRequest("Ads", "tc_mfuncno=1500&tc_sfuncno=3&soft_name=20", this);
        }
    }

    /**
     * True only when ads holds exactly the ids of adIds in the same order, and in that case
     * onResponse does nothing further.
     */
    private boolean isOrderUnchanged() {
        if (this.ads.size() != this.adIds.size()) {
            return false;
        }
        for (int i = 0; i < this.ads.size(); i++) {
            if (this.ads.get(i).id != this.adIds.get(i).intValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts one BitmapLoader per displayable ad that lacks an image. skippedAny also stays false
     * for an empty list, so an empty list still loads the placeholder. If every ad already has a
     * bitmap, nothing loads and observers hear at once.
     */
    final void loadBitmaps() {
        boolean loading = false;
        boolean skippedAny = false;
        for (AdItem adI : this.ads) {
            if (adI.isDisplayable() && adI.bitmap == null) {
                new BitmapLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AdItem[]{adI});
                loading = true;
            } else {
                skippedAny = true;
            }
        }
        // the placeholder image is only needed while every ad still has to be downloaded
        if (!skippedAny && this.placeholderAd.bitmap == null) {
            this.pendingLoader = new BitmapLoader();
            this.pendingLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AdItem[]{this.placeholderAd});
            loading = true;
        }
        // When no background work was started, no loader will ever call notifyChanged, so it is
        // called here.
        if (!loading) {
            notifyChanged();
        }
    }

    @Override
    public final void onError(String tag, ErrorCode deviceError) {
        Log.w(tag, deviceError.toString());
    }

    @Override
    public final void onResponse(String tag, RecordTable[] recordTableArr) {
        // An empty result array or an error table is logged and dropped.
        if (recordTableArr.length == 0) {
            Log.w(tag, "结果解析错误");
            return;
        }
        RecordTable recordTable = recordTableArr[0];
        if (recordTable.isError()) {
            Log.w(tag, recordTable.getHeader());
            return;
        }
        // Maps the request tag to a case, and unknown tags fall through to default and are
        // ignored.
        int i = -1;
        switch (tag) {
            case "Ads":
                i = 0;
                break;
            case "AdsItem":
                i = 1;
                break;
        }
        switch (i) {
            case 0:
                // Rebuilt from scratch so that it mirrors only the latest server list.
                this.adIds.clear();
                ArrayList newIds = new ArrayList();
                recordTable.first();
                while (!recordTable.isAfterEnd()) {
                    int id = recordTable.getInt("id");
                    this.adIds.add(Integer.valueOf(id));
                    if (isNewAd(id)) {
                        newIds.add(Integer.valueOf(id));
                    }
                    recordTable.next();
                }
                // Example: with local ads [1,2] and server ids [2,3], ad 1 is removed and null is
                // saved under its image key, then id 3 is requested. Ad 2 is reordered only when
                // the "AdsItem" reply arrives.
                if (!isOrderUnchanged()) {
                    Iterator it = this.ads.iterator();
                    while (it.hasNext()) {
                        AdItem adI = (AdItem) it.next();
                        if (!this.adIds.contains(Integer.valueOf(adI.id))) {
                            it.remove();
                            LocalStorage.saveBytes(PrefKeys.adPrefix.withSuffix(String.valueOf(adI.id)), null);
                        }
                    }
                    // With no new ids, only removals or reordering happened, so the list is
                    // sorted, saved and given images right away.
                    if (newIds.size() == 0) {
                        sortAndSaveAds();
                        loadBitmaps();
                        return;
                    }
                    requestAdItems(newIds);
                    return;
                }
                return;
            case 1:
                parseAds(recordTable);
                return;
            default:
                return;
        }
    }

    /**
     * The saved list replaces the in-memory one only when storage returned a list, and image
     * loading and the staleness check follow on the main thread.
     */
    public final void load() {
        if (this.requested) {
            fetchAdsIfStale();
            return;
        }
        this.requested = true;
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                return LocalStorage.loadData(PrefKeys.adsList, "1", ArrayList.class);
            }

            @Override
            protected final void onPostExecute(Object obj) {
                ArrayList saved = (ArrayList) obj;
                if (saved != null) {
                    AdManager.this.ads.clear();
                    AdManager.this.ads.addAll(saved);
                }
                AdManager.this.loadBitmaps();
                AdManager.this.fetchAdsIfStale();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * setChanged must come first, or Observable.notifyObservers does nothing.
     */
    final void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    /**
     * Loads one AdItem's bitmap off the main thread, then notifies observers on success.
     */
    private final class BitmapLoader extends AsyncTask {
        private BitmapLoader() {
        }

        /**
         * Sources are tried in order: an existing bitmap, the bundled default for the placeholder,
         * bytes cached in LocalStorage, then a download from path. A failed download is logged and
         * leaves the bitmap null, so a later loadBitmaps tries again.
         */
        private AdItem decodeAd(AdItem... adItems) {
            AdItem adItem = adItems[0];
            if (adItem.bitmap != null) {
                return adItem;
            }
            if (adItem.id == -1) {
                adItem.bitmap = BitmapFactory.decodeResource(AdManager.this.resources, AdManager.this.defaultImageRes);
                return adItem;
            }
            PrefKeys.PlainPrefKey key = PrefKeys.adPrefix.withSuffix(String.valueOf(adItem.id));
            byte[] imageBytes = LocalStorage.loadBytes(key);
            if (imageBytes == null) {
                try {
                    imageBytes = new HttpDownloader().downloadBytes(adItem.path);
                    // Caches the downloaded bytes so the next load reads them locally.
                    LocalStorage.saveBytes(key, imageBytes);
                } catch (Exception e) {
                    Log.w("Ad download error: ", String.valueOf(e.getMessage()));
                }
            }
            if (imageBytes == null) {
                return adItem;
            }
            // BitmapFactory returns null for bytes it cannot decode, which leaves the item without
            // an image.
            adItem.bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            return adItem;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return decodeAd((AdItem[]) params);
        }

        @Override
        protected final void onPostExecute(Object obj) {
            AdItem adItem = (AdItem) obj;
            // Failed loads notify nobody, so observers see a change only when an image actually
            // arrived.
            if (adItem.bitmap != null) {
                AdManager.this.notifyChanged();
                // a real ad is ready, so the placeholder is no longer needed
                if (adItem.id != -1 && AdManager.this.pendingLoader != null) {
                    // cancel(false) lets a running placeholder task finish, but AsyncTask then
                    // skips its onPostExecute, so it sends no extra notification.
                    AdManager.this.pendingLoader.cancel(false);
                    AdManager.this.pendingLoader = null;
                }
            }
        }
    }
}
