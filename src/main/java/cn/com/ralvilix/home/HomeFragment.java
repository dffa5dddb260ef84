/*
 * Builds the home screen: it inflates the layout, wires the headline news view and hosts four
 * child fragments for ads, shortcuts, talent and hot news. The host activity must implement both
 * listener interfaces, and onAttach checks this. Shortcut names, icons and flags arrive in this
 * fragment's arguments during onCreate, and they are forwarded to the shortcut child when that
 * child is first created in onCreateView. Each onResume clears the headline list and queries it
 * again, while onDestroyView drops the headline handler's pending work.
 */
package cn.com.ralvilix.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.fragment.ActionListener;
import cn.com.ralvilix.home.news.HotNewsFragment;
import cn.com.ralvilix.home.talent.TalentFragment;
import cn.com.ralvilix.home.widget.HomeFirstNews;
import cn.com.ralvilix.home.widget.NewsAdapter;

public final class HomeFragment extends Fragment {

    /**
     * Implemented by the host activity: onHomeResume is called on every resume of this fragment,
     * and onAction from ActionListener is called when the fragment is destroyed.
     */
    public interface OnHomeListener extends ActionListener {
        /**
         * 首页显示恢复时
         */
        void onHomeResume();
    }

    public Fragment shortcutFragment;
    private Fragment adsFragment;
    private Fragment talentFragment;
    private Fragment hotNewsFragment;
    private HomeFirstNews firstNews;

    private HomeFirstNews.OnNewsClickListener firstNewsListener;

    private OnHomeListener homeListener;

    //首推快捷功能列表
    private String[] firstNames;
    //首推快捷功能列表的对应图标
    private int[] firstIcons;

    //首推快捷功能列表项是否显示新标志
    private boolean[] showFlags;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Both casts run on attach, so a host that lacks either interface fails at once with a
        // message about the missing one.
        try {
            homeListener = (OnHomeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement OnHomeListener");
        }
        try {
            firstNewsListener = (HomeFirstNews.OnNewsClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement HomeFirstNews.HomeFirstNewsListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three arrays stay null, and the shortcut child then shows nothing
        // because its pager reports zero pages for null titles.
        if (getArguments() != null) {
            firstNames = getArguments().getStringArray("firstNames");
            firstIcons = getArguments().getIntArray("firstIcons");
            showFlags = getArguments().getBooleanArray("showflags");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        
        firstNews = (HomeFirstNews) view.findViewById(R.id.firstNews);
        // The listener comes from onAttach, which runs before this method, so it is already set
        // when handed to the news view.
        firstNews.setFirstNewsListener(firstNewsListener);
        
        // Each child fragment is created and committed only when findFragmentById returns null for its container.
        // Otherwise the returned one is kept and no second instance is added.
        adsFragment = getChildFragmentManager().findFragmentById(R.id.ads);
        if (adsFragment == null) {
            adsFragment = new AdsFragment();
            getChildFragmentManager().beginTransaction().add(R.id.ads, adsFragment).commit();
        }        
        
        shortcutFragment = getChildFragmentManager().findFragmentById(R.id.shortcut);
        // Arguments are attached only to a newly created shortcut fragment; an existing one found
        // in the container keeps the arrays it was given earlier.
        if (shortcutFragment == null) {
            shortcutFragment = new ShortcutFragment();
            /* 向ShortcutFragment传递参数 */
            Bundle data = new Bundle();
            data.putStringArray("firstNames", firstNames); //快捷功能列表名称
            data.putIntArray("firstIcons", firstIcons); //快捷功能列表图标
            // Stored under firstNew rather than showflags because ShortcutFragment.onCreate reads
            // that key.
            data.putBooleanArray("firstNew", showFlags); //快捷功能列表是否有new标志
            shortcutFragment.setArguments(data);
            getChildFragmentManager().beginTransaction().add(R.id.shortcut, shortcutFragment).commit();
        }
        talentFragment = getChildFragmentManager().findFragmentById(R.id.talentView);
        if (talentFragment == null) {
            talentFragment = new TalentFragment();
            getChildFragmentManager().beginTransaction().add(R.id.talentView, talentFragment).commit();
        }
        hotNewsFragment = getChildFragmentManager().findFragmentById(R.id.hotNews);
        if (hotNewsFragment == null) {
            hotNewsFragment = new HotNewsFragment();
            getChildFragmentManager().beginTransaction().add(R.id.hotNews, hotNewsFragment).commit();
        }

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // homeListener was set in onAttach, which throws rather than leaving it unset.
        homeListener.onAction();
    }
    
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Removes every pending callback and message of the headline handler, so none of them runs
        // after the view is gone.
        if (firstNews != null) {
            firstNews.mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (homeListener != null) {
            homeListener.onHomeResume();
        }

        //清空头条并重新请求
        ((NewsAdapter) firstNews.newsList.getAdapter()).setNews(null);
        firstNews.currentPosition = 0;
        StockRequests.query("home_first_news", "tc_mfuncno=1100&tc_sfuncno=53", firstNews.newsPresenter);
        // Clears every callback and message queued on the headline handler at this point, so work
        // scheduled for the old list does not run.
        firstNews.mHandler.removeCallbacksAndMessages(null);
    }

}
