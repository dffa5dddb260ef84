package cn.com.ralvilix.trade.fund2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
    final EndDateClickListener clickListener;

    EndDateSetListener(EndDateClickListener endDateClickListener) {
        this.clickListener = endDateClickListener;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Writes into the fragment's Calendar in place; the picker's zero-based month matches
        // Calendar field 2, and the time of day is kept.
        this.clickListener.fragment.endDate.set(1, year);
        this.clickListener.fragment.endDate.set(2, month);
        this.clickListener.fragment.endDate.set(5, day);
        this.clickListener.fragment.endDateText.setText(FundFixedInvestFragment.DISPLAY_FORMAT.format(this.clickListener.fragment.endDate.getTime()));
    }
}
