/*
 * Answers the app's trading requests from the signed-in account's in-memory orders and holdings,
 * and rebuilds every list, summary and position table from them on each call. Unlike an exchange,
 * nothing is matched against other investors' orders: in order() an order either deals in full at
 * once or stays open, and cancel() releases what it froze.
 */
package stub;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Trading functions (orders, cancels, positions, assets, queries). An order freezes money (buy) or
 * shares (sell) and is dealt at once where its price reaches the last price; a cancel releases what is
 * still open. Every list is computed from the account's orders and holdings.
 */
final class TradingHandlers {
    static void register(StubServer server) {
        server.on(1400, 1018, TradingHandlers::quote);
        server.on(1400, 4, TradingHandlers::maxAmount);
        server.on(1400, 5, TradingHandlers::maxAmount);
        server.on(1400, 1015, TradingHandlers::maxAtPrice);
        server.on(1400, 6, TradingHandlers::order);
        server.on(1400, 7, TradingHandlers::cancel);
        server.on(1400, 514, TradingHandlers::cancel);
        server.on(1400, 8, TradingHandlers::todayOrders);
        server.on(1400, 513, TradingHandlers::todayOrders);
        server.on(1400, 552, TradingHandlers::todayOrders);
        server.on(1400, 125, TradingHandlers::historyOrders);
        server.on(1400, 517, TradingHandlers::historyOrders);
        server.on(1400, 9, TradingHandlers::todayDeals);
        server.on(1400, 553, TradingHandlers::todayDeals);
        server.on(1400, 10, TradingHandlers::historyDeals);
        server.on(1400, 518, TradingHandlers::historyDeals);
        server.on(1400, 301, TradingHandlers::orderSummary);
        server.on(1400, 302, TradingHandlers::dealSummary);
        server.on(1400, 303, TradingHandlers::dealSummary);
        server.on(1400, 282, TradingHandlers::restricted);
        server.on(1400, 3, TradingHandlers::positions);
        server.on(1400, 516, TradingHandlers::positions);
        server.on(1400, 124, TradingHandlers::resetCost);
        server.on(1400, 547, TradingHandlers::resetCost);
        server.on(1400, 2167, TradingHandlers::forceTip);
        server.on(1400, 502, TradingHandlers::forceTip);
        server.on(1400, 1019, TradingHandlers::followAddress);
    }

    /** The order address of a followed portfolio: the session's address tagged with the portfolio id. */
    static Table followAddress(State state, Request req) {
        state.signedIn(req);
        if (req.get("zid").isEmpty())
            return Table.error("跟单组合不存在", "-14");
        return Table.of("", "netaddr").row(req.get("netaddr") + "|zid" + req.get("zid"));
    }

    /** Customers whose risk test has expired (stubs/data/risktips.tsv: custid, isrisk 1 = may defer, 2 = must redo). */
    static final List<Map<String, String>> riskTips = State.read("risktips.tsv");

    /** The customer's risktips.tsv flag until a new risk rating is in force (its result notice signed): then "0". */
    static String isrisk(State.Account a) {
        String isrisk = "0";
        for (Map<String, String> r : riskTips)
            if (r.get("custid").equals(a.custid) && BankHandlers.bank(a).rating == null)
                isrisk = r.get("isrisk");
        return isrisk;
    }

    static Table forceTip(State state, Request req) {
        String isrisk = isrisk(state.signedIn(req));
        return Table.of("", "isrisk", "tips", "fctipstitle", "fctips", "mrfctipstitle", "mrfctips", "fcfinishtitle",
                "fcfinishtips").row(isrisk, "0".equals(isrisk) ? "" : "您的风险测评已过期，请重新进行风险测评。", "风险测评提示",
                "您的风险测评已过期，请重新测评。", "", "", "测评完成", "您已完成风险测评。");
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static int today() {
        return Integer.parseInt(LocalDateTime.now(State.clock).format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Price limits of a day: 10% around the previous close. */
    static double limitUp(State.Stock s) {
        // A fixed 10% band applies to every stock, while exchange bands differ by board and
        // status, such as 20% on ChiNext and STAR and 5% for ST shares; a previous close of 10.00
        // gives 11.00 and 9.00.
        return round(s.prevClose * 1.1);
    }

    static double limitDown(State.Stock s) {
        return round(s.prevClose * 0.9);
    }

    /** The quote table the order screens read (hq.zx): prices, limits and five levels around the last price. */
    static Table quoteTable(String status, State.Stock s) {
        Table t = new Table(status).col("exchid", Table.INT).col("classid", Table.INT).col("code", Table.TEXT)
                .col("name", Table.TEXT).col("precision", Table.INT).col("lotsize", Table.INT).col("zrsp", Table.FLOAT)
                .col("jrkp", Table.FLOAT).col("zgcj", Table.FLOAT).col("zdcj", Table.FLOAT).col("zjcj", Table.FLOAT)
                .col("zt", Table.FLOAT).col("dt", Table.FLOAT);
        List<Object> row = new ArrayList<>(List.of(s.exchid, s.classid, s.code, s.name, s.precision, s.lotsize,
                (float) s.prevClose, (float) s.open, (float) s.high, (float) s.low, (float) s.last,
                (float) limitUp(s), (float) limitDown(s)));
        // These levels are made up, not an order book: level i is i cents below (bids) or above
        // (asks) the last price with 100·(6−i) shares, so at a last price of 10.00 level 1 is
        // 9.99/10.01 with 500 shares and level 5 is 9.95/10.05 with 100.
        for (int i = 1; i <= 5; i++) {
            t.col("bj" + i, Table.FLOAT).col("bl" + i, Table.LONG).col("sj" + i, Table.FLOAT).col("sl" + i, Table.LONG);
            row.add((float) round(s.last - 0.01 * i));
            row.add(100L * (6 - i));
            row.add((float) round(s.last + 0.01 * i));
            row.add(100L * (6 - i));
        }
        return t.row(row.toArray());
    }

    /** The app's market code (0 深A, 1 沪A) of a stock. */
    static String market(State.Stock s) {
        return s.exchid == 1 ? "0" : "1";
    }

    /** The shareholder account of the stock's market (holders are keyed by the app's market code). */
    static String secuid(State.Account a, State.Stock s) {
        return a.holders.getOrDefault(market(s), "");
    }

    static State.Stock stockOf(State state, Request req) {
        String code = req.get("stkcode");
        String market = req.get("market");
        State.Stock s = market.isEmpty() ? null : state.stocks.get(code + "." + ("0".equals(market) ? "1" : "2"));
        if (s != null)
            return s;
        // by its code alone an order names the tradable security, never an index (classid 2) of the same code
        for (State.Stock each : state.stocks.values())
            if (each.code.equals(code) && each.classid != 2)
                return each;
        return null;
    }

    static Table quote(State state, Request req) {
        state.signedIn(req);
        State.Stock s = state.stock(req.get("code"));
        return s == null ? Table.error("证券代码不存在", "-2") : quoteTable("", s);
    }

    /** Shares a buy may take: whole lots that the available money pays for at the price. */
    static long maxBuy(State.Account a, State.Stock s, double price) {
        if (price <= 0)
            return 0;
        long lots = (long) Math.floor(a.available() / (price * s.lotsize) + 1e-9);
        return Math.max(0, lots) * s.lotsize;
    }

    static long maxSell(State.Account a, State.Stock s) {
        State.Holding h = a.holdings.get(s.key());
        return h == null ? 0 : h.available;
    }

    /** The default price of an order: the level named by scale (bj1..sj5), else the last price. */
    static double scalePrice(State.Stock s, String scale) {
        if (scale.length() == 3 && (scale.startsWith("bj") || scale.startsWith("sj"))) {
            int level = scale.charAt(2) - '0';
            return round(s.last + (scale.startsWith("bj") ? -0.01 : 0.01) * level);
        }
        return s.last;
    }

    static Table maxAmount(State state, Request req) {
        State.Account a = state.signedIn(req);
        State.Stock s = stockOf(state, req);
        if (s == null)
            return Table.error("证券代码不存在", "-2");
        String market = market(s);
        boolean buy = !"S".equals(req.get("bsflag"));
        double price = scalePrice(s, req.get("scale"));
        long max = buy ? maxBuy(a, s, price) : maxSell(a, s);
        String secuid = secuid(a, s);
        return Table.of("", "market", "secuid", "maxstkqty", "fundavl", "calprice")
                .row(market, secuid, String.valueOf(max), money(a.available()), money(price))
                .and(quoteTable("hq.zx", s));
    }

    static Table maxAtPrice(State state, Request req) {
        State.Account a = state.signedIn(req);
        State.Stock s = stockOf(state, req);
        if (s == null)
            return Table.error("证券代码不存在", "-2");
        double price = req.getDouble("price", 0);
        String error = price < limitDown(s) || price > limitUp(s) ? "委托价格超出涨跌停范围" : "";
        long max = error.isEmpty() ? ("S".equals(req.get("bsflag")) ? maxSell(a, s) : maxBuy(a, s, price)) : 0;
        return Table.of("", "maxstkqty", "fundavl", "errorinfo").row(String.valueOf(max), money(a.available()), error);
    }

    static Table order(State state, Request req) {
        State.Account a = state.signedIn(req);
        State.Stock s = stockOf(state, req);
        if (s == null)
            return Table.error("证券代码不存在", "-2");
        String side = req.get("bsflag");
        double price = req.getDouble("price", 0);
        long qty = (long) req.getDouble("qty", 0);
        if (!"B".equals(side) && !"S".equals(side))
            return Table.error("买卖方向错误", "-3");
        if (price < limitDown(s) || price > limitUp(s))
            return Table.error("委托价格超出涨跌停范围", "-4");
        if (qty <= 0)
            return Table.error("委托数量必须大于零", "-5");
        State.Holding h = a.holdings.get(s.key());
        if ("B".equals(side)) {
            if (qty % s.lotsize != 0)
                return Table.error("买入数量必须为" + s.lotsize + "的整数倍", "-6");
            // No commission or other fee is reserved, unlike at a broker, so a buy needs only
            // price times quantity: 300 shares at 10.00 pass with 3000.00 available.
            if (price * qty > a.available() + 1e-6)
                return Table.error("可用资金不足", "-7");
        } else if (h == null || h.available < qty) {
            return Table.error("可用股份不足", "-8");
        }
        LocalDateTime now = LocalDateTime.now(State.clock);
        State.Order o = new State.Order(state.newId(""), s, side, price, qty, today(),
                Integer.parseInt(now.format(DateTimeFormatter.ofPattern("HHmmss"))));
        a.orders.add(o);
        if ("B".equals(side)) {
            a.frozen += price * qty;
        } else {
            h.available -= qty;
        }
        // A buy at or above the last price, or a sell at or below it, deals at once at its own price.
        if ("B".equals(side) ? price >= s.last : price <= s.last)
            deal(a, o);
        return Table.of("", "ordersno").row(o.no);
    }

    /**
     * Balance and holdings change by price times quantity alone, with none of the commission or
     * stamp duty that real deals carry, and the stock's last price is left as it was.
     */
    static void deal(State.Account a, State.Order o) {
        long qty = o.qty - o.filled;
        State.Holding h = a.holdings.get(o.stock.key());
        if ("B".equals(o.side)) {
            a.frozen -= o.price * qty;
            a.balance -= o.price * qty;
            if (h == null) {
                h = new State.Holding(o.stock, 0, o.price);
                h.available = 0;
                a.holdings.put(o.stock.key(), h);
            }
            // bought shares may be sold from the next day on (T+1)
            h.cost = (h.cost * h.qty + o.price * qty) / (h.qty + qty);
            h.qty += qty;
        } else {
            a.balance += o.price * qty;
            h.qty -= qty;
            if (h.qty == 0)
                a.holdings.remove(o.stock.key());
        }
        o.filled = o.qty;
    }

    static boolean open(State.Order o) {
        return !o.cancelled && o.filled < o.qty;
    }

    static Table cancel(State state, Request req) {
        State.Account a = state.signedIn(req);
        int success = 0, failed = 0;
        for (String no : req.get("snos").split(",")) {
            if (no.isEmpty())
                continue;
            State.Order found = null;
            for (State.Order o : a.orders)
                if (o.no.equals(no) && String.valueOf(o.date).equals(req.get("orderdate")))
                    found = o;
            if (found == null || !open(found)) {
                if (found == null && ShareTransferHandlers.cancel(state, a, no))
                    success++;
                else
                    failed++;
                continue;
            }
            long rest = found.qty - found.filled;
            if ("B".equals(found.side))
                a.frozen -= found.price * rest;
            else
                a.holdings.get(found.stock.key()).available += rest;
            found.cancelled = true;
            success++;
        }
        if (success == 0)
            return Table.error("没有可撤销的委托", "-9");
        return Table.of("", "success", "failed").row(String.valueOf(success), String.valueOf(failed));
    }

    static String status(State.Order o) {
        if (o.cancelled)
            return o.filled > 0 ? "部撤" : "已撤";
        return o.filled == o.qty ? "已成" : o.filled > 0 ? "部成" : "已报";
    }

    static String side(State.Order o) {
        return "B".equals(o.side) ? "买入" : "卖出";
    }

    static Table orderTable(State.Account a, List<State.Order> orders) {
        // operdate2: the date that the HK order list shows before ordertime
        Table t = Table.of("", "ordersno", "orderdate", "operdate", "operdate2", "ordertime", "stkcode", "stkname", "market", "secuid",
                "bsflag", "bsflagdesc", "orderprice", "orderqty", "matchqty", "cancelqty", "orderstatusdesc",
                "cancelflag", "creditflag", "creditflag_desc", "remark", "poststr");
        for (State.Order o : orders) {
            String market = market(o.stock);
            long cancelled = o.cancelled ? o.qty - o.filled : 0;
            t.row(o.no, String.valueOf(o.date), String.valueOf(o.date), String.valueOf(o.date), String.format("%06d", o.time), o.stock.code,
                    o.stock.name, market, secuid(a, o.stock), o.side, side(o), money(o.price),
                    String.valueOf(o.qty), String.valueOf(o.filled), String.valueOf(cancelled), status(o),
                    open(o) ? "T" : "F", a.credit ? "0" : "", a.credit ? "普通交易" : "", "", o.no);
        }
        return t;
    }

    static Table todayOrders(State state, Request req) {
        State.Account a = state.signedIn(req);
        List<State.Order> list = new ArrayList<>();
        for (State.Order o : a.orders)
            if (o.date == today() && (!"1".equals(req.get("cancancel")) || open(o))
                    && (req.get("stkcode").isEmpty() || req.get("stkcode").equals(o.stock.code)))
                list.add(o);
        return orderTable(a, list);
    }

    /** The rows of a history page: in the date range, newest first, count rows after the row named by poststr. */
    static <T> List<T> page(List<T> rows, Request req, java.util.function.Function<T, String> key) {
        int from = 0;
        String post = req.get("poststr");
        for (int i = 0; i < rows.size() && !post.isEmpty(); i++)
            if (key.apply(rows.get(i)).equals(post))
                from = i + 1;
        int count = req.getInt("count", 20);
        return rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + Math.max(count, 1)));
    }

    static List<State.Order> inRange(State.Account a, Request req, boolean dealt) {
        int start = req.getInt("strdate", 0), end = req.getInt("enddate", 99999999);
        List<State.Order> list = new ArrayList<>();
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            State.Order o = a.orders.get(i);
            if (o.date >= start && o.date <= end && (!dealt || o.filled > 0))
                list.add(o);
        }
        return list;
    }

    static Table historyOrders(State state, Request req) {
        State.Account a = state.signedIn(req);
        if (req.getInt("strdate", 0) > req.getInt("enddate", 0))
            return Table.error("起始日期不能晚于结束日期", "-10");
        return orderTable(a, page(inRange(a, req, false), req, o -> o.no));
    }

    static Table dealTable(State.Account a, List<State.Order> orders) {
        // cleardate1, matchtime1: the date (trddate on the day's page) and time that the HK deal list shows
        Table t = Table.of("", "ordersno", "matchdate", "trddate", "bizdate", "matchtime", "stkcode", "stkname", "market",
                "secuid", "bsflagdesc", "matchprice", "matchqty", "matchamt", "creditflag", "creditflag_desc", "poststr",
                "cleardate1", "matchtime1");
        for (State.Order o : orders) {
            String market = market(o.stock);
            String date = String.valueOf(o.date), time = String.format("%06d", o.time);
            t.row(o.no, date, date, date, time, o.stock.code, o.stock.name, market,
                    secuid(a, o.stock), side(o), money(o.price), String.valueOf(o.filled),
                    money(o.price * o.filled), a.credit ? "0" : "", a.credit ? "普通交易" : "", o.no, date, time);
        }
        return t;
    }

    static Table todayDeals(State state, Request req) {
        State.Account a = state.signedIn(req);
        List<State.Order> list = new ArrayList<>();
        for (State.Order o : a.orders)
            if (o.date == today() && o.filled > 0)
                list.add(o);
        return dealTable(a, list);
    }

    static Table historyDeals(State state, Request req) {
        State.Account a = state.signedIn(req);
        if (req.getInt("strdate", 0) > req.getInt("enddate", 0))
            return Table.error("起始日期不能晚于结束日期", "-10");
        return dealTable(a, page(inRange(a, req, true), req, o -> o.no));
    }

    /** Today's orders summed per stock and side. */
    static Table orderSummary(State state, Request req) {
        State.Account a = state.signedIn(req);
        Map<String, long[]> qty = new LinkedHashMap<>();
        Map<String, double[]> amt = new LinkedHashMap<>();
        Map<String, State.Order> first = new LinkedHashMap<>();
        for (State.Order o : a.orders) {
            if (o.date != today())
                continue;
            String k = o.stock.key() + o.side;
            first.putIfAbsent(k, o);
            long[] q = qty.computeIfAbsent(k, x -> new long[3]);
            q[0] += o.qty;
            q[1] += o.filled;
            q[2] += o.cancelled ? o.qty - o.filled : 0;
            double[] m = amt.computeIfAbsent(k, x -> new double[2]);
            m[0] += o.price * o.qty;
            m[1] += o.price * o.filled;
        }
        Table t = Table.of("", "stkcode", "stkname", "market", "bsflagdesc", "orderprice", "orderqty", "matchqty",
                "matchamt", "cancelqty");
        for (Map.Entry<String, State.Order> e : first.entrySet()) {
            State.Order o = e.getValue();
            long[] q = qty.get(e.getKey());
            double[] m = amt.get(e.getKey());
            t.row(o.stock.code, o.stock.name, market(o.stock), side(o), money(m[0] / q[0]),
                    String.valueOf(q[0]), String.valueOf(q[1]), money(m[1]), String.valueOf(q[2]));
        }
        return t;
    }

    /** Deals summed per day, stock and side: today's (302) or those of a date range (303). */
    static Table dealSummary(State state, Request req) {
        State.Account a = state.signedIn(req);
        boolean history = "303".equals(req.get("tc_sfuncno"));
        Map<String, State.Order> first = new LinkedHashMap<>();
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (State.Order o : history ? inRange(a, req, true) : a.orders) {
            if (o.filled == 0 || (!history && o.date != today()))
                continue;
            String k = o.date + o.stock.key() + o.side;
            first.putIfAbsent(k, o);
            double[] s = sums.computeIfAbsent(k, x -> new double[2]);
            s[0] += o.filled;
            s[1] += o.price * o.filled;
        }
        Table t = Table.of("", "bizdate", "stkcode", "stkname", "market", "bsflagdesc", "matchqty", "matchprice", "matchamt");
        for (Map.Entry<String, State.Order> e : first.entrySet()) {
            State.Order o = e.getValue();
            double[] s = sums.get(e.getKey());
            t.row(String.valueOf(o.date), o.stock.code, o.stock.name, market(o.stock), side(o),
                    String.valueOf((long) s[0]), money(s[1] / s[0]), money(s[1]));
        }
        return t;
    }

    /** Restricted shares not yet tradable (stubs/data/restricted.tsv: custid, code, exchid, qty, unlockdate). */
    static final List<Map<String, String>> restrictedShares = State.read("restricted.tsv");

    static Table restricted(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "stkcode", "stkname", "market", "secuid", "stkbal", "enddate1", "poststr");
        for (Map<String, String> r : restrictedShares) {
            State.Stock s = state.stocks.get(r.get("code") + "." + r.get("exchid"));
            if (r.get("custid").equals(a.custid) && (req.get("stkcode").isEmpty() || req.get("stkcode").equals(s.code)))
                t.row(s.code, s.name, market(s), secuid(a, s), r.get("qty"), r.get("unlockdate"), s.key());
        }
        return t;
    }

    static Table positions(State state, Request req) {
        State.Account a = state.signedIn(req);
        return positions(a, req);
    }

    /** The holdings of an account (also of the ordinary account beside a credit one). */
    static Table positions(State.Account a, Request req) {
        String markets = "|" + req.get("markets") + "|";
        Table t = Table.of("", "stkname", "stkcode", "zhcode", "market", "secuid", "moneytype", "stkqty", "stkavl",
                "mktval", "profitprice", "lastprice", "zrsp", "proincome", "ykbl", "exchid", "classid");
        for (State.Holding h : a.holdings.values()) {
            String market = market(h.stock);
            if (req.has("markets") && !markets.contains("|" + market + "|"))
                continue;
            double income = h.qty * (h.stock.last - h.cost);
            t.row(h.stock.name, h.stock.code, a.fundid, market, secuid(a, h.stock), "0",
                    String.valueOf(h.qty), String.valueOf(h.available), money(h.qty * h.stock.last), money(h.cost),
                    money(h.stock.last), money(h.stock.prevClose), money(income),
                    money(h.cost == 0 ? 0 : (h.stock.last - h.cost) * 100 / h.cost), String.valueOf(h.stock.exchid),
                    String.valueOf(h.stock.classid));
        }
        return t;
    }

    static Table resetCost(State state, Request req) {
        State.Account a = state.signedIn(req);
        State.Stock s = stockOf(state, req);
        State.Holding h = s == null ? null : a.holdings.get(s.key());
        if (h == null)
            return Table.error("没有该证券的持仓", "-11");
        double cost = req.getDouble("costprice", -1);
        if (cost <= 0)
            return Table.error("成本价必须大于零", "-12");
        h.cost = cost;
        return Table.of("", "~msgok").row("成本价已重置");
    }
}
