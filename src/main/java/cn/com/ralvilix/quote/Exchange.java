/*
 * Maps numeric exchange codes to constants and supplies each exchange's trading sessions. A static
 * SparseArray indexes every constant by its code for fromCode. getSessions picks one of several
 * shared TradingSession tables, and exchanges not listed in it fall back to the Shanghai/Shenzhen
 * table. TradingSession stores its times as HHMM integers and formats them as "H:MM" strings.
 */
package cn.com.ralvilix.quote;

import android.util.SparseArray;

public enum Exchange {
    SHENZHEN(1),
    SHANGHAI(2),
    HONGKONG(3),
    ZJS(4),
    GZ(5),
    GGT(6),
    SHQH(7),
    DLQH(8),
    ZZQH(9),
    B2H(10),
    SECTION(99);

    private static final SparseArray<Exchange> byCode = new SparseArray<>();

    static {
        // This block runs after all constants and byCode exist, so every constant is indexed. All
        // codes are distinct, so no entry overwrites another.
        for (Exchange e : values()) {
            byCode.put(e.code, e);
        }
    }

    public int code;

    private Exchange(int code) {
        this.code = code;
    }

    // 通过交易所代码获取所在经营市场
    public static Exchange fromCode(int code) {
        // SparseArray.get returns null for a code that matches no constant, such as 11.
        return Exchange.byCode.get(code);
    }

    // 获取上深交易所代码
    public static final String getIndexCodes() {
        // Produces "2|1", with Shanghai first.
        return String.valueOf(SHANGHAI.code) +
                "|" +
                String.valueOf(SHENZHEN.code);
    }

    /**
     * In every table the first value equals the minutes between the other two; for example, 120
     * for 930 to 1130.
     */
    private static final TradingSession[] shanghaiShenzhenSessions = {
            new TradingSession(120, 930, 1130),
            new TradingSession(120, 1300, 1500)
    };

    private static final TradingSession[] hongKongSessions = {
            new TradingSession(150, 930, 1200),
            new TradingSession(180, 1300, 1600),
    };

    private static final TradingSession[] zjsSessions = {
            new TradingSession(135, 915, 1130),
            new TradingSession(135, 1300, 1515),
    };

    private static final TradingSession[] shqhSessions = {
            new TradingSession(75, 900, 1015),
            new TradingSession(60, 1030, 1130),
            new TradingSession(40, 1330, 1410),
            new TradingSession(40, 1420, 1500),
    };

    private static final TradingSession[] futuresSessions = {
            new TradingSession(75, 900, 1015),
            new TradingSession(60, 1030, 1130),
            new TradingSession(90, 1330, 1500),
    };

    /**
     * Returns the shared static array itself, so a caller writing into it alters the table for
     * every exchange that uses it. GZ and SECTION take the default branch.
     */
    public final TradingSession[] getSessions() {
        final TradingSession[] sessions;
        switch (this) {
            case SHANGHAI:
            case SHENZHEN:
                sessions = shanghaiShenzhenSessions;
                break;
            case HONGKONG:
            case GGT:
            case B2H:
                sessions = hongKongSessions;
                break;
            case ZJS:
                sessions = zjsSessions;
                break;
            case SHQH:
                sessions = shqhSessions;
                break;
            case DLQH:
            case ZZQH:
                sessions = futuresSessions;
                break;
            default:
                sessions = shanghaiShenzhenSessions;
        }
        return sessions;
    }

    public static final class TradingSession {
        public final int startMinute;
        public final int breakStart;
        public final int endMinute;

        private TradingSession(int startMinute, int breakStart, int endMinute) {
            this.startMinute = startMinute;
            this.breakStart = breakStart;
            this.endMinute = endMinute;
        }

        public final String getEndTime() {
            final String s = String.valueOf(endMinute);
            // Splits the number before its last two digits: 1130 gives "11:30" and 930 gives
            // "9:30", with no leading zero on the hour.
            return s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
        }

        public final String getBreakStartTime() {
            final String s = String.valueOf(breakStart);
            return s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
        }
    }
}
