package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Functions of part D (quotes and watchlist): quotes, rankings, search, sectors, the market overview,
 * ticks, the diagnosis page, the watchlist cloud copy (1300/4-5) and its server-sorted quotes
 * (1100/46, 49, 50), and price alerts (1600/8, 11, 13). Every reply is computed from the stock data of
 * State (stocks.tsv, history.tsv) and the sectors of sectors.tsv; writes are kept per State.
 */
final class QuoteHandlers {
    /** Sector list entries (market 99): code, name, class and member stock keys. */
    static final class Sector {
        final String code, name;
        final int classid;
        final List<State.Stock> members = new ArrayList<>();

        Sector(String code, String name, int classid) {
            this.code = code;
            this.name = name;
            this.classid = classid;
        }

        double changePercent() {
            double sum = 0;
            for (State.Stock s : members)
                sum += s.changePercent();
            return members.isEmpty() ? 0 : sum / members.size();
        }

        State.Stock leader() {
            State.Stock best = null;
            for (State.Stock s : members)
                if (best == null || s.changePercent() > best.changePercent())
                    best = s;
            return best;
        }
    }

    /** The part of the server state this part writes: cloud watchlists, order lists and alerts. */
    static final class Quotes {
        final Map<String, String> cloudLists = new LinkedHashMap<>();
        final Map<String, List<String>> orderLists = new LinkedHashMap<>();
        final List<Map<String, String>> alerts = new ArrayList<>();
        final List<Sector> sectors = new ArrayList<>();
    }

    private static final Map<State, Quotes> QUOTES = new WeakHashMap<>();

    static synchronized Quotes quotes(State state) {
        Quotes q = QUOTES.get(state);
        if (q == null) {
            q = new Quotes();
            for (Map<String, String> r : State.read("sectors.tsv")) {
                Sector sector = new Sector(r.get("code"), r.get("name"), Integer.parseInt(r.get("class")));
                for (String key : r.get("members").split("\\|"))
                    if (state.stocks.containsKey(key))
                        sector.members.add(state.stocks.get(key));
                q.sectors.add(sector);
            }
            QUOTES.put(state, q);
        }
        return q;
    }

    static void register(StubServer server) {
        server.on(1100, 1, QuoteHandlers::quote);
        server.on(1100, 2, QuoteHandlers::rank);
        for (int f : new int[]{8, 9, 11, 12, 13, 14, 17, 41})
            server.on(1100, f, QuoteHandlers::rank);
        server.on(1100, 4, QuoteHandlers::sectorList);
        server.on(1100, 5, QuoteHandlers::count);
        server.on(1100, 16, QuoteHandlers::count);
        server.on(1100, 7, QuoteHandlers::overview);
        server.on(1100, 10, QuoteHandlers::sectorDetail);
        server.on(1100, 18, QuoteHandlers::ticks);
        server.on(1100, 35, QuoteHandlers::diagnose);
        server.on(1100, 36, QuoteHandlers::search);
        server.on(1100, 46, QuoteHandlers::orderStatus);
        server.on(1100, 50, QuoteHandlers::orderStatus);
        server.on(1100, 49, QuoteHandlers::orderQuotes);
        server.on(1300, 4, QuoteHandlers::download);
        server.on(1300, 5, QuoteHandlers::upload);
        server.on(1600, 8, QuoteHandlers::addAlert);
        server.on(1600, 11, QuoteHandlers::alerts);
        server.on(1600, 13, QuoteHandlers::cancelAlerts);
    }

    /** The quote columns of one stock, with the five-level book around the last price. */
    static Table quoteTable(String status) {
        Table t = new Table(status).col("code", Table.TEXT).col("name", Table.TEXT).col("exchid", Table.INT)
                .col("classid", Table.INT).col("precision", Table.INT).col("lotsize", Table.INT)
                .col("zrsp", Table.FLOAT).col("jrkp", Table.FLOAT).col("zgcj", Table.FLOAT).col("zdcj", Table.FLOAT)
                .col("zjcj", Table.FLOAT).col("cjsl", Table.LONG).col("cjje", Table.LONG).col("zhd", Table.FLOAT)
                .col("zdf", Table.FLOAT).col("zhf", Table.FLOAT).col("hsl", Table.FLOAT).col("zgb", Table.LONG)
                .col("ltgb", Table.LONG).col("status", Table.INT);
        for (int i = 1; i <= 5; i++)
            t.col("bj" + i, Table.FLOAT).col("bl" + i, Table.LONG).col("sj" + i, Table.FLOAT).col("sl" + i, Table.LONG);
        return t;
    }

    static Table addQuote(Table t, State.Stock s) {
        List<Object> v = new ArrayList<>();
        double tick = Math.pow(10, -s.precision);
        Collections.addAll(v, s.code, s.name, s.exchid, s.classid, s.precision, s.lotsize, (float) s.prevClose,
                (float) s.open, (float) s.high, (float) s.low, (float) s.last, s.volume, s.amount, (float) s.change(),
                (float) s.changePercent(), (float) (s.prevClose == 0 ? 0 : (s.high - s.low) * 100 / s.prevClose),
                (float) (s.floatShares == 0 ? 0 : s.volume * 100.0 / s.floatShares), s.totalShares, s.floatShares, 0);
        for (int i = 1; i <= 5; i++)
            Collections.addAll(v, (float) (s.last - tick * i), s.volume / 1000 / i, (float) (s.last + tick * i), s.volume / 1200 / i);
        return t.row(v.toArray());
    }

    /** Stocks named in "code" as code.exchid or a bare code, split by "|" or ",". */
    static List<State.Stock> listed(State state, String codes) {
        List<State.Stock> out = new ArrayList<>();
        for (String key : codes.split("[|,]")) {
            State.Stock s = key.isEmpty() ? null : state.stock(key);
            if (s != null)
                out.add(s);
        }
        return out;
    }

    static Table quote(State state, Request req) {
        List<State.Stock> stocks = listed(state, req.get("code"));
        if (stocks.isEmpty())
            return Table.error("证券代码不存在", "-1");
        Table t = quoteTable("");
        for (State.Stock s : stocks)
            addQuote(t, s);
        return t;
    }

    /** The value of a sort field given by its StockField code (16 zjcj, 17 cjsl, 18 cjje, 20 zhd, 21 zdf ...). */
    static double sortValue(State.Stock s, String fieldCode) {
        switch (fieldCode) {
            case "3": return Double.parseDouble(s.code.replaceAll("\\D", "0"));
            case "16": return s.last;
            case "17": return s.volume;
            case "18": return s.amount;
            case "20": return s.change();
            case "22": return s.prevClose == 0 ? 0 : (s.high - s.low) / s.prevClose;
            case "27": return s.floatShares == 0 ? 0 : (double) s.volume / s.floatShares;
            default: return s.changePercent();
        }
    }

    /** The stocks of a list request: class given as a stock class or a sector code, then sorted. */
    static List<State.Stock> ranked(State state, Request req) {
        String cls = req.get("class");
        List<State.Stock> out = new ArrayList<>();
        Sector sector = null;
        for (Sector each : quotes(state).sectors)
            if (each.code.equals(cls))
                sector = each;
        if (sector != null) {
            out.addAll(sector.members);
        } else {
            for (State.Stock s : state.stocks.values())
                if ((cls.isEmpty() ? s.classid != 2 : in(cls, s.classid)) && (req.get("market").isEmpty() || in(req.get("market"), s.exchid)))
                    out.add(s);
        }
        final String type = req.get("type");
        final boolean ascending = "0".equals(req.get("direct"));
        out.sort(Comparator.comparingDouble((State.Stock s) -> sortValue(s, type)));
        if (!ascending)
            Collections.reverse(out);
        return out;
    }

    /** Whether a "|"-joined list of numbers holds the value. */
    static boolean in(String list, int value) {
        return java.util.Arrays.asList(list.split("\\|")).contains(String.valueOf(value));
    }

    static Table rank(State state, Request req) {
        List<State.Stock> all = ranked(state, req);
        int offset = Math.max(0, req.getInt("offset", 0));
        int count = req.getInt("count", all.size());
        Table t = quoteTable("");
        for (int i = offset; i < Math.min(all.size(), offset + count); i++)
            addQuote(t, all.get(i));
        return t;
    }

    static Table count(State state, Request req) {
        return new Table("").col("total", Table.INT).row(ranked(state, req).size());
    }

    static Table sectorList(State state, Request req) {
        String cls = req.get("class");
        List<Sector> list = new ArrayList<>();
        for (Sector s : quotes(state).sectors)
            if (cls.isEmpty() || in(cls, s.classid))
                list.add(s);
        boolean ascending = "0".equals(req.get("direct"));
        list.sort(Comparator.comparingDouble(Sector::changePercent));
        if (!ascending)
            Collections.reverse(list);
        int offset = Math.max(0, req.getInt("offset", 0));
        int count = req.getInt("count", list.size());
        Table t = sectorTable("");
        for (int i = offset; i < Math.min(list.size(), offset + count); i++)
            addSector(t, list.get(i));
        return t;
    }

    static Table sectorTable(String status) {
        return new Table(status).col("code", Table.TEXT).col("name", Table.TEXT).col("exchid", Table.INT)
                .col("classid", Table.INT).col("precision", Table.INT).col("zdf", Table.FLOAT)
                .col("lzname", Table.TEXT).col("lzzjcj", Table.FLOAT).col("lzzdf", Table.FLOAT);
    }

    static void addSector(Table t, Sector s) {
        State.Stock lead = s.leader();
        t.row(s.code, s.name, 99, s.classid, 2, (float) s.changePercent(), lead == null ? "" : lead.name,
                lead == null ? 0f : (float) lead.last, lead == null ? 0f : (float) lead.changePercent());
    }

    /** Table 0: breadth and turnover of the sector; table 1: the sector's members. */
    static Table sectorDetail(State state, Request req) {
        Sector sector = null;
        for (Sector s : quotes(state).sectors)
            if (s.code.equals(req.get("code")))
                sector = s;
        if (sector == null)
            return Table.error("板块不存在", "-1");
        int ups = 0, downs = 0, normals = 0;
        long amount = 0, volume = 0;
        for (State.Stock s : sector.members) {
            if (s.change() > 0) ups++;
            else if (s.change() < 0) downs++;
            else normals++;
            amount += s.amount;
            volume += s.volume;
        }
        Table head = new Table("").col("ups", Table.INT).col("downs", Table.INT).col("normals", Table.INT)
                .col("cjje", Table.LONG).col("cjsl", Table.LONG).row(ups, downs, normals, amount, volume);
        Table members = quoteTable("");
        for (State.Stock s : sector.members)
            addQuote(members, s);
        return head.and(members);
    }

    /** Header table of blocks, then one table per block (indexes, sectors, top gainers by market). */
    static Table overview(State state, Request req) {
        Table head = Table.of("", "name", "type", "desc", "sort", "direct", "class", "market")
                .row("指数", "zs", "", "21", "1", "0", "")
                .row("热门板块", "bk", "", "21", "1", "10181", "99")
                .row("涨幅榜", "px", "", "21", "1", "1", "");
        Table indexes = quoteTable("");
        Table gainers = quoteTable("");
        for (State.Stock s : state.stocks.values())
            if (s.classid == 2)
                addQuote(indexes, s);
        Request top = req;
        List<State.Stock> ranked = new ArrayList<>(state.stocks.values());
        ranked.removeIf(s -> s.classid == 2);
        ranked.sort(Comparator.comparingDouble(State.Stock::changePercent).reversed());
        for (State.Stock s : ranked.subList(0, Math.min(5, ranked.size())))
            addQuote(gainers, s);
        Table sectors = sectorTable("");
        for (Sector s : quotes(state).sectors)
            if (s.classid == 10181)
                addSector(sectors, s);
        return head.and(indexes).and(sectors).and(gainers);
    }

    /** Ticks of the day: the volume spread over the minutes from 9:30, prices walking to the last price. */
    static Table ticks(State state, Request req) {
        State.Stock s = state.stock(req.get("code"));
        if (s == null)
            return Table.error("证券代码不存在", "-1");
        int count = req.getInt("count", 20);
        Table t = new Table("").col("fbtm", Table.SHORT).col("zjcj", Table.FLOAT).col("cjsl", Table.LONG)
                .col("cjje", Table.LONG).col("direct", Table.BYTE).col("tcount", Table.INT);
        int n = 20;
        for (int i = n - 1; i >= n - Math.min(n, count); i--) {
            int minute = 9 * 60 + 30 + i * 6;
            double price = s.open + (s.last - s.open) * (i + 1) / n;
            long volume = s.volume / n;
            t.row((short) (minute / 60 * 100 + minute % 60), (float) price, volume, (long) (volume * price),
                    (byte) (i % 2 + 1), i + 1);
        }
        return t;
    }

    static Table diagnose(State state, Request req) {
        State.Stock s = state.stock(req.get("code"));
        if (s == null)
            return Table.error("证券代码不存在", "-1");
        String page = "data:text/html;charset=utf-8,<h3>" + s.name + "(" + s.code + ")</h3><p>最新价 " + s.last
                + "，涨跌幅 " + String.format("%.2f", s.changePercent()) + "%</p>";
        return Table.of("", "url").row(page);
    }

    /** type 1: digits, matched at the start of the code; type 2: letters, matched in the name or code. */
    static Table search(State state, Request req) {
        String pattern = req.get("pattern").toUpperCase();
        int count = req.getInt("count", 100);
        Table t = new Table("").col("code", Table.TEXT).col("name", Table.TEXT).col("exchid", Table.INT)
                .col("classid", Table.INT);
        for (State.Stock s : state.stocks.values()) {
            boolean hit = "1".equals(req.get("type")) ? s.code.startsWith(pattern)
                    : s.code.contains(pattern) || s.name.contains(pattern);
            if (hit && t.rowCount() < count)
                t.row(s.code, s.name, s.exchid, s.classid);
        }
        return t;
    }

    /** Registers the watchlist's code list and gives it an id for the sorted quote request 1100/49. */
    static Table orderStatus(State state, Request req) {
        List<String> codes = new ArrayList<>();
        for (String c : req.get("stklst").split("\\|"))
            if (!c.isEmpty())
                codes.add(c);
        String id = state.newId("Z");
        quotes(state).orderLists.put(id, codes);
        return Table.of("", "zxgid", "maxstknum", "errstring").row(id, "200", "");
    }

    static Table orderQuotes(State state, Request req) {
        List<String> codes = quotes(state).orderLists.get(req.get("zxgid"));
        if (codes == null)
            return Table.error("自选股编号无效", "1005");
        List<State.Stock> stocks = listed(state, String.join("|", codes));
        final String type = req.get("type");
        stocks.sort(Comparator.comparingDouble((State.Stock s) -> sortValue(s, type)));
        if (!"0".equals(req.get("direct")))
            Collections.reverse(stocks);
        int offset = Math.max(0, req.getInt("offset", 0));
        int count = req.getInt("count", stocks.size());
        Table t = quoteTable("");
        for (int i = offset; i < Math.min(stocks.size(), offset + count); i++)
            addQuote(t, stocks.get(i));
        return t;
    }

    static String owner(Request req) {
        return req.get("phone_num") + "/" + req.get("custid");
    }

    /** Stores the uploaded list; with ishb=1 the cloud copy is merged in first and the merged list is returned. */
    static Table upload(State state, Request req) {
        if (!req.get("phone_num").matches("1\\d{10}"))
            return Table.error("手机号码不正确", "1001");
        Quotes q = quotes(state);
        List<String> list = new ArrayList<>();
        for (String c : req.get("zxlist").split("\\|"))
            if (!c.isEmpty() && !list.contains(c))
                list.add(c);
        boolean merge = "1".equals(req.get("ishb"));
        String old = q.cloudLists.get(owner(req));
        if (merge && old != null)
            for (String c : old.split("\\|"))
                if (!c.isEmpty() && !list.contains(c))
                    list.add(c);
        q.cloudLists.put(owner(req), String.join("|", list));
        return Table.of("", "zxlist").row(merge ? String.join("|", list) : "");
    }

    static Table download(State state, Request req) {
        if (!req.get("phone_num").matches("1\\d{10}"))
            return Table.error("手机号码不正确", "1001");
        String list = quotes(state).cloudLists.get(owner(req));
        return Table.of("", "zxlist").row(list == null ? "" : list);
    }

    /** price is "p,1" (alert above p) and/or "p,2" (below p) joined by "|"; an alert already set answers 2001. */
    static Table addAlert(State state, Request req) {
        if (state.stock(req.get("stkcode")) == null)
            return Table.error("证券代码不存在", "-1");
        List<Map<String, String>> alerts = quotes(state).alerts;
        for (String part : req.get("price").split("\\|")) {
            String[] pd = part.split(",");
            for (Map<String, String> a : alerts)
                if (a.get("id").equals(req.get("id")) && a.get("stkcode").equals(req.get("stkcode"))
                        && a.get("direct").equals(pd[1]) && a.get("status").equals("0"))
                    return Table.error("该预警已设置", "2001");
            Map<String, String> a = new LinkedHashMap<>();
            a.put("id", req.get("id"));
            a.put("dp_id", state.newId("W"));
            a.put("stkcode", req.get("stkcode"));
            a.put("stkname", req.get("stkname"));
            a.put("direct", pd[1]);
            a.put("price", pd[0]);
            a.put("status", "0");
            a.put("endtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            alerts.add(a);
        }
        return Table.of("", "msg").row("预警设置成功");
    }

    static Table alerts(State state, Request req) {
        Table t = Table.of("", "stkcode", "stkname", "direct", "price", "status", "dp_id", "endtime");
        for (Map<String, String> a : quotes(state).alerts)
            if (a.get("id").equals(req.get("id")))
                t.row(a.get("stkcode"), a.get("stkname"), a.get("direct"), a.get("price"), a.get("status"),
                        a.get("dp_id"), a.get("endtime"));
        return t;
    }

    static Table cancelAlerts(State state, Request req) {
        List<String> ids = java.util.Arrays.asList(req.get("dp_id").split(","));
        int removed = 0;
        for (java.util.Iterator<Map<String, String>> it = quotes(state).alerts.iterator(); it.hasNext(); ) {
            Map<String, String> a = it.next();
            if (a.get("id").equals(req.get("id")) && ids.contains(a.get("dp_id"))) {
                it.remove();
                removed++;
            }
        }
        if (removed == 0)
            return Table.error("预警不存在", "-1");
        return Table.of("", "msg").row("已删除" + removed + "条预警");
    }
}
