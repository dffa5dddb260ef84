/*
 * One cached sign record with a comma-separated text form, which ConsultSignHandler.saveRecord
 * stores and parses.
 */
package cn.com.ralvilix.talent.focus;

/**
 * 已签署人员缓存
 */
public final class SignRecord {
    public String account = "";
    public boolean signed;
    public String remark;

    public static SignRecord fromString(final String fromString) {
        SignRecord record = null;
        if (fromString != null && fromString.length() != 0) {
            // String.split drops trailing empty strings, so the trailing comma from toString still
            // leaves three parts. For example, "A1,true,null," gives account A1, signed true and
            // remark null. Input with fewer than three parts returns null.
            final String[] parts = fromString.split(",");
            if (parts.length >= 3) {
                record = new SignRecord();
                record.account = parts[0];
                // parseBoolean gives true only for "true" in any letter case; any other text gives
                // false.
                record.signed = Boolean.parseBoolean(parts[1]);
                record.remark = parts[2];
                if (record.remark.equals("null"))
                    record.remark = null;
            }
        }
        return record;
    }

    @Override
    public String toString() {
        // A null or empty account gives "". A null or empty remark is written as the text "null",
        // which fromString turns back into null.
        String text = "";
        if (this.account != null && this.account.length() != 0) {
            text += this.account + "," + String.valueOf(this.signed) + ",";
            if (this.remark != null && this.remark.length() != 0)
                text += this.remark;
            else
                text += "null";
            text += ",";
        }
        return text;
    }
}
