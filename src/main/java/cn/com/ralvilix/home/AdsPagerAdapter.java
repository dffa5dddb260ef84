/*
 * Turns an array of AdItems into full-size ImageViews, one per page, each tagged with its AdItem
 * and wired to one shared click listener. The owner replaces the package-visible ads array and
 * calls notifyDataSetChanged. getItemPosition then looks each page object up in the array by
 * reference and returns its index, or -2 when it is not there.
 */
package cn.com.ralvilix.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.ralvilix.ads.AdItem;

public final class AdsPagerAdapter extends PagerAdapter {

    private final View.OnClickListener clickListener;
    /**
     * Starts empty, so getCount is 0 until the owner assigns a real array.
     */
    AdItem[] ads = new AdItem[0];

    public AdsPagerAdapter(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) { return view == object; }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(ads[position].bitmap);
        imageView.setTag(ads[position]);
        imageView.setOnClickListener(clickListener);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imageView = (ImageView) object;
        container.removeView(imageView);
    }

    @Override
    public final int getCount() { return ads.length; }

    @Override
    public final int getItemPosition(Object object) {
        // -2 tells the pager the item is no longer present
        int result = -2;
        for (int i = 0; i < ads.length; i++) {
            if (ads[i] == object) {
                result = i;
                break;
            }
        }
        return result;
    }
}
