/*
 * Fetches one image URL on an AsyncTask worker thread, decodes the response body into a
 * BitmapDrawable built with the given context's resources, and hands the result to the listener in
 * onPostExecute on the main thread. Any failure, including a status other than 200, gives the
 * listener null.
 */
package cn.com.ralvilix.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageDownloadTask extends AsyncTask {
    private final String url;
    private final ImageLoadListener listener;
    private final Context mContext;

    public interface ImageLoadListener {
        void onImageLoaded(BitmapDrawable drawable);
    }

    /**
     * 构造函数
     */
    public ImageDownloadTask(Context context, String url, ImageLoadListener listener) {
        this.mContext = context;
        this.url = url;
        this.listener = listener;
    }

    /**
     * Follows redirects and treats every non-200 status as an error. Any exception is logged and
     * swallowed, and null is returned.
     */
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

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = 0;
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            // If the body cannot be decoded, decodeStream returns null and the drawable is created
            // around no bitmap, rather than this method returning null.
            return new BitmapDrawable(mContext.getResources(), bitmap);

        } catch (final Exception e) {
            Log.w("Image download error: ", e.getMessage());
        } finally {
            if (urlConnection != null) {
                // The finally block also runs after a successful return, so the connection is
                // closed only once decoding has consumed the stream.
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
        // obj is whatever doInBackground returned, so it may be null here.
        BitmapDrawable drawable = (BitmapDrawable) obj;
        if (listener != null)
            listener.onImageLoaded(drawable);
    }
}
