/*
 * Serves function numbers under 1400 for a simulated trading server: A-share network voting and
 * the ChiNext right transfer kept per account in Votes, HK Connect trading kept per State in an Hk
 * loaded from TSV files, and business-hall functions kept per account in Business. register wires
 * every handler into StubServer and must run before any request for these numbers is answered. All
 * of this state sits in weak synchronized maps and is created on first use. An HK order that
 * crosses the last price fills at once and moves cash and shares; any other order freezes its
 * money or shares until hkCancel releases them.
 */
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * HK Stock Connect and other trading functions (HK Stock Connect, NEEQ share transfer, voting, e-contracts, business handling). Register each one in register(), e.g.
 * server.on(1400, 6, HkNeeqHandlers::order) with a method static Table order(State state, Request req).
 * Network voting: every held stock has one shareholder meeting (seq = "M" + code) with three motions; votes are
 * recorded per account and motion, listed (289) and tallied (287). ChiNext (GEM) transfer: a holder's status
 * (1600), the conditions (1601) and the transfer itself (1602), after which the status reads as opened.
 */
public final class HkNeeqHandlers {
    static final String[][] MOTIONS = {{"1", "关于年度报告的议案"}, {"2", "关于利润分配方案的议案"}, {"3", "关于续聘会计师事务所的议案"}};

    static final class Votes {
        /** meetingseq|vid -> choice (1 agree, 2 against, 3 abstain), in voting order, with the date. */
        final Map<String, String[]> cast = new LinkedHashMap<>();
        /** Shareholder accounts whose ChiNext right was moved to the credit account. */
        final List<String> gemOpened = new ArrayList<>();
    }

    static final Map<State.Account, Votes> votes = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static void register(StubServer server) {
        ShareTransferHandlers.register(server);
        server.on(1400, 285, HkNeeqHandlers::meetings);
        server.on(1400, 286, HkNeeqHandlers::motions);
        server.on(1400, 288, HkNeeqHandlers::vote);
        server.on(1400, 289, HkNeeqHandlers::voteOrders);
        server.on(1400, 287, HkNeeqHandlers::voteResults);
        server.on(1400, 1600, HkNeeqHandlers::gemStatus);
        server.on(1400, 1601, HkNeeqHandlers::gemConditions);
        server.on(1400, 1602, HkNeeqHandlers::gemTransfer);
        registerHk(server);
        registerBusiness(server);
    }

    /** The votes an account has cast (for tests): meetingseq|vid -> code, choice, date. */
    public static Map<String, String[]> castOf(State state, String custid) {
        return votes(state.accounts.get(custid)).cast;
    }

    /** The holders whose ChiNext right an account moved to credit (for tests). */
    public static List<String> gemOpened(State state, String custid) {
        return votes(state.accounts.get(custid)).gemOpened;
    }

    /** The HK connect shares an account holds of a stock (for tests). */
    public static long hkHeld(State state, String custid, String code) {
        long[] h = hk(state).of(custid).get(code);
        return h == null ? 0 : h[0];
    }

    static Votes votes(State.Account a) {
        return votes.computeIfAbsent(a, k -> new Votes());
    }

    /** Meetings open for voting: one per held stock, narrowed to votecode when given; voting runs from today for a week. */
    static Table meetings(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "stkcode", "stkname", "market", "meetingseq", "meetingdatebegin", "meetingdateend", "meetingdesc",
                "meetingstate", "display");
        for (State.Holding h : a.holdings.values()) {
            if (req.has("votecode") && !req.get("votecode").equals(h.stock.code))
                continue;
            t.row(h.stock.code, h.stock.name, TradingHandlers.market(h.stock), "M" + h.stock.code, ProductHandlers.date(0), ProductHandlers.date(7),
                    h.stock.name + java.time.LocalDate.now(State.clock).getYear() + "年第一次临时股东大会", "投票中", "网络投票");
        }
        return t;
    }

    static Table motions(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "vid", "vinfo", "vtype", "vtypeinfo", "vleijino", "pvid", "pvinfo");
        for (String[] m : MOTIONS)
            t.row(m[0], m[1], "P", "非累积投票", "", m[0], m[1]);
        return t;
    }

    /** vidbundles = vid,count,choice|...; count 0 votes all the shares held; a motion already voted or unknown fails. */
    static Table vote(State state, Request req) {
        State.Account a = state.signedIn(req);
        State.Holding held = null;
        for (State.Holding h : a.holdings.values())
            if (h.stock.code.equals(req.get("stkcode")))
                held = h;
        if (held == null)
            return Table.error("未持有该股票，不能投票", "-1");
        Votes v = votes(a);
        int ok = 0;
        StringBuilder failed = new StringBuilder();
        for (String bundle : req.get("vidbundles").split("\\|")) {
            String[] p = bundle.split(",");
            String key = req.get("meetingseq") + "|" + p[0];
            boolean known = false;
            for (String[] m : MOTIONS)
                known |= m[0].equals(p[0]);
            long count = p.length < 3 || !p[1].matches("\\d{1,15}") ? -1 : "0".equals(p[1]) ? held.qty : Long.parseLong(p[1]);
            if (!known || count <= 0 || count > held.qty || v.cast.containsKey(key)) {
                failed.append(failed.length() == 0 ? "" : ",").append(p[0]);
                continue;
            }
            v.cast.put(key, new String[]{req.get("stkcode"), p[2], String.valueOf(TradingHandlers.today()), String.valueOf(count)});
            ok++;
        }
        int bad = failed.length() == 0 ? 0 : failed.toString().split(",").length;
        return Table.of("", "success", "failed", "failedvid").row(String.valueOf(ok), String.valueOf(bad), failed.toString());
    }

    static Table voteOrders(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "stkcode", "stkname", "market", "meetingseq", "orderdate", "vid", "bsflag", "voteresult", "voteqty",
                "orderstatus");
        for (Map.Entry<String, String[]> e : votes(a).cast.entrySet()) {
            State.Stock s = state.stock(e.getValue()[0]);
            t.row(s.code, s.name, TradingHandlers.market(s), e.getKey().split("\\|")[0], e.getValue()[2], e.getKey().split("\\|")[1],
                    "投票", CHOICES[Integer.parseInt(e.getValue()[1]) - 1], e.getValue()[3], "已申报");
        }
        return t;
    }

    static final String[] CHOICES = {"同意", "反对", "弃权"};

    /** The account's votes per motion, with its votes for, against and abstaining. */
    static Table voteResults(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "votecode", "stkname", "market", "meetingseq", "vid", "vinfo", "voteagree", "voteagainst", "votecancel");
        for (Map.Entry<String, String[]> e : votes(a).cast.entrySet()) {
            State.Stock s = state.stock(e.getValue()[0]);
            String c = e.getValue()[1], vid = e.getKey().split("\\|")[1], n = e.getValue()[3];
            t.row(s.code, s.name, TradingHandlers.market(s), e.getKey().split("\\|")[0], vid, MOTIONS[Integer.parseInt(vid) - 1][1],
                    "1".equals(c) ? n : "0", "2".equals(c) ? n : "0", "3".equals(c) ? n : "0");
        }
        return t;
    }

    /** The credit customer's Shenzhen holder and whether its ChiNext right is already on the credit account. */
    static Table gemStatus(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("ktxx", "secuid", "market", "status", "~status");
        String secuid = a.holders.get("0");
        if (secuid != null) {
            boolean open = votes(a).gemOpened.contains(secuid);
            t.row(secuid, "0", open ? "1" : "0", open ? "已转签" : "未转签");
        }
        return t.and(Table.of("wxts", "content").row("创业板交易权限转签至信用账户后，可在信用账户交易创业板股票"));
    }

    static Table gemConditions(State state, Request req) {
        State.Account a = state.signedIn(req);
        return Table.of("fxts", "title", "content", "tips").row("创业板投资风险揭示书", "创业板股票价格波动大，请充分了解风险。", "请仔细阅读风险揭示书")
                .and(Table.of("zhxx", "name", "mobile_tel").row(a.custname, a.phone));
    }

    static Table gemTransfer(State state, Request req) {
        State.Account a = state.signedIn(req);
        String secuid = req.has("secuid") ? req.get("secuid") : a.holders.get("0");
        if (secuid == null || !secuid.equals(a.holders.get("0")))
            return Table.error("股东账户不存在", "-31");
        Votes v = votes(a);
        if (v.gemOpened.contains(secuid))
            return Table.error("创业板权限已转签", "-32");
        v.gemOpened.add(secuid);
        return Table.of("", "retmsg").row("创业板权限转签成功");
    }

    // ---------------------------------------------------------------- HK Stock Connect orders

    /**
     * HK Stock Connect (1400/1541-1543 maxima, 1573 order, 1547 cancellable, 1548 today's orders, 1549 today's deals,
     * 1557 cancel): stocks from stubs/data/hk_stocks.tsv (prices in HKD), holdings from hk_holdings.tsv. An order
     * stays open until cancelled (the exchange is not simulated); a buy freezes its money at the buy rate, a sell its
     * shares. The Shanghai connect (market 5) trades with the Shanghai A holder, the Shenzhen one (S) with the
     * Shenzhen A holder.
     */
    static void registerHk(StubServer server) {
        server.on(1400, 1541, (s, r) -> hkMax(s, r, true));
        server.on(1400, 1542, (s, r) -> hkMax(s, r, false));
        server.on(1400, 1543, HkNeeqHandlers::hkMaxAtPrice);
        server.on(1400, 1573, HkNeeqHandlers::hkOrder);
        server.on(1400, 1547, (s, r) -> hkOrders(s, r, true));
        server.on(1400, 1548, (s, r) -> hkOrders(s, r, false));
        server.on(1400, 1549, HkNeeqHandlers::hkDeals);
        server.on(1400, 1557, HkNeeqHandlers::hkCancel);
        server.on(1400, 1556, HkNeeqHandlers::hkTargets);
        server.on(1400, 1568, (s, r) -> hkOrders(s, r, false));
        server.on(1400, 1552, HkNeeqHandlers::hkVoteBills);
        server.on(1400, 1554, HkNeeqHandlers::hkVote);
        server.on(1400, 1561, (s, r) -> hkRecords(s, r, "vote"));
        server.on(1400, 1555, HkNeeqHandlers::hkActions);
        server.on(1400, 1553, HkNeeqHandlers::hkDeclare);
        server.on(1400, 1575, (s, r) -> hkRecords(s, r, "declare"));
        // HK Connect trading rights (stubs/data/hk_holders.tsv): the right-setting list, whose show function gives the
        // steps to walk (BankHandlers.rightSteps, 1560; none for an open right) and whose function opens a closed right
        // or closes an open one (opentype=0) when the toggle is tapped (TradeRightSetActivity), and the query
        server.on(1400, 1558, (s, r) -> {
            State.Account a = s.signedIn(r);
            Table t = Table.of("", "rightname", "rightfunc", "rightshowfunc", "right");
            for (Map.Entry<String, Boolean> e : hk(s).rights(a.custid).entrySet())
                t.row(("5".equals(e.getKey()) ? "沪" : "深") + "港通交易权限", "tc_mfuncno=1400&tc_sfuncno=1559&market=" + e.getKey()
                        + (e.getValue() ? "&opentype=0" : ""), "tc_mfuncno=1400&tc_sfuncno=1560&market=" + e.getKey(), e.getValue() ? "1" : "0");
            return t;
        });
        server.on(1400, 1559, (s, r) -> {
            State.Account a = s.signedIn(r);
            if (!hk(s).rights(a.custid).containsKey(r.get("market")))
                return Table.error("没有港股通股东账户", "-1");
            if ("0".equals(r.get("opentype"))) {
                hk(s).rights(a.custid).put(r.get("market"), false);
                return Table.of("", "~msgok").row(("S".equals(r.get("market")) ? "深" : "沪") + "港通交易权限已关闭");
            }
            if (!BankHandlers.bank(a).signed.containsAll(java.util.Arrays.asList("ggtfxjs", "ggtzs")))
                return Table.error("请先签署风险揭示书并通过知识测试", "-54");
            hk(s).rights(a.custid).put(r.get("market"), true);
            return Table.of("", "~msgok").row("港股通交易权限开通成功");
        });
        server.on(1400, 3011, (s, r) -> {
            State.Account a = s.signedIn(r);
            Table t = Table.of("", "trdacct", "appt_date", "~open_flag");
            for (Map.Entry<String, Boolean> e : hk(s).rights(a.custid).entrySet())
                t.row(hkSecuid(a, e.getKey()), e.getValue() ? String.valueOf(TradingHandlers.today()) : "", e.getValue() ? "已开通" : "未开通");
            return t;
        });
        // statements, delivery notes, non-settled deals and portfolio fees: one row per deal of the account, its order
        // number as poststr; requestdetail=1 answers the row of that poststr (its detail page)
        for (int f : new int[] {1565, 1570})
            server.on(1400, f, (s, r) -> hkDealRows(s, r, new String[] {"bizdate", "清算日期", "orderdate", "成交日期", "digestname", "业务摘要",
                    "stkcode", "证券代码", "stkname", "证券名称", "matchprice", "成交价格", "matchqty", "成交数量", "fundeffect", "清算金额"},
                    (o, a) -> new Object[] {String.valueOf(o.date), String.valueOf(o.date), "B".equals(o.side) ? "港股通买入" : "港股通卖出",
                            o.stock.code, o.stock.name, money(o.price), String.valueOf(o.filled),
                            money(("B".equals(o.side) ? -buyRate(s) : saleRate(s)) * o.price * o.filled)}));
        server.on(1400, 1571, (s, r) -> hkDealRows(s, r, new String[] {"orderdate", "成交日期", "stkname", "证券名称", "stkcode", "证券代码",
                "matchprice", "成交价格", "matchqty", "成交数量"},
                (o, a) -> new Object[] {String.valueOf(o.date), o.stock.name, o.stock.code, money(o.price), String.valueOf(o.filled)}));
        server.on(1400, 1572, (s, r) -> hkDealRows(s, r, new String[] {"~debtsid", "费用类别", "qsdate", "清算日期", "sno", "流水号",
                "combinfee_rmb", "组合费(人民币)"},
                (o, a) -> new Object[] {"证券组合费", String.valueOf(o.date), o.no, money(o.price * o.filled * buyRate(s) * 0.00008)}));
        server.on(1400, 1564, HkNeeqHandlers::hkDeals);
        server.on(1400, 1550, (s, r) -> {
            if (s.account(r) == null)
                return Table.error("请重新登录", "-1");
            Table t = Table.of("", "marketdesc", "phydate", "businessflagdesc", "commitflagdesc");
            // Only Saturdays and Sundays are marked as non-trading days here, whereas the real
            // connect calendar also closes on the holidays of both exchanges.
            for (int d = 0; d < 5; d++) {
                String day = ProductHandlers.date(d);
                boolean weekend = java.time.LocalDate.now(State.clock).plusDays(d).getDayOfWeek().getValue() >= 6;
                t.row("沪港通", day, weekend ? "非交易日" : "交易日", weekend ? "不可交易" : "可交易");
            }
            return t;
        });
        server.on(1400, 1551, (s, r) -> {
            if (s.account(r) == null)
                return Table.error("请重新登录", "-1");
            State.Stock st = hk(s).stocks.get(r.get("zqdm"));
            if (st == null)
                return Table.error("无此港股通标的", "-1");
            return Table.of("", "title", "content").row(st.name + "股东大会通知", "会议日期|" + TradingHandlers.today() + "|证券代码|" + st.code);
        });
        // today's moves of the fund account: bank transfers in and out, HK deals received and paid (at the reference rates);
        // the total before them is the last day's
        server.on(1400, 1562, (s, r) -> {
            State.Account a = s.signedIn(r);
            double[] day = new double[4];
            for (String[] t : BankHandlers.bank(a).transfers)
                if (t[0].equals(String.valueOf(TradingHandlers.today())) && t[6].equals(a.fundid) && ("1".equals(t[2]) || "2".equals(t[2])))
                    day["1".equals(t[2]) ? 0 : 1] += Double.parseDouble(t[3]);
            for (State.Order o : hk(s).orders(a.custid))
                if (o.date == TradingHandlers.today())
                    day["B".equals(o.side) ? 3 : 2] += o.price * o.filled * ("B".equals(o.side) ? buyRate(s) : saleRate(s));
            return Table.of("", "yztrans_fundid", "lasttotalamt", "totalamt", "avlamt", "fundtranin", "fundtranout", "fundrealin",
                    "fundrealout", "funduncomein", "funduncomeout", "fundnightout", "otheramt")
                    .row(a.fundid, money(a.balance - day[0] + day[1] - day[2] + day[3]), money(a.balance), money(a.available()), money(day[0]),
                            money(day[1]), money(day[2]), money(day[3]), "0.00", money(a.frozen), "0.00", "0.00");
        });
        // debt: today's HK connect buys are paid at settlement, so their amount (at the buy rate) is owed until then
        server.on(1400, 1569, (s, r) -> {
            State.Account a = s.signedIn(r);
            double owed = 0;
            for (State.Order o : hk(s).orders(a.custid))
                if ("B".equals(o.side) && o.date == TradingHandlers.today())
                    owed += o.price * o.filled * buyRate(s);
            return Table.of("", "yztrans_fundid", "yztrans_moneytypedesc", "sumdebtamt", "sumpaidamt", "unpayamt")
                    .row(a.fundid, "港币", money(owed), "0.00", money(owed));
        });
        server.on(1400, 1566, (s, r) -> {
            s.signedIn(r);
            Table t = Table.of("", "marketdesc", "stktypedesc", "begineprice", "endprice", "priceunit1");
            for (double[] tick : TICKS)
                t.row("沪港通", "股票", money(tick[0]), money(tick[1]), String.format("%.3f", tick[2]));
            return t;
        });
        // the reference rates: the HKDCNY middle rate (the quotes' instrument) and the spread either side of it
        server.on(1400, 1567, (s, r) -> {
            s.signedIn(r);
            Table t = Table.of("", "marketdesc", "yztrans_moneytypedesc", "sysdate", "buyrate", "salerate", "daybuyriserate",
                    "daysaleriserate", "midrate", "nightbuyriserate", "nightsaleriserate", "settrate");
            for (String m : new String[] {"沪港通", "深港通"})
                t.row(m, "港币", String.valueOf(TradingHandlers.today()), String.format("%.4f", buyRate(s)), String.format("%.4f", saleRate(s)),
                        String.valueOf(RATE_SPREAD), String.valueOf(RATE_SPREAD), String.format("%.4f", QuoteHandlers.hkd(s)), "0.05", "0.05",
                        String.format("%.4f", QuoteHandlers.hkd(s)));
            return t;
        });
        // the daily quota of each connect and what is left of it, from the quotes' quota model (its last day)
        server.on(1400, 1563, (s, r) -> {
            s.signedIn(r);
            long[] day = QuoteHandlers.quotaDays(s).get(QuoteHandlers.quotaDays(s).size() - 1);
            Table t = Table.of("", "marketdesc", "update", "quotabal", "quotaavl", "mkttrdstatus", "quotastatus");
            long[] daily = {QuoteHandlers.HGT_DAILY, QuoteHandlers.SGT_DAILY};
            for (int i = 0; i < 2; i++)
                t.row(i == 0 ? "沪港通" : "深港通", String.valueOf(TradingHandlers.today()), String.valueOf(daily[i]), String.valueOf(daily[i] - day[i + 1]),
                        "正常交易", daily[i] > day[i + 1] ? "额度充足" : "额度用尽");
            return t;
        });
    }

    /** The price steps of HK shares: from, to, tick. */
    static final double[][] TICKS = {{0.01, 0.25, 0.001}, {0.25, 0.5, 0.005}, {0.5, 10, 0.01}, {10, 20, 0.02}, {20, 100, 0.05},
            {100, 200, 0.1}, {200, 500, 0.2}};

    /**
     * A price of 500 or more falls through to the last band's 0.2 step, unlike the HKEX spread
     * table, which uses wider steps above 500: 0.5 up to 1000, then 1, 2 and 5.
     */
    static double tick(double price) {
        for (double[] t : TICKS)
            if (price < t[1])
                return t[2];
        return TICKS[TICKS.length - 1][2];
    }

    /** The connect's targets (narrowed to stkcode when given). */
    static Table hkTargets(State state, Request req) {
        if (state.account(req) == null)
            return Table.error("请重新登录", "-1");
        Table t = Table.of("", "stkname", "stkcode", "zstrdstatusdesc", "lgtrdstatusdesc", "marketdesc", "update");
        for (State.Stock st : hk(state).stocks.values())
            if (req.get("stkcode").isEmpty() || st.code.equals(req.get("stkcode")))
                for (String m : new String[] {"沪港通", "深港通"})
                    t.row(st.name, st.code, "正常", "可买可卖", m, String.valueOf(TradingHandlers.today()));
        return t;
    }

    /** The reference rates' spread either side of the HKDCNY middle rate. */
    static final double RATE_SPREAD = 0.03;

    static double buyRate(State state) {
        return QuoteHandlers.hkd(state) * (1 + RATE_SPREAD);
    }

    static double saleRate(State state) {
        return QuoteHandlers.hkd(state) * (1 - RATE_SPREAD);
    }

    static final class Hk {
        final Map<String, State.Stock> stocks = new LinkedHashMap<>();
        /** custid -> code -> {qty, available} */
        final Map<String, Map<String, long[]>> holdings = new LinkedHashMap<>();
        final Map<String, List<State.Order>> orders = new LinkedHashMap<>();
        /** custid -> HK connect market (5, S) -> its trading right opened. */
        final Map<String, Map<String, Boolean>> rights = new LinkedHashMap<>();
        /** custid -> votes and corporate-action declarations, as their query rows. */
        final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();

        Hk() {
            for (Map<String, String> r : State.read("hk_stocks.tsv"))
                stocks.put(r.get("code"), new State.Stock(r));
            for (Map<String, String> r : State.read("hk_holdings.tsv")) {
                long q = Long.parseLong(r.get("qty"));
                of(r.get("custid")).put(r.get("code"), new long[] {q, q});
            }
            for (Map<String, String> r : State.read("hk_holders.tsv"))
                rights(r.get("custid")).put(r.get("market"), "1".equals(r.get("right")));
        }

        Map<String, Boolean> rights(String custid) {
            return rights.computeIfAbsent(custid, k -> new LinkedHashMap<>());
        }

        Map<String, long[]> of(String custid) {
            return holdings.computeIfAbsent(custid, k -> new LinkedHashMap<>());
        }

        List<State.Order> orders(String custid) {
            return orders.computeIfAbsent(custid, k -> new ArrayList<>());
        }
    }

    static final Map<State, Hk> hkStates = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static synchronized Hk hk(State state) {
        return hkStates.computeIfAbsent(state, k -> new Hk());
    }

    static String hkMarket(Request req) {
        return "S".equals(req.get("market")) ? "S" : "5";
    }

    static String hkSecuid(State.Account a, String market) {
        return a.holders.getOrDefault("S".equals(market) ? "0" : "1", "");
    }

    /** The account's HK connect holder rows (secuid, market, market name) for its holder list. */
    static List<String[]> hkHolders(State state, State.Account a) {
        List<String[]> rows = new ArrayList<>();
        for (String m : hk(state).rights(a.custid).keySet())
            rows.add(new String[] {hkSecuid(a, m), m, "5".equals(m) ? "沪港通" : "深港通"});
        return rows;
    }

    static long hkAvailable(Hk hk, State.Account a, String code) {
        long[] h = hk.of(a.custid).get(code);
        return h == null ? 0 : h[1];
    }

    /** What a sale may sell: the available shares; an odd-lot sale (4S) their odd part, less whole board lots. */
    static long hkMaxSell(Hk hk, State.Account a, State.Stock s, Request req) {
        long available = hkAvailable(hk, a, s.code);
        return "4S".equals(req.get("bsflag")) ? available % s.lotsize : available;
    }

    static long hkMaxBuy(State state, State.Account a, State.Stock s, double price) {
        if (price <= 0)
            return 0;
        return (long) Math.floor(a.available() / (price * buyRate(state) * s.lotsize) + 1e-9) * s.lotsize;
    }

    static Table hkMax(State state, Request req, boolean buy) {
        State.Account a = state.signedIn(req);
        State.Stock s = hk(state).stocks.get(req.get("stkcode"));
        if (s == null)
            return Table.error("非港股通标的", "-2");
        String market = hkMarket(req);
        long max = buy ? hkMaxBuy(state, a, s, s.last) : hkMaxSell(hk(state), a, s, req);
        // codesupport: the connects the customer holds a holder of, Shanghai's (5) before the "|" and Shenzhen's (S) after it
        Map<String, Boolean> holders = hk(state).rights(a.custid);
        Table first = Table.of("", "market", "secuid", "stkcode", "stkname", "maxstkqty", "fundavl", "calprice", "priceunit", "unit",
                "errorinfo", "codesupport").row(market, hkSecuid(a, market), s.code, s.name, String.valueOf(max), money(a.available()),
                String.format("%.2f", s.last), String.format(tick(s.last) < 0.01 ? "%.3f" : "%.2f", tick(s.last)), String.valueOf(s.lotsize),
                max > 0 ? "" : buy ? "可用资金不足" : "无可卖数量", (holders.containsKey("5") ? "5" : "") + "|" + (holders.containsKey("S") ? "S" : ""));
        Table rates = Table.of("ggtrate", "market", "buyrate", "salerate")
                .row("5", String.format("%.4f", buyRate(state)), String.format("%.4f", saleRate(state)))
                .row("S", String.format("%.4f", buyRate(state)), String.format("%.4f", saleRate(state)));
        return first.and(TradingHandlers.quoteTable("hq.zx", s)).and(rates);
    }

    static Table hkMaxAtPrice(State state, Request req) {
        State.Account a = state.signedIn(req);
        State.Stock s = hk(state).stocks.get(req.get("stkcode"));
        if (s == null)
            return Table.error("非港股通标的", "-2");
        double price = req.getDouble("price", 0);
        boolean buy = req.get("bsflag").endsWith("B");
        long max = buy ? hkMaxBuy(state, a, s, price) : hkMaxSell(hk(state), a, s, req);
        return Table.of("", "maxstkqty", "fundavl", "errorinfo").row(String.valueOf(max), money(a.available()), "");
    }

    static Table hkOrder(State state, Request req) {
        State.Account a = state.signedIn(req);
        Hk hk = hk(state);
        State.Stock s = hk.stocks.get(req.get("stkcode"));
        if (s == null)
            return Table.error("非港股通标的", "-2");
        if (!hk.rights(a.custid).getOrDefault(hkMarket(req), false))
            return Table.error("未开通" + ("S".equals(hkMarket(req)) ? "深" : "沪") + "港通交易权限", "-3");
        boolean buy = req.get("bsflag").endsWith("B");
        double price = req.getDouble("price", 0);
        long qty = (long) req.getDouble("qty", 0);
        if (price <= 0 || Math.abs(price - s.last) > s.last * 0.5)
            return Table.error("委托价格无效", "-4");
        if (qty <= 0)
            return Table.error("委托数量必须大于零", "-5");
        boolean oddLot = "4S".equals(req.get("bsflag"));
        if (!oddLot && qty % s.lotsize != 0)
            return Table.error("委托数量必须为" + s.lotsize + "的整数倍", "-6");
        if (oddLot && qty > hkMaxSell(hk, a, s, req))
            return Table.error("零股卖出数量不能超过可卖零股数量", "-9");
        if (buy && price * qty * buyRate(state) > a.available() + 1e-6)
            return Table.error("可用资金不足", "-7");
        long[] h = hk.of(a.custid).get(s.code);
        if (!buy && (h == null || h[1] < qty))
            return Table.error("可用股份不足", "-8");
        State.Order o = new State.Order(state.newId("HK"), s, buy ? "B" : "S", price, qty, TradingHandlers.today(),
                Integer.parseInt(java.time.LocalTime.now(State.clock).format(java.time.format.DateTimeFormatter.ofPattern("HHmmss"))));
        hk.orders(a.custid).add(o);
        if (buy ? price > s.last : price < s.last) {
            // a buy above the last price, or a sell below it, deals at once (HK Connect shares may be sold the same day)
            o.filled = qty;
            if (buy) {
                a.balance -= price * qty * buyRate(state);
                long[] got = hk.of(a.custid).computeIfAbsent(s.code, k -> new long[2]);
                got[0] += qty;
                got[1] += qty;
            } else {
                a.balance += price * qty * saleRate(state);
                h[0] -= qty;
                h[1] -= qty;
            }
        } else if (buy)
            a.frozen += price * qty * buyRate(state);
        else
            h[1] -= qty;
        return Table.of("", "ordersno").row(o.no);
    }

    static Table hkOrders(State state, Request req, boolean cancellable) {
        State.Account a = state.signedIn(req);
        List<State.Order> list = new ArrayList<>();
        for (State.Order o : hk(state).orders(a.custid))
            if (!cancellable || TradingHandlers.open(o))
                list.add(o);
        return TradingHandlers.orderTable(a, list);
    }

    static Table hkDeals(State state, Request req) {
        State.Account a = state.signedIn(req);
        List<State.Order> list = new ArrayList<>();
        for (State.Order o : hk(state).orders(a.custid))
            if (o.filled > 0)
                list.add(o);
        return TradingHandlers.dealTable(a, list);
    }

    /** A held HK stock has one shareholder notice (G+code) with two bills; the reply names the stock, market and holder. */
    static Table hkVoteBills(State state, Request req) {
        State.Account a = state.signedIn(req);
        State.Stock st = hk(state).stocks.get(req.get("zqdm"));
        if (st == null || hkAvailable(hk(state), a, st.code) <= 0 && hk(state).of(a.custid).get(st.code) == null)
            return Table.error("未持有该港股通股票，无可投票议案", "-1");
        String market = req.get("market").isEmpty() ? "5" : req.get("market");
        return Table.of("", "name", "market", "secuid").row(st.name, market, hkSecuid(a, market))
                .and(Table.of("", "noticesno", "billsno").row("G" + st.code, "1|2"));
    }

    static Table hkVote(State state, Request req) {
        State.Account a = state.signedIn(req);
        long[] held = hk(state).of(a.custid).get(req.get("stk_code"));
        long up = (long) req.getDouble("up_no", 0), down = (long) req.getDouble("down_no", 0), free = (long) req.getDouble("free_no", 0);
        if (held == null)
            return Table.error("未持有该港股通股票", "-1");
        if (up + down + free <= 0)
            return Table.error("请输入投票数量", "-1");
        if (up + down + free > held[0])
            return Table.error("投票数量超过持有数量", "-1");
        String sno = state.newId("TP");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("kind", "vote");
        for (String[] kv : new String[][] {{"serial_no", sno}, {"stk_code", req.get("stk_code")}, {"pub_no", req.get("pub_no")},
                {"bill_no", req.get("bill_no")}, {"up_no", String.valueOf(up)}, {"down_no", String.valueOf(down)},
                {"free_no", String.valueOf(free)}, {"occur_time", String.valueOf(TradingHandlers.today())}, {"of_satus", "已申报"},
                {"remark1", ""}})
            row.put(kv[0], kv[1]);
        hk(state).records.computeIfAbsent(a.custid, k -> new ArrayList<>()).add(row);
        return Table.of("", "serial_no").row(sno);
    }

    /** Corporate actions of a held HK stock (ywlb H63-H66, xwdm the action codes). */
    static Table hkActions(State state, Request req) {
        State.Account a = state.signedIn(req);
        State.Stock st = hk(state).stocks.get(req.get("zqdm"));
        if (st == null || hk(state).of(a.custid).get(st.code) == null)
            return Table.error("未持有该港股通股票", "-1");
        String market = req.get("market").isEmpty() ? "5" : req.get("market");
        return Table.of("", "name", "market", "secuid").row(st.name, market, hkSecuid(a, market))
                .and(Table.of("", "ywlb", "xwdm").row("H66", "X" + st.code).row("H65", "R" + st.code));
    }

    /** trust_type WT declares, CX cancels the declaration named by declare_no. */
    static Table hkDeclare(State state, Request req) {
        State.Account a = state.signedIn(req);
        List<Map<String, String>> records = hk(state).records.computeIfAbsent(a.custid, k -> new ArrayList<>());
        if (!"WT".equals(req.get("trust_type"))) {
            for (Map<String, String> r : records)
                if ("declare".equals(r.get("kind")) && r.get("serial_no").equals(req.get("declare_no")) && "已申报".equals(r.get("of_satus"))) {
                    r.put("of_satus", "已撤销");
                    return Table.of("", "serial_no").row(state.newId("CX"));
                }
            return Table.error("没有可撤销的申报", "-1");
        }
        long[] held = hk(state).of(a.custid).get(req.get("stk_code"));
        long qty = (long) req.getDouble("declare_quan", 0);
        if (held == null)
            return Table.error("未持有该港股通股票", "-1");
        if (qty <= 0 || qty > held[0])
            return Table.error("申报数量超过持有数量", "-1");
        String sno = state.newId("SB");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("kind", "declare");
        for (String[] kv : new String[][] {{"serial_no", sno}, {"stk_code", req.get("stk_code")}, {"marketdesc", "S".equals(req.get("market")) ? "深港通" : "沪港通"},
                {"trdacct", req.get("trdacct")}, {"hk_typedesc", req.get("hk_type")}, {"trust_typedesc", "申报"},
                {"org_no", req.get("org_no")}, {"declare_quan", String.valueOf(qty)}, {"of_satus", "已申报"}})
            row.put(kv[0], kv[1]);
        records.add(row);
        return Table.of("", "serial_no").row(sno);
    }

    static Table hkRecords(State state, Request req, String kind) {
        State.Account a = state.signedIn(req);
        String[] cols = "vote".equals(kind)
                ? new String[] {"serial_no", "stk_code", "pub_no", "bill_no", "up_no", "down_no", "free_no", "occur_time", "of_satus", "remark1"}
                : new String[] {"serial_no", "stk_code", "marketdesc", "trdacct", "hk_typedesc", "trust_typedesc", "org_no", "declare_quan", "of_satus"};
        Table t = Table.of("", cols);
        for (Map<String, String> r : hk(state).records.getOrDefault(a.custid, new ArrayList<>()))
            if (kind.equals(r.get("kind"))) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++)
                    row[i] = r.get(cols[i]);
                t.row(row);
            }
        return t;
    }

    static Table hkDealRows(State state, Request req, String[] columns, java.util.function.BiFunction<State.Order, State.Account, Object[]> row) {
        State.Account a = state.signedIn(req);
        Table t = new Table("");
        for (int i = 0; i < columns.length; i += 2)
            t.col(columns[i], Table.TEXT, columns[i + 1]);
        t.col("poststr", Table.TEXT, "委托编号");
        boolean detail = "1".equals(req.get("requestdetail"));
        for (State.Order o : hk(state).orders(a.custid))
            if (o.filled > 0 && (!detail || o.no.equals(req.get("poststr")))) {
                Object[] values = java.util.Arrays.copyOf(row.apply(o, a), columns.length / 2 + 1);
                values[values.length - 1] = o.no;
                t.row(values);
            }
        return t;
    }

    static Table hkCancel(State state, Request req) {
        State.Account a = state.signedIn(req);
        int success = 0, failed = 0;
        for (String no : req.get("snos").split(",")) {
            if (no.isEmpty())
                continue;
            State.Order found = null;
            for (State.Order o : hk(state).orders(a.custid))
                if (o.no.equals(no))
                    found = o;
            if (found == null || !TradingHandlers.open(found)) {
                failed++;
                continue;
            }
            long rest = found.qty - found.filled;
            if ("B".equals(found.side))
                a.frozen -= found.price * rest * buyRate(state);
            else
                hk(state).of(a.custid).get(found.stock.code)[1] += rest;
            found.cancelled = true;
            success++;
        }
        if (success == 0)
            return Table.error("没有可撤销的委托", "-9");
        return Table.of("", "success", "failed").row(String.valueOf(success), String.valueOf(failed));
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    // ---------------------------------------------------------------- business hall

    /**
     * Business hall (TradeBusinessActivity): fund freeze (1400/1603 list, 1604 tip, 1605 set/release), e-sign
     * engagement (1620 status, 1621 content), contact (1606 query, 1607 change), reserved information (1608), fund
     * account agreement (1622), fund e-contracts (245), ST/delisting trading right (259 status, 210 risk tip, 168
     * open). 1606-1608 and 1622 have no number in the app's tree; they are the numbers its new request methods use.
     */
    static void registerBusiness(StubServer server) {
        server.on(1400, 1603, HkNeeqHandlers::freezeList);
        server.on(1400, 1604, HkNeeqHandlers::freezeTip);
        server.on(1400, 1605, HkNeeqHandlers::freezeSet);
        // the e-signature engagement (1620) and the fund self-service account agreement (1622) are signed through the
        // step sign their "ans" names (BankHandlers.stepSign, 1400/2165, records the signcode)
        server.on(1400, 1620, (s, r) -> {
            State.Account a = s.signedIn(r);
            boolean signed = BankHandlers.bank(a).signed.contains("dzqmyds");
            return Table.of("", "businame", "status", "~status", "ans").row("电子签名约定书", signed ? "0" : "1", signed ? "已签署" : "未签署",
                    signed ? "" : "tc_mfuncno=1400&tc_sfuncno=2165&signcode=dzqmyds");
        });
        server.on(1400, 1621, (s, r) -> s.account(r) == null ? Table.error("请重新登录", "-1")
                : Table.of("", "type", "title", "content", "webaddr").row("T", "电子签名约定书", "本人同意以电子签名方式签署业务文件。", ""));
        server.on(1400, 1606, HkNeeqHandlers::contact);
        server.on(1400, 1607, HkNeeqHandlers::modifyContact);
        server.on(1400, 1608, (s, r) -> {
            if (s.account(r) == null)
                return Table.error("请重新登录", "-1");
            if (r.get("reserved_info").isEmpty())
                return Table.error("预留信息不能为空", "-1");
            business(s, r).reserved = r.get("reserved_info");
            return Table.of("", "retmsg").row("修改成功");
        });
        server.on(1400, 1622, (s, r) -> {
            State.Account a = s.signedIn(r);
            boolean signed = BankHandlers.bank(a).signed.contains("jjzzkhxy");
            return Table.of("", "fundid", "setdate", "status", "~status", "ans").row(a.fundid, signed ? String.valueOf(TradingHandlers.today()) : "",
                    signed ? "0" : "1", signed ? "已签署" : "未签署", signed ? "" : "tc_mfuncno=1400&tc_sfuncno=2165&signcode=jjzzkhxy");
        });
        server.on(1400, 245, HkNeeqHandlers::econtracts);
        // e-contract signing (EContractCheckActivity / EContractSignActivity): e-signature book 217, agreement texts
        // 1299 (xylx 1-4), risk match 244, e-contract 248, fund-product agreement status 294 and signature 296
        server.on(1400, 217, (s, r) -> econSign(s, r, "esign"));
        server.on(1400, 248, (s, r) -> econSign(s, r, "econ:" + r.get("fundcode")));
        server.on(1400, 296, (s, r) -> econSign(s, r, "fundpro"));
        server.on(1400, 294, (s, r) -> s.account(r) == null ? Table.error("请重新登录", "-1")
                : Table.of("", "status_5").row(business(s, r).signed.contains("fundpro") ? "0" : "1"));
        server.on(1400, 1299, (s, r) -> s.account(r) == null ? Table.error("请重新登录", "-1")
                : Table.of("", "type", "title", "content", "webaddr").row("T",
                        new String[] {"电子签名约定书", "风险揭示书", "产品合同", "产品说明书"}[Math.max(0, Math.min(3, r.getInt("xylx", 1) - 1))],
                        "本人已阅读并同意" + r.get("ofcode") + "的相关约定。", ""));
        // risk match: the level the customer's rating allows (IpoFundHandlers.tolerance) against the product's level
        // (econ_products.tsv); above it, or never rated, the disclosure and the confirmation to sign (type 1), else
        // nothing to confirm (type 0)
        server.on(1400, 244, (s, r) -> {
            State.Account a = s.signedIn(r);
            Map<String, String> p = ProductHandlers.econProduct(r.get("ofcode"));
            if (p == null)
                return Table.error("产品不存在", "-1");
            String[] rating = BankHandlers.bank(a).rating;
            int risk = Integer.parseInt(p.get("risk"));
            boolean matched = rating != null && IpoFundHandlers.tolerance(a) >= risk;
            return Table.of("", "type").row(matched ? "0" : "1")
                    .and(Table.of("", "fxpys").row("该产品风险等级为" + RISKS[risk] + "，"
                            + (rating == null ? "您尚未进行风险测评" : "高于您的风险承受能力" + rating[2]) + "。"))
                    .and(Table.of("", "khqrs").row("本人确认已知晓产品风险，自愿购买。"));
        });
        server.on(1400, 259, HkNeeqHandlers::stStatus);
        server.on(1400, 210, (s, r) -> s.account(r) == null ? Table.error("请重新登录", "-1")
                : Table.of("", "type", "title", "content", "webaddr").row("T", "风险警示股票风险揭示书", "风险警示股票价格波动大，请审慎参与。", ""));
        server.on(1400, 168, HkNeeqHandlers::stOpen);
    }

    static final class Business {
        boolean frozen;
        String reserved = "";
        final Map<String, String> contact = new LinkedHashMap<>();
        final List<String> stOpened = new ArrayList<>();
        /** Signed documents: esign, fundpro, econ:<fund code>. */
        final List<String> signed = new ArrayList<>();
    }

    static Table econSign(State state, Request req, String what) {
        if (state.account(req) == null)
            return Table.error("请重新登录", "-1");
        if ("econ:".equals(what))
            return Table.error("基金代码不能为空。", "-1");
        if (what.startsWith("econ:") && ProductHandlers.econProduct(what.substring(5)) == null)
            return Table.error("产品不存在", "-1");
        List<String> signed = business(state, req).signed;
        if (!signed.contains(what))
            signed.add(what);
        return Table.of("", "~msgok").row("签署成功");
    }

    static final String[] RISKS = {"", "低风险", "中低风险", "中风险", "中高风险", "高风险"};

    /**
     * Fund e-contracts (the products of econ_products.tsv): the list, or with ofcode the one fund's signing state (table 0)
     * and risk level (table 1).
     */
    static Table econtracts(State state, Request req) {
        State.Account a = state.signedIn(req);
        Business b = business(state, req);
        Table list = Table.of("", "ofcode", "ofname", "qsstatus", "qsdate");
        for (Map<String, String> p : State.read("econ_products.tsv")) {
            boolean s = b.signed.contains("econ:" + p.get("ofcode"));
            String day = s ? String.valueOf(TradingHandlers.today()) : "";
            if (req.get("ofcode").isEmpty())
                list.row(p.get("ofcode"), p.get("ofname"), s ? "已签署" : "未签署", day);
            else if (p.get("ofcode").equals(req.get("ofcode")))
                return Table.of("", "ofcode", "ofname", "qsstatus", "qsdate", "sno", "taacc", "tacode", "taname", "ectype", "ofstatus", "risklevel",
                        "iskh", "isqs", "risktype").row(p.get("ofcode"), p.get("ofname"), s ? "已签署" : "未签署", day,
                        "", "TA" + a.custid, p.get("tacode"), p.get("taname"), "1", "0", p.get("risk"), "1", s ? "1" : "0", "1")
                        // dzhetype 1: the e-signature book (217) is signed already, else it is the wizard's first step
                        .and(Table.of("", "type", "risklev", "dzhetype", "risklevdesc")
                                .row("0", p.get("risk"), b.signed.contains("esign") ? "1" : "0", RISKS[Integer.parseInt(p.get("risk"))]));
        }
        return req.get("ofcode").isEmpty() ? list : Table.error("产品不存在", "-1");
    }

    static final Map<State.Account, Business> businessStates = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static synchronized Business business(State state, Request req) {
        State.Account a = state.account(req);
        return a == null ? new Business() : businessStates.computeIfAbsent(a, k -> {
            Business b = new Business();
            // the customer's identity and contact of record (accounts.tsv); 1607 changes the contact
            for (Map<String, String> r : State.read("accounts.tsv"))
                if (r.get("custid").equals(k.custid))
                    for (String c : new String[] {"idno", "zip_code", "address"})
                        b.contact.put(c, r.get(c));
            b.contact.put("mobile_tel", k.phone);
            return b;
        });
    }

    static Table freezeList(State state, Request req) {
        State.Account a = state.signedIn(req);
        boolean frozen = business(state, req).frozen;
        return Table.of("", "fundid", "status", "title", "content", "showtext").row(a.fundid, frozen ? "1" : "0",
                "资金账户" + a.fundid, frozen ? "资金已冻结，不能转出与交易" : "资金正常", frozen ? "解除冻结" : "冻结资金");
    }

    static Table freezeTip(State state, Request req) {
        State.Account a = state.signedIn(req);
        boolean frozen = business(state, req).frozen;
        return Table.of("", "status", "djje", "title", "content").row(frozen ? "1" : "0", money(a.available()),
                frozen ? "解除冻结" : "冻结资金", frozen ? "确认解除资金冻结？" : "冻结后资金不能转出与交易，确认冻结？");
    }

    static Table freezeSet(State state, Request req) {
        State.Account a = state.signedIn(req);
        if (!a.fundid.equals(req.get("fundid")))
            return Table.error("资金账号不存在", "-1");
        boolean freeze = "0".equals(req.get("operation_type"));
        Business b = business(state, req);
        if (b.frozen == freeze)
            return Table.error(freeze ? "资金已冻结" : "资金未冻结", "-1");
        b.frozen = freeze;
        return Table.of("", "retmsg").row(freeze ? "冻结成功" : "解除冻结成功");
    }

    static Table contact(State state, Request req) {
        State.Account a = state.signedIn(req);
        Map<String, String> c = business(state, req).contact;
        return Table.of("", "user_code", "user_name", "id_type", "id_code", "zip_code", "address", "mobile_tel")
                .row(a.custid, a.custname, "0", c.get("idno"), c.get("zip_code"), c.get("address"), c.get("mobile_tel"));
    }

    static Table modifyContact(State state, Request req) {
        State.Account a = state.signedIn(req);
        if (!req.get("mobile_tel").matches("1\\d{10}"))
            return Table.error("手机号码不正确", "-1");
        // the SMS code 1300/2 sent to the new number (ShellHandlers)
        if (!req.get("captcha").equals(ShellHandlers.codeFor(state, req.get("mobile_tel"))))
            return Table.error("验证码错误", "-1");
        Map<String, String> c = business(state, req).contact;
        for (String k : new String[] {"zip_code", "address", "mobile_tel"})
            c.put(k, req.get(k));
        return Table.of("", "retmsg").row("修改成功");
    }

    /** One row per A-share holder: the ST/delisting right, "1" opened. */
    static Table stStatus(State state, Request req) {
        State.Account a = state.signedIn(req);
        Business b = business(state, req);
        Table rows = Table.of("", "market", "status", "~status", "secuid", "secuseq", "custid", "fundid");
        for (Map.Entry<String, String> h : a.holders.entrySet()) {
            boolean opened = b.stOpened.contains(h.getValue());
            rows.row(h.getKey(), opened ? "1" : "0", opened ? "已开通" : "未开通", h.getValue(), "0", a.custid, a.fundid);
        }
        return rows.and(Table.of("tips", "tips").row("开通风险警示板交易权限需签署风险揭示书。"));
    }

    static Table stOpen(State state, Request req) {
        State.Account a = state.signedIn(req);
        String secuid = req.get("tradeacct");
        if (!a.holders.containsValue(secuid))
            return Table.error("股东账号不存在", "-1");
        List<String> opened = business(state, req).stOpened;
        if (!opened.contains(secuid))
            opened.add(secuid);
        return Table.of("", "~msgok").row("开通成功");
    }
}
