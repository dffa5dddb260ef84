package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Functions of part I (margin trading). Register each one in register(), e.g.
 * server.on(1400, 6, MarginHandlers::order) with a method static Table order(State state, Request req).
 * A credit account has a credit limit; a margin buy (creditflag a) borrows the money it pays, a short sell
 * (creditflag A) borrows the shares it sells; each borrowing is an open contract (512) that uses up the limit.
 * Collateral orders (no creditflag) are ordinary orders of the credit account.
 */
public final class MarginHandlers {
    static final double CREDIT_LIMIT = 300000;
    /** The most a customer may ask the credit limit to be raised to. */
    static final double LIMIT_CEILING = 1000000;
    static final Map<State.Account, double[]> limits = new WeakHashMap<>();

    /** An open credit contract: 0 margin (fund) or 1 short (stock), what is still owed, when it falls due. */
    public static final class Contract {
        public final String sno, direct;
        public final State.Stock stock;
        public double fundRemain;
        public long stkRemain;

        Contract(String sno, String direct, State.Stock stock) {
            this.sno = sno;
            this.direct = direct;
            this.stock = stock;
        }
    }

    static final Map<State.Account, List<Contract>> contracts = new WeakHashMap<>();

    static void register(StubServer server) {
        server.on(1400, 503, MarginHandlers::maxCollateral);
        server.on(1400, 507, MarginHandlers::maxCredit);
        server.on(1400, 549, MarginHandlers::maxAtPrice);
        server.on(1400, 510, MarginHandlers::order);
        server.on(1400, 512, MarginHandlers::openContracts);
        server.on(1400, 505, MarginHandlers::fundDebt);
        server.on(1400, 511, MarginHandlers::repayCash);
        server.on(1400, 539, MarginHandlers::holders);
        server.on(1400, 508, MarginHandlers::maxRepay);
        server.on(1400, 533, MarginHandlers::limit);
        server.on(1400, 534, MarginHandlers::adjustLimit);
        server.on(1400, 521, (st, r) -> securities(st, r, "521"));
        server.on(1400, 522, (st, r) -> securities(st, r, "522"));
        server.on(1400, 523, (st, r) -> securities(st, r, "523"));
        server.on(1400, 548, (st, r) -> securities(st, r, "548"));
        server.on(1400, 524, MarginHandlers::contractHistory);
        server.on(1400, 515, MarginHandlers::assets);
    }

    public static List<Contract> contracts(State.Account a) {
        return contracts.computeIfAbsent(a, k -> new ArrayList<>());
    }

    /** The part of the credit limit not yet borrowed. */
    public static double creditLeft(State.Account a) {
        double used = 0;
        for (Contract c : contracts(a))
            used += "0".equals(c.direct) ? c.fundRemain : c.stkRemain * c.stock.last;
        return limit(a) - used;
    }

    static State.Account credit(State state, Request req) {
        State.Account a = state.account(req);
        return a != null && a.credit ? a : null;
    }

    static Table maxCollateral(State state, Request req) {
        return credit(state, req) == null ? Table.error("请重新登录信用账户", "-1") : TradingHandlers.maxAmount(state, req);
    }

    /** Margin buy: cash plus what may still be borrowed; short sell: what may still be borrowed, in shares. */
    static Table maxCredit(State state, Request req) {
        State.Account a = credit(state, req);
        if (a == null)
            return Table.error("请重新登录信用账户", "-1");
        State.Stock s = TradingHandlers.stockOf(state, req);
        if (s == null)
            return Table.error("证券代码不存在", "-2");
        double price = req.getDouble("price", s.last);
        long max = maxQty(a, s, price, req.get("creditflag"));
        return Table.of("", "market", "secuid", "maxstkqty", "fundavl", "creditavl", "calprice")
                .row(TradingHandlers.market(s), TradingHandlers.secuid(a, s), String.valueOf(max), TradingHandlers.money(a.available()),
                        TradingHandlers.money(creditLeft(a)), TradingHandlers.money(price))
                .and(TradingHandlers.quoteTable("hq.zx", s));
    }

    static long maxQty(State.Account a, State.Stock s, double price, String flag) {
        double money = "a".equals(flag) ? creditLeft(a) : "A".equals(flag) ? creditLeft(a) : a.available();
        if ("S".equals(flag) || "B".equals(flag)) {
            State.Holding h = a.holdings.get(s.key());
            return h == null ? 0 : h.available;
        }
        return price <= 0 ? 0 : (long) (money / price / s.lotsize) * s.lotsize;
    }

    static Table maxAtPrice(State state, Request req) {
        State.Account a = credit(state, req);
        if (a == null)
            return Table.error("请重新登录信用账户", "-1");
        State.Stock s = TradingHandlers.stockOf(state, req);
        if (s == null)
            return Table.error("证券代码不存在", "-2");
        String flag = req.get("creditflag");
        if (flag.isEmpty())
            return TradingHandlers.maxAtPrice(state, req);
        return Table.of("", "maxstkqty", "errorinfo").row(String.valueOf(maxQty(a, s, req.getDouble("price", s.last), flag)), "");
    }

    /** A credit order: a (margin buy) and A (short sell) open a contract; other flags are collateral orders. */
    static Table order(State state, Request req) {
        State.Account a = credit(state, req);
        if (a == null)
            return Table.error("请重新登录信用账户", "-1");
        String flag = req.get("creditflag");
        if ("B".equals(flag) || "b".equals(flag) || "3".equals(flag))
            return repayOrder(state, req, a, flag);
        if (!"a".equals(flag) && !"A".equals(flag))
            return TradingHandlers.order(state, req);
        State.Stock s = TradingHandlers.stockOf(state, req);
        if (s == null)
            return Table.error("证券代码不存在", "-2");
        double price = req.getDouble("price", 0);
        long qty = (long) req.getDouble("qty", 0);
        if (qty <= 0 || price <= 0)
            return Table.error("委托数量必须大于零", "-5");
        if (price * qty > creditLeft(a) + 1e-6)
            return Table.error("信用额度不足", "-41");
        Contract c = new Contract(state.newId("HY"), "a".equals(flag) ? "0" : "1", s);
        if ("a".equals(flag)) {
            // the borrowed money pays the buy
            a.balance += price * qty;
            int orders = a.orders.size();
            Table t = TradingHandlers.order(state, req);
            if (a.orders.size() == orders) {
                a.balance -= price * qty;
                return t;
            }
            c.fundRemain = price * qty;
            contracts(a).add(c);
            return t;
        }
        // the borrowed shares are sold; the proceeds stay on the account
        State.Order o = new State.Order(state.newId(""), s, "S", price, qty, TradingHandlers.today(), 0);
        o.filled = qty;
        a.orders.add(o);
        a.balance += price * qty;
        c.stkRemain = qty;
        contracts(a).add(c);
        return Table.of("", "ordersno").row(o.no);
    }

    /** Open contracts of one direction (creditdirect 0 margin, 1 short). */
    static Table openContracts(State state, Request req) {
        State.Account a = credit(state, req);
        if (a == null)
            return Table.error("请重新登录信用账户", "-1");
        Table t = Table.of("", "stkcode", "stkname", "market", "secuid", "exchid", "creditdirect", "fundremain", "stkremain", "enddate1",
                "poststr");
        for (Contract c : contracts(a))
            if (!req.has("creditdirect") || req.get("creditdirect").equals(c.direct))
                t.row(c.stock.code, c.stock.name, TradingHandlers.market(c.stock), TradingHandlers.secuid(a, c.stock),
                        String.valueOf(c.stock.exchid), c.direct, TradingHandlers.money(c.fundRemain), String.valueOf(c.stkRemain),
                        "20270615", c.sno);
        return t;
    }

    static double fundOwed(State.Account a) {
        double owed = 0;
        for (Contract c : contracts(a))
            owed += c.fundRemain;
        return owed;
    }

    static Table fundDebt(State state, Request req) {
        State.Account a = credit(state, req);
        if (a == null)
            return Table.error("请重新登录信用账户", "-1");
        return Table.of("", "fundavl", "ftotaldebts").row(TradingHandlers.money(a.available()), TradingHandlers.money(fundOwed(a)));
    }

    /** Repays margin debts with cash, oldest contract first, at most what is owed and what is available; the reply is what was repaid. */
    static Table repayCash(State state, Request req) {
        State.Account a = credit(state, req);
        if (a == null)
            return Table.error("请重新登录信用账户", "-1");
        double amount = req.getDouble("fundeffect", 0);
        if (amount <= 0)
            return Table.error("还款金额必须大于0", "-42");
        if (amount > a.available() + 1e-6)
            return Table.error("可用资金不足", "-43");
        double left = Math.min(amount, fundOwed(a));
        double paid = left;
        for (Contract c : contracts(a)) {
            double part = Math.min(left, c.fundRemain);
            c.fundRemain -= part;
            left -= part;
        }
        contracts(a).removeIf(c -> "0".equals(c.direct) && c.fundRemain < 0.005);
        a.balance -= paid;
        return Table.of("", "fundeffect").row(TradingHandlers.money(paid));
    }

    static Table holders(State state, Request req) {
        State.Account a = credit(state, req);
        if (a == null)
            return Table.error("请重新登录信用账户", "-1");
        Table t = Table.of("", "secuid", "market", "~market", "secuseq", "name", "custid");
        for (Map.Entry<String, String> h : a.holders.entrySet())
            t.row(h.getValue(), h.getKey(), "0".equals(h.getKey()) ? "深A" : "沪A", "0", a.custname, a.custid);
        return t;
    }

    static double limit(State.Account a) {
        return limits.computeIfAbsent(a, k -> new double[]{CREDIT_LIMIT})[0];
    }

    static long stockOwed(State.Account a, State.Stock s) {
        long owed = 0;
        for (Contract c : contracts(a))
            if (c.stock == s)
                owed += c.stkRemain;
        return owed;
    }

    /** Pays back borrowed shares of s, oldest contract first; returns how many were repaid. */
    static long repayStock(State.Account a, State.Stock s, long qty) {
        long left = qty;
        for (Contract c : contracts(a)) {
            if (c.stock != s)
                continue;
            long part = Math.min(left, c.stkRemain);
            c.stkRemain -= part;
            left -= part;
        }
        contracts(a).removeIf(c -> "1".equals(c.direct) && c.stkRemain == 0);
        return qty - left;
    }

    /** Pays back borrowed money, oldest contract first; returns what was repaid. */
    static double repayFund(State.Account a, double amount) {
        double left = Math.min(amount, fundOwed(a));
        double paid = left;
        for (Contract c : contracts(a)) {
            double part = Math.min(left, c.fundRemain);
            c.fundRemain -= part;
            left -= part;
        }
        contracts(a).removeIf(c -> "0".equals(c.direct) && c.fundRemain < 0.005);
        return paid;
    }

    /** B buy to return shares, b sell to repay money, 3 return held shares directly: the most that may be ordered. */
    static Table maxRepay(State state, Request req) {
        State.Account a = credit(state, req);
        if (a == null)
            return Table.error("请重新登录信用账户", "-1");
        State.Stock s = TradingHandlers.stockOf(state, req);
        if (s == null)
            return Table.error("证券代码不存在", "-2");
        String flag = req.get("creditflag");
        State.Holding h = a.holdings.get(s.key());
        long held = h == null ? 0 : h.available, owed = stockOwed(a, s), max;
        if ("B".equals(flag))
            max = Math.min((long) (a.available() / s.last / s.lotsize) * s.lotsize, (owed + s.lotsize - 1) / s.lotsize * s.lotsize);
        else if ("3".equals(flag))
            max = Math.min(held, owed);
        else
            max = held;
        return Table.of("", "market", "secuid", "maxstkqty", "stkremain", "fundavl", "calprice")
                .row(TradingHandlers.market(s), TradingHandlers.secuid(a, s), String.valueOf(max), String.valueOf(owed),
                        TradingHandlers.money(a.available()), TradingHandlers.money(s.last))
                .and(TradingHandlers.quoteTable("hq.zx", s));
    }

    static Table repayOrder(State state, Request req, State.Account a, String flag) {
        State.Stock s = TradingHandlers.stockOf(state, req);
        if (s == null)
            return Table.error("证券代码不存在", "-2");
        long qty = (long) req.getDouble("qty", 0);
        State.Holding h = a.holdings.get(s.key());
        if ("3".equals(flag)) {
            if (qty <= 0 || h == null || qty > h.available)
                return Table.error("可用股份不足", "-8");
            if (qty > stockOwed(a, s))
                return Table.error("还券数量超过融券负债", "-44");
            repayStock(a, s, qty);
            h.available -= qty;
            h.qty -= qty;
            return Table.of("", "ordersno").row(state.newId(""));
        }
        int orders = a.orders.size();
        Table t = TradingHandlers.order(state, req);
        if (a.orders.size() == orders)
            return t;
        State.Order o = a.orders.get(orders);
        if (o.filled > 0) {
            if ("B".equals(flag)) {
                long back = repayStock(a, s, o.filled);
                State.Holding bought = a.holdings.get(s.key());
                bought.qty -= back;
                bought.available = Math.min(bought.available, bought.qty);
            } else {
                a.balance -= repayFund(a, o.price * o.filled);
            }
        }
        return t;
    }

    static Table limit(State state, Request req) {
        State.Account a = credit(state, req);
        if (a == null)
            return Table.error("请重新登录信用账户", "-1");
        String l = TradingHandlers.money(limit(a));
        return Table.of("", "fundid", "dqrzed", "dqrqed", "sxedsx", "dqsxed")
                .row(a.fundid, l, l, TradingHandlers.money(LIMIT_CEILING), l);
    }

    /** A new total limit between what is already borrowed and the ceiling takes effect at once. */
    static Table adjustLimit(State state, Request req) {
        State.Account a = credit(state, req);
        if (a == null)
            return Table.error("请重新登录信用账户", "-1");
        double wanted = req.getDouble("ap_alllimitamt", -1);
        double used = limit(a) - creditLeft(a);
        if (wanted < used || wanted > LIMIT_CEILING)
            return Table.error("申请额度须在已用额度与额度上限之间", "-45");
        limits.get(a)[0] = wanted;
        return Table.of("", "~msgok").row("额度调整申请已受理");
    }

    /** Short-sell quota per stock: the broker lends up to 100000 shares of each, less what is already lent. */
    static long lendable(State.Account a, State.Stock s) {
        return Math.max(0, 100000 - stockOwed(a, s));
    }

    /**
     * The credit security lists, all stocks (no indexes): 522 targets (creditdirect 1 with avlstk=1: only those still
     * lendable), 521 collateral with its pledge rate, 523 short-sell quota; 548 searches them by code (type 1) or name
     * (type 2). 20 rows a page after poststr (the row number).
     */
    static Table securities(State state, Request req, String fn) {
        State.Account a = credit(state, req);
        if (a == null)
            return Table.error("请重新登录信用账户", "-1");
        Table t = Table.of("", "stkcode", "stkname", "market", "marginrate_fund", "creditfund_ctrl", "marginrate_stk", "creditstk_ctrl",
                "stkavl", "pledgerate", "poststr");
        String pattern = req.get("pattern");
        int after = req.getInt("poststr", 0), count = req.getInt("count", 20), n = 0, i = 0;
        for (State.Stock s : state.stocks.values()) {
            // indexes (classid below 100) are not tradable
            if (s.classid < 100)
                continue;
            i++;
            if (i <= after || n >= count)
                continue;
            if ("548".equals(fn) && !("1".equals(req.get("type")) ? s.code.startsWith(pattern) : s.name.contains(pattern)))
                continue;
            if ("1".equals(req.get("avlstk")) && lendable(a, s) == 0)
                continue;
            t.row(s.code, s.name, TradingHandlers.market(s), "1.00", "0", "1.00", "0", String.valueOf(lendable(a, s)), "0.70",
                    String.valueOf(i));
            n++;
        }
        return t;
    }

    /** Contracts (524): lifestatus=1 the open ones, else those already paid off, by direction (creditdirect). */
    static Table contractHistory(State state, Request req) {
        State.Account a = credit(state, req);
        if (a == null)
            return Table.error("请重新登录信用账户", "-1");
        Table t = Table.of("", "stkcode", "stkname", "market", "creditdirect", "credit_direct_desc", "orderdate", "enddate1", "matchqty",
                "clearamt", "fundremain", "stkremain", "poststr");
        if (!"1".equals(req.get("lifestatus")))
            return t;
        for (Contract c : contracts(a))
            if (!req.has("creditdirect") || req.get("creditdirect").equals(c.direct))
                t.row(c.stock.code, c.stock.name, TradingHandlers.market(c.stock), c.direct, "0".equals(c.direct) ? "融资" : "融券",
                        String.valueOf(TradingHandlers.today()), "20270615", String.valueOf(c.stkRemain), TradingHandlers.money(c.fundRemain),
                        TradingHandlers.money(c.fundRemain), String.valueOf(c.stkRemain), c.sno);
        return t;
    }

    /** Credit assets: the summary, or with detail=1 three described tables (综合, 融资, 融券) for the breakdown tabs. */
    static Table assets(State state, Request req) {
        State.Account a = credit(state, req);
        if (a == null)
            return Table.error("请重新登录信用账户", "-1");
        double stocks = 0, stockDebt = 0;
        for (State.Holding h : a.holdings.values())
            stocks += h.qty * h.stock.last;
        for (Contract c : contracts(a))
            stockDebt += c.stkRemain * c.stock.last;
        double fundDebt = fundOwed(a), asset = a.balance + stocks;
        String m = TradingHandlers.money(asset), net = TradingHandlers.money(asset - fundDebt - stockDebt);
        if (!"1".equals(req.get("detail")))
            return Table.of("", "asset", "zhjzc", "ftotaldebts", "dtotaldebts", "marketvalue", "fundbal", "stkvalue")
                    .row(m, net, TradingHandlers.money(fundDebt), TradingHandlers.money(stockDebt), TradingHandlers.money(stocks),
                            TradingHandlers.money(a.balance), TradingHandlers.money(stocks));
        return new Table("zh").col("asset", Table.TEXT, "总资产").col("zhjzc", Table.TEXT, "净资产").col("creditleft", Table.TEXT, "可用额度")
                .row(m, net, TradingHandlers.money(creditLeft(a)))
                .and(new Table("rz").col("ftotaldebts", Table.TEXT, "融资负债").col("fundbal", Table.TEXT, "资金余额")
                        .row(TradingHandlers.money(fundDebt), TradingHandlers.money(a.balance)))
                .and(new Table("rq").col("dtotaldebts", Table.TEXT, "融券负债").col("stkvalue", Table.TEXT, "证券市值")
                        .row(TradingHandlers.money(stockDebt), TradingHandlers.money(stocks)));
    }
}
