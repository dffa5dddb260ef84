/*
 * Parcelable sign-status record that FundResponseHandler.parseDetails fills from the issign, ans
 * and isopen fields. The two flags are package-private strings read through boolean accessors.
 */
package cn.com.ralvilix.fund.order;

import android.os.Parcel;
import android.os.Parcelable;

public final class FundSignStatus implements Parcelable {
	public String answer;

	String isSigned;
	String isOpenAccount;

	public final boolean isSigned() {
		// Only the exact string "1" counts as true; null, "0" and any other value give false.
		return isSigned != null && isSigned.equals("1");
	}

	public final boolean isOpenAccount() {
		return isOpenAccount != null && isOpenAccount.equals("1");
	}

	public static final Creator CREATOR = new Creator() {
		public final FundSignStatus createFromParcel(Parcel in) {
			FundSignStatus result = new FundSignStatus();
			// The read order must match writeToParcel (isSigned, answer, isOpenAccount); changing
			// one side alone would swap the fields.
			result.isSigned = in.readString();
			result.answer = in.readString();
			result.isOpenAccount = in.readString();
			return result;
		}

		public final FundSignStatus[] newArray(int size) {
			return new FundSignStatus[size];
		}
	};

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(isSigned);
		dest.writeString(answer);
		dest.writeString(isOpenAccount);
	}
}
