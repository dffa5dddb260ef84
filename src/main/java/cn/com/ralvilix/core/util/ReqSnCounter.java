/*
 * Tags request keys with an increasing serial suffix ":n". checkReqSn accepts a reply key only if
 * its suffix equals the latest serial issued, so replies to earlier requests are rejected.
 */
package cn.com.ralvilix.core.util;

import android.util.Log;

public final class ReqSnCounter {
    public int sn;

    public ReqSnCounter() {
        sn = 0;
    }

    /**
     * Each call bumps the counter first. Example: key "q" on a new counter gives "q:1", and a null
     * key gives ":1".
     */
    public final String appendReqSn(String key) {
        sn++;
        return (key != null ? key : "") + ":" + sn;
    }

    /**
     * The suffix after the last ':' must parse to the current sn. A suffix that fails to parse
     * becomes -1. A null or empty key returns false without logging.
     */
    public final boolean checkReqSn(String key) {
        boolean result = false;

        if (key != null && key.length() != 0) {
            int idx = key.lastIndexOf(":");
            if (idx == -1) {
                Log.e("ReqSn", "no reqsn");
            } else {
                int id = -1;
                try {
                    id = Integer.parseInt(key.substring(idx + 1));
                } catch (Exception ignored) {
                }

                if (id == sn) {
                    result = true;
                } else {
                    Log.e("ReqSn", "reqsn is wrong");
                }
            }
        }

        return result;
    }

    /**
     * Returns -1 when the key is empty, has no ':', or has a suffix that fails to parse.
     */
    public static int parseReqSn(String key) {
        int id = -1;

        if (key != null && key.length() != 0) {
            int idx = key.lastIndexOf(":");
            if (idx == -1) {
                Log.e("ReqSn", "no reqsn");
            } else {
                try {
                    id = Integer.parseInt(key.substring(idx + 1));
                } catch (Exception ignored) {
                }
            }
        }

        return id;
    }
}
