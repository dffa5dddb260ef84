/*
 * Static helpers that build explicit intents for the home module's screens and start them from the
 * given context. Two of them reuse the generic CommonInfoActivity and CommonInfoPagerActivity
 * hosts by passing a title and the canonical class name of the fragment to show. Both settings
 * helpers open CommonSettingActivity, each with a different extra.
 */
package cn.com.ralvilix.home;

import android.content.Context;
import android.content.Intent;

import cn.com.ralvilix.CommonInfoActivity;
import cn.com.ralvilix.CommonInfoPagerActivity;
import cn.com.ralvilix.article.ListLoader.ListItem;
import cn.com.ralvilix.bbi.ArticleFragment;
import cn.com.ralvilix.common.news.NewsArticle;
import cn.com.ralvilix.common.news.NewsCategory;
import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.hotnews.HotNewsDetailFragment;
import cn.com.ralvilix.home.settings.SettingType;
import cn.com.ralvilix.jl.R;

import java.util.ArrayList;

public final class HomeNavigator {

    /**
     * 热门板块资讯
     */
    public static void startHotNews(Context context) {
        context.startActivity(new Intent(context, HotNewsActivity.class));
    }

    /**
     * 热门板块资讯详情
     */
    public static void openHotNewsDetail(Context context, int section, ListItem listItem) {
        // The fragment to host is passed as its canonical class name, along with a title and the
        // extra keys declared on CommonInfoPagerActivity, even though the target is
        // CommonInfoActivity.
        String name = ArticleFragment.class.getCanonicalName();
        Intent hotDetailIntent = new Intent(context, CommonInfoActivity.class);
        hotDetailIntent.putExtra(CommonInfoPagerActivity.TITLE_EXTRA, context.getString(R.string.hotnews_detail));
        hotDetailIntent.putExtra(CommonInfoPagerActivity.FRAGMENT_EXTRA, name);
        hotDetailIntent.putExtra(ArticleFragment.CATEGORY_KEY, section);
        hotDetailIntent.putExtra("Article", listItem);
        context.startActivity(hotDetailIntent);
    }

    public static void openKlineSettings(Context context, IndicatorType klineType) {
        Intent intent = new Intent(context, CommonSettingActivity.class);
        intent.putExtra("kline", klineType);
        context.startActivity(intent);
    }

    /**
     * 设置各类通用
     */
    public static void openSettingType(Context context, SettingType settingType) {
        Intent intent = new Intent(context, CommonSettingActivity.class);
        intent.putExtra("type", settingType);
        // setFlags replaces any flags already on the intent, and CLEAR_TOP closes the activities
        // above an existing CommonSettingActivity in the task rather than stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 打开资讯详情翻页
     */
    public static void openArticleList(Context context, ArrayList<NewsArticle> newsArticleList, int position, NewsCategory newsCategory) {
        String name = HotNewsDetailFragment.class.getCanonicalName();
        Intent clearPage = new Intent(context, CommonInfoPagerActivity.class);
        clearPage.putExtra(CommonInfoPagerActivity.TITLE_EXTRA, context.getString(R.string.hotnews_detail));
        clearPage.putExtra(CommonInfoPagerActivity.FRAGMENT_EXTRA, name);
        clearPage.putExtra(HotNewsDetailFragment.TYPE_KEY, newsCategory);
        // Passing the whole list plus the start position lets the pager host open on the tapped
        // article and page through the rest.
        clearPage.putParcelableArrayListExtra(CommonInfoPagerActivity.LIST_EXTRA, newsArticleList);
        clearPage.putExtra(CommonInfoPagerActivity.POSITION_EXTRA, position);
        context.startActivity(clearPage);
    }

    public static void openBBInfoList(Context context, int selection) {
        Intent intent = new Intent(context, BBInfoListActivity.class);
        intent.putExtra("CAT", selection);
        context.startActivity(intent);
    }

}
