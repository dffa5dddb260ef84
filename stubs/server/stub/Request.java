package stub;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as the server received it: the form pairs of the body, with the encrypted pairs
 * (TC_REQDATA / DIRECTENC) merged in. Values are raw (the app encodes none); a repeated key keeps
 * its first value.
 */
public final class Request {
    public final int gid;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** The key this request's blob was encrypted with, or null for a plain request. */
    byte[] key;
    /** The socket it came on. */
    StubServer.Connection connection;

    Request(int gid, String body) {
        this.gid = gid;
        merge(body);
    }

    void merge(String body) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            params.putIfAbsent(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
    }

    /** The value, or "" when the key is missing. */
    public String get(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    public int getInt(String key, int otherwise) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    public double getDouble(String key, double otherwise) {
        try {
            return Double.parseDouble(get(key).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    public boolean has(String key) {
        return params.containsKey(key);
    }

    /** The session token of TC_SESSION={token}, or "". */
    public String token() {
        String t = get("TC_SESSION");
        return t.startsWith("{") && t.endsWith("}") ? t.substring(1, t.length() - 1) : t;
    }

    @Override
    public String toString() {
        return get("tc_mfuncno") + "/" + get("tc_sfuncno") + " " + params;
    }
}
