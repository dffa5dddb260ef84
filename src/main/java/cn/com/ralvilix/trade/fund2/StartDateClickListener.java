/*
 * Opens the fragment's date picker on the start-date button, preset to its current startDate; the
 * picked date comes back through the StartDateSetListener made once in the constructor.
 */
package cn.com.ralvilix.trade.fund2;

import android.app.DatePickerDialog;
import android.view.View;

final class StartDateClickListener implements View.OnClickListener {
    private final DatePickerDialog.OnDateSetListener dateSetListener;
    final FundFixedInvestFragment fragment;

    StartDateClickListener(FundFixedInvestFragment fundFixedInvestFragment) {
        this.fragment = fundFixedInvestFragment;
        this.dateSetListener = new StartDateSetListener(this);
    }

    @Override
    public final void onClick(View view) {
        this.fragment.showDatePicker(this.dateSetListener, this.fragment.startDate);
    }
}
