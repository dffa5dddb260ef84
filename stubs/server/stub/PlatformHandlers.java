package stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Platform functions: app login and server lines (1300/1, 6, 8), content (1500/1-6), push
 * devices and depot messages (1600/1, 5, 14), the push subscription (199/1) and crash reports
 * (998/1).
 */
final class PlatformHandlers {
    static void register(StubServer server) {
        server.on(1300, 1, (state, req) -> login(server, state, req));
        server.on(1300, 6, PlatformHandlers::version);
        server.on(1300, 8, PlatformHandlers::newUtid);
        server.on(1500, 1, PlatformHandlers::content);
        server.on(1500, 2, PlatformHandlers::hotNews);
        server.on(1500, 3, PlatformHandlers::adList);
        server.on(1500, 4, PlatformHandlers::adItems);
        server.on(1500, 5, PlatformHandlers::bulletins);
        server.on(1500, 6, PlatformHandlers::noticeContent);
        server.on(1600, 1, PlatformHandlers::registerDevice);
        server.on(1600, 5, PlatformHandlers::depotMessages);
        server.on(1600, 14, PlatformHandlers::deleteDevice);
        server.on(199, 1, (state, req) -> server.subscribe(req));
        server.on(998, 1, PlatformHandlers::crashReport);
    }

    private static String line(StubServer server, int gid) {
        return "本机:127.0.0.1:" + server.port(gid);
    }

    /**
     * App login at start: a known utid with its checksum is kept; an unknown pair answers errcode
     * 1012 (the app then fetches a new utid with 1300/8); none gives a new one. The lines point at
     * this server.
     */
    static Table login(StubServer server, State state, Request req) {
        String utid = req.get("utid");
        if (!utid.isEmpty() && !req.get("utidchecksum").equals(state.utids.get(utid)))
            return Table.error("终端标识无效", "1012");
        if (utid.isEmpty())
            utid = issueUtid(state);
        Map<String, String> version = State.read("version.tsv").get(0);
        return Table.of("", "utid", "utidchecksum", "server_time", "refresh_interval", "refresh_flag", "soft_version",
                "upgrade_info", "url", "station_info_bugupload", "station_info", "station_info_jy", "station_info_push")
                .row(utid, state.utids.get(utid), new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(State.clock.millis())),
                        version.get("refresh_window"), "1", version.get("soft_version"), version.get("upgrade_info"), version.get("url").replace("{web}", state.web),
                        line(server, 3), line(server, 0), line(server, 1), line(server, 2));
    }

    private static String issueUtid(State state) {
        String utid = state.newId("U");
        state.utids.put(utid, Integer.toHexString((utid + "/stub").hashCode()));
        return utid;
    }

    /** Version check: the server's version, with its upgrade text and url when the app's differs. */
    static Table version(State state, Request req) {
        Map<String, String> version = State.read("version.tsv").get(0);
        boolean same = version.get("soft_version").equals(req.get("soft_version"));
        return Table.of("", "soft_version", "upgrade_info", "url").row(version.get("soft_version"),
                same ? "" : version.get("upgrade_info"), same ? "" : version.get("url").replace("{web}", state.web));
    }

    static Table newUtid(State state, Request req) {
        String utid = issueUtid(state);
        return Table.of("", "utid", "utidchecksum").row(utid, state.utids.get(utid));
    }

    /**
     * A content text by its key, or a hot-news article by "category_pid" (other handler classes
     * register their own keys with on(1500, 1, prefix, ...)).
     */
    static Table content(State state, Request req) {
        String key = req.get("key");
        for (Map<String, String> n : state.news)
            if (key.equals(n.get("category") + "_" + n.get("pid")))
                return Table.of("", "title", "content", "publishdate", "source").row(n.get("title"), n.get("content"),
                        n.get("publishdate"), n.get("source"));
        String text = state.contents.get(key);
        if (text == null)
            return Table.error("没有内容" + key, "-1");
        return Table.of("", "retstring").row(text);
    }

    /**
     * The page that a link on this server's HTTP port shows (GET /pages/<key>): the hot-news article or
     * the content text of a 1500/1 key, as HTML; null when the key has none.
     */
    static byte[] page(State state, String key) {
        String title = "", text = state.contents.get(key);
        for (Map<String, String> n : state.news)
            if (key.equals(n.get("category") + "_" + n.get("pid"))) {
                title = n.get("title");
                text = n.get("publishdate") + " " + n.get("source") + "\n" + n.get("content");
            }
        if (text == null)
            return null;
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
                + text.replace("\n", "<br>") + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Hot news of a category (key=<category>list), newest first, older than pid when given, at most count. */
    static Table hotNews(State state, Request req) {
        String category = req.get("key").replaceFirst("list$", "");
        int before = req.getInt("pid", Integer.MAX_VALUE);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> n : state.news)
            if (n.get("category").equals(category) && Integer.parseInt(n.get("pid")) < before)
                rows.add(n);
        rows.sort((a, b) -> Integer.parseInt(b.get("pid")) - Integer.parseInt(a.get("pid")));
        Table table = Table.of("", "title", "pid", "publishdate");
        for (Map<String, String> n : rows.subList(0, Math.min(rows.size(), req.getInt("count", 20))))
            table.row(n.get("title"), n.get("pid"), n.get("publishdate"));
        return table;
    }

    /** The ids of the current ads, in display order. */
    static Table adList(State state, Request req) {
        Table table = new Table("").col("id", Table.INT);
        for (Map<String, String> ad : state.ads)
            table.row(Integer.parseInt(ad.get("id")));
        return table;
    }

    /** The ads of the ids "id=3,7"; picture paths and links point at this server's HTTP port. */
    static Table adItems(State state, Request req) {
        List<String> ids = Arrays.asList(req.get("id").split(","));
        Table table = new Table("").col("mt", Table.TEXT).col("id", Table.INT).col("title", Table.TEXT)
                .col("pic_path", Table.TEXT).col("starttime", Table.TEXT).col("endtime", Table.TEXT)
                .col("content", Table.TEXT).col("url", Table.TEXT).col("param", Table.TEXT);
        for (Map<String, String> ad : state.ads)
            if (ids.contains(ad.get("id")))
                table.row(ad.get("mt"), Integer.parseInt(ad.get("id")), ad.get("title"),
                        ad.get("pic_path").replace("{web}", state.web), ad.get("starttime"), ad.get("endtime"),
                        ad.get("content"), ad.get("url").replace("{web}", state.web), ad.get("param"));
        return table;
    }

    /**
     * Bulletins newer than updatekey (sys_notice, each row carrying its pd as the new updatekey; is_all 0: nrsl
     * is a summary and 1500/6 gives the text), the withdrawn ones (deletenotice) and business messages newer
     * than lastid (tzxxlist).
     */
    static Table bulletins(State state, Request req) {
        int updateKey = req.getInt("updatekey", 0), lastId = req.getInt("lastid", 0);
        Table notices = Table.of("sys_notice", "pd", "title", "pt", "date", "start_date", "end_date", "start_time",
                "end_time", "gglx", "mt", "tclx", "url", "nrsl", "is_all", "updatekey");
        for (Map<String, String> n : state.notices)
            if (Integer.parseInt(n.get("pd")) > updateKey)
                notices.row(n.get("pd"), n.get("title"), n.get("pt"), n.get("date"), day(n.get("start_date")),
                        day(n.get("end_date")), n.get("start_time"), n.get("end_time"), n.get("gglx"), n.get("mt"),
                        n.get("tclx"), n.get("url"), n.get("nrsl"), n.get("is_all"), n.get("pd"));
        Table deleted = Table.of("deletenotice", "pd");
        for (String pd : state.deletedNotices)
            deleted.row(pd);
        Table business = new Table("tzxxlist").col("id", Table.INT);
        String[] columns = {"title", "push_type", "insertdate", "start_date", "end_date", "start_time", "end_time",
                "gglx", "message_type", "content", "url", "tclx", "ywlx", "button_title"};
        for (String column : columns)
            business.col(column, Table.TEXT);
        business.col("lastid", Table.TEXT);
        for (Map<String, String> m : state.businessMessages) {
            int id = Integer.parseInt(m.get("id"));
            if (id <= lastId)
                continue;
            List<Object> row = new ArrayList<>();
            row.add(id);
            for (String column : columns)
                row.add(column.endsWith("_date") ? day(m.get(column)) : m.get(column));
            row.add(m.get("id"));
            business.row(row.toArray());
        }
        return notices.and(deleted).and(business);
    }

    /**
     * A day offset from today by the server's clock, as yyyy-MM-dd: a bulletin's or business message's start_date
     * and end_date, an adviser's trade or view day.
     */
    static String day(String offset) {
        return java.time.LocalDate.now(State.clock).plusDays(Integer.parseInt(offset)).toString();
    }

    /** The full text of a bulletin or depot message (pd): its content, or its nrsl when that is the whole text. */
    static Table noticeContent(State state, Request req) {
        String pd = req.get("pd");
        List<Map<String, String>> messages = new ArrayList<>(state.notices);
        for (String[] m : state.depot)
            messages.add(fields(m[1]));
        for (Map<String, String> n : messages)
            if (pd.equals(n.get("pd")))
                return Table.of("", "content").row(n.getOrDefault("content", "").isEmpty() ? n.get("nrsl") : n.get("content"));
        return Table.error("消息不存在", "-1");
    }

    /**
     * The depot messages that the push device (id) has not had yet, one table per kind: wdxx, then the
     * advisers' zhnotice and gdnotice (TalentHandlers.depotNotices).
     */
    static Table depotMessages(State state, Request req) {
        String id = req.get("id");
        if (!state.pushDevices.containsKey(id))
            return Table.error("推送设备未注册", "-1");
        int from = state.depotSent.getOrDefault(id, 0);
        state.depotSent.put(id, state.depot.size());
        Map<String, List<Map<String, String>>> byTable = new LinkedHashMap<>();
        for (String[] m : state.depot.subList(from, state.depot.size()))
            if (m.length < 3 || m[2].equals(id))
                byTable.computeIfAbsent(m[0], k -> new ArrayList<>()).add(fields(m[1]));
        Table reply = null;
        for (Map.Entry<String, List<Map<String, String>>> e : byTable.entrySet()) {
            Set<String> columns = new LinkedHashSet<>();
            for (Map<String, String> row : e.getValue())
                columns.addAll(row.keySet());
            Table table = Table.of(e.getKey(), columns.toArray(new String[0]));
            for (Map<String, String> row : e.getValue())
                table.row(columns.stream().map(c -> row.getOrDefault(c, "")).toArray());
            reply = reply == null ? table : reply.and(table);
        }
        for (Table table : TalentHandlers.depotNotices(state, id))
            reply = reply == null ? table : reply.and(table);
        return reply != null ? reply : Table.of("wdxx", "pd");
    }

    /** "k=v|k=v" as a map. */
    static Map<String, String> fields(String data) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String item : data.split("\\|")) {
            int eq = item.indexOf('=');
            if (eq > 0)
                map.put(item.substring(0, eq), item.substring(eq + 1));
        }
        return map;
    }

    /** Push registration: a new push id for the app's utid. */
    static Table registerDevice(State state, Request req) {
        String id = state.newId("P");
        state.pushDevices.put(id, req.get("utid"));
        return Table.of("", "id").row(id);
    }

    static Table deleteDevice(State state, Request req) {
        if (state.pushDevices.remove(req.get("id")) == null)
            return Table.error("推送设备不存在", "-1");
        return Table.of("", "id").row(req.get("id"));
    }

    static Table crashReport(State state, Request req) {
        state.crashReports.add(req.params.toString());
        return Table.of("", "result").row(state.crashReports.size());
    }
}
