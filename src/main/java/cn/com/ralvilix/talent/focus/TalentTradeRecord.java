/*
 * Carries one trade row between screens as a Parcelable and groups lists of them by date.
 * writeToParcel and CREATOR must handle the same thirteen values in the same order: ten strings,
 * then two ints, then statusText. Otherwise fields are read into the wrong slots.
 */
package cn.com.ralvilix.talent.focus;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public final class TalentTradeRecord implements Parcelable {
    public String recordId;
    public String name;
    public String date;
    public String code;
    public String market;
    public String exchange;
    public String action;
    public String result;
    public String count;
    public String description;

    public int flag;
    public int status;
    public String statusText;

    /**
     * Appends each date to dateList the first time it is seen in this call and adds each record to
     * its date's list in groupedMap, keeping input order. For records dated A, B, A the result is
     * dateList [A, B], with A holding the first and third record. Lists already in groupedMap are
     * appended to, and dateList is not checked against dates from earlier calls. Any null argument
     * makes the call do nothing.
     */
    public static void groupByDate(ArrayList<TalentTradeRecord> records, ArrayList<String> dateList, HashMap<String, ArrayList<TalentTradeRecord>> groupedMap){
        if (records == null || dateList == null || groupedMap == null)
            return;
        HashMap<String, Object> cdt = new HashMap<>();
        for(TalentTradeRecord itm : records){
            if (!cdt.containsKey(itm.date)){
                cdt.put(itm.date, null);
                dateList.add(itm.date);
            }
            ArrayList<TalentTradeRecord> coll = groupedMap.get(itm.date);
            if (null == coll)
                coll = new ArrayList<>();
            coll.add(itm);
            groupedMap.put(itm.date, coll);
        }
        cdt.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(recordId);
        parcel.writeString(name);
        parcel.writeString(date);
        parcel.writeString(code);
        parcel.writeString(market);
        parcel.writeString(exchange);
        parcel.writeString(action);
        parcel.writeString(result);
        parcel.writeString(count);
        parcel.writeString(description);
        parcel.writeInt(flag);
        parcel.writeInt(status);
        parcel.writeString(statusText);
    }

    public static final Creator<TalentTradeRecord> CREATOR = new Creator() {
        public TalentTradeRecord createFromParcel(Parcel parcel) {
            TalentTradeRecord tab = new TalentTradeRecord();
            tab.recordId = parcel.readString();
            tab.name = parcel.readString();
            tab.date = parcel.readString();
            tab.code = parcel.readString();
            tab.market = parcel.readString();
            tab.exchange = parcel.readString();
            tab.action = parcel.readString();
            tab.result = parcel.readString();
            tab.count = parcel.readString();
            tab.description = parcel.readString();
            tab.flag = parcel.readInt();
            tab.status = parcel.readInt();
            tab.statusText = parcel.readString();
            return tab;
        }

        public TalentTradeRecord[] newArray(int i) { return new TalentTradeRecord[i]; }
    };
}
