package cn.com.ralvilix.trade.fund2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

final class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
    final EndDateClickListener clickListener;

    EndDateSetListener(EndDateClickListener endDateClickListener) {
        this.clickListener = endDateClickListener;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Writes into the fragment's Calendar in place; the picker's zero-based month matches
        // Calendar.MONTH, and the time of day is kept.
        this.clickListener.fragment.endDate.set(Calendar.YEAR, year);
        this.clickListener.fragment.endDate.set(Calendar.MONTH, month);
        this.clickListener.fragment.endDate.set(Calendar.DAY_OF_MONTH, day);
        this.clickListener.fragment.endDateText.setText(FundFixedInvestFragment.DISPLAY_FORMAT.format(this.clickListener.fragment.endDate.getTime()));
    }
}
