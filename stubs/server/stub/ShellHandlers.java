package stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Functions of the app's shell (the start, shell, home, settings, messages, register, share): the gates of
 * the start-up login (1300/1, before PlatformHandlers' login), phone registration (1300/2, 3), target-stock lists (1100/33), refresh flag (1100/39), the Duokongbao
 * columns (1100/43, 44, 45), tip texts (1100/47), home headlines (1100/53) and branch bulletins
 * (1400/1031). Seed data: homenews.tsv, news.tsv, bbi.tsv, tips.tsv, bulletins.tsv, stocks.
 */
public final class ShellHandlers {
    /** Maintenance windows of the platform, per server state: the notice that refuses every start-up login. */
    private static final Map<State, String> maintenance = java.util.Collections.synchronizedMap(new WeakHashMap<>());
    /** SMS codes sent, per server state: phone number -> code. */
    private static final Map<State, Map<String, String>> codes = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static void register(StubServer server) {
        server.on(1300, 1, (state, req) -> startGate(server, state, req));
        server.on(1300, 2, ShellHandlers::verifyCode);
        server.on(1300, 3, ShellHandlers::registerPhone);
        server.on(1100, 33, ShellHandlers::targetStocks);
        server.on(1100, 39, ShellHandlers::refreshFlag);
        server.on(1100, 43, ShellHandlers::bbiDigest);
        server.on(1100, 44, ShellHandlers::bbiList);
        server.on(1100, 45, ShellHandlers::bbiArticle);
        server.on(1100, 47, ShellHandlers::tips);
        server.on(1100, 53, ShellHandlers::homeNews);
        server.on(1400, 1031, ShellHandlers::branchBulletins);
        server.on(1500, 1, "mzsm", ShellHandlers::disclaimer);
    }

    /** Opens a maintenance window of the platform: start-up logins are refused with the notice. */
    public static void startMaintenance(State state, String notice) {
        maintenance.put(state, notice);
    }

    /**
     * The start-up login behind the platform's gates: a maintenance window refuses every device
     * (-1); an app older than the lowest supported version (version.tsv min_version) is retired
     * (999, the app closes).
     */
    static Table startGate(StubServer server, State state, Request req) {
        if (maintenance.containsKey(state))
            return Table.error(maintenance.get(state), "-1");
        if (older(req.get("soft_version"), State.read("version.tsv").get(0).get("min_version")))
            return Table.error("此版本已停止使用，请下载新版本", "999");
        return PlatformHandlers.login(server, state, req);
    }

    private static boolean older(String version, String min) {
        String[] v = version.split("\\."), m = min.split("\\.");
        for (int i = 0; i < Math.max(v.length, m.length); i++) {
            int a = i < v.length && v[i].matches("\\d+") ? Integer.parseInt(v[i]) : 0;
            int b = i < m.length && m[i].matches("\\d+") ? Integer.parseInt(m[i]) : 0;
            if (a != b)
                return a < b;
        }
        return false;
    }

    /** The SMS code last sent to a phone number (what the user reads from the message). */
    public static String codeFor(State state, String phone) {
        Map<String, String> sent = codes.get(state);
        return sent == null ? null : sent.get(phone);
    }

    static Table verifyCode(State state, Request req) {
        String phone = req.get("phone_num");
        if (!phone.matches("1\\d{10}"))
            return Table.error("手机号码格式错误", "-1");
        String code = String.format("%06d", Math.abs((phone + state.newId("C")).hashCode()) % 1000000);
        codes.computeIfAbsent(state, s -> new HashMap<>()).put(phone, code);
        return Table.of("", "result").row("0");
    }

    static Table registerPhone(State state, Request req) {
        String utid = req.get("utid");
        if (utid.isEmpty() || !req.get("utidchecksum").equals(state.utids.get(utid)))
            return Table.error("终端标识无效", "1012");
        String phone = req.get("phone_num");
        String code = codeFor(state, phone);
        if (code == null || !code.equals(req.get("captcha")))
            return Table.error("验证码错误", "-2");
        codes.get(state).remove(phone);
        return Table.of("", "utid", "utidchecksum", "regist_time")
                .row(utid, state.utids.get(utid), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(State.clock.millis())));
    }

    /** hgt: Shanghai stocks, sgt: Shenzhen stocks, rzrq: both; ggt and ts are empty. */
    static Table targetStocks(State state, Request req) {
        Map<String, StringBuilder> lists = new LinkedHashMap<>();
        for (String c : new String[]{"hgt", "sgt", "rzrq", "ggt", "ts"})
            lists.put(c, new StringBuilder());
        for (State.Stock s : state.stocks.values()) {
            if (s.classid == 2)
                continue;
            String key = s.code + "." + s.exchid;
            append(lists.get(s.exchid == 2 ? "hgt" : "sgt"), key);
            append(lists.get("rzrq"), key);
        }
        Table t = Table.of("", "update", "class", "version", "content");
        for (Map.Entry<String, StringBuilder> e : lists.entrySet()) {
            String content = e.getValue().toString();
            String version = Integer.toHexString(content.hashCode());
            boolean update = !version.equals(req.get("v" + e.getKey()));
            t.row(update ? "1" : "0", e.getKey(), version, update ? content : "");
        }
        return t;
    }

    private static void append(StringBuilder b, String s) {
        if (b.length() > 0)
            b.append('|');
        b.append(s);
    }

    /** Quotes refresh on trading days (Monday to Friday). */
    static Table refreshFlag(State state, Request req) {
        boolean trading = java.time.LocalDate.now(State.clock).getDayOfWeek().getValue() < 6;
        return Table.of("", "refresh").row(trading ? "1" : "0");
    }

    /** The latest article of each column. */
    static Table bbiDigest(State state, Request req) {
        Map<String, Map<String, String>> latest = new LinkedHashMap<>();
        for (Map<String, String> r : State.read("bbi.tsv")) {
            Map<String, String> cur = latest.get(r.get("categoryid"));
            if (cur == null || cur.get("publishtime").compareTo(r.get("publishtime")) < 0)
                latest.put(r.get("categoryid"), r);
        }
        Table t = Table.of("", "commontitle", "publishtime", "title", "categoryid");
        for (Map<String, String> r : latest.values())
            t.row(r.get("commontitle"), r.get("publishtime"), r.get("title"), r.get("categoryid"));
        return t;
    }

    /** Articles of one column, newest first, older than publishtime when given, at most count. */
    static Table bbiList(State state, Request req) {
        Map<String, Map<String, String>> articles = new LinkedHashMap<>();
        for (Map<String, String> r : State.read("bbi.tsv"))
            if (r.get("categoryid").equals(req.get("categoryid")))
                articles.putIfAbsent(r.get("publishtime"), r);
        String before = req.get("publishtime");
        int count = req.getInt("count", 20);
        Table t = Table.of("", "title", "publishtime");
        articles.keySet().stream().sorted((a, b) -> b.compareTo(a))
                .filter(p -> before.isEmpty() || p.compareTo(before) < 0).limit(count)
                .forEach(p -> t.row(articles.get(p).get("title"), p));
        return t;
    }

    /** The blocks of one article and its related stocks; credit-only articles need loginflag=1. */
    static Table bbiArticle(State state, Request req) {
        Table blocks = Table.of("", "block", "commontitle", "publishtime", "content");
        Table stocks = Table.of("", "rzrqflag", "stklist");
        for (Map<String, String> r : State.read("bbi.tsv")) {
            if (!r.get("categoryid").equals(req.get("categoryid")) || !r.get("publishtime").equals(req.get("publishtime")))
                continue;
            if (r.get("login").equals("1") && !req.get("loginflag").equals("1"))
                return Table.error("请先登录信用账户", "5001");
            blocks.row(r.get("block"), r.get("commontitle"), r.get("publishtime"), r.get("content"));
            if (!r.get("stklist").isEmpty())
                stocks.row(r.get("rzrqflag"), r.get("stklist"));
        }
        if (blocks.rowCount() == 0)
            return Table.error("文章不存在", "-1");
        return blocks.and(stocks);
    }

    /** Tip texts of every business type whose version differs from the client's. */
    static Table tips(State state, Request req) {
        Map<String, String> known = new HashMap<>();
        for (String pair : req.get("tipsversion").split("\\|")) {
            String[] p = pair.split(",", -1);
            if (p.length == 2)
                known.put(p[0], p[1]);
        }
        List<Map<String, String>> rows = State.read("tips.tsv");
        Table versions = Table.of("", "last_version", "busitype");
        Table texts = Table.of("", "busitype", "tips_key", "tips_title", "tips_content");
        Map<String, String> sent = new LinkedHashMap<>();
        for (Map<String, String> r : rows) {
            String busi = r.get("busitype");
            if (r.get("version").equals(known.get(busi)))
                continue;
            sent.put(busi, r.get("version"));
            texts.row(busi, r.get("tips_key"), r.get("tips_title"), r.get("tips_content").replace("\n", "\\n"));
        }
        for (Map.Entry<String, String> e : sent.entrySet())
            versions.row(e.getValue(), e.getKey());
        return versions.and(texts);
    }

    /** The hot news that homenews.tsv puts in the headline bar, with its label and a link to its page on this server. */
    static Table homeNews(State state, Request req) {
        Table t = Table.of("", "pid", "publishdate", "title", "bartitle", "url");
        for (Map<String, String> h : State.read("homenews.tsv"))
            for (Map<String, String> n : state.news)
                if (h.get("key").equals(n.get("category") + "_" + n.get("pid")))
                    t.row(n.get("pid"), n.get("publishdate"), n.get("title"), h.get("bartitle"), state.web + "/pages/" + h.get("key"));
        return t;
    }

    /** The disclaimer (1500/1 key=mzsm) with its title. */
    static Table disclaimer(State state, Request req) {
        return Table.of("", "title", "content").row("免责声明", state.contents.get("mzsm"));
    }

    /** The bulletins of the logged-in account's branch (bulletins.tsv by orgid) modified after last_read_bulletin_date. */
    static Table branchBulletins(State state, Request req) {
        State.Account account = state.signedIn(req);
        Table t = Table.of("", "TITLE", "CONTENT", "BASE_DATE", "MODIFY_DATE");
        for (Map<String, String> b : State.read("bulletins.tsv"))
            if (b.get("orgid").equals(account.orgid) && b.get("modify_date").compareTo(req.get("last_read_bulletin_date")) > 0)
                t.row(b.get("title"), b.get("content"), b.get("base_date"), b.get("modify_date"));
        return t;
    }
}
