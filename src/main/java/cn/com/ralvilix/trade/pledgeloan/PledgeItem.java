/*
 * Holds one stock's chosen quantity, amount and checked state, and can travel in a Parcel for
 * saved state. Both constructors derive selectable from the amount. setChecked only lets a
 * selectable item become checked, while the parcel constructor restores the saved flag as written.
 */
package cn.com.ralvilix.trade.pledgeloan;

import android.os.Parcel;
import android.os.Parcelable;

public final class PledgeItem implements Parcelable {
    public final String qty;
    public final String amount;
    final boolean selectable;
    boolean checked;

    public PledgeItem(String qty, String amount) {
        this.qty = qty;
        this.amount = amount;
        selectable = hasPositiveAmount();
        checked = false;
    }

    private PledgeItem(String qty, String amount, boolean checked) {
        this.qty = qty;
        this.amount = amount;
        selectable = hasPositiveAmount();
        this.checked = checked;
    }

    /**
     * The amount must parse as a float above zero; "0", a negative number, a non-numeric string or
     * null all give false, because any exception is swallowed.
     */
    private boolean hasPositiveAmount() {
        boolean result = false;
        try {
            result = Float.parseFloat(amount) > 0;
        } catch (Exception e) {}
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // selectable is not written, since the reader recomputes it from amount; createFromParcel
        // must read the fields in this same order.
        dest.writeString(qty);
        dest.writeString(amount);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public PledgeItem createFromParcel(Parcel in) {
            String qty = in.readString();
            String amount = in.readString();
            boolean checked = in.readByte() != 0;
            return new PledgeItem(qty, amount, checked);
        }

        @Override
        public PledgeItem[] newArray(int size) {
            return new PledgeItem[size];
        }
    };

    public void setChecked(boolean checked) {
        this.checked = checked && this.selectable;
    }
}
