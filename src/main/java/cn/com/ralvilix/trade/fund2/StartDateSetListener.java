package cn.com.ralvilix.trade.fund2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

final class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
    final StartDateClickListener clickListener;

    StartDateSetListener(StartDateClickListener startDateClickListener) {
        this.clickListener = startDateClickListener;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Writes into the fragment's Calendar in place; the picker's zero-based month matches
        // Calendar.MONTH, and the time of day is kept.
        this.clickListener.fragment.startDate.set(Calendar.YEAR, year);
        this.clickListener.fragment.startDate.set(Calendar.MONTH, month);
        this.clickListener.fragment.startDate.set(Calendar.DAY_OF_MONTH, day);
        this.clickListener.fragment.startDateText.setText(FundFixedInvestFragment.DISPLAY_FORMAT.format(this.clickListener.fragment.startDate.getTime()));
    }
}
