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
    }

    public static List<Contract> contracts(State.Account a) {
        return contracts.computeIfAbsent(a, k -> new ArrayList<>());
    }

    /** The part of the credit limit not yet borrowed. */
    static double creditLeft(State.Account a) {
        double used = 0;
        for (Contract c : contracts(a))
            used += "0".equals(c.direct) ? c.fundRemain : c.stkRemain * c.stock.last;
        return CREDIT_LIMIT - used;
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
}
