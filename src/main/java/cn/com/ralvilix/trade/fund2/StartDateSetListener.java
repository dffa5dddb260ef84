package cn.com.ralvilix.trade.fund2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
    final StartDateClickListener clickListener;

    StartDateSetListener(StartDateClickListener startDateClickListener) {
        this.clickListener = startDateClickListener;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Writes into the fragment's Calendar in place; the picker's zero-based month matches
        // Calendar field 2, and the time of day is kept.
        this.clickListener.fragment.startDate.set(1, year);
        this.clickListener.fragment.startDate.set(2, month);
        this.clickListener.fragment.startDate.set(5, day);
        this.clickListener.fragment.startDateText.setText(FundFixedInvestFragment.DISPLAY_FORMAT.format(this.clickListener.fragment.startDate.getTime()));
    }
}
