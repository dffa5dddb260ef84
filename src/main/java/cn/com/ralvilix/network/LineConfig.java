/*
 * Keeps per-service server lists and the session settings that the networking layer asks for
 * through SessionStore. Lists are parsed from a stored string, or from the label provider when
 * storage holds nothing usable, and are cached in memory under a "service_label" key. saveLines
 * writes them back in the format that parseLines reads. getServers may probe Wi-Fi lists with
 * SpeedTester, reorder them and save the result as custom so later calls skip probing. setSession
 * keeps a per-account byte counter and writes it to storage in batches.
 */
package cn.com.ralvilix.network;

import android.support.v4.util.ArrayMap;

import cn.com.ralvilix.common.LabelProvider;
import cn.com.ralvilix.device.AppConfig;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import com.net.number.ByteUtils;
import com.net.task.ChannelGroup;
import com.net.task.HostEntry;
import com.net.task.ServerPool;
import com.net.task.SessionStore;
import com.net.client.NetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class LineConfig implements SessionStore {
    public static LineConfig instance;

    /**
     * Keyed by service and label joined with an underscore: service 5 with label "WIFI_A" gives
     * "5_WIFI_A". The same key is used to build the storage key in loadLines and saveLines.
     */
    private final Map<String, LineEntry> lineCache = new ArrayMap<String, LineEntry>();
    private final LabelProvider config;
    private String currentKey;
    private long accumulatedBytes;
    private int pendingBytes;

    public LineConfig(final LabelProvider config) {
        this.config = config;
    }

    /**
     * Puts preferred at the head of the service's pool and keeps the list length unchanged. For
     * [A,B,C], preferred C gives [C,A,B]. A preferred D that is not in the list gives [D,A,B],
     * because the last entry is dropped to make room.
     */
    public static void prioritize(final ChannelGroup group, final int service, final HostEntry preferred) {
        final ServerPool pool = group.getOrCreate(service);
        final ArrayList<HostEntry> ordered = new ArrayList<HostEntry>(Arrays.asList(pool.getServers()));

        if (ordered.contains(preferred)) {
            ordered.remove(preferred);
            ordered.add(0, preferred);
        } else {
            ordered.add(0, preferred);
            ordered.remove(ordered.size() - 1);
        }

        pool.setServers(ordered.toArray(new HostEntry[ordered.size()]));
    }

    /**
     * Input is "name:host:port" fields separated by commas, with an optional leading "=" that
     * marks a custom list. For "=a:h1:80,b:h2,c:h3:x" only "a" survives: "b" has fewer than three
     * parts and "x" is not a number. The array is trimmed to the number of valid entries.
     */
    private static HostEntry[] parseLines(final String raw) {
        final String body = raw.startsWith("=") ? raw.substring(1) : raw;
        final String[] fields = ByteUtils.split(body, ",");
        final HostEntry[] parsed = new HostEntry[fields.length];
        int valid = 0;

        for (int i = 0; i < fields.length; i++) {
            final String[] parts = ByteUtils.split(fields[i], ":");
            if (parts.length < 3) {
                continue;
            }
            // -1 means the port did not parse, so a literal "-1" in the stored text is also
            // skipped.
            int port = -1;
            try {
                port = Integer.parseInt(parts[2]);
            } catch (NumberFormatException e) {
                // invalid port, skip
            }
            if (port != -1) {
                parsed[valid] = HostEntry.getOrCreate(parts[0], parts[1], port);
                valid++;
            }
        }

        if (valid == parsed.length) {
            return parsed;
        }
        final HostEntry[] trimmed = new HostEntry[valid];
        System.arraycopy(parsed, 0, trimmed, 0, valid);
        return trimmed;
    }

    /**
     * Returns 0 when the stored counter is missing, empty or not a long.
     */
    private static long readTraffic(final String key) {
        long value = 0L;
        final String stored = LocalStorage.loadString(PrefKeys.fluxPrefix.withSuffix(key));
        if (stored != null && stored.length() != 0) {
            try {
                value = Long.parseLong(stored);
            } catch (Exception e) {
                // stored value is not a valid long
            }
        }
        return value;
    }

    /**
     * Prefers the cache, then the list stored under the svPrefix key. If that list is absent or
     * yields no entries, it parses the label provider's string for the service and treats the list
     * as not custom. The result is cached even when it comes from the fallback.
     */
    private LineEntry loadLines(final String label, final int service) {
        final String key = service + "_" + label;
        LineEntry entry = lineCache.get(key);
        if (entry != null) {
            return entry;
        }

        HostEntry[] parsed = null;
        boolean custom = false;
        final String raw = LocalStorage.loadString(PrefKeys.svPrefix.withSuffix(key));
        if (raw != null && raw.length() > 0) {
            parsed = parseLines(raw);
            // The custom flag follows the stored text's "=" marker. getServers relies on this flag
            // to skip speed probing.
            custom = raw.startsWith("=");
        }

        if (parsed == null || parsed.length == 0) {
            parsed = parseLines(this.config.getLabel(service));
            custom = false;
        }

        entry = new LineEntry(custom, parsed);
        lineCache.put(key, entry);
        return entry;
    }

    /**
     * Updates the cache before persisting, so the next loadLines sees this entry without reading
     * storage. Callers pass at least one entry: for an empty non-custom entry the trailing-comma
     * deletion would throw StringIndexOutOfBoundsException.
     */
    public final void saveLines(final String label, final int service, final LineEntry entry) {
        final String key = service + "_" + label;
        lineCache.put(key, entry);
        final StringBuilder sb = new StringBuilder();
        if (entry.custom) {
            sb.append("=");
        }
        for (final HostEntry h : entry.lines) {
            sb.append(h.name).append(":").append(h.host).append(":").append(h.port).append(",");
        }
        // Removes the comma after the last entry, giving "=a:h1:80,b:h2:81" for a custom two-entry
        // list.
        sb.deleteCharAt(sb.length() - 1);
        LocalStorage.saveString(PrefKeys.svPrefix.withSuffix(key), sb.toString());
    }

    @Override
    public final int getTimeoutLimit(final int error) {
        // Codes -802 to -800 and 800 to 802 map to 1, 305 maps to 2, and every other code maps to
        // 0.
        switch (error) {
            case -800: return 1;
            case -801: return 1;
            case -802: return 1;
            case 305:  return 2;
            case 800:  return 1;
            case 801:  return 1;
            case 802:  return 1;
            default:   return 0;
        }
    }

    @Override
    public final int getServerId(final int msgType) {
        // Message type 1 maps to 800 and every other type maps to 400.
        switch (msgType) {
            case 1: return 800;
            default: return 400;
        }
    }

    @Override
    public final HostEntry[] getServers(final int service, final String label) {
        final LineEntry entry = this.loadLines(label, service);
        final HostEntry[] lines = entry.lines;

        // Only lists that are not custom and whose label contains "WIFI" are probed. pickFastest
        // blocks this thread until it has a result.
        if (!entry.custom && label.contains("WIFI")) {
            final HostEntry[] fastest = new SpeedTester().pickFastest(lines);
            // The fastest servers go first, followed by the rest in their original order. With
            // lines [A,B,C] and fastest [C,A], [C,A,B] is saved as custom and [C,A] is returned.
            // Later calls then take the stored order without probing.
            final ArrayList<HostEntry> merged = new ArrayList<HostEntry>(Arrays.asList(fastest));
            for (final HostEntry h : lines) {
                if (!merged.contains(h)) {
                    merged.add(h);
                }
            }
            this.saveLines(label, service,
                new LineEntry(true, merged.toArray(new HostEntry[merged.size()])));
            return fastest;
        }

        // Other callers get at most the first two entries of the list.
        if (lines.length > 2) {
            final HostEntry[] trimmed = new HostEntry[2];
            System.arraycopy(lines, 0, trimmed, 0, 2);
            return trimmed;
        }
        return lines;
    }

    /**
     * Does nothing without a current link or when raw yields no entries.
     */
    public final void updateLines(final int service, final String raw) {
        final ChannelGroup link = NetManager.getCurrentLink();
        if (link == null) {
            return;
        }
        final HostEntry[] incoming = parseLines(raw);
        if (incoming.length == 0) {
            return;
        }

        final String label = link.fullName;
        final HostEntry[] cached = this.getCachedLines(label, service);

        // Lists of equal length are compared as sets: cached [A,B] and incoming [B,A] count as
        // unchanged, so nothing is saved.
        if (incoming.length == cached.length) {
            boolean allPresent = true;
            for (final HostEntry h : incoming) {
                boolean found = false;
                for (final HostEntry c : cached) {
                    if (c.equals(h)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    allPresent = false;
                    break;
                }
            }
            if (allPresent) {
                return;
            }
        }

        // Saving as not custom means the next Wi-Fi getServers call probes the new list again.
        this.saveLines(label, service, new LineEntry(false, incoming));
        link.remove(service);
    }

    @Override
    public final void setKey(final byte[] key) {
        LocalStorage.saveBytes(PrefKeys.sessionKey, key);
    }

    @Override
    public final void setSession(final String account, final int delta) {
        // A null account is counted under the shared "SUMFLUX" key.
        final String key = account != null ? account : "SUMFLUX";

        // Switching accounts first persists the previous account's total, including the bytes not
        // yet flushed, then reloads the counter for the new key.
        if (this.currentKey != null && !this.currentKey.equals(key)) {
            LocalStorage.saveString(
                PrefKeys.fluxPrefix.withSuffix(this.currentKey),
                String.valueOf(this.accumulatedBytes + this.pendingBytes));
            this.currentKey = null;
        }

        if (this.currentKey == null) {
            this.currentKey = key;
            this.accumulatedBytes = readTraffic(key);
            // On the first call for a key, delta is only held as pending and is not checked
            // against the flush threshold.
            this.pendingBytes = delta;
        } else {
            this.pendingBytes += delta;
            // Bytes are written out in batches. With 200000 pending, a delta of 100000 makes
            // 300000, which exceeds 256000, so the accumulated total grows by 300000, pending
            // resets to 0 and the total is saved.
            if (this.pendingBytes > 256000) {
                this.accumulatedBytes += this.pendingBytes;
                this.pendingBytes = 0;
                LocalStorage.saveString(
                    PrefKeys.fluxPrefix.withSuffix(key),
                    String.valueOf(this.accumulatedBytes));
            }
        }
    }

    public final HostEntry[] getCachedLines(final String label, final int service) {
        return this.loadLines(label, service).lines;
    }

    @Override
    public final String getSession() {
        return "tc_mfuncno=1500&tc_sfuncno=100&soft_name=20&soft_version=" + AppConfig.softVersion;
    }

    @Override
    public final byte[] getKey() {
        return LocalStorage.loadBytes(PrefKeys.sessionKey);
    }

    /**
     * custom is true when the list came from "="-prefixed storage or from a saved probing result.
     * Fields are package-visible and are read directly by LineConfig.
     */
    public static final class LineEntry {
        boolean custom;
        HostEntry[] lines;

        public LineEntry(final boolean custom, final HostEntry[] lines) {
            this.custom = custom;
            this.lines = lines;
        }
    }
}
