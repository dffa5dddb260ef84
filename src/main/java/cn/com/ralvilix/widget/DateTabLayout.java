/*
 * Tab strip of date-range presets that reports the chosen range as a pair of Calendars through
 * DateRangeListener. Tabs are built in enum order, so a tab's position equals its RangePreset
 * ordinal. Preset tabs compute a fresh range from the current time, shifted by endOffsetDays. The
 * custom tab opens DateRangePickerDialogFragment, which answers through onRangeSelected or
 * onCancel. lastSelectedTab remembers the last accepted tab so a cancelled custom pick can fall
 * back to it; until setCallbacks is called, no ranges are reported and no dialog is shown.
 */
package cn.com.ralvilix.widget;

import cn.com.ralvilix.jl.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import cn.com.ralvilix.util.ResUtil;

/**
 * 常用日期选择的Tab（当日、近一周等）
 */
@SuppressWarnings("unused")
public class DateTabLayout extends LinearLayout implements TabLayout.OnTabSelectedListener,
        DateRangePickerDialogFragment.OnDateRangeSelectedListener {

    public enum RangePreset {
        /**
         * 可选的TabItem名称和预设的时间范围
         */
        Today("当日"),
        OneWeek("近一周"),
        OneMonth("近一月"),
        ThreeMonth("近三月"),
        Custom("自定义");

        /**
         * Label text shown on the tab.
         */
        String mName;

        private RangePreset(String name) {
            mName = name;
        }
    }

    /**
     * 日期范围变化的回调接口
     */
    public interface DateRangeListener {
        /**
         * 在Tab选项更新时被调用
         *
         * @param start
         * @param end
         */
        void onRangeChanged(Calendar start, Calendar end);
    }

    /**
     * Tab选择变化时的回调句柄
     */
    private DateRangeListener rangeListener;
    /**
     * 最后选中的Tab索引
     */
    private int lastSelectedTab = 0;
    /**
     * 保存日期范围
     */
    private Calendar startDate;
    /**
     * Together with startDate, holds the custom range. It starts as the last seven days and is
     * replaced by onRangeSelected or setEndTimeFix.
     */
    private Calendar endDate;
    /**
     * Tab控件
     */
    private TabLayout tabLayout;

    /**
     * 支持DatePicker
     */
    private FragmentManager fragmentManager;

    /**
     * 结束时间偏移天数（默认0，不偏移）
     */
    private int endOffsetDays = 0;

    /**
     * 构造方法
     *
     * @param context
     */
    public DateTabLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public DateTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public DateTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DateTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.date_table_layout, this);

        tabLayout = (TabLayout) v.findViewById(R.id.tablayout);
        // Adds one tab per RangePreset in declaration order, so onTabSelected can map
        // tab.getPosition() straight back through values()[index].
        for (int i = 0; i < DateTabLayout.RangePreset.values().length; i++) {
            View item = LayoutInflater.from(context).inflate(R.layout.tablayout_item2, null);
            TextView titleTv = (TextView) item.findViewById(R.id.titlev);
            titleTv.setText(RangePreset.values()[i].mName);
            int[] colors = ResUtil.getColors(context,
                    new int[]{R.attr.commonTabTextColor, R.attr.commonTabSelectedTextColor});
            // Unselected states use the normal color and selected states the highlight color. The
            // first item is marked selected by hand so it shows highlighted before any selection
            // event.
            titleTv.setTextColor(ResUtil.createColorStateList(colors[0], colors[0], colors[1], colors[1]));
            tabLayout.addTab(tabLayout.newTab().setCustomView(item));
            if (i == 0) {
                item.setSelected(true);
            }
        }

        tabLayout.setOnTabSelectedListener(this);

        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();

        // The initial custom range runs from seven days ago to now.
        startDate.add(Calendar.DAY_OF_YEAR, -7);
    }

    /**
     * 显示自定义范围对话框
     */
    private void showCustomRange(int index) {
        // Without a FragmentManager no dialog can be shown, so the stored custom range is reported
        // as it is.
        if (fragmentManager == null) {
            // 若无Fragment管理器，则直接用原值调用回调句柄
            if (rangeListener != null) {
                rangeListener.onRangeChanged(startDate, endDate);
            } else {
                lastSelectedTab = index;
            }
        } else {
            // 显示DatePicker对话框
            DateRangePickerDialogFragment f = new DateRangePickerDialogFragment();
            Bundle args = new Bundle();
            // The dialog is seeded with the current custom range. Because this view is set as its
            // listener, the result arrives in onRangeSelected or onCancel.
            args.putSerializable("start", startDate);
            args.putSerializable("end", endDate);
            f.setArguments(args);
            f.listener = this;
            f.show(fragmentManager, null);
        }
    }

    /**
     * 设置Fragment管理器和日期范围回调
     */
    public final void setCallbacks(FragmentManager manager,
                                   DateRangeListener dateRangeListener) {
        fragmentManager = manager;
        rangeListener = dateRangeListener;
    }

    /**
     * Tab选择时回调
     *
     * @param tab
     */
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        int index = tab.getPosition();
        RangePreset tabPreset = DateTabLayout.RangePreset.values()[index];
        if (tabPreset == RangePreset.Custom) {
            showCustomRange(index);
        } else {
            if (rangeListener != null) {
                // New Calendars are built from the current time on each selection, so listeners
                // receive fresh instances.
                Calendar endDate = Calendar.getInstance();
                Calendar startDate = Calendar.getInstance();
                // Example with endOffsetDays -1 on OneWeek: both ends move back one day, then
                // start moves back seven more, giving eight days ago through yesterday. Today
                // ignores the offset.
                if(tabPreset != RangePreset.Today) {
                    startDate.add(Calendar.DAY_OF_YEAR, endOffsetDays);
                    endDate.add(Calendar.DAY_OF_YEAR, endOffsetDays);
                }

                switch (tabPreset) {
                    case Today:
                        // The same Calendar instance is passed as both start and end.
                        rangeListener.onRangeChanged(startDate, startDate);
                        break;
                    case OneWeek:
                        startDate.add(Calendar.DAY_OF_YEAR, -7);
                        rangeListener.onRangeChanged(startDate, endDate);
                        break;
                    case OneMonth:
                        startDate.add(Calendar.MONTH, -1);
                        rangeListener.onRangeChanged(startDate, endDate);
                        break;
                    case ThreeMonth:
                        startDate.add(Calendar.MONTH, -3);
                        rangeListener.onRangeChanged(startDate, endDate);
                        break;
                    case Custom:
                        rangeListener.onRangeChanged(this.startDate, this.endDate);
                        break;
                    default:
                        break;
                }
            }
            // Updated even when no listener is set, so onCancel can return to this tab.
            lastSelectedTab = index;
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Fragment完成自定义范围选择时回调
     *
     * @param start
     * @param end
     */
    @Override
    public final void onRangeSelected(Calendar start, Calendar end) {
        // Copies the times into this view's own Calendars instead of keeping the dialog's
        // instances.
        startDate.setTime(start.getTime());
        endDate.setTime(end.getTime());

        // Marks custom as accepted, so a later cancel leaves the tab on custom.
        lastSelectedTab = DateTabLayout.RangePreset.Custom.ordinal();

        if (rangeListener != null) {
            rangeListener.onRangeChanged(this.startDate, this.endDate);
        }
    }

    /**
     * Tab重复选择时回调
     *
     * @param tab
     */
    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        int index = tab.getPosition();
        RangePreset tabPreset = DateTabLayout.RangePreset.values()[index];
        // Tapping the already selected custom tab reopens the dialog; reselecting any other tab
        // does nothing.
        if (tabPreset == RangePreset.Custom) {
            showCustomRange(index);
        }
    }

    /**
     * Fragment取消自定义范围选择时回调
     */
    @Override
    public final void onCancel() {
        if (lastSelectedTab != DateTabLayout.RangePreset.Custom.ordinal()) {
            // 如果取消自定义范围选择，将Tab选回上一次选择的Tab
            try {
                // Selecting the previous tab runs onTabSelected again, which reports that preset's
                // range once more. Exceptions such as a missing tab are swallowed.
                tabLayout.getTabAt(lastSelectedTab).select();
            } catch (Exception e) {
                // NOOP
            }
        }
    }

    /**
     * 设置结束时间相对今天的偏移天数，并重置自定义范围
     */
    public void setEndTimeFix(int offsetDay) {
        // Affects only later selections. Example: offset -1 sets the custom range to eight days
        // ago through yesterday and moves the end of each non-Today preset back one day.
        endOffsetDays = offsetDay;
        startDate = Calendar.getInstance();
        startDate.add(Calendar.DAY_OF_YEAR, -7 + endOffsetDays);
        endDate = Calendar.getInstance();
        endDate.add(Calendar.DAY_OF_YEAR, endOffsetDays);
    }

}
