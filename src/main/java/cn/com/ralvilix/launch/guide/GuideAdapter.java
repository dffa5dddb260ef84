/*
 * Pager adapter for a four-page guide that decodes drawable images off the main thread and keeps
 * them in static per-page cache slots. preloadImages warms the first two slots before the pager
 * exists. instantiateItem uses a cached bitmap or starts a load task bound to the page's
 * ImageView. destroyItem empties the slot and flags the page, so a task that finishes late drops
 * its result. Clicking enter or skip empties every slot before forwarding the click to the outer
 * listener.
 */
package cn.com.ralvilix.launch.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.ralvilix.common.ResultCallback;
import cn.com.ralvilix.launch.R;

import java.util.concurrent.atomic.AtomicReference;

public final class GuideAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * One slot per pager position 0–3. Each reference also serves as the lock in loadBitmap, so
     * the references are never replaced, only their contents.
     */
    private static final AtomicReference<Bitmap> imageCache[] = new AtomicReference[4];
    static {
        for(int i = 0; i < imageCache.length; i++) {
            imageCache[i] = new AtomicReference<>();
        }
    }

    /**
     * Set by destroyItem and cleared when a page is re-created without a cache hit. It is read in
     * onPostExecute to decide whether a finished bitmap still has a page to go to.
     */
    private static final boolean imageRecycled[] = new boolean[4];

    private Context mContext;
    private View.OnClickListener clickListener;

    public GuideAdapter(final Context context, final View.OnClickListener clickListener) {
        mContext = context;
        this.clickListener = clickListener;
    }

    /**
     * Only the page 0 task carries the callback, so it fires once the first image is decoded or
     * found cached. Page 1 loads without notifying anyone.
     */
    public static void preloadImages(final Context context, ResultCallback<Void> callback) {
        // 解析引导图
        new BitmapLoadTask(context, 0, null, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new BitmapLoadTask(context, 1, null, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static final class BitmapLoadTask extends AsyncTask {

        private final Context context;
        private final int position;
        private final ImageView imageView;
        private final ResultCallback<Void> callback;

        private BitmapLoadTask(Context context, int position, ImageView imageView, ResultCallback<Void> callback) {
            this.context = context;
            this.position = position;
            this.imageView = imageView;
            this.callback = callback;
        }

        /**
         * Position must be 0–3, because it selects both the drawable and the cache slot.
         */
        private Bitmap loadBitmap() {

            int resId = 0;

            switch (position) {
                case 0:
                    resId = R.drawable.guild_1;
                    break;
                case 1:
                    resId = R.drawable.guild_2;
                    break;
                case 2:
                    resId = R.drawable.guild_3;
                    break;
                case 3:
                    resId = R.drawable.guild_4;
                    break;
                default:
                    break;
            }

            // Locking the slot means a preload and a pager task for the same page decode only
            // once. Whichever runs second finds the first one's bitmap and returns it.
            synchronized (imageCache[position]) {
                Bitmap bitmap = imageCache[position].get();
                if(bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                    imageCache[position].set(bitmap);
                }
                return bitmap;
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
           return loadBitmap();
        }

        @Override
        protected final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap)o;

            // The page was destroyed while decoding, so the slot is emptied again rather than
            // keeping a bitmap that no page shows.
            if(imageRecycled[position]) {
                imageCache[position].set(null);
                // 引导图已销毁,无需设置图片
            } else {
                if (imageView != null && bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            // Runs whether or not the bitmap was applied, including when decoding gave null.
            if(callback != null) {
                callback.onResult(null);
            }
        }
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.guild_item, container, false);

        View enterBtn = view.findViewById(R.id.enter);
        View skipBtn = view.findViewById(R.id.skip);
        ImageView image = (ImageView)view.findViewById(R.id.image);
        enterBtn.setOnClickListener(this);
        skipBtn.setOnClickListener(this);

        // Only the last page (index 3) shows enter; every other page shows skip. Both buttons lead
        // to onClick.
        if (position == getCount() - 1) {
            enterBtn.setVisibility(View.VISIBLE);
            skipBtn.setVisibility(View.INVISIBLE);
        } else {
            enterBtn.setVisibility(View.INVISIBLE);
            skipBtn.setVisibility(View.VISIBLE);
        }

        Bitmap bitmap = imageCache[position].get();
        if(bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            // Clears a flag left by an earlier destroyItem for this position, so the new task's
            // result is applied to the re-created page.
            imageRecycled[position] = false;
            new BitmapLoadTask(mContext, position, image, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
        imageRecycled[position] = true;
        // Empties the slot so the next instantiateItem for this position decodes the image again.
        imageCache[position].set(null);
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    @Override
    public final int getCount() {
        return 4;
    }

    @Override
    public final void onClick(final View v) {
        // Empties every slot when the guide is left, so the static fields stop holding decoded
        // images.
        for (AtomicReference<Bitmap> reference: imageCache) {
            reference.set(null);
        }
        clickListener.onClick(v);
    }
}
