/*
 * Loads remote images into ImageViews through a process-wide memory cache, running one download
 * per URL at a time. display shows the placeholder and tags the view with its URL. It then either
 * serves the cached drawable or queues the view under that URL in pendingViews, starting a
 * DownloadTask only for the first waiter. When the task ends on the main thread, it caches the
 * image, or the placeholder on failure, and sets it on each waiting view that is still alive and
 * still tagged with that URL.
 */
package cn.com.ralvilix.widget.image;

import cn.com.ralvilix.jl.R;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ImageLoader {

    /**
     * LruCache's default sizeOf counts entries, so at most 32 drawables are held.
     */
    private static LruCache<String, Drawable> memoryCache = new LruCache<>(32);
    /**
     * Weak references let a queued view be garbage-collected while its download is still running.
     */
    private static Map<String, List<WeakReference<ImageView>>> pendingViews = new ArrayMap<>();

    /**
     * 图片下载任务
     */
    private static final class DownloadTask extends AsyncTask {

        private final String url;
        private final Drawable placeholder;

        private DownloadTask(String url, Drawable placeholder) {
            this.url = url;
            this.placeholder = placeholder;
        }

        private BitmapDrawable downloadBitmap() {
            HttpURLConnection urlConnection = null;
            try {
                URL uri = new URL(url);
                urlConnection = (HttpURLConnection) uri.openConnection();
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.connect();

                if (!(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)) {
                    throw new IOException("HTTP response message is not 200 OK.");
                }

                InputStream inputStream = urlConnection.getInputStream();
                // The BitmapDrawable constructor decodes the stream itself. An undecodable body
                // leaves getBitmap() null, which becomes a null result.
                BitmapDrawable drawable = new BitmapDrawable(null, inputStream);
                return drawable.getBitmap() != null ? drawable : null;

            } catch (final Exception e) {
                Log.w("Image download error: ", e.getMessage());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return downloadBitmap();
        }

        @Override
        protected final void onPostExecute(Object obj) {
            Drawable drawable = (Drawable) obj;
            // On failure the placeholder is cached under the URL, so later display calls for that
            // URL show it from the cache and start no new download until it is evicted.
            if (drawable == null) {
                drawable = placeholder;
            }

            // LruCache rejects null values
            if (drawable != null) {
                memoryCache.put(url, drawable);
            }
            // Removing the entry lets the next uncached request for this URL start a fresh task.
            List<WeakReference<ImageView>> images = pendingViews.remove(url);
            if (images != null) {
                for (WeakReference<ImageView> iv : images) {
                    ImageView imgview = iv.get();
                    if (imgview != null) {
                        Object taggedUrl = imgview.getTag(R.id.tag_url_imageview);
                        // A view reused for another URL carries a different tag by now, so it
                        // keeps its newer content.
                        if (taggedUrl != null && taggedUrl.equals(url)) {
                            imgview.setImageDrawable(drawable);
                        }
                    }
                }
            }
        }
    }

    /**
     * A placeholderId of 0 means no placeholder, and setImageDrawable(null) then clears the view.
     */
    public static void display(ImageView imgview, String url, final int placeholderId) {
        if (imgview == null)
            return;

        Drawable placeholder = null;
        if (placeholderId != 0) {
            placeholder = imgview.getResources().getDrawable(placeholderId);
        }

        if (imgview != null) {
            imgview.setImageDrawable(placeholder);

            // The tag is set before any early return, so an older download that finishes later
            // cannot overwrite this view.
            imgview.setTag(R.id.tag_url_imageview, url);

            if (url == null || url.length() == 0)
                return;

            Drawable cache = memoryCache.get(url);
            if (cache != null) {
                imgview.setImageDrawable(cache);
            } else {
                // Only URLs beginning with "http" are fetched, which includes "https". Other URLs
                // leave the placeholder showing.
                if (!url.startsWith("http"))
                    return;

                List<WeakReference<ImageView>> pendings = pendingViews.get(url);
                // A non-empty list means a download for this URL is already running, so the view
                // just joins the waiters.
                if (pendings != null && pendings.size() != 0) {
                    pendings.add(new WeakReference(imgview));
                } else {
                    pendings = new ArrayList<>();
                    pendingViews.put(url, pendings);
                    pendings.add(new WeakReference(imgview));

                    // THREAD_POOL_EXECUTOR lets downloads for different URLs run concurrently
                    // rather than one after another.
                    new DownloadTask(url, placeholder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }
}
