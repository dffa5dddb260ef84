package cn.com.ralvilix.widget;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * A date picker that opens on a given day and allows no day before a minimum.
 */
public class MinDatePickerDialog extends DatePickerDialog {
    public MinDatePickerDialog(Context context, OnDateSetListener listener, Calendar date, Calendar min) {
        super(context, listener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        getDatePicker().setMinDate(min.getTimeInMillis());
    }
}
