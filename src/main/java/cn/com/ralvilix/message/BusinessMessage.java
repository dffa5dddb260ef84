/*
 * Extends the base message with two server fields, businessType and buttonTitle, and carries them
 * through a Parcel after the base fields. It counts as a popup only for content type "J".
 */
package cn.com.ralvilix.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adds businessType and buttonTitle to MessageRecord.
 */
public final class BusinessMessage extends MessageRecord {
    /**
     * Rebuilds instances through the private Parcel constructor, which reads back exactly what
     * writeToParcel writes.
     */
    public static final Parcelable.Creator<BusinessMessage> CREATOR = new Parcelable.Creator<BusinessMessage>() {
        @Override
        public final BusinessMessage createFromParcel(Parcel source) {
            return new BusinessMessage(source);
        }

        @Override
        public final BusinessMessage[] newArray(int size) {
            return new BusinessMessage[size];
        }
    };
    public String businessType;
    public String buttonTitle;

    public BusinessMessage() {
    }

    /**
     * Reads the base fields first, then the two added strings in the order writeToParcel writes
     * them; changing either order breaks unparceling.
     */
    private BusinessMessage(Parcel source) {
        super(source);
        this.businessType = source.readString();
        this.buttonTitle = source.readString();
    }

    /**
     * True only for content type "J"; a null or any other value gives false.
     */
    @Override
    public final boolean isPopupType() {
        boolean result = false;
        if (this.contentType != null) {
            switch (this.contentType) {
                case "J":
                    result = true;
                default:
            }
        }

        return result;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.businessType);
        dest.writeString(this.buttonTitle);
    }
}
