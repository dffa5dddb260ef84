/*
 * Shows the displayable ads as an image carousel that advances by itself, and reports taps to the
 * hosting activity. The fragment observes the AdManager singleton. It registers in onViewCreated,
 * asks the manager to load in onStart, rebuilds the adapter's array in updateAds on each
 * notification, and unregisters in onDestroyView. Paging is driven by a runnable posted on the
 * pager, and every page selection posts it again, so a manual swipe resets the timer. Taps reach
 * onClick through the adapter, which tags each page view with its AdItem.
 */
package cn.com.ralvilix.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.ads.AdItem;
import cn.com.ralvilix.ads.AdManager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public final class AdsFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, Observer {

    public interface OnAdClickListener {
        void onAdClicked(AdItem item);
    }

    private CirclePageIndicator pageIndicator;
    private ViewPager viewPager;
    private AdsPagerAdapter adapter;
    private OnAdClickListener listener;

    /**
     * Moves one page forward with animation and wraps past the last page to index 0, so with 3 ads
     * the pages go 0, 1, 2, 0. The next tick is scheduled by onPageSelected, which restarts the
     * timer.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            int next = viewPager.getCurrentItem() + 1;
            if ( next >= adapter.getCount() ) next = 0;
            viewPager.setCurrentItem(next, true);
        }
    };

    /**
     * Removing before posting keeps at most one tick pending, so repeated calls restart the
     * 8-second countdown (postDelayed takes milliseconds) instead of stacking timers.
     */
    private void restartAutoScroll() {
        viewPager.removeCallbacks(autoScrollTask);
        viewPager.postDelayed(autoScrollTask, 8000);
    }

    /**
     * Only ads that report displayable and already hold a bitmap are kept. If none qualify, the
     * manager's placeholder is used, but only once its bitmap is loaded.
     */
    private void updateAds() {
        AdManager manager = AdManager.getInstance();
        List<AdItem> displayAds = new ArrayList<>();
        for (AdItem ad : manager.ads) {
            if (ad.isDisplayable() && ad.bitmap != null) displayAds.add(ad);
        }
        AdItem[] items;
        if ( displayAds.size() == 0 ) {
            if ( manager.placeholderAd.bitmap != null ) {
                items = new AdItem[]{manager.placeholderAd};
            } else {
                items = new AdItem[0];
            }
        } else {
            items = displayAds.toArray(new AdItem[displayAds.size()]);
        }
        // With nothing to show, the adapter keeps its previous array and the timer is not
        // restarted.
        if ( items.length == 0 ) return;
        // The dot indicator appears only for two or more pages; INVISIBLE still keeps its layout
        // space.
        if ( items.length > 1 ) {
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
        adapter.ads = items;
        // notifyDataSetChanged makes the pager query getItemPosition for each existing page before
        // it redraws from the new array.
        adapter.notifyDataSetChanged();
        restartAutoScroll();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnAdClickListener, otherwise attaching throws.
        if ( context instanceof OnAdClickListener ) {
            listener = (OnAdClickListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onClick(View view) {
        // The tag is the AdItem set in AdsPagerAdapter.instantiateItem. The listener is null after
        // onDetach, so late clicks are dropped.
        if ( listener != null ) listener.onAdClicked((AdItem) view.getTag());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ads_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        AdManager.getInstance().deleteObserver(this);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        AdManager.getInstance().load();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Pending auto-scroll stops while the fragment is not started. onStart does not repost it;
        // the next updateAds or page selection does.
        viewPager.removeCallbacks(autoScrollTask);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The fragment passes itself as the click listener. The adapter must exist before
        // updateAds writes its array.
        adapter = new AdsPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        pageIndicator.setViewPager(viewPager);
        AdManager.getInstance().addObserver(this);
        updateAds();
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int position) {
    }

    @Override
    public final void onPageSelected(int state) {
        restartAutoScroll();
    }

    @Override
    public final void update(Observable o, Object arg) {
        updateAds();
    }
}
