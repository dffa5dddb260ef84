/*
 * Holds one logged-in account for a given login type, together with its list of SecuItem entries,
 * and can be written to and rebuilt from an Android Parcel.
 */
package cn.com.ralvilix.account.query;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

public final class LoginAccount implements Parcelable {

    public String accountId;
    public String userName;
    public String sessionKey = null;
    /**
     * Package-private, so code outside this package cannot read it directly.
     */
    String sessionToken = null;
    String flagValue = null;
    public String branchNo;
    public String extraInfo;
    public String token;
    public String remark;
    public boolean autoLogin = false;
    public ArrayList<SecuItem> secuList = new ArrayList<>();
    public LoginType loginType;

    public LoginAccount(LoginType loginType) {
        this.loginType = loginType;
    }

    public LoginAccount() {
    }

    /**
     * Returns the first item whose market equals the argument and whose sequence is "0", or null;
     * each item needs non-null market and secuSeq.
     */
    public final SecuItem findSecu(String sbsy) {
        for (SecuItem temp : this.secuList) {
            if (temp.market.equals(sbsy) && temp.isSeqZero()) {
                return temp;
            }
        }
        return null;
    }

    public final void addSecu(SecuItem secu) {
        this.secuList.add(secu);
    }

    public final boolean isFlagged() {
        // Only the exact string "1" counts; null or any other value gives false.
        return this.flagValue != null && this.flagValue.equals("1");
    }

    public static final Creator<LoginAccount> CREATOR = new Creator<LoginAccount>() {

        // Reads fields in exactly the order writeToParcel writes them; changing one side needs the
        // same change on the other.
        public final LoginAccount createFromParcel(Parcel source) {
            // branchNo, extraInfo and remark are not parcelled, so rebuilt accounts have them
            // null.
            LoginAccount account = new LoginAccount();
            account.secuList = source.readArrayList(SecuItem.class.getClassLoader());
            account.loginType = (LoginType) source.readSerializable();
            account.accountId = source.readString();
            account.userName = source.readString();
            account.sessionKey = source.readString();
            account.sessionToken = source.readString();
            account.flagValue = source.readString();
            account.token = source.readString();
            account.autoLogin = source.readByte() != 0;
            return account;
        }

        public final LoginAccount[] newArray(int size) {
            return new LoginAccount[size];
        }
    };

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.secuList);
        dest.writeSerializable(this.loginType);
        dest.writeString(this.accountId);
        dest.writeString(this.userName);
        dest.writeString(this.sessionKey);
        dest.writeString(this.sessionToken);
        dest.writeString(this.flagValue);
        dest.writeString(this.token);
        // autoLogin travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.autoLogin ? 1 : 0));
    }

    public final int describeContents() {
        return 0;
    }
}
