/*
 * Opens the fragment's date picker on the end-date button, preset to its current endDate; the
 * picked date comes back through the EndDateSetListener made once in the constructor.
 */
package cn.com.ralvilix.trade.fund2;

import android.app.DatePickerDialog;
import android.view.View;

final class EndDateClickListener implements View.OnClickListener {
    private final DatePickerDialog.OnDateSetListener dateSetListener;
    final FundFixedInvestFragment fragment;

    EndDateClickListener(FundFixedInvestFragment fundFixedInvestFragment) {
        this.fragment = fundFixedInvestFragment;
        this.dateSetListener = new EndDateSetListener(this);
    }

    @Override
    public final void onClick(View view) {
        this.fragment.showDatePicker(this.dateSetListener, this.fragment.endDate);
    }
}
