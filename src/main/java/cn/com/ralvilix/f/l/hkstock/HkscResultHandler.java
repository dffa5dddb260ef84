/*
 * Routes server replies for three request types to an HkscCallback. For QueryHkscStockAction and
 * QueryHkscAction, the first table holds the status or error header. An optional second table
 * lists rights entries, each a rights type code plus a '|'-separated list of codes, and the stock
 * variant also passes name, market and secuid from the first table. HkscDeclare yields a serial
 * number. Transport errors go to separate message callbacks for the two query types and for the
 * declare request.
 */
package cn.com.ralvilix.f.l.hkstock;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

import java.util.Map;
import java.util.regex.Pattern;

public final class HkscResultHandler implements ResultListener {

    private final HkscCallback callback;

    public HkscResultHandler(HkscCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String pReqType, RecordTable[] pTables) {
        // Request types not listed here are ignored without any callback.
        switch (pReqType) {
            case "QueryHkscStockAction": {
                // No tables at all is reported with a fixed parse-error message.
                if (pTables.length == 0) {
                    callback.onHkscError("结果解析错误");
                    return;
                }
                RecordTable result = pTables[0];
                // An error table's header is both logged under the request type and forwarded as
                // the error text.
                if (result.isError()) {
                    Log.w(pReqType, result.getHeader());
                    callback.onHkscError(result.getHeader());
                } else {
                    String name = result.getString("name");
                    String market = result.getString("market");
                    String secuId = result.getString("secuid");
                    RightsEntry[] entries;
                    // The rights list is optional; without a second table an empty array is
                    // passed, never null, so callbacks can iterate without a check.
                    if (pTables.length > 1) {
                        entries = parseItems(pTables[1]);
                    } else {
                        entries = new RightsEntry[0];
                    }
                    callback.onStockInfo(name, market, secuId, entries);
                }
                break;
            }
            case "QueryHkscAction": {
                if (pTables.length == 0) {
                    callback.onHkscError("结果解析错误");
                    return;
                }
                RecordTable result = pTables[0];
                if (result.isError()) {
                    Log.w(pReqType, result.getHeader());
                    callback.onHkscError(result.getHeader());
                } else {
                    RightsEntry[] entries;
                    if (pTables.length > 1) {
                        entries = parseItems(pTables[1]);
                    } else {
                        entries = new RightsEntry[0];
                    }
                    callback.onHkscList(entries);
                }
                break;
            }
            case "HkscDeclare": {
                if (pTables.length == 0) {
                    callback.onDeclareError("结果解析错误");
                    return;
                }
                RecordTable result = pTables[0];
                if (result.isError()) {
                    Log.w(pReqType, result.getHeader());
                    callback.onDeclareError(result.getHeader());
                } else {
                    String serial = result.getString("serial_no");
                    callback.onDeclareSerial(serial);
                }
                break;
            }
        }
    }

    @Override
    public final void onError(String pReqType, ErrorCode pErr) {
        // Both query types share onHkscMessage; unknown types are ignored.
        switch (pReqType) {
            case "QueryHkscStockAction":
            case "QueryHkscAction": {
                Log.w(pReqType, pErr.toString());
                callback.onHkscMessage(pErr);
                break;
            }
            case "HkscDeclare": {
                Log.w(pReqType, pErr.toString());
                callback.onDeclareMessage(pErr);
                break;
            }
        }
    }

    /**
     * Builds one entry per row by moving the table cursor from first through next, so it relies on
     * rowCount matching the rows the cursor can reach. With zero rows it returns an empty array
     * and leaves the cursor alone.
     */
    private RightsEntry[] parseItems(RecordTable pTable) {
        final int count = pTable.rowCount;
        RightsEntry[] entries = new RightsEntry[count];
        if (count > 0) {
            pTable.first();
            for (int i = 0; i < count; i++) {
                // A code not in RightsType gives a null rightType, since the map lookup finds
                // nothing.
                RightsType rightType = RightsType.fromCode(pTable.getString("ywlb"));
                // codes are '|'-separated
                String codesCombined = pTable.getString("xwdm");
                String[] codes;
                // Checked first because splitting an empty string yields one empty element, which
                // would become a blank code.
                if (codesCombined.length() == 0) {
                    codes = new String[0];
                } else {
                    // Quoted because split takes a regular expression and a bare '|' means
                    // alternation; for example "A|B" gives A and B, and trailing empty pieces are
                    // dropped.
                    codes = codesCombined.split(Pattern.quote("|"));
                }
                entries[i] = new RightsEntry(rightType, codes);
                pTable.next();
            }
        }
        return entries;
    }

    public interface HkscCallback {
        void onStockInfo(String name, String market, String secuId, RightsEntry[] entries);

        void onHkscList(RightsEntry[] entries);

        void onDeclareSerial(String serial);

        void onDeclareError(String error);

        void onHkscError(String error);

        void onHkscMessage(ErrorCode pErr);

        void onDeclareMessage(ErrorCode pErr);
    }

    /**
     * Maps the ywlb rights code to a type; toString returns the Chinese description, so string
     * conversion gives that text rather than the constant name.
     */
    public enum RightsType {
        H63("H63", "公司收购"),
        H64("H64", "公司招股"),
        H65("H65", "供股行权"),
        H66("H66", "红利现金选择权");

        public final String code;
        public final String desc;
        /**
         * Code-to-type lookup, filled in the static block from values() and keyed by each
         * constant's code.
         */
        public static final Map<String, RightsType> map;

        RightsType(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        static {
            map = new ArrayMap<>();
            RightsType[] types = RightsType.values();
            for (RightsType type : types) {
                map.put(type.code, type);
            }
        }

        /**
         * Returns null for a code not in the map.
         */
        public static RightsType fromCode(String pCode) {
            return map.get(pCode);
        }

        @Override
        public final String toString() {
            return desc;
        }
    }

    /**
     * Non-static inner class, so instances need an enclosing handler, which parseItems supplies.
     */
    public final class RightsEntry {

        public final RightsType rightType;
        public final String[] codes;

        public RightsEntry(RightsType rightType, String[] codes) {
            this.rightType = rightType;
            this.codes = codes;
        }
    }
}
