package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.IntToDoubleFunction;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

/**
 * Functions of quotes and watchlist: quotes, rankings, search, sectors, the market overview,
 * ticks, the diagnosis page, the watchlist cloud copy (1300/4-5) and its server-sorted quotes
 * (1100/46, 49, 50), fund values (1100/28-31 from funds.tsv), and price alerts (1600/8, 11, 13).
 * Every reply is computed from the stock data of State (stocks.tsv, history.tsv) and the sectors of
 * sectors.tsv; writes are kept per State.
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

    /** The part of the server state these handlers write: cloud watchlists, order lists and alerts. */
    static final class Quotes {
        final Map<String, String> cloudLists = new LinkedHashMap<>();
        final Map<String, List<String>> orderLists = new LinkedHashMap<>();
        final List<Map<String, String>> alerts = new ArrayList<>();
        final List<Sector> sectors = new ArrayList<>();
        /** Quoted instruments beside the stocks (instruments.tsv: funds, futures) and their underlying codes. */
        final Map<String, State.Stock> instruments = new LinkedHashMap<>();
        final Map<String, String> underlying = new LinkedHashMap<>();
        /** The A share of each H share listed in instruments.tsv (column pair). */
        final Map<String, String> pairs = new LinkedHashMap<>();
    }

    private static final Map<State, Quotes> QUOTES = java.util.Collections.synchronizedMap(new WeakHashMap<>());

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
            for (Map<String, String> r : State.read("instruments.tsv")) {
                State.Stock s = new State.Stock(r);
                q.instruments.put(s.key(), s);
                q.underlying.put(s.code, r.get("underlying"));
                if (!r.get("pair").isEmpty())
                    q.pairs.put(s.key(), r.get("pair"));
            }
            QUOTES.put(state, q);
        }
        return q;
    }

    static void register(StubServer server) {
        server.on(1100, 1, QuoteHandlers::quote);
        server.on(1100, 2, QuoteHandlers::rank);
        for (int f : new int[]{11, 12})
            server.on(1100, f, QuoteHandlers::rank);
        server.on(1100, 17, QuoteHandlers::ahList);
        server.on(1100, 41, (s, r) -> r.has("gettotal") ? count(s, r) : rank(s, r));
        // 重要指数, 国内指数 (the Shanghai and Shenzhen ones), 国际指数, 外汇 (exchange 0)
        server.on(1100, 8, (s, r) -> fullList(s, st -> st.classid == 2));
        server.on(1100, 13, (s, r) -> fullList(s, st -> st.classid == 2 && st.exchid <= 2));
        server.on(1100, 9, (s, r) -> fullList(s, st -> st.classid == 2 && st.exchid > 2));
        server.on(1100, 14, (s, r) -> fullList(s, st -> st.exchid == 0));
        server.on(1100, 4, QuoteHandlers::sectorList);
        server.on(1100, 5, QuoteHandlers::count);
        server.on(1100, 16, (s, r) -> "ah".equals(r.get("zskind"))
                ? new Table("").col("total", Table.INT).row(ahRows(s, "0").size()) : count(s, r));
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
        // a stock's news, announcements and research; an index's market news; HK, bond, NEEQ and futures news;
        // fund and bond announcements
        for (String kind : new String[]{"ggxw", "gsgg", "ggyb", "zsscyw", "hkxw", "zqxw", "sbxw", "qhgzxw", "qhncpxw",
                "qhjsxw", "qhnyhgxw", "jjgg", "zqgg"}) {
            server.on(1500, 1, kind + "list", QuoteHandlers::newsList);
            server.on(1500, 1, kind + "_", QuoteHandlers::newsContent);
        }
        server.on(1100, 48, QuoteHandlers::watchlistNews);
        server.on(1500, 1, "ggthl", QuoteHandlers::exchangeRate);
        server.on(1500, 1, "ts_", QuoteHandlers::text);
        for (String cmd : new String[]{"gsjk_", "cwfx_", "gbgd_", "jjjk_", "zcpz_", "lr_", "zcfz_", "xjll_", "zycwzb_"})
            server.on(1500, 1, cmd, QuoteHandlers::f10);
        server.on(1100, 19, QuoteHandlers::relatedSectors);
        server.on(1100, 23, QuoteHandlers::relatedStocks);
        server.on(1100, 26, QuoteHandlers::refreshRelated);
        server.on(1100, 27, QuoteHandlers::refreshRelated);
        server.on(1100, 24, QuoteHandlers::chart);
        server.on(1100, 34, QuoteHandlers::chart);
        server.on(1100, 28, QuoteHandlers::fundHistory);
        server.on(1100, 29, QuoteHandlers::fundHistory);
        server.on(1100, 30, QuoteHandlers::fundProfile);
        server.on(1100, 31, QuoteHandlers::fundHistory);
        server.on(1100, 32, QuoteHandlers::underlying);
        server.on(1100, 51, QuoteHandlers::quotaHistory);
        server.on(1100, 52, QuoteHandlers::quotaSummary);
    }

    /** A stock, or an instrument of instruments.tsv, by "code.exchid" or by code alone. */
    static State.Stock stock(State state, String key) {
        State.Stock s = state.stock(key);
        for (State.Stock each : quotes(state).instruments.values())
            if (s == null && (each.key().equals(key) || each.code.equals(key)))
                s = each;
        return s;
    }

    /** The underlying codes of an instrument (1100/32, the 正股 of the detail page), as a "|" list. */
    static Table underlying(State state, Request req) {
        State.Stock s = stock(state, req.get("code"));
        String codes = s == null ? null : quotes(state).underlying.get(s.code);
        if (codes == null || codes.isEmpty())
            return Table.error("无关联证券", "-1");
        return Table.of("", "retstring").row(codes);
    }

    /** The other listing of a stock (its H share, or the A share of an H share); null when none. */
    static State.Stock pair(State state, State.Stock s) {
        for (Map.Entry<String, String> e : quotes(state).pairs.entrySet()) {
            if (e.getValue().equals(s.key()))
                return stock(state, e.getKey());
            if (e.getKey().equals(s.key()))
                return stock(state, e.getValue());
        }
        return null;
    }

    /** The HKD rate in yuan: the last price of HKDCNY. */
    static double hkd(State state) {
        return stock(state, "HKDCNY").last;
    }

    /** Quotes of A/H listings with the H share's premium over the A share in percent (ahdiff). */
    static Table ahTable(State state, List<State.Stock> listings) {
        Table t = quoteTable("AH").col("ahdiff", Table.FLOAT);
        for (State.Stock s : listings) {
            State.Stock other = pair(state, s);
            if (other == null)
                continue;
            State.Stock a = s.exchid == 3 ? other : s, h = s.exchid == 3 ? s : other;
            List<Object> row = quoteValues(s);
            row.add((float) ((h.last * hkd(state) / a.last - 1) * 100));
            t.row(row.toArray());
        }
        return t;
    }

    /** The A/H pairs as {A share, H share, premium}, by premium (direct 0: lowest first). */
    static List<Object[]> ahRows(State state, String direct) {
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<String, String> e : quotes(state).pairs.entrySet()) {
            State.Stock h = stock(state, e.getKey()), a = stock(state, e.getValue());
            rows.add(new Object[]{a, h, (h.last * hkd(state) / a.last - 1) * 100});
        }
        rows.sort(Comparator.comparingDouble(r -> (double) r[2]));
        if (!"0".equals(direct))
            Collections.reverse(rows);
        return rows;
    }

    /** The AH list (1100/17, the overview's AH block): name, ahdiff, then both listings' quotes prefixed a and h. */
    static Table ahList(State state, Request req) {
        Table t = new Table("").col("name", Table.TEXT).col("ahdiff", Table.FLOAT);
        for (String side : new String[]{"a", "h"})
            t.col(side + "code", Table.TEXT).col(side + "name", Table.TEXT).col(side + "exchid", Table.INT)
                    .col(side + "classid", Table.INT).col(side + "precision", Table.INT).col(side + "zrsp", Table.FLOAT)
                    .col(side + "zjcj", Table.FLOAT).col(side + "zhd", Table.FLOAT).col(side + "zdf", Table.FLOAT);
        List<Object[]> rows = ahRows(state, req.get("direct"));
        int offset = Math.max(0, req.getInt("offset", 0));
        for (Object[] r : rows.subList(Math.min(offset, rows.size()), Math.min(rows.size(), offset + req.getInt("count", rows.size())))) {
            List<Object> v = new ArrayList<>();
            Collections.addAll(v, ((State.Stock) r[0]).name, (float) (double) r[2]);
            for (int i = 0; i < 2; i++) {
                State.Stock s = (State.Stock) r[i];
                Collections.addAll(v, s.code, s.name, s.exchid, s.classid, s.precision, (float) s.prevClose, (float) s.last,
                        (float) s.change(), (float) s.changePercent());
            }
            t.row(v.toArray());
        }
        return t;
    }

    /** The HK-connect exchange rates (1500/1 key=ggthl): yuan per HKD for the Shanghai and Shenzhen lines. */
    static Table exchangeRate(State state, Request req) {
        String rate = String.format("%.4f", hkd(state));
        return Table.of("", "retstring", "sgtretstring").row(rate, rate);
    }

    /** A text of texts.tsv by its key (1500/1 ts_<code>: the delisting period of a 退市整理 stock). */
    static Table text(State state, Request req) {
        for (Map<String, String> r : State.read("texts.tsv"))
            if (r.get("key").equals(req.get("key")))
                return Table.of("", "retstring").row(r.get("text"));
        return Table.error("暂无资料", "-1");
    }

    /** The sectors a stock belongs to. */
    static List<Sector> sectorsOf(State state, State.Stock stock) {
        List<Sector> out = new ArrayList<>();
        for (Sector s : quotes(state).sectors)
            if (s.members.contains(stock))
                out.add(s);
        return out;
    }

    static Table relatedSectors(State state, Request req) {
        State.Stock stock = stock(state, req.get("code"));
        if (stock == null)
            return Table.error("证券代码不存在", "-1");
        Table t = sectorTable("bk");
        for (Sector s : sectorsOf(state, stock))
            addSector(t, s);
        return t;
    }

    /** The stock's other listing (AH; the detail page), or with getall=1 the other members of its sectors. */
    static Table relatedStocks(State state, Request req) {
        State.Stock stock = stock(state, req.get("code"));
        if (stock == null)
            return Table.error("证券代码不存在", "-1");
        State.Stock other = pair(state, stock);
        if (!req.has("getall"))
            return ahTable(state, other == null ? new ArrayList<>() : java.util.Collections.singletonList(other));
        Table t = quoteTable("glgp");
        List<State.Stock> seen = new ArrayList<>();
        for (Sector s : sectorsOf(state, stock))
            for (State.Stock m : s.members)
                if (m != stock && !seen.contains(m)) {
                    seen.add(m);
                    addQuote(t, m);
                }
        return t;
    }

    /**
     * Fresh quotes of the related stocks (1100/27 glcode; 1100/26 the A/H listings on the side named by
     * left) and sectors (bkcode) shown.
     */
    static Table refreshRelated(State state, Request req) {
        Table stocks = quoteTable("glgp");
        for (State.Stock s : listed(state, req.get("glcode")))
            addQuote(stocks, s);
        if ("26".equals(req.get("tc_sfuncno")))
            stocks = ahTable(state, listed(state, req.get("H".equals(req.get("left")) ? "hcode" : "acode")));
        Table sectors = sectorTable("bk");
        for (Sector s : quotes(state).sectors)
            if (java.util.Arrays.asList(req.get("bkcode").split("\\|")).contains(s.code))
                addSector(sectors, s);
        return stocks.rowCount() > 0 ? stocks.and(sectors) : sectors;
    }

    /** A price in the packed decimal form (unscaled * 4 + scale) that the chart tables carry. */
    static int packed(double value, int scale) {
        return (int) Math.round(value * Math.pow(10, scale)) * 4 + scale;
    }

    /** The trading minutes of a day as hhmm: 9:30-11:30 and 13:01-15:00 (241 points). */
    static List<Integer> minutes() {
        List<Integer> out = new ArrayList<>();
        for (int m = 9 * 60 + 30; m <= 15 * 60; m++)
            if (m <= 11 * 60 + 30 || m > 13 * 60)
                out.add(m / 60 * 100 + m % 60);
        return out;
    }

    /** A day's price path: open, then the high at a third, the low at two thirds, the close at the end. */
    static double pathPrice(double open, double high, double low, double close, double at) {
        if (at < 1 / 3.0) return open + (high - open) * at * 3;
        if (at < 2 / 3.0) return high + (low - high) * (at - 1 / 3.0) * 3;
        return low + (close - low) * (at - 2 / 3.0) * 3;
    }

    /** One day of minute data: the fsbase header and the fs rows after the given time. */
    static Table minuteDay(State.Stock s, int date, double prevClose, double open, double high, double low, double close,
                           long volume, int after) {
        Table base = new Table("hq.fsbase").col("hqda", Table.INT).col("zrsp", Table.FLOAT).col("zgcj", Table.FLOAT)
                .col("zdcj", Table.FLOAT).col("precision", Table.INT).col("exchid", Table.INT).col("lotsize", Table.INT)
                .col("classid", Table.INT).row(date, (float) prevClose, (float) high, (float) low, s.precision, s.exchid,
                        s.lotsize, s.classid);
        Table fs = new Table("hq.fs").col("hqtm", Table.INT).col("zjcj", Table.FLOAT).col("cjjj", Table.FLOAT)
                .col("cjsl", Table.LONG).col("cjje", Table.LONG);
        List<Integer> times = minutes();
        double sum = 0;
        for (int i = 0; i < times.size(); i++) {
            double price = pathPrice(open, high, low, close, i / (double) (times.size() - 1));
            sum += price;
            if (times.get(i) > after)
                fs.row(times.get(i), (float) price, (float) (sum / (i + 1)), volume / times.size(),
                        (long) (volume / times.size() * price));
        }
        return base.and(fs);
    }

    /**
     * Charts (1100/24, indexes 1100/34): lx ending in 2 is today's minutes (freq=2: the last days),
     * 5 the five-day minutes, 4 the K-line of the period in type with the moving averages of techname.
     */
    static Table chart(State state, Request req) {
        State.Stock s = stock(state, req.get("code"));
        if (s == null)
            return Table.error("证券代码不存在", "-1");
        Table reply = zx(state, s);
        String lx = req.get("lx");
        List<State.Bar> days = s.history;
        if (lx.endsWith("4"))
            return reply.and(kline(s, req, today(state)));
        int from = lx.endsWith("5") || req.has("freq") ? Math.max(0, days.size() - 4) : days.size();
        for (int i = from; i < days.size(); i++) {
            State.Bar d = days.get(i);
            reply.and(minuteDay(s, d.date, i == 0 ? d.open : days.get(i - 1).close, d.open, d.high, d.low, d.close, d.volume, -1));
        }
        return reply.and(minuteDay(s, today(state), s.prevClose, s.open, s.high, s.low, s.last, s.volume,
                from == days.size() ? req.getInt("time", -1) : -1));
    }

    /** The charts' quote table (hq.zx); an index adds the breadth of its exchange's stocks (ups, normals, downs). */
    static Table zx(State state, State.Stock s) {
        Table t = quoteTable("hq.zx");
        List<Object> v = quoteValues(s);
        if (s.classid == 2) {
            int up = 0, flat = 0, down = 0;
            for (State.Stock m : state.stocks.values())
                if (m.classid != 2 && m.exchid == s.exchid) {
                    if (m.change() > 0) up++;
                    else if (m.change() < 0) down++;
                    else flat++;
                }
            t.col("ups", Table.INT).col("normals", Table.INT).col("downs", Table.INT);
            Collections.addAll(v, up, flat, down);
        }
        return t.row(v.toArray());
    }

    /** Today's date (yyyyMMdd) by the server's clock. */
    static int today(State state) {
        return Integer.parseInt(java.time.LocalDate.now(state.clock).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** K-line bars: days (513), weeks (769), months (1025); minute periods split today into bars. */
    static Table kline(State.Stock s, Request req, int today) {
        int type = req.getInt("type", 513);
        List<double[]> bars = new ArrayList<>(); // date, time, open, high, low, close, prevClose, volume
        if (type < 0x200) {
            int span = type == 0x0101 ? 5 : type == 0x0103 ? 15 : type == 0x0106 ? 30 : 60;
            List<Integer> times = minutes();
            double prev = s.prevClose;
            for (int i = span; i < times.size() + span - 1; i += span) {
                int a = i - span, b = Math.min(i, times.size() - 1);
                double o = pathPrice(s.open, s.high, s.low, s.last, a / (double) (times.size() - 1));
                double c = pathPrice(s.open, s.high, s.low, s.last, b / (double) (times.size() - 1));
                bars.add(new double[]{today, times.get(b), o, Math.max(o, c), Math.min(o, c), c, prev, s.volume * (b - a) / times.size()});
                prev = c;
            }
        } else {
            double prev = 0;
            for (State.Bar d : s.history) {
                String key = type == 0x0301 ? termOf(d.date, "week") : type == 0x0401 ? termOf(d.date, "month") : String.valueOf(d.date);
                double[] last = bars.isEmpty() ? null : bars.get(bars.size() - 1);
                if (last != null && String.valueOf((long) last[8]).equals(key)) {
                    last[0] = d.date;
                    last[3] = Math.max(last[3], d.high);
                    last[4] = Math.min(last[4], d.low);
                    last[5] = d.close;
                    last[7] += d.volume;
                } else {
                    bars.add(new double[]{d.date, 0, d.open, d.high, d.low, d.close, prev == 0 ? d.open : prev, d.volume, Double.parseDouble(key)});
                }
                prev = d.close;
            }
        }
        int date = req.getInt("date", 0);
        if (date > 0)
            bars.removeIf(b -> b[0] > date);
        int count = req.getInt("kxcount", 0);
        bars = bars.subList(Math.max(0, bars.size() - (count > 0 ? count : 60)), bars.size());
        Table base = new Table("hq.kxbase").col("lotsize", Table.INT).col("precision", Table.INT).row(s.lotsize, s.precision);
        Table kx = new Table("hq.kx").col("hqda", Table.INT).col("hqtm", Table.INT).col("zdcj", Table.DECIMAL)
                .col("zgcj", Table.DECIMAL).col("zjcj", Table.DECIMAL).col("jrkp", Table.DECIMAL).col("zrsp", Table.DECIMAL)
                .col("cjsl", Table.LONG);
        for (double[] b : bars)
            kx.row((int) b[0], (int) b[1], packed(b[4], s.precision), packed(b[3], s.precision), packed(b[5], s.precision),
                    packed(b[2], s.precision), packed(b[6], s.precision), (long) b[7]);
        base.and(kx);
        // techname=USEMA<n>|<n>|p1|p2...[:AVOLMA|<n>|1|p1...][:USE<type>|<n>|p1...]: one column per period of closing-price
        // averages (USEMA) and of volume averages in shares (AVOLMA; period 1 is the bar's own volume), or one per line
        // of the indicator (3 decimals) in its legend's order
        double[] high = column(bars, 3), low = column(bars, 4), close = column(bars, 5), volumes = column(bars, 7);
        for (String part : req.get("techname").split(":")) {
            String[] tech = part.split("\\|");
            boolean volume = tech[0].equals("AVOLMA"), average = volume || tech[0].matches("USEMA\\d*");
            if (tech.length <= 2)
                continue;
            int[] p = Arrays.stream(tech, 2, tech.length).mapToInt(Integer::parseInt).toArray();
            double[][] lines = average ? Arrays.stream(p).mapToObj(k -> ma(volume ? volumes : close, k)).toArray(double[][]::new)
                    : indicator(tech[0], high, low, close, p);
            if (lines == null)
                continue;
            Table ma = new Table(tech[0]);
            for (int k = 0; k < lines.length; k++)
                ma.col(average ? "ma" + p[k] : "line" + (k + 1), volume ? Table.LONG : Table.DECIMAL);
            for (int i = 0; i < bars.size(); i++) {
                Object[] row = new Object[lines.length];
                for (int k = 0; k < lines.length; k++)
                    row[k] = volume ? (Object) (long) lines[k][i] : packed(lines[k][i], average ? s.precision : 3);
                ma.row(row);
            }
            base.and(ma);
        }
        return base;
    }

    /**
     * The lines of a K-line indicator from the bars' highs, lows and closes and the request's parameters p:
     * MACD(short, long, signal) DIFF, DEA, MACD; KDJ(n, m1, m2) K, D, J; RSI and WR one line per period;
     * BOLL(n) middle, upper, lower at 2 standard deviations; DMA(short, long, m) DMA and its average;
     * AROON(n) up, down; CCI(n); SAR(step, limit) with the factor starting at and rising by step/100 up to limit/10.
     */
    static double[][] indicator(String type, double[] high, double[] low, double[] close, int[] p) {
        int n = close.length;
        switch (type) {
            case "USEMACD": {
                double[] fast = smooth(close, 2.0 / (p[0] + 1)), slow = smooth(close, 2.0 / (p[1] + 1));
                double[] diff = line(n, i -> fast[i] - slow[i]), dea = smooth(diff, 2.0 / (p[2] + 1));
                return new double[][]{diff, dea, line(n, i -> 2 * (diff[i] - dea[i]))};
            }
            case "USEKDJ": {
                double[] k = smooth(rsv(high, low, close, p[0]), 1.0 / p[1]), d = smooth(k, 1.0 / p[2]);
                return new double[][]{k, d, line(n, i -> 3 * k[i] - 2 * d[i])};
            }
            case "USERSI": {
                double[] rise = line(n, i -> i == 0 ? 0 : Math.max(0, close[i] - close[i - 1]));
                double[] move = line(n, i -> i == 0 ? 0 : Math.abs(close[i] - close[i - 1]));
                return Arrays.stream(p).mapToObj(r -> {
                    double[] up = smooth(rise, 1.0 / r), all = smooth(move, 1.0 / r);
                    return line(n, i -> all[i] == 0 ? 50 : up[i] / all[i] * 100);
                }).toArray(double[][]::new);
            }
            case "USEWR":
                return Arrays.stream(p).mapToObj(r -> rsv(high, low, close, r)).map(v -> line(n, i -> 100 - v[i])).toArray(double[][]::new);
            case "USEBOLL": {
                double[] mid = ma(close, p[0]), width = deviation(close, mid, p[0], 2);
                return new double[][]{mid, line(n, i -> mid[i] + 2 * Math.sqrt(width[i])), line(n, i -> mid[i] - 2 * Math.sqrt(width[i]))};
            }
            case "USEDMA": {
                double[] fast = ma(close, p[0]), slow = ma(close, p[1]), dma = line(n, i -> fast[i] - slow[i]);
                return new double[][]{dma, ma(dma, p[2])};
            }
            case "USEAROON":
                return new double[][]{aroon(high, p[0], 1), aroon(low, p[0], -1)};
            case "USECCI": {
                double[] typical = line(n, i -> (high[i] + low[i] + close[i]) / 3), mean = ma(typical, p[0]);
                double[] md = deviation(typical, mean, p[0], 1);
                return new double[][]{line(n, i -> md[i] == 0 ? 0 : (typical[i] - mean[i]) / (0.015 * md[i]))};
            }
            case "USESAR": {
                double[] sar = low.clone(); // rising from the first bar's low
                boolean up = true;
                double step = p[0] / 100.0, af = step, extreme = n == 0 ? 0 : high[0];
                for (int i = 1; i < n; i++) {
                    double v = sar[i - 1] + af * (extreme - sar[i - 1]);
                    v = up ? Math.min(v, Math.min(low[i - 1], low[Math.max(0, i - 2)])) : Math.max(v, Math.max(high[i - 1], high[Math.max(0, i - 2)]));
                    if (up ? low[i] < v : high[i] > v) { // the trend turns: the stop is the last extreme
                        up = !up;
                        v = extreme;
                        extreme = up ? high[i] : low[i];
                        af = step;
                    } else if (up ? high[i] > extreme : low[i] < extreme) {
                        extreme = up ? high[i] : low[i];
                        af = Math.min(p[1] / 10.0, af + step);
                    }
                    sar[i] = v;
                }
                return new double[][]{sar};
            }
            default:
                return null;
        }
    }

    /** One value per bar. */
    static double[] line(int n, IntToDoubleFunction value) {
        return IntStream.range(0, n).mapToDouble(value).toArray();
    }

    /** One field of every bar. */
    static double[] column(List<double[]> bars, int field) {
        return bars.stream().mapToDouble(b -> b[field]).toArray();
    }

    /** The last p values up to i (fewer at the start). */
    static double[] window(double[] x, int i, int p) {
        return Arrays.copyOfRange(x, Math.max(0, i - p + 1), i + 1);
    }

    /** The moving average of p values (of fewer at the start). */
    static double[] ma(double[] x, int p) {
        return line(x.length, i -> DoubleStream.of(window(x, i, p)).average().getAsDouble());
    }

    /** The average power of the distance from mean[i] over the last p values (2: variance, 1: mean deviation). */
    static double[] deviation(double[] x, double[] mean, int p, int power) {
        return line(x.length, i -> DoubleStream.of(window(x, i, p)).map(v -> Math.pow(Math.abs(v - mean[i]), power)).average().getAsDouble());
    }

    /** Exponential smoothing by weight a (EMA(n): 2/(n+1); SMA(n,1) of KDJ and RSI: 1/n) from the first value. */
    static double[] smooth(double[] x, double a) {
        double[] out = x.clone();
        for (int i = 1; i < x.length; i++)
            out[i] = a * x[i] + (1 - a) * out[i - 1];
        return out;
    }

    /** Where the close stands between the lowest low and the highest high of the last p bars, 0-100. */
    static double[] rsv(double[] high, double[] low, double[] close, int p) {
        return line(close.length, i -> {
            double h = DoubleStream.of(window(high, i, p)).max().getAsDouble(), l = DoubleStream.of(window(low, i, p)).min().getAsDouble();
            return h == l ? 50 : (close[i] - l) / (h - l) * 100;
        });
    }

    /** Aroon: 100 when the extreme (sign 1 highest, -1 lowest) of the last p+1 bars is today, 0 when it is p bars ago. */
    static double[] aroon(double[] x, int p, int sign) {
        return line(x.length, i -> {
            double[] w = window(x, i, p + 1);
            int at = 0;
            for (int j = 1; j < w.length; j++)
                if (sign * w[j] >= sign * w[at])
                    at = j;
            return 100.0 * (p - (w.length - 1 - at)) / p;
        });
    }

    static final long HGT_DAILY = 52000000000L, SGT_DAILY = 52000000000L;

    /** Daily quota use of the connect lines: the share of the day's quota follows the index's range that day. */
    static List<long[]> quotaDays(State state) {
        List<long[]> days = new ArrayList<>();
        State.Stock sh = state.stock("000001.2"), sz = state.stock("399001.1");
        for (int i = 0; i < sh.history.size() && i < sz.history.size(); i++) {
            State.Bar a = sh.history.get(i), b = sz.history.get(i);
            days.add(new long[]{a.date, (long) (HGT_DAILY * Math.min(1, (a.high - a.low) / a.open * 10)),
                    (long) (SGT_DAILY * Math.min(1, (b.high - b.low) / b.open * 10))});
        }
        return days;
    }

    /** The period a day falls in: day, week (Monday), month, season or year. */
    static String termOf(int date, String term) {
        java.time.LocalDate d = java.time.LocalDate.of(date / 10000, date / 100 % 100, date % 100);
        switch (term) {
            case "week": return d.with(java.time.DayOfWeek.MONDAY).toString().replace("-", "");
            case "month": return String.valueOf(date / 100);
            case "season": return d.getYear() + "Q" + ((d.getMonthValue() - 1) / 3 + 1);
            case "year": return String.valueOf(d.getYear());
            default: return String.valueOf(date);
        }
    }

    /** Quota history by term, oldest first, up to the date in offset (inclusive), the last count periods. */
    static Table quotaHistory(State state, Request req) {
        String term = req.get("term").isEmpty() ? "day" : req.get("term");
        Map<String, long[]> sums = new LinkedHashMap<>();
        for (long[] day : quotaDays(state)) {
            long[] s = sums.computeIfAbsent(termOf((int) day[0], term), k -> new long[4]);
            s[0] += HGT_DAILY;
            s[1] += day[1];
            s[2] += SGT_DAILY;
            s[3] += day[2];
        }
        List<String> keys = new ArrayList<>(sums.keySet());
        if (!req.get("offset").isEmpty())
            keys.removeIf(k -> k.compareTo(req.get("offset")) > 0);
        keys = keys.subList(Math.max(0, keys.size() - req.getInt("count", 20)), keys.size());
        Table t = Table.of("", "date", "hgt_init_ed", "hgt_used_ed", "sgt_init_ed", "sgt_used_ed");
        for (String k : keys) {
            long[] s = sums.get(k);
            t.row(k, String.valueOf(s[0]), String.valueOf(s[1]), String.valueOf(s[2]), String.valueOf(s[3]));
        }
        return t;
    }

    /** An amount in yuan as the list shows it, in 亿 (1e8). */
    static String yi(long amount) {
        return String.format("%.2f亿", amount / 1e8);
    }

    /** The last trading day, then the quota used in its day, week, month, season and year (display text). */
    static Table quotaSummary(State state, Request req) {
        List<long[]> days = quotaDays(state);
        int last = (int) days.get(days.size() - 1)[0];
        Table t = Table.of("", "~term", "hgt_used_ed", "sgt_used_ed", "total");
        String[][] terms = {{"day", "当日"}, {"week", "本周"}, {"month", "本月"}, {"season", "本季"}, {"year", "本年"}};
        for (String[] term : terms) {
            long hgt = 0, sgt = 0;
            for (long[] day : days)
                if (termOf((int) day[0], term[0]).equals(termOf(last, term[0]))) {
                    hgt += day[1];
                    sgt += day[2];
                }
            t.row(term[1], yi(hgt), yi(sgt), yi(hgt + sgt));
        }
        return Table.of("", "lastday").row(String.valueOf(last)).and(t);
    }

    /**
     * F10 data sets of a stock (key=<cmd>_<code>, data f10.tsv): one table per set, named by the
     * Base64 of "type@subtitle@name1@name2" as the app's DataSet reads it. The statement histories
     * (lr, zcfz, xjll, zycwzb) hold one row per report whose first cell is "title@period" (period 1 Q1,
     * 2 half year, 3 Q3, 4 year), as PeriodHistoryRequest reads them.
     */
    static Table f10(State state, Request req) {
        Table reply = null;
        for (Map<String, String> r : State.read("f10.tsv")) {
            if (!r.get("key").equals(req.get("key")))
                continue;
            String name = java.util.Base64.getEncoder().encodeToString((r.get("type") + "@" + r.get("subtitle") + "@"
                    + r.get("name1") + "@" + r.get("name2")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            Table t = new Table(name);
            // each column's label goes out as its description too (the statement histories show it)
            for (String column : r.get("columns").split("\\|"))
                t.col(column, Table.TEXT, column);
            for (String row : r.get("rows").split(";"))
                t.row((Object[]) row.split("\\|"));
            reply = reply == null ? t : reply.and(t);
        }
        return reply == null ? Table.error("暂无资料", "-1") : reply;
    }

    /**
     * A stock's news (ggxw), announcements (gsgg), research (ggyb) and the other lists, newest first:
     * key=<kind>list_<code>, or the bare <kind>list for the market-wide lists (index, HK, bond, futures news).
     */
    static Table newsList(State state, Request req) {
        String key = req.get("key");
        int at = key.indexOf("list");
        String code = key.length() > at + 5 ? key.substring(at + 5) : null;
        Table t = Table.of("", "pid", "title", "publishdate", "source", "pj");
        for (Map<String, String> n : news(key.substring(0, at), code))
            if (t.rowCount() < req.getInt("count", 20))
                t.row(n.get("pid"), n.get("title"), n.get("publishdate"), n.get("source"), n.get("pj"));
        return t;
    }

    static List<Map<String, String>> news(String kind, String code) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> n : State.read("stock_news.tsv"))
            if (n.get("kind").equals(kind) && (code == null || n.get("code").equals(code)))
                out.add(n);
        out.sort((a, b) -> b.get("publishdate").compareTo(a.get("publishdate")));
        return out;
    }

    static Table newsContent(State state, Request req) {
        String[] key = req.get("key").split("_");
        for (Map<String, String> n : news(key[0], null))
            if (n.get("pid").equals(key[1]))
                return Table.of("", "title", "content", "publishdate", "source").row(n.get("title"), n.get("content"),
                        n.get("publishdate"), n.get("source"));
        return Table.error("没有内容" + req.get("key"), "-1");
    }

    /** News of the watchlist's stocks: functype 2 news, 1 announcements, 3 research; paged by poststr (a pid). */
    static Table watchlistNews(State state, Request req) {
        List<String> codes = quotes(state).orderLists.get(req.get("zxgid"));
        if (codes == null)
            return Table.error("自选股编号无效", "1005");
        String kind = req.get("functype").equals("1") ? "gsgg" : req.get("functype").equals("3") ? "ggyb" : "ggxw";
        Table t = Table.of("", "pid", "title", "publishdate", "source", "pj", "stkcode", "stkname", "poststr");
        boolean after = req.get("poststr").isEmpty();
        for (Map<String, String> n : news(kind, null)) {
            State.Stock s = null;
            for (State.Stock each : listed(state, String.join("|", codes)))
                if (each.code.equals(n.get("code")))
                    s = each;
            if (s == null)
                continue;
            if (after && t.rowCount() < req.getInt("count", 20))
                t.row(n.get("pid"), n.get("title"), n.get("publishdate"), n.get("source"), n.get("pj"), s.code, s.name, n.get("pid"));
            after |= n.get("pid").equals(req.get("poststr"));
        }
        return t;
    }

    /** A fund of funds.tsv by code or "code.exchid"; null when none. */
    static Map<String, String> fund(String code) {
        for (Map<String, String> r : State.read("funds.tsv"))
            if (r.get("code").equals(code) || (r.get("code") + "." + r.get("exchid")).equals(code))
                return r;
        return null;
    }

    /** A listed fund's net values (1100/30, the detail page's 净值 fields) from funds.tsv. */
    static Table fundProfile(State state, Request req) {
        Map<String, String> r = fund(req.get("code"));
        if (r == null)
            return Table.error("证券代码不存在", "-1");
        return new Table("").col("code", Table.TEXT).col("dwjz", Table.FLOAT).col("ljjz", Table.FLOAT)
                .row(r.get("code"), Float.parseFloat(r.get("nav")), Float.parseFloat(r.get("accnav")));
    }

    /**
     * Fund values over the last 'month' months, newest first, one row per weekday, worked back from the
     * fund's latest values in funds.tsv: 1100/28 money-market yields (publishdate, wfsy, nhsyl); 1100/31 LOF
     * net values (publishdate, dwjz, ljjz, rzdf); 1100/29 open-ended funds: a quote table, then the net values.
     */
    static Table fundHistory(State state, Request req) {
        Map<String, String> fund = fund(req.get("code"));
        if (fund == null)
            return Table.error("证券代码不存在", "-1");
        boolean yields = "28".equals(req.get("tc_sfuncno"));
        // the app reads these columns as text
        Table history = yields
                ? Table.of("", "publishdate", "wfsy", "nhsyl")
                : Table.of("", "publishdate", "dwjz", "ljjz", "rzdf");
        double nav = Double.parseDouble(fund.get("nav")), acc = Double.parseDouble(fund.get("accnav"));
        double wfsy = Double.parseDouble(fund.get("wfsy")), nhsyl = Double.parseDouble(fund.get("nhsyl"));
        java.util.Calendar day = java.util.GregorianCalendar.from(java.time.ZonedDateTime.now(State.clock));
        java.util.Calendar first = java.util.GregorianCalendar.from(java.time.ZonedDateTime.now(State.clock));
        first.add(java.util.Calendar.MONTH, -Math.max(1, req.getInt("month", 1)));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        double prevNav = nav;
        for (; day.after(first); day.add(java.util.Calendar.DATE, -1)) {
            int weekday = day.get(java.util.Calendar.DAY_OF_WEEK);
            if (weekday == java.util.Calendar.SATURDAY || weekday == java.util.Calendar.SUNDAY)
                continue;
            // a small repeating move by row written: +0.4 %, -0.2 %, +0.1 % ... going back in time
            double move = new double[]{0.004, -0.002, 0.001}[history.rowCount() % 3];
            String date = format.format(day.getTime());
            if (yields) {
                history.row(date, String.format("%.4f", wfsy + move * 10), String.format("%.3f", nhsyl + move * 10));
            } else {
                prevNav = nav / (1 + move);
                history.row(date, String.format("%.4f", nav), String.format("%.4f", acc), String.format("%.2f", move * 100));
                acc -= nav - prevNav;
                nav = prevNav;
            }
        }
        if (!"29".equals(req.get("tc_sfuncno")))
            return history;
        double last = Double.parseDouble(fund.get("nav"));
        Table quote = new Table("").col("code", Table.TEXT).col("name", Table.TEXT).col("exchid", Table.INT)
                .col("classid", Table.INT).col("precision", Table.INT).col("zjcj", Table.FLOAT).col("zrsp", Table.FLOAT)
                .row(fund.get("code"), fund.get("name"), Integer.parseInt(fund.get("exchid")),
                        Integer.parseInt(fund.get("classid")), 4, (float) last, (float) (last / 1.004));
        return quote.and(history);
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
        return t.row(quoteValues(s).toArray());
    }

    static List<Object> quoteValues(State.Stock s) {
        List<Object> v = new ArrayList<>();
        double tick = Math.pow(10, -s.precision);
        Collections.addAll(v, s.code, s.name, s.exchid, s.classid, s.precision, s.lotsize, (float) s.prevClose,
                (float) s.open, (float) s.high, (float) s.low, (float) s.last, s.volume, s.amount, (float) s.change(),
                (float) s.changePercent(), (float) (s.prevClose == 0 ? 0 : (s.high - s.low) * 100 / s.prevClose),
                (float) (s.floatShares == 0 ? 0 : s.volume * 100.0 / s.floatShares), s.totalShares, s.floatShares, 0);
        for (int i = 1; i <= 5; i++)
            Collections.addAll(v, (float) (s.last - tick * i), s.volume / 1000 / i, (float) (s.last + tick * i), s.volume / 1200 / i);
        return v;
    }

    /** Stocks named in "code" as code.exchid or a bare code, split by "|" or ",". */
    static List<State.Stock> listed(State state, String codes) {
        List<State.Stock> out = new ArrayList<>();
        for (String key : codes.split("[|,]")) {
            State.Stock s = key.isEmpty() ? null : stock(state, key);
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

    /** The stocks and the other instruments. */
    static List<State.Stock> all(State state) {
        List<State.Stock> out = new ArrayList<>(state.stocks.values());
        out.addAll(quotes(state).instruments.values());
        return out;
    }

    /** The stocks of a list request: class given as a stock class or a sector code, then sorted. */
    static List<State.Stock> ranked(State state, Request req) {
        return ranked(state, req.get("class"), req.get("market"), req.get("type"), "0".equals(req.get("direct")));
    }

    static List<State.Stock> ranked(State state, String cls, String market, final String type, boolean ascending) {
        List<State.Stock> out = new ArrayList<>();
        Sector sector = null;
        for (Sector each : quotes(state).sectors)
            if (each.code.equals(cls))
                sector = each;
        if (sector != null) {
            out.addAll(sector.members);
        } else {
            for (State.Stock s : all(state))
                if ((cls.isEmpty() ? s.classid != 2 : in(cls, s.classid)) && (market.isEmpty() || in(market, s.exchid)))
                    out.add(s);
        }
        out.sort(Comparator.comparingDouble((State.Stock s) -> sortValue(s, type)));
        if (!ascending)
            Collections.reverse(out);
        return out;
    }

    /** The full lists of the index and forex pages (no paging): the instruments the predicate takes. */
    static Table fullList(State state, java.util.function.Predicate<State.Stock> take) {
        Table t = quoteTable("");
        for (State.Stock s : all(state))
            if (take.test(s))
                addQuote(t, s);
        return t;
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
        if ("99".equals(req.get("market"))) {
            int n = 0;
            for (Sector s : quotes(state).sectors)
                if (req.get("class").isEmpty() || in(req.get("class"), s.classid))
                    n++;
            return new Table("").col("total", Table.INT).row(n);
        }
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

    /**
     * Table 0: breadth and turnover of the sector; table 1: the sector's own quote, an index from a base
     * of 1000 moved by its members' average change.
     */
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
        double change = 10 * sector.changePercent();
        Table quote = new Table("").col("code", Table.TEXT).col("name", Table.TEXT).col("precision", Table.INT)
                .col("zhd", Table.FLOAT).col("zdf", Table.FLOAT).col("zjcj", Table.FLOAT).col("lotsize", Table.INT)
                .row(sector.code, sector.name, 2, (float) change, (float) sector.changePercent(), (float) (1000 + change), 100);
        return head.and(quote);
    }

    /**
     * Header table of blocks, then one table per block: hs (沪深) indexes, hot sectors and top gainers;
     * hk (港股) the Hong Kong indexes and top gainers; hgt the connect page.
     */
    static Table overview(State state, Request req) {
        if ("hgt".equals(req.get("yh_kind")))
            return connectOverview(state);
        boolean hk = "hk".equals(req.get("yh_kind"));
        String market = hk ? "3" : "2|1", classes = hk ? "108|109" : "100|110";
        Table head = Table.of("", "name", "type", "desc", "sort", "direct", "class", "market")
                .row("指数", "zs", "", "21", "1", "0", "");
        if (!hk)
            head.row("热门板块", "bk", "", "21", "1", "10181", "99");
        head.row("涨幅榜", "px", "", "21", "1", classes, market);
        if (hk)
            head.row("AH股", "ah", "", "", "1", "", market);
        Table indexes = quoteTable("");
        for (State.Stock s : all(state))
            if (s.classid == 2 && in(market, s.exchid))
                addQuote(indexes, s);
        Table gainers = quoteTable("");
        List<State.Stock> ranked = ranked(state, classes, market, "21", false);
        for (State.Stock s : ranked.subList(0, Math.min(5, ranked.size())))
            addQuote(gainers, s);
        if (hk)
            return head.and(indexes).and(gainers).and(ahList(state, req));
        Table sectors = sectorTable("");
        for (Sector s : quotes(state).sectors)
            if (s.classid == 10181)
                addSector(sectors, s);
        return head.and(indexes).and(sectors).and(gainers);
    }

    /** The 港股通 page: the indexes and today's connect quota block (initial and remaining, from the day's use). */
    static Table connectOverview(State state) {
        Table head = Table.of("", "name", "type", "desc", "sort", "direct", "class", "market")
                .row("指数", "zs", "", "21", "1", "0", "")
                .row("额度", "ed", "", "", "", "", "");
        Table indexes = quoteTable("");
        for (State.Stock s : state.stocks.values())
            if (s.classid == 2)
                addQuote(indexes, s);
        List<long[]> days = quotaDays(state);
        long[] today = days.get(days.size() - 1);
        Table quota = new Table("").col("ggt_init_ed", Table.LONG).col("sgt_init_ed", Table.LONG)
                .col("ggt_left_ed", Table.LONG).col("sgt_left_ed", Table.LONG)
                .row(HGT_DAILY, SGT_DAILY, HGT_DAILY - today[1], SGT_DAILY - today[2]);
        return head.and(indexes).and(quota);
    }

    /** Ticks of the day: the volume spread over the minutes from 9:30, prices walking to the last price. */
    static Table ticks(State state, Request req) {
        State.Stock s = stock(state, req.get("code"));
        if (s == null)
            return Table.error("证券代码不存在", "-1");
        int count = req.getInt("count", 20);
        Table t = new Table("").col("fbtm", Table.SHORT).col("zjcj", Table.FLOAT).col("cjsl", Table.LONG)
                .col("cjje", Table.LONG).col("direct", Table.SHORT).col("tcount", Table.SHORT);
        // newest first; time=<hhmm> with direct=1 pages to older ticks, with direct=0 to newer ones
        int n = 20, time = req.getInt("time", -1);
        boolean older = !"0".equals(req.get("direct"));
        for (int i = n - 1; i >= 0 && t.rowCount() < count; i--) {
            int minute = 9 * 60 + 30 + i * 6;
            int hhmm = minute / 60 * 100 + minute % 60;
            if (time >= 0 && (older ? hhmm >= time : hhmm <= time))
                continue;
            double price = s.open + (s.last - s.open) * (i + 1) / n;
            long volume = s.volume / n;
            t.row((short) (minute / 60 * 100 + minute % 60), (float) price, volume, (long) (volume * price),
                    (short) (i % 2 + 1), (short) (i + 1));
        }
        return t;
    }

    static Table diagnose(State state, Request req) {
        State.Stock s = stock(state, req.get("code"));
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
        for (State.Stock s : all(state)) {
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

    /** The refusal of a watchlist request from a device whose utid this server did not issue (the app fetches a new one). */
    static Table refusal(State state, Request req) {
        if (!req.get("phone_num").matches("1\\d{10}"))
            return Table.error("手机号码不正确", "1001");
        return state.utids.containsKey(req.get("utid")) ? null : Table.error("设备标识已失效", "1012");
    }

    /** Stores the uploaded list; with ishb=1 the cloud copy is merged in first and the merged list is returned. */
    static Table upload(State state, Request req) {
        if (refusal(state, req) != null)
            return refusal(state, req);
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
        if (refusal(state, req) != null)
            return refusal(state, req);
        String list = quotes(state).cloudLists.get(owner(req));
        return Table.of("", "zxlist").row(list == null ? "" : list);
    }

    /**
     * price is "p,1" (alert above p) and/or "p,2" (below p) joined by "|"; each is a new alert of the push
     * device (id). A push id the server never registered (or deleted) answers 2001: the app registers again.
     */
    static Table addAlert(State state, Request req) {
        if (!state.pushDevices.containsKey(req.get("id")))
            return Table.error("推送设备未注册", "2001");
        if (stock(state, req.get("stkcode")) == null)
            return Table.error("证券代码不存在", "-1");
        List<Map<String, String>> alerts = quotes(state).alerts;
        for (String part : req.get("price").split("\\|")) {
            String[] pd = part.split(",");
            Map<String, String> a = new LinkedHashMap<>();
            a.put("id", req.get("id"));
            a.put("dp_id", state.newId("W"));
            a.put("stkcode", req.get("stkcode"));
            a.put("stkname", req.get("stkname"));
            a.put("direct", pd[1]);
            a.put("price", pd[0]);
            a.put("status", "0");
            a.put("endtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(State.clock.millis())));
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
