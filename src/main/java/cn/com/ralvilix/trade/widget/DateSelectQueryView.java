/*
 * Compound date-range picker: two text views show a start and an end date, and a button asks a
 * listener to run a query for that range. bindDate stores a Calendar in each date view's tag.
 * Those tags are the shared state read and changed by the pickers, the getters and the search
 * click. Tapping a date opens a RangeDatePickerDialog bounded by the other date, and its listener
 * writes the picked day back into the tagged Calendar. Dates are shown as yyyy-MM-dd but handed
 * out as yyyyMMdd.
 */
package cn.com.ralvilix.trade.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 使用方法：
 * Step1：在xml文件中添加本组件，并命名id；
 * Step2：实现DateSelectQueryView.OnQueryClickListener，并通过setOnClickQueryListener设置，实现查询逻辑。
 */
public class DateSelectQueryView extends LinearLayout implements View.OnClickListener{

    /**
     * Receives the bound range when the search button is pressed, start first, both as yyyyMMdd
     * strings.
     */
    public interface OnQueryClickListener {
        void onQuery(String startTime, String endTime);
    }

    private OnQueryClickListener queryListener;

    /**
     * Each date view's tag holds the Calendar it shows. Only bindDate sets these tags, while the
     * listeners, the getters and onClick cast and read them, so bindDate must run before the
     * fields are tapped or read.
     */
    public TextView startTimeView;
    public TextView endTimeView;
    private Button searchButton;

    public DateSelectQueryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.trade_widget_dateselectquery, this);
        startTimeView = (TextView)findViewById(R.id.timeStart);
        endTimeView = (TextView)findViewById(R.id.timeEnd);
        searchButton = (Button)findViewById(R.id.search);

        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        searchButton.setOnClickListener(this);

    }

    /**
     * Display format yyyy-MM-dd; a null calendar gives an empty string. Locale.US keeps the digits
     * ASCII whatever the device locale is.
     */
    public static String formatDate(Calendar calendar) {
        if (calendar == null)
            return "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatter.format(calendar.getTime());
    }

    /**
     * Same as formatDate but in yyyyMMdd, the form returned by the getters and passed to the query
     * listener.
     */
    private static String formatDateCompact(Calendar calendar) {
        if (calendar == null)
            return "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return formatter.format(calendar.getTime());
    }

    /**
     * Writes the picked date into the start view's tagged Calendar in place rather than replacing
     * it, so the end picker, which gets that same object as its minimum, sees the change; then
     * refreshes the text.
     */
    private DatePickerDialog.OnDateSetListener startDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override public final void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                    Calendar cal = (Calendar) startTimeView.getTag();
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.YEAR, year);
                    startTimeView.setText(formatDate(cal));
                }
            };

    /**
     * Mirror of startDateSetListener for the end date; its Calendar is the object the start picker
     * gets as its maximum.
     */
    private DatePickerDialog.OnDateSetListener endDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override public final void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                    Calendar cal = (Calendar) endTimeView.getTag();
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.YEAR, year);
                    endTimeView.setText(formatDate(cal));
                }
            };


    /** Sets the range shown: it ends endOffset days before today and starts days before its end. */
    public void bindDate(int endOffset, int days) {
        // Example: endOffset 0 and days 30 give an end of today and a start 30 days earlier;
        // endOffset 1 and days 0 make both dates yesterday.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, -endOffset);
        // Cloning keeps the two tags separate objects, so moving one date in a picker does not
        // move the other.
        Calendar start = (Calendar) end.clone();
        start.add(Calendar.DAY_OF_YEAR, -days);
        startTimeView.setTag(start);
        startTimeView.setText(formatDate(start));
        endTimeView.setTag(end);
        endTimeView.setText(formatDate(end));
    }

    public String getEndTime() {
        Calendar cal = (Calendar) endTimeView.getTag();
        return formatDateCompact(cal);
    }

    public String getStartTime() {
        Calendar cal = (Calendar) startTimeView.getTag();
        return formatDateCompact(cal);
    }

    @Override
    public void onClick(View view) {
        Calendar cal, minCal, maxCal;

        // The start picker is capped by the end date with no lower bound, and the end picker is
        // floored by the start date with no upper bound, so the user cannot pick an inverted
        // range.
        if (view == startTimeView) {
            cal = (Calendar)startTimeView.getTag();
            maxCal = (Calendar)endTimeView.getTag();
            RangeDatePickerDialog dlg = new RangeDatePickerDialog(getContext(), startDateSetListener, cal, null, maxCal);
            dlg.show();

        } else if (view == endTimeView) {
            cal = (Calendar)endTimeView.getTag();
            minCal = (Calendar)startTimeView.getTag();
            RangeDatePickerDialog dlg = new RangeDatePickerDialog(getContext(), endDateSetListener, cal, minCal, null);
            dlg.show();
        } else if (view == searchButton && queryListener != null) {
            cal = (Calendar)startTimeView.getTag();
            maxCal = (Calendar)endTimeView.getTag();
            queryListener.onQuery(formatDateCompact(cal), formatDateCompact(maxCal));
        }
    }

    public void setOnClickQueryListener(OnQueryClickListener listener) {
        queryListener = listener;
    }


/*
 * 使用说明：
 *  支持null 作为minCal, maxCal的值
 */
    private static final class RangeDatePickerDialog extends DatePickerDialog
    {
        /**
         * Either bound may be null, which leaves that side open.
         */
        private Calendar minCalendar, maxCalendar;

        public RangeDatePickerDialog(Context context, OnDateSetListener callBack,
                                     Calendar calendar, Calendar minCal, Calendar maxCal) {
            super(context, callBack, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            minCalendar = minCal;
            maxCalendar = maxCal;
        }


        @Override
        public final void onDateChanged(DatePicker view, int year, int month, int day) {
            // Builds the newly shown date. If it falls before minCalendar or after maxCalendar,
            // the bound's own date goes to the superclass instead, so the picker snaps back to the
            // limit. The minimum is checked first.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);

            if (minCalendar != null && minCalendar.after(calendar)) {
                year = minCalendar.get(Calendar.YEAR);
                month = minCalendar.get(Calendar.MONTH);
                day = minCalendar.get(Calendar.DAY_OF_MONTH);
            } else if (maxCalendar != null && maxCalendar.before(calendar)) {
                year = maxCalendar.get(Calendar.YEAR);
                month = maxCalendar.get(Calendar.MONTH);
                day = maxCalendar.get(Calendar.DAY_OF_MONTH);
            }

            super.onDateChanged(view, year, month, day);
        }
    }

}
