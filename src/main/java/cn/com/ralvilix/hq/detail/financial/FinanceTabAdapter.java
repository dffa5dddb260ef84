/*
 * Supplies the five period tabs of the financial view: fixed titles and, for each tab, a new
 * FinancePagerFragment whose arguments carry that period's tables, the stock name and the lr flag.
 * The three package fields must be set before getItem runs; FinanceTabFragment fills them in
 * onDataLoaded.
 */
package cn.com.ralvilix.hq.detail.financial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.EnumMap;

import cn.com.ralvilix.f.f.cache.ParcelableTable;
import cn.com.ralvilix.f.f.cache.PeriodHistoryRequest;
import cn.com.ralvilix.widget.TabPagerAdapter;

public final class FinanceTabAdapter extends TabPagerAdapter {

    boolean isLr;
    String stockName;
    EnumMap<PeriodHistoryRequest.Period, ArrayList<ParcelableTable>> sectionsByPeriod;

    /**
     *
     * @param fm 管理Fragment，用于provide Fragment
     * @param context 可用于获取资源文件内容
     */
    public FinanceTabAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        // Titles are matched by index to the cases in getItem, so reordering one means reordering
        // the other.
        this.titles = new String[]{"全部", "年报", "三季报", "中报", "一季报"};
    }

    /**
     * 获取第position个标签对应报告期的Fragment
     * @param position 下标
     * @return 该报告期的Fragment
     */
    @Override
    public final Fragment getItem(int position) {

        FinancePagerFragment fragment = new FinancePagerFragment();
        // A position outside 0 to 4, or a period missing from the map, leaves sections null; a
        // fragment is still returned, and it then shows its empty state.
        ArrayList<ParcelableTable> sections = null;
        switch (position) {
            case 0: {
                sections = sectionsByPeriod.get(PeriodHistoryRequest.Period.ALL);
                break;
            }
            case 1: {
                sections = sectionsByPeriod.get(PeriodHistoryRequest.Period.YEAR);
                break;
            }
            case 2: {
                sections = sectionsByPeriod.get(PeriodHistoryRequest.Period.THIRD);
                break;
            }
            case 3: {
                sections = sectionsByPeriod.get(PeriodHistoryRequest.Period.HALF_YEAR);
                break;
            }
            case 4: {
                sections = sectionsByPeriod.get(PeriodHistoryRequest.Period.FIRST);
                break;
            }
        }

        Bundle args = new Bundle();
        args.putParcelableArrayList("data", sections);  //用于FinancePagerFragment onCreate创建过程
        args.putString("stock", stockName);             //用于FinancePagerFragment onCreateView
        args.putBoolean("lr", isLr);                    //用于FinancePagerFragment onCreate创建过程
        // Every call builds and returns a fresh fragment; nothing is cached here.
        fragment.setArguments(args);
        return fragment;
    }
}
