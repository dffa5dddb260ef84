/*
 * A Parcelable tip or prompt shown to the user, optionally carrying quiz questions, with helpers
 * that classify it by its type string. writeToParcel and CREATOR must handle the fields in the
 * same order, with lockTime as an int and subItems as a parcelable array.
 */
package cn.com.ralvilix.trade.right;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import cn.com.ralvilix.f.l.rating.QuestionItem;

public final class TipMessage implements Parcelable {
    public String title;
    public String type;
    public String content;
    public String webAddr;
    public int lockTime;
    public String tips;
    public String showTips;
    public String answer;
    public String request;
    public QuestionItem[] subItems;

    /**
     * True for type codes P, T and W. A null type is neither a popup nor an answer type.
     */
    public final boolean isPopupType() {
        if (this.type != null) {
            switch (this.type) {
                case "P":
                case "T":
                case "W":
                    return true;
            }
        }
        return false;
    }

    public final boolean isAnswerType() {
        if (this.type != null) {
            switch (this.type) {
                case "answer":
                case "ansxyy":
                case "Q2":
                    return true;
            }
        }
        return false;
    }

    /**
     * CREATOR builds instances through this no-argument constructor before filling their fields.
     */
    public TipMessage() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(content);
        dest.writeString(webAddr);
        dest.writeInt(lockTime);
        dest.writeString(tips);
        dest.writeString(showTips);
        dest.writeString(answer);
        dest.writeString(request);
        // Must stay last, to match the read order in createFromParcel.
        dest.writeParcelableArray(subItems, flags);
    }

    public static final Parcelable.Creator<TipMessage> CREATOR
            = new Parcelable.Creator<TipMessage>() {
        public TipMessage createFromParcel(Parcel in) {
            TipMessage msg = new TipMessage();
            msg.title = in.readString();
            msg.type = in.readString();
            msg.content = in.readString();
            msg.webAddr = in.readString();
            msg.lockTime = in.readInt();
            msg.tips = in.readString();
            msg.showTips = in.readString();
            msg.answer = in.readString();
            msg.request = in.readString();
            // The QuestionItem class loader is needed to rebuild the array elements.
            Parcelable[] items = in.readParcelableArray(QuestionItem.class.getClassLoader());
            // readParcelableArray yields a Parcelable[], so it is copied into a QuestionItem[]. A
            // null array stays null.
            msg.subItems = items == null ? null : Arrays.copyOf(items, items.length, QuestionItem[].class);
            return msg;
        }

        public TipMessage[] newArray(int size) {
            return new TipMessage[size];
        }
    };
}
