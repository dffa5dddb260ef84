package stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Functions of the advisers' community: adviser, view and portfolio data on the quote
 * line (1100/201-226), follows, pushes, device and read logs on the adviser line (1800/1-19), and
 * the adviser agreement on the trade line (1400/3100-3102), and the advisers' messages that the push
 * devices' depot (1600/5) carries. Seeded from stubs/data/talent/*.tsv;
 * follows, push switches, read and praise counts and signatures change with the app's requests.
 */
final class TalentHandlers {
    static void register(StubServer server) {
        server.on(1100, 201, (s, r) -> profiles(s, filter(s, r, a -> contains(a, r.get("pattern")))));
        server.on(1100, 202, TalentHandlers::portfolioRows);
        server.on(1100, 203, (s, r) -> views(s, r, v -> ids(r.get("uidlist")).contains(v.get("uid"))));
        server.on(1100, 204, TalentHandlers::best);
        // labeltype 1 (latest) and 5 (the home page card) list every view, 2-4 one kind of view
        server.on(1100, 205, (s, r) -> views(s, r, v -> r.get("labeltype").matches("[15]") || v.get("labeltype").equals(r.get("labeltype"))));
        server.on(1100, 206, TalentHandlers::findTypes);
        // labeltype 0 (no filter chosen) and an empty regionid list every adviser
        server.on(1100, 207, (s, r) -> profiles(s, filter(s, r, a -> r.get("labeltype").matches("0?") || ids(a.get("labels")).contains(r.get("labeltype")))));
        server.on(1100, 208, TalentHandlers::adviserPage);
        server.on(1100, 209, TalentHandlers::adviserViews);
        server.on(1100, 210, TalentHandlers::ranking);
        server.on(1100, 211, TalentHandlers::portfolioHeader);
        server.on(1100, 212, TalentHandlers::yields);
        server.on(1100, 213, TalentHandlers::portfolioHoldings);
        server.on(1100, 214, TalentHandlers::stockTip);
        server.on(1100, 215, TalentHandlers::stockPortfolios);
        server.on(1100, 216, (s, r) -> views(s, r, v -> v.get("symbol").equals(r.get("symbol"))));
        server.on(1100, 217, (s, r) -> profiles(s, filter(s, r, a -> r.get("regionid").isEmpty() || a.get("regionid").equals(r.get("regionid")))));
        server.on(1100, 219, TalentHandlers::total);
        server.on(1100, 220, TalentHandlers::followedAdvisers);
        server.on(1100, 221, (s, r) -> profiles(s, byIds(of(s).advisers, "uid", r.get("uidlist"))));
        server.on(1100, 222, (s, r) -> texts("zhsm", "bdzb"));
        server.on(1100, 223, TalentHandlers::shareUrl);
        server.on(1100, 224, (s, r) -> texts("top", "yggd", "ygzh"));
        server.on(1100, 225, TalentHandlers::labelTip);
        server.on(1100, 226, TalentHandlers::viewDetail);
        server.on(1800, 1, (s, r) -> follow(s, r, "person", r.get("uid"), true));
        server.on(1800, 2, (s, r) -> follow(s, r, "person", r.get("uid"), false));
        server.on(1800, 3, (s, r) -> follow(s, r, "portfolio", r.get("zid"), true));
        server.on(1800, 4, (s, r) -> follow(s, r, "portfolio", r.get("zidlist"), false));
        server.on(1800, 5, (s, r) -> follow(s, r, "view", r.get("uid"), true));
        server.on(1800, 6, (s, r) -> follow(s, r, "view", r.get("uidlist"), false));
        server.on(1800, 7, (s, r) -> followList(s, r, "person", "uid", false, ""));
        server.on(1800, 8, (s, r) -> followList(s, r, "portfolio", "zid", false, ""));
        server.on(1800, 9, (s, r) -> followList(s, r, "view", "uid", false, ""));
        server.on(1800, 10, (s, r) -> followList(s, r, "portfolio", "zid", true, ""));
        server.on(1800, 11, (s, r) -> followList(s, r, "view", "uid", true, ""));
        server.on(1800, 12, (s, r) -> push(s, r, "portfolio", r.get("zid"), true));
        server.on(1800, 13, (s, r) -> push(s, r, "view", r.get("uid"), true));
        server.on(1800, 14, (s, r) -> push(s, r, "portfolio", r.get("zid"), false));
        server.on(1800, 15, (s, r) -> push(s, r, "view", r.get("uid"), false));
        server.on(1800, 16, (s, r) -> followList(s, r, "portfolio", "zid", false, "qryygzhgzzs")
                .and(followList(s, r, "view", "uid", false, "qryyggdgzzs")));
        server.on(1800, 17, TalentHandlers::registerDevice);
        server.on(1800, 18, TalentHandlers::readLog);
        server.on(1800, 19, TalentHandlers::counts);
        server.on(1400, 3100, TalentHandlers::signCheck);
        server.on(1400, 3101, TalentHandlers::sign);
        server.on(1400, 3102, TalentHandlers::contracts);
    }

    /** The advisers' data of one server state. */
    static final class Talent {
        final List<Map<String, String>> advisers = State.read("talent/advisers.tsv");
        final List<Map<String, String>> views = State.read("talent/views.tsv");
        final List<Map<String, String>> portfolios = State.read("talent/portfolios.tsv");
        final List<Map<String, String>> trades = State.read("talent/trades.tsv");
        final List<Map<String, String>> holdings = State.read("talent/holdings.tsv");
        final List<Map<String, String>> labels = State.read("talent/labels.tsv");
        final List<Map<String, String>> help = State.read("talent/help.tsv");
        /** "custid|kind|id", kind person, view or portfolio; and those with pushes on. */
        final Set<String> follows = new LinkedHashSet<>(), pushes = new LinkedHashSet<>();
        final Set<String> signed = new LinkedHashSet<>();
        /** Push ids of the devices registered for adviser pushes, by custid. */
        final Map<String, String> devices = new LinkedHashMap<>();
        /** The adviser messages each device has had from its depot: "push id|gid" and "push id|zid|date time|code". */
        final Set<String> delivered = new LinkedHashSet<>();

        Talent() {
            for (Map<String, String> f : State.read("talent/follows.tsv")) {
                String key = f.get("custid") + "|" + f.get("kind") + "|" + f.get("id");
                follows.add(key);
                if ("1".equals(f.get("push")))
                    pushes.add(key);
            }
            for (Map<String, String> r : State.read("talent/signed.tsv"))
                signed.add(r.get("custid"));
        }
    }

    private static final Map<State, Talent> TALENTS = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static Talent of(State state) {
        return TALENTS.computeIfAbsent(state, s -> new Talent());
    }

    // ---- helpers

    /** Ids of a list parameter: "|a|b|", "a|b" or "a". */
    static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split("\\|"))
            if (!id.isEmpty())
                ids.add(id);
        return ids;
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> row : rows)
            if (row.get(key).equals(value))
                return row;
        return null;
    }

    private static List<Map<String, String>> byIds(List<Map<String, String>> rows, String key, String list) {
        List<Map<String, String>> found = new ArrayList<>();
        for (String id : ids(list)) {
            Map<String, String> row = find(rows, key, id);
            if (row != null)
                found.add(row);
        }
        return found;
    }

    /** One page: the rows after the row whose key is poststr, at most count (10 by default). */
    static List<Map<String, String>> page(List<Map<String, String>> rows, String key, Request req) {
        int from = 0;
        String after = req.get("poststr");
        for (int i = 0; i < rows.size() && !after.isEmpty(); i++)
            if (rows.get(i).get(key).equals(after))
                from = i + 1;
        int count = req.getInt("count", 10);
        return rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size()));
    }

    private static List<Map<String, String>> filter(State s, Request r, java.util.function.Predicate<Map<String, String>> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> a : of(s).advisers)
            if (p.test(a))
                rows.add(a);
        return page(rows, "uid", r);
    }

    private static boolean contains(Map<String, String> adviser, String pattern) {
        return !pattern.isEmpty() && (adviser.get("ucname").contains(pattern) || adviser.get("uid").contains(pattern)
                || adviser.get("org").contains(pattern));
    }

    private static int followers(Talent t, String kind, String id) {
        int n = 0;
        for (String f : t.follows)
            if (f.endsWith("|" + kind + "|" + id))
                n++;
        return n;
    }

    private static int viewCount(Talent t, String uid) {
        int n = 0;
        for (Map<String, String> v : t.views)
            if (v.get("uid").equals(uid))
                n++;
        return n;
    }

    private static Map<String, String> adviser(Talent t, String uid) {
        Map<String, String> a = find(t.advisers, "uid", uid);
        return a != null ? a : Collections.emptyMap();
    }

    /** Advisers have no portrait here: the app shows its default head. */
    private static String photo(State s, String uid) {
        return "";
    }

    /** A percentage for the screens that show a value as it comes (ranking, best, portfolio header); the others add "%" themselves. */
    private static String pct(String value) {
        return value + "%";
    }

    /** The portfolio's latest trade, or null. */
    private static Map<String, String> lastTrade(Talent t, String zid) {
        for (Map<String, String> tr : t.trades)
            if (tr.get("zid").equals(zid))
                return tr;
        return null;
    }

    /** A trade's date: its trades.tsv day, an offset from today by the server's clock. */
    private static String traded(State s, Map<String, String> tr) {
        return PlatformHandlers.day(tr.get("day"));
    }

    // ---- advisers

    private static Table profiles(State s, List<Map<String, String>> advisers) {
        Talent t = of(s);
        Table table = new Table("").col("uid", Table.TEXT).col("ucname", Table.TEXT).col("photo", Table.TEXT)
                .col("org", Table.TEXT).col("value1", Table.TEXT, "观点数").col("value2", Table.TEXT, "关注人数")
                .col("value3", Table.TEXT, "组合数").col("zstatus", Table.TEXT);
        for (Map<String, String> a : advisers) {
            String uid = a.get("uid");
            int portfolios = 0;
            for (Map<String, String> z : t.portfolios)
                if (z.get("uid").equals(uid))
                    portfolios++;
            table.row(uid, a.get("ucname"), photo(s, uid), a.get("org"), String.valueOf(viewCount(t, uid)),
                    String.valueOf(followers(t, "person", uid)), String.valueOf(portfolios), a.get("zstatus"));
        }
        return table;
    }

    static Table findTypes(State s, Request r) {
        Table labels = Table.of("querysymbol", "desc", "labeltype");
        Table regions = new Table("regionlist").col("region", Table.TEXT).col("regionid", Table.INT);
        for (Map<String, String> l : of(s).labels)
            if (l.get("kind").equals("label"))
                labels.row(l.get("name"), l.get("id"));
            else
                regions.row(l.get("name"), Integer.parseInt(l.get("id")));
        return labels.and(regions);
    }

    static Table adviserPage(State s, Request r) {
        Talent t = of(s);
        String uid = r.get("uid");
        Map<String, String> a = find(t.advisers, "uid", uid);
        if (a == null)
            return Table.error("投顾不存在", "-1");
        int praises = 0;
        for (Map<String, String> v : t.views)
            if (v.get("uid").equals(uid))
                praises += Integer.parseInt(v.get("zs"));
        Table basic = Table.of("userbasic", "uid", "ucname", "photo", "org", "gds", "zs", "focusnum", "gdfocusnum", "desc",
                "contact", "tc", "hyph", "ztph").row(uid, a.get("ucname"), photo(s, uid), a.get("org"),
                String.valueOf(viewCount(t, uid)), String.valueOf(praises), String.valueOf(followers(t, "person", uid)),
                String.valueOf(followers(t, "view", uid)), a.get("desc"), a.get("contact"), a.get("tc"), a.get("hyph"),
                a.get("ztph"));
        Table zuhe = new Table("zuhe").col("uid", Table.TEXT).col("zid", Table.TEXT).col("zname", Table.TEXT)
                .col("ztag", Table.TEXT).col("focusnum", Table.TEXT).col("exp60", Table.TEXT, "近60日收益")
                .col("tqdp", Table.TEXT, "同期大盘").col("zdate", Table.TEXT).col("act", Table.TEXT);
        for (Map<String, String> z : t.portfolios)
            if (z.get("uid").equals(uid)) {
                Map<String, String> tr = lastTrade(t, z.get("zid"));
                zuhe.row(uid, z.get("zid"), z.get("zname"), z.get("ztag"), String.valueOf(followers(t, "portfolio", z.get("zid"))),
                        z.get("exp60"), z.get("tqdp"), tr == null ? z.get("zdate") : traded(s, tr),
                        tr == null ? "" : tr.get("act"));
            }
        List<Map<String, String>> latest = new ArrayList<>();
        for (Map<String, String> v : t.views)
            if (v.get("uid").equals(uid) && latest.size() < 3)
                latest.add(v);
        return basic.and(zuhe).and(viewTable("guandian", s, latest));
    }

    static Table adviserViews(State s, Request r) {
        String uid = r.get("uid");
        Map<String, String> a = find(of(s).advisers, "uid", uid);
        if (a == null)
            return Table.error("投顾不存在", "-1");
        List<Map<String, String>> own = new ArrayList<>();
        for (Map<String, String> v : of(s).views)
            if (v.get("uid").equals(uid))
                own.add(v);
        return viewTable("guandian", s, page(own, "gid", r)).and(Table.of("guandianex", "photo", "contact", "ucname", "uid")
                .row(photo(s, uid), a.get("contact"), a.get("ucname"), uid));
    }

    static Table followedAdvisers(State s, Request r) {
        Talent t = of(s);
        Table table = Table.of("", "uid", "ucname", "photo", "focusnum", "gds", "publishdate", "zstatus");
        for (Map<String, String> a : byIds(t.advisers, "uid", r.get("uidlist"))) {
            String uid = a.get("uid"), last = "";
            for (Map<String, String> v : t.views)
                if (v.get("uid").equals(uid) && last.isEmpty())
                    last = published(s, v);
            table.row(uid, a.get("ucname"), photo(s, uid), String.valueOf(followers(t, "view", uid)),
                    String.valueOf(viewCount(t, uid)), last, a.get("zstatus"));
        }
        return table;
    }

    static Table total(State s, Request r) {
        Talent t = of(s);
        int n = "gd".equals(r.get("qrytype")) ? t.views.size() : "zh".equals(r.get("qrytype")) ? t.portfolios.size()
                : t.advisers.size();
        return Table.of("", "totalnum").row(String.valueOf(n));
    }

    /** The label to start from: the one most advisers carry (tg), or the day ranking (zh). */
    static Table labelTip(State s, Request r) {
        if ("zh".equals(r.get("qrytype")))
            return Table.of("", "labeltype").row("1");
        String best = "";
        int most = 0;
        for (Map<String, String> l : of(s).labels) {
            int n = 0;
            for (Map<String, String> a : of(s).advisers)
                if (l.get("kind").equals("label") && ids(a.get("labels")).contains(l.get("id")))
                    n++;
            if (n > most) {
                most = n;
                best = l.get("id");
            }
        }
        return Table.of("", "labeltype").row(best);
    }

    private static Table texts(String... sections) {
        Table first = null;
        for (String section : sections)
            for (Map<String, String> h : State.read("talent/help.tsv"))
                if (h.get("section").equals(section)) {
                    String status = Base64.getEncoder().encodeToString((section + "@" + h.get("label"))
                            .getBytes(StandardCharsets.UTF_8));
                    Table t = Table.of(status, "title", "content").row(h.get("title"), h.get("content"));
                    first = first == null ? t : first.and(t);
                }
        return first;
    }

    // ---- views

    /** A view's publishing time: its views.tsv day (an offset from today by the server's clock) and time. */
    private static String published(State s, Map<String, String> v) {
        return PlatformHandlers.day(v.get("day")) + " " + v.get("time");
    }

    private static Table viewTable(String status, State s, List<Map<String, String>> views) {
        Talent t = of(s);
        Table table = Table.of(status, "uid", "gid", "lls", "zs", "publishdate", "content", "ztype", "ztypedesc", "issign",
                "contact", "photo", "ucname", "focusnum", "gds", "org");
        for (Map<String, String> v : views) {
            Map<String, String> a = adviser(t, v.get("uid"));
            table.row(v.get("uid"), v.get("gid"), v.get("lls"), v.get("zs"), published(s, v), v.get("content"),
                    v.get("ztype"), v.get("ztypedesc"), v.get("issign"), a.get("contact"), photo(s, v.get("uid")),
                    a.get("ucname"), String.valueOf(followers(t, "view", v.get("uid"))),
                    String.valueOf(viewCount(t, v.get("uid"))), a.get("org"));
        }
        return table;
    }

    private static Table views(State s, Request r, java.util.function.Predicate<Map<String, String>> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> v : of(s).views)
            if (p.test(v))
                rows.add(v);
        return viewTable("", s, page(rows, "gid", r));
    }

    static Table viewDetail(State s, Request r) {
        Map<String, String> v = find(of(s).views, "gid", r.get("gid"));
        if (v == null)
            return Table.error("观点不存在", "-1");
        return viewTable("", s, Collections.singletonList(v));
    }

    /** Reads (lls=1) and praises (zs=1) of a view; a customer praises a view once. */
    static Table readLog(State s, Request r) {
        Talent t = of(s);
        Map<String, String> v = find(t.views, "gid", r.get("gid"));
        if (v == null)
            return Table.error("观点不存在", "-1");
        if (r.getInt("lls", 0) == 1)
            v.put("lls", String.valueOf(Integer.parseInt(v.get("lls")) + 1));
        if (r.getInt("zs", 0) == 1 && t.follows.add(r.get("custid") + "|praise|" + v.get("gid")))
            v.put("zs", String.valueOf(Integer.parseInt(v.get("zs")) + 1));
        return new Table("").col("lls", Table.INT).col("zs", Table.INT)
                .row(Integer.parseInt(v.get("lls")), Integer.parseInt(v.get("zs")));
    }

    // ---- portfolios

    /** Ranking value of a portfolio for a ranking type (PeriodType code 1-7). */
    private static double rankValue(Map<String, String> z, String type) {
        switch (type) {
            case "1": return Double.parseDouble(z.get("exp1"));
            case "2": return Double.parseDouble(z.get("exp5"));
            case "3": return Double.parseDouble(z.get("exp20"));
            case "4": return Double.parseDouble(z.get("exp60"));
            case "5": return Double.parseDouble(z.get("exp250"));
            case "7": return Double.parseDouble(z.get("down60"));
            default: return Double.parseDouble(z.get("zsy"));
        }
    }

    private static final String[] RANK_NAMES = {"", "日收益", "周收益", "月收益", "季收益", "年收益", "总收益", "最大回撤"};

    private static List<Map<String, String>> ranked(Talent t, String type) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> z : t.portfolios)
            if (ids(z.get("labels")).contains(type))
                rows.add(z);
        rows.sort((a, b) -> Double.compare(rankValue(b, type), rankValue(a, type)));
        return rows;
    }

    static Table ranking(State s, Request r) {
        Talent t = of(s);
        String type = r.get("labeltype");
        if (!type.matches("[1-7]"))
            return Table.error("排行类型无效", "-1");
        Table table = new Table("").col("zid", Table.TEXT).col("zname", Table.TEXT).col("uid", Table.TEXT)
                .col("ucname", Table.TEXT).col("photo", Table.TEXT).col("code", Table.TEXT).col("name", Table.TEXT)
                .col("focusnum", Table.TEXT).col("zdate", Table.TEXT).col("act", Table.TEXT).col("poststr", Table.TEXT)
                .col("value1", Table.TEXT, RANK_NAMES[Integer.parseInt(type)]).col("value2", Table.TEXT, "总收益");
        for (Map<String, String> z : page(ranked(t, type), "zid", r)) {
            Map<String, String> tr = lastTrade(t, z.get("zid"));
            table.row(z.get("zid"), z.get("zname"), z.get("uid"), adviser(t, z.get("uid")).get("ucname"), photo(s, z.get("uid")),
                    tr == null ? "" : tr.get("code"), tr == null ? "" : tr.get("name"),
                    String.valueOf(followers(t, "portfolio", z.get("zid"))), tr == null ? z.get("zdate") : traded(s, tr),
                    tr == null ? "" : tr.get("act"), z.get("zid"), pct(String.format("%.2f", rankValue(z, type))), pct(z.get("zsy")));
        }
        return table;
    }

    static Table best(State s, Request r) {
        Talent t = of(s);
        Table table = Table.of("", "zid", "bvalue", "bdes", "uid", "ucname", "photo", "tag", "labelname", "labeltype");
        for (int type = 1; type <= 7; type++) {
            List<Map<String, String>> rows = ranked(t, String.valueOf(type));
            if (rows.isEmpty())
                continue;
            Map<String, String> z = rows.get(0);
            table.row(z.get("zid"), pct(String.format("%.2f", rankValue(z, String.valueOf(type)))), RANK_NAMES[type], z.get("uid"),
                    adviser(t, z.get("uid")).get("ucname"), photo(s, z.get("uid")), z.get("ztag"), RANK_NAMES[type] + "榜",
                    String.valueOf(type));
        }
        return table;
    }

    static Table portfolioRows(State s, Request r) {
        Talent t = of(s);
        Table table = new Table("").col("zid", Table.TEXT).col("zname", Table.TEXT).col("uid", Table.TEXT)
                .col("ucname", Table.TEXT).col("photo", Table.TEXT).col("exp1", Table.TEXT, "日收益")
                .col("exp5", Table.TEXT, "周收益").col("zdate", Table.TEXT).col("act", Table.TEXT).col("code", Table.TEXT)
                .col("name", Table.TEXT).col("zstatus", Table.TEXT);
        for (Map<String, String> z : byIds(t.portfolios, "zid", r.get("zidlist"))) {
            Map<String, String> tr = lastTrade(t, z.get("zid"));
            table.row(z.get("zid"), z.get("zname"), z.get("uid"), adviser(t, z.get("uid")).get("ucname"), photo(s, z.get("uid")),
                    z.get("exp1"), z.get("exp5"), tr == null ? z.get("zdate") : traded(s, tr),
                    tr == null ? "" : tr.get("act"), tr == null ? "" : tr.get("code"), tr == null ? "" : tr.get("name"), "1");
        }
        return table;
    }

    static Table portfolioHeader(State s, Request r) {
        Talent t = of(s);
        Map<String, String> z = find(t.portfolios, "zid", r.get("zid"));
        if (z == null)
            return Table.error("组合不存在", "-1");
        Map<String, String> a = adviser(t, z.get("uid"));
        Table basic = Table.of("zhbasic", "zname", "zdesc", "ztag", "uid", "ucname", "photo", "contact", "focusnum")
                .row(z.get("zname"), z.get("zdesc"), z.get("ztag"), z.get("uid"), a.get("ucname"), photo(s, z.get("uid")),
                        a.get("contact"), String.valueOf(followers(t, "portfolio", z.get("zid"))));
        Table zsy = new Table("zhzsy").col("zsdate", Table.TEXT).col("zsy", Table.TEXT, "累计收益")
                .col("tqdp", Table.TEXT, "同期大盘").col("exp1", Table.TEXT, "日收益").col("down60", Table.TEXT, "最大回撤")
                .col("chg60", Table.TEXT, "换手率").col("suc250", Table.TEXT, "成功率").col("exp5", Table.TEXT, "周收益")
                .col("exp20", Table.TEXT, "月收益").col("exp60", Table.TEXT, "季收益").col("exp250", Table.TEXT, "年收益");
        zsy.row(z.get("zdate"), pct(z.get("zsy")), pct(z.get("tqdp")), pct(z.get("exp1")), pct(z.get("down60")),
                pct(z.get("chg60")), pct(z.get("suc250")), pct(z.get("exp5")), pct(z.get("exp20")), pct(z.get("exp60")),
                pct(z.get("exp250")));
        return basic.and(zsy);
    }

    private static Table tradeTable(State s, String status, List<Map<String, String>> trades) {
        Table table = new Table(status).col("zdate", Table.TEXT).col("ztime", Table.TEXT).col("code", Table.TEXT)
                .col("name", Table.TEXT).col("act", Table.TEXT).col("cjjg", Table.TEXT).col("wtsl", Table.TEXT)
                .col("des", Table.TEXT).col("exchid", Table.INT).col("classid", Table.INT).col("cjzt", Table.TEXT);
        for (Map<String, String> tr : trades)
            table.row(traded(s, tr), tr.get("ztime"), tr.get("code"), tr.get("name"), tr.get("act"), tr.get("cjjg"),
                    tr.get("wtsl"), tr.get("des"), Integer.parseInt(tr.get("exchid")), 1, tr.get("cjzt"));
        return table;
    }

    static Table portfolioHoldings(State s, Request r) {
        Talent t = of(s);
        String zid = r.get("zid");
        Map<String, String> z = find(t.portfolios, "zid", zid);
        if (z == null)
            return Table.error("组合不存在", "-1");
        List<Map<String, String>> trades = new ArrayList<>();
        for (Map<String, String> tr : t.trades)
            if (tr.get("zid").equals(zid))
                trades.add(tr);
        Table holdings = new Table("zhcc").col("code", Table.TEXT).col("name", Table.TEXT).col("sold", Table.TEXT)
                .col("snow", Table.TEXT).col("ykbl", Table.TEXT).col("cgsl", Table.TEXT).col("cw", Table.TEXT)
                .col("exchid", Table.INT).col("classid", Table.INT);
        for (Map<String, String> h : t.holdings)
            if (h.get("zid").equals(zid)) {
                State.Stock stock = s.stock(h.get("code") + "." + h.get("exchid"));
                double last = stock == null ? 0 : stock.last, cost = 0;
                for (Map<String, String> tr : t.trades)
                    if (tr.get("zid").equals(zid) && tr.get("code").equals(h.get("code")) && tr.get("act").equals("1"))
                        cost = Double.parseDouble(tr.get("cjjg"));
                String profit = cost == 0 ? "--" : String.format("%.2f", (last / cost - 1) * 100);
                holdings.row(h.get("code"), h.get("name"), h.get("sold"), String.format("%.2f", last), profit, h.get("cgsl"),
                        h.get("cw"), Integer.parseInt(h.get("exchid")), 1);
            }
        return tradeTable(s, "zxtc", trades).and(holdings).and(Table.of("zcw", "zcw").row(z.get("zcw")));
    }

    /** The portfolio's yield and the index's over the term (1 month, 2 quarter, 3 year, 4 since start). */
    static Table yields(State s, Request r) {
        Map<String, String> z = find(of(s).portfolios, "zid", r.get("zid"));
        if (z == null)
            return Table.error("组合不存在", "-1");
        String total = new String[] {"exp20", "exp20", "exp60", "exp250", "zsy"}[Math.max(0, Math.min(4, r.getInt("labeltype", 4)))];
        double end = Double.parseDouble(z.get(total));
        State.Stock index = s.stock("000001.2");
        int n = Math.min(Math.max(2, r.getInt("maxnum", 20)), index.history.size());
        List<State.Bar> bars = index.history.subList(index.history.size() - n, index.history.size());
        Table table = Table.of("", "zdate", "zhsyl", "hs300syl");
        for (int i = 0; i < n; i++)
            table.row(String.valueOf(bars.get(i).date), String.format("%.2f", end * i / (n - 1)),
                    String.format("%.2f", (bars.get(i).close / bars.get(0).close - 1) * 100));
        return table;
    }

    static Table stockTip(State s, Request r) {
        int n = 0;
        for (Map<String, String> h : of(s).holdings)
            if (h.get("code").equals(r.get("symbol")))
                n++;
        return Table.of("", "tips").row(n == 0 ? "" : n + "个投顾组合持有该股");
    }

    static Table stockPortfolios(State s, Request r) {
        Talent t = of(s);
        String code = r.get("symbol");
        Table trades = Table.of("jrtc", "zid", "zname", "zdate", "act", "cjjg", "wtsl", "des", "cjzt");
        for (Map<String, String> tr : t.trades)
            if (tr.get("code").equals(code))
                trades.row(tr.get("zid"), find(t.portfolios, "zid", tr.get("zid")).get("zname"), traded(s, tr), tr.get("act"),
                        tr.get("cjjg"), tr.get("wtsl"), tr.get("des"), tr.get("cjzt"));
        Table held = Table.of("ggcc", "zname", "zid", "zsy", "cw", "sold", "uid", "ucname", "photo");
        for (Map<String, String> h : t.holdings)
            if (h.get("code").equals(code)) {
                Map<String, String> z = find(t.portfolios, "zid", h.get("zid"));
                held.row(z.get("zname"), z.get("zid"), z.get("zsy"), h.get("cw"), h.get("sold"), z.get("uid"),
                        adviser(t, z.get("uid")).get("ucname"), photo(s, z.get("uid")));
            }
        return trades.and(held);
    }

    static Table shareUrl(State s, Request r) {
        String kind = "1".equals(r.get("qrytype")) ? "portfolio" : "view";
        boolean known = kind.equals("portfolio") ? find(of(s).portfolios, "zid", r.get("symbol")) != null
                : find(of(s).views, "gid", r.get("symbol")) != null;
        if (!known)
            return Table.error("分享内容不存在", "-1");
        return Table.of("", "url", "content").row(s.web + "/share/" + kind + "/" + r.get("symbol"), "");
    }

    // ---- follows, pushes, device

    private static Table follow(State s, Request r, String kind, String list, boolean on) {
        Talent t = of(s);
        String custid = r.get("custid");
        if (custid.isEmpty())
            return Table.error("请先签约投顾服务", "-1");
        List<String> targets = ids(list);
        if (targets.isEmpty())
            return Table.error("缺少关注对象", "-1");
        for (String id : targets) {
            boolean exists = kind.equals("portfolio") ? find(t.portfolios, "zid", id) != null : find(t.advisers, "uid", id) != null;
            if (!exists)
                return Table.error("关注对象不存在", "-1");
            String key = custid + "|" + kind + "|" + id;
            if (on) {
                t.follows.add(key);
            } else {
                t.follows.remove(key);
                t.pushes.remove(key);
            }
        }
        return new Table("").col("zs", Table.INT).row(followers(t, kind, targets.get(0)));
    }

    private static Table followList(State s, Request r, String kind, String column, boolean pushOnly, String status) {
        Talent t = of(s);
        Table table = Table.of(status, column);
        String prefix = r.get("custid") + "|" + kind + "|";
        for (String f : pushOnly ? t.pushes : t.follows)
            if (f.startsWith(prefix))
                table.row(f.substring(prefix.length()));
        return table;
    }

    private static Table push(State s, Request r, String kind, String id, boolean on) {
        Talent t = of(s);
        String key = r.get("custid") + "|" + kind + "|" + id;
        if (!t.follows.contains(key))
            return Table.error("请先关注后再设置推送", "-1");
        if (on)
            t.pushes.add(key);
        else
            t.pushes.remove(key);
        return Table.of("", "id").row(id);
    }

    static Table registerDevice(State s, Request r) {
        if (r.get("custid").isEmpty() || r.get("id").isEmpty())
            return Table.error("设备信息不全", "-1");
        of(s).devices.put(r.get("custid"), r.get("id"));
        return Table.of("", "custid").row(r.get("custid"));
    }

    /**
     * The adviser messages of a push device's depot (1600/5) that it has not had: the views (gdnotice) of the
     * advisers and the trades (zhnotice) of the portfolios that a customer registered on it (1800/17) follows
     * with pushes on.
     */
    static List<Table> depotNotices(State s, String device) {
        Talent t = of(s);
        List<Map<String, String>> views = new ArrayList<>();
        Table trades = Table.of("zhnotice", "zid", "zname", "act", "code", "name", "zdate", "cjjg", "wtsl", "des");
        for (Map.Entry<String, String> d : t.devices.entrySet()) {
            if (!d.getValue().equals(device))
                continue;
            for (Map<String, String> v : t.views)
                if (t.pushes.contains(d.getKey() + "|view|" + v.get("uid")) && t.delivered.add(device + "|" + v.get("gid")))
                    views.add(v);
            for (Map<String, String> tr : t.trades)
                if (t.pushes.contains(d.getKey() + "|portfolio|" + tr.get("zid"))
                        && t.delivered.add(device + "|" + tr.get("zid") + "|" + traded(s, tr) + " " + tr.get("ztime") + "|" + tr.get("code")))
                    trades.row(tr.get("zid"), find(t.portfolios, "zid", tr.get("zid")).get("zname"), tr.get("act"), tr.get("code"),
                            tr.get("name"), traded(s, tr) + " " + tr.get("ztime"), tr.get("cjjg"), tr.get("wtsl"), tr.get("des"));
        }
        List<Table> tables = new ArrayList<>();
        if (trades.rowCount() > 0)
            tables.add(trades);
        if (!views.isEmpty())
            tables.add(viewTable("gdnotice", s, views));
        return tables;
    }

    static Table counts(State s, Request r) {
        List<String> kinds = Arrays.asList("person", "portfolio", "view");
        int[] n = new int[3];
        for (String f : of(s).follows) {
            String[] parts = f.split("\\|");
            if (parts[0].equals(r.get("custid")) && kinds.contains(parts[1]))
                n[kinds.indexOf(parts[1])]++;
        }
        return Table.of("", "tgzs", "zhzs", "gdzs").row(String.valueOf(n[0]), String.valueOf(n[1]), String.valueOf(n[2]));
    }

    // ---- the adviser agreement (trade line, signed-in account)

    private static final String AGREEMENT = "投资顾问服务协议：甲方委托乙方提供证券投资顾问服务，乙方的观点和模拟组合仅供参考，不构成投资建议。";

    static Table signCheck(State s, Request r) {
        State.Account a = s.signedIn(r);
        boolean signed = of(s).signed.contains(a.custid);
        Table notice = Table.of("noticeinfo", "type", "title", "content", "webaddr", "ans", "req");
        if (!signed)
            notice.row("T", "投资顾问服务协议", AGREEMENT, "", "tc_mfuncno=1400&tc_sfuncno=3101", "");
        return Table.of("signflag", "signflag").row(signed ? "1" : "0").and(notice);
    }

    static Table sign(State s, Request r) {
        State.Account a = s.signedIn(r);
        of(s).signed.add(a.custid);
        return Table.of("", "~msgok").row("签署成功");
    }

    /** The adviser contracts; the app asks without a session key, so a known session only narrows it to signed customers. */
    static Table contracts(State s, Request r) {
        State.Account a = s.account(r);
        Table table = Table.of("", "content", "title", "webaddr", "type");
        if (a == null || of(s).signed.contains(a.custid))
            table.row(AGREEMENT, "投资顾问服务协议", "", "T");
        return table;
    }
}
