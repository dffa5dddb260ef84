package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Margin trading functions, registered in register() as credit(MarginHandlers::f) with a method
 * static Table f(State state, Request req, State.Account a) of the credit account a.
 * A credit account has a credit limit; a margin buy (creditflag a) borrows the money it pays, a short sell
 * (creditflag A) borrows the shares it sells; each borrowing is an open contract (512) that uses up the limit.
 * Collateral orders (creditflag 6/7) are ordinary orders of the credit account. A contract paid off is closed
 * (524 lifestatus=1 lists those). Collateral transfers move shares between the credit account and the customer's
 * ordinary account (its holdings seeded from stubs/data/margin_common_holdings.tsv).
 */
public final class MarginHandlers {
    static final double CREDIT_LIMIT = 300000;
    /** The most a customer may ask the credit limit to be raised to. */
    static final double LIMIT_CEILING = 1000000;
    static final Map<State.Account, double[]> limits = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    /** A credit contract: 0 margin (fund) or 1 short (stock), what is still owed, when it falls due. */
    public static final class Contract {
        public final String sno, direct;
        public final State.Stock stock;
        public double fundRemain;
        public long stkRemain;
        /** The deal it was opened by. */
        final long qty;
        final double price;
        /** Opened, falls due (six months later) and paid off (0 while open), as yyyymmdd. */
        final int date;
        int end, closed;
        /** The repayment priority set by the customer (0 none); whether its term was already extended once. */
        int prior;
        boolean extended;

        public Contract(String sno, String direct, State.Stock stock, long qty, double price) {
            this.sno = sno;
            this.direct = direct;
            this.stock = stock;
            this.qty = qty;
            this.price = price;
            date = TradingHandlers.today();
            end = day(LocalDate.now(State.clock).plusMonths(6));
            if ("0".equals(direct))
                fundRemain = qty * price;
            else
                stkRemain = qty;
        }
    }

    static final Map<State.Account, List<Contract>> contracts = java.util.Collections.synchronizedMap(new WeakHashMap<>()), closedContracts = java.util.Collections.synchronizedMap(new WeakHashMap<>());
    /** Term extension applications (527) by account: {sno of the application, contract sno, date applied}. */
    static final Map<State.Account, List<String[]>> extensions = java.util.Collections.synchronizedMap(new WeakHashMap<>());
    /** The ordinary account beside each credit account. */
    static final Map<State.Account, State.Account> commonAccounts = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static int day(LocalDate d) {
        return Integer.parseInt(d.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    static void register(StubServer server) {
        server.on(1400, 503, credit(MarginHandlers::maxCollateral));
        server.on(1400, 507, credit(MarginHandlers::maxCredit));
        server.on(1400, 549, credit(MarginHandlers::maxAtPrice));
        server.on(1400, 510, credit(MarginHandlers::order));
        server.on(1400, 512, credit(MarginHandlers::openContracts));
        server.on(1400, 505, credit(MarginHandlers::fundDebt));
        server.on(1400, 511, credit(MarginHandlers::repayCash));
        server.on(1400, 539, credit(MarginHandlers::holders));
        server.on(1400, 508, credit(MarginHandlers::maxRepay));
        server.on(1400, 533, credit(MarginHandlers::limit));
        server.on(1400, 534, credit(MarginHandlers::adjustLimit));
        for (int fn : new int[]{521, 522, 523, 548})
            server.on(1400, fn, credit((st, r, a) -> securities(st, r, a, String.valueOf(fn))));
        server.on(1400, 524, credit(MarginHandlers::contractHistory));
        server.on(1400, 515, credit(MarginHandlers::assets));
        server.on(1400, 525, credit(MarginHandlers::maxTransfer));
        // an expired session is errcode 5001 to the holding picker
        server.on(1400, 546, (st, r) -> credit(st, r) == null ? Table.error("请重新登录信用账户", "5001")
                : TradingHandlers.positions(common(st, credit(st, r)), r));
        server.on(1400, 526, credit(MarginHandlers::extendable));
        server.on(1400, 527, credit(MarginHandlers::extend));
        server.on(1400, 528, credit(MarginHandlers::extensionRecords));
        server.on(1400, 554, credit(MarginHandlers::priorities));
        server.on(1400, 555, credit(MarginHandlers::setPriorities));
    }

    /** A function of the credit account it is asked for. */
    interface CreditFunction {
        Table apply(State state, Request req, State.Account a);
    }

    /** Answers 请重新登录信用账户 unless the session is a credit account's. */
    static StubServer.Handler credit(CreditFunction f) {
        return (state, req) -> {
            State.Account a = credit(state, req);
            return a == null ? Table.error("请重新登录信用账户", "-1") : f.apply(state, req, a);
        };
    }

    /** Open contracts in the order repayments pay them: those given a priority first (1, 2, ...), then the oldest. */
    static List<Contract> repayOrder(State.Account a) {
        List<Contract> order = new ArrayList<>(contracts(a));
        order.sort((x, y) -> Integer.compare(x.prior == 0 ? Integer.MAX_VALUE : x.prior, y.prior == 0 ? Integer.MAX_VALUE : y.prior));
        return order;
    }

    /** Moves the contracts paid off to the closed ones. */
    public static void settle(State.Account a) {
        for (Contract c : new ArrayList<>(contracts(a)))
            if (c.fundRemain < 0.005 && c.stkRemain == 0) {
                c.closed = TradingHandlers.today();
                contracts(a).remove(c);
                closedContracts.computeIfAbsent(a, k -> new ArrayList<>()).add(c);
            }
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

    /** Collateral buy (creditflag 6) or sell (7): the ordinary maximum of the credit account. */
    static Table maxCollateral(State state, Request req, State.Account a) {
        if ("7".equals(req.get("creditflag")))
            req.params.put("bsflag", "S");
        return TradingHandlers.maxAmount(state, req);
    }

    /** Margin buy: cash plus what may still be borrowed; short sell: what may still be borrowed, in shares. */
    static Table maxCredit(State state, Request req, State.Account a) {
        State.Stock s = TradingHandlers.stockOf(state, req);
        if (s == null)
            return Table.error("证券代码不存在", "-2");
        double price = req.getDouble("price", s.last);
        long max = maxQty(a, s, price, req.get("creditflag"));
        // the margin ratio is the target lists' one (margin_securities.tsv); a short sell's credit is in shares, beside the quota still lendable
        return Table.of("", "market", "secuid", "maxstkqty", "fundavl", "creditavl", "marginrate", "stkavl", "calprice")
                .row(TradingHandlers.market(s), TradingHandlers.secuid(a, s), String.valueOf(max), TradingHandlers.money(a.available()),
                        "A".equals(req.get("creditflag")) ? String.valueOf(max) : TradingHandlers.money(creditLeft(a)),
                        security(s, "A".equals(req.get("creditflag")) ? "marginrate_stk" : "marginrate_fund"),
                        String.valueOf(lendable(a, s)), TradingHandlers.money(price))
                .and(TradingHandlers.quoteTable("hq.zx", s));
    }

    /** The sells (7 collateral, b to repay) sell held shares; a and A borrow within the limit (A within the quota); B buys back at most what is owed. */
    static long maxQty(State.Account a, State.Stock s, double price, String flag) {
        if ("7".equals(flag) || "b".equals(flag)) {
            State.Holding h = a.holdings.get(s.key());
            return h == null ? 0 : h.available;
        }
        double money = "a".equals(flag) || "A".equals(flag) ? creditLeft(a) : a.available();
        long max = price <= 0 ? 0 : (long) (money / price / s.lotsize) * s.lotsize;
        if ("A".equals(flag))
            return Math.min(max, lendable(a, s) / s.lotsize * s.lotsize);
        return "B".equals(flag) ? Math.min(max, (stockOwed(a, s) + s.lotsize - 1) / s.lotsize * s.lotsize) : max;
    }

    static Table maxAtPrice(State state, Request req, State.Account a) {
        State.Stock s = TradingHandlers.stockOf(state, req);
        if (s == null)
            return Table.error("证券代码不存在", "-2");
        String flag = req.get("creditflag");
        if (flag.isEmpty())
            return TradingHandlers.maxAtPrice(state, req);
        return Table.of("", "maxstkqty", "errorinfo").row(String.valueOf(maxQty(a, s, req.getDouble("price", s.last), flag)), "");
    }

    /** A credit order: a (margin buy) and A (short sell) open a contract; other flags are collateral orders. */
    static Table order(State state, Request req, State.Account a) {
        String flag = req.get("creditflag");
        if ("0s".equals(req.get("bsflag")) || "0t".equals(req.get("bsflag")))
            return transfer(state, req, a);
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
        if ("A".equals(flag) && qty > lendable(a, s))
            return Table.error("可融券数量不足", "-48");
        Contract c = new Contract(state.newId("HY"), "a".equals(flag) ? "0" : "1", s, qty, price);
        if ("a".equals(flag)) {
            // the borrowed money pays the buy
            a.balance += price * qty;
            int orders = a.orders.size();
            Table t = TradingHandlers.order(state, req);
            if (a.orders.size() == orders) {
                a.balance -= price * qty;
                return t;
            }
            contracts(a).add(c);
            return t;
        }
        // the borrowed shares are sold; the proceeds stay on the account
        State.Order o = new State.Order(state.newId(""), s, "S", price, qty, TradingHandlers.today(), 0);
        o.filled = qty;
        a.orders.add(o);
        a.balance += price * qty;
        contracts(a).add(c);
        return Table.of("", "ordersno").row(o.no);
    }

    /** Open contracts of one direction (creditdirect 0 margin, 1 short); with requestdetail=1 the one of poststr, described. */
    static Table openContracts(State state, Request req, State.Account a) {
        if ("1".equals(req.get("requestdetail")))
            return detail(a, req.get("poststr"));
        Table t = Table.of("", "stkcode", "stkname", "market", "secuid", "exchid", "classid", "creditdirect", "fundremain", "stkremain",
                "enddate1", "poststr");
        for (Contract c : contracts(a))
            if (!req.has("creditdirect") || req.get("creditdirect").equals(c.direct))
                t.row(c.stock.code, c.stock.name, TradingHandlers.market(c.stock), TradingHandlers.secuid(a, c.stock),
                        String.valueOf(c.stock.exchid), String.valueOf(c.stock.classid), c.direct, TradingHandlers.money(c.fundRemain),
                        String.valueOf(c.stkRemain), String.valueOf(c.end), c.sno);
        return t;
    }

    static Contract find(List<Contract> list, String sno) {
        for (Contract c : list)
            if (c.sno.equals(sno))
                return c;
        return null;
    }

    /** One contract, open or closed, as a described row (the label-value detail pages). */
    static Table detail(State.Account a, String sno) {
        Contract c = find(contracts(a), sno);
        if (c == null)
            c = find(closedContracts.getOrDefault(a, new ArrayList<>()), sno);
        if (c == null)
            return Table.error("合约不存在", "-46");
        boolean fund = "0".equals(c.direct);
        return new Table("").col("sno", Table.TEXT, "合约编号").col("stkname", Table.TEXT, "证券名称").col("stkcode", Table.TEXT, "证券代码")
                .col("credit_direct_desc", Table.TEXT, "合约类型").col("orderdate", Table.TEXT, "开仓日期").col("matchqty", Table.TEXT, "成交数量")
                .col("matchamt", Table.TEXT, "成交金额").col("fundremain", Table.TEXT, "未还金额").col("stkremain", Table.TEXT, "未还数量")
                .col("enddate1", Table.TEXT, "到期日期").col("prior", Table.TEXT, "偿还顺序").col("poststr", Table.TEXT, "")
                .row(c.sno, c.stock.name, c.stock.code, fund ? "融资" : "融券", String.valueOf(c.date), String.valueOf(c.qty),
                        TradingHandlers.money(c.qty * c.price), TradingHandlers.money(c.fundRemain), String.valueOf(c.stkRemain),
                        c.closed == 0 ? String.valueOf(c.end) : "已了结 " + c.closed, String.valueOf(c.prior), c.sno);
    }

    static double fundOwed(State.Account a) {
        double owed = 0;
        for (Contract c : contracts(a))
            owed += c.fundRemain;
        return owed;
    }

    static Table fundDebt(State state, Request req, State.Account a) {
        return Table.of("", "fundavl", "ftotaldebts").row(TradingHandlers.money(a.available()), TradingHandlers.money(fundOwed(a)));
    }

    /** Repays margin debts with cash, in repayment order, at most what is owed and what is available; the reply is what was repaid. */
    static Table repayCash(State state, Request req, State.Account a) {
        double amount = req.getDouble("fundeffect", 0);
        if (amount <= 0)
            return Table.error("还款金额必须大于0", "-42");
        if (amount > a.available() + 1e-6)
            return Table.error("可用资金不足", "-43");
        double paid = repayFund(a, amount);
        a.balance -= paid;
        return Table.of("", "fundeffect").row(TradingHandlers.money(paid));
    }

    static Table holders(State state, Request req, State.Account a) {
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

    /** Pays back borrowed shares of s, in repayment order; returns how many were repaid. */
    static long repayStock(State.Account a, State.Stock s, long qty) {
        long left = qty;
        for (Contract c : repayOrder(a)) {
            if (c.stock != s)
                continue;
            long part = Math.min(left, c.stkRemain);
            c.stkRemain -= part;
            left -= part;
        }
        settle(a);
        return qty - left;
    }

    /** Pays back borrowed money, in repayment order; returns what was repaid. */
    static double repayFund(State.Account a, double amount) {
        double left = Math.min(amount, fundOwed(a));
        double paid = left;
        for (Contract c : repayOrder(a)) {
            double part = Math.min(left, c.fundRemain);
            c.fundRemain -= part;
            left -= part;
        }
        settle(a);
        return paid;
    }

    /** B buy to return shares, b sell to repay money, 3 return held shares directly: the most that may be ordered. */
    static Table maxRepay(State state, Request req, State.Account a) {
        State.Stock s = TradingHandlers.stockOf(state, req);
        if (s == null)
            return Table.error("证券代码不存在", "-2");
        String flag = req.get("creditflag");
        State.Holding h = a.holdings.get(s.key());
        long held = h == null ? 0 : h.available, owed = stockOwed(a, s), max;
        if ("3".equals(flag))
            max = Math.min(held, owed);
        else
            max = maxQty(a, s, s.last, flag);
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

    static Table limit(State state, Request req, State.Account a) {
        String l = TradingHandlers.money(limit(a));
        return Table.of("", "fundid", "dqrzed", "dqrqed", "sxedsx", "dqsxed")
                .row(a.fundid, l, l, TradingHandlers.money(LIMIT_CEILING), l);
    }

    /** A new total limit between what is already borrowed and the ceiling takes effect at once. */
    static Table adjustLimit(State state, Request req, State.Account a) {
        double wanted = req.getDouble("ap_alllimitamt", -1);
        double used = limit(a) - creditLeft(a);
        if (wanted < used || wanted > LIMIT_CEILING)
            return Table.error("申请额度须在已用额度与额度上限之间", "-45");
        limits.get(a)[0] = wanted;
        return Table.of("", "~msgok").row("额度调整申请已受理");
    }

    /**
     * The credit securities (stubs/data/margin_securities.tsv), each collateral and a target of both directions: the margin
     * ratios of margin buys (marginrate_fund) and short sells (marginrate_stk), the pledge rate, the shares the broker lends (quota).
     */
    static final List<Map<String, String>> SECURITIES = State.read("margin_securities.tsv");

    /** A column of a stock's credit security row ("" when it is none). */
    static String security(State.Stock s, String column) {
        for (Map<String, String> r : SECURITIES)
            if ((r.get("code") + "." + r.get("exchid")).equals(s.key()))
                return r.get(column);
        return "";
    }

    /** Short-sell quota per stock: its seeded quota less what is already lent. */
    static long lendable(State.Account a, State.Stock s) {
        String quota = security(s, "quota");
        return Math.max(0, (quota.isEmpty() ? 0 : Long.parseLong(quota)) - stockOwed(a, s));
    }

    /**
     * The credit security lists: 521 collateral with its pledge rate, 522 targets with their margin ratios (avlstk=1: only
     * those still lendable), 523 the quota left to lend; 548 searches the list of its functype (1 = 521, 3 = 523, else 522)
     * by code (type 1) or name (type 2). 20 rows a page after poststr (the row number).
     */
    static Table securities(State state, Request req, State.Account a, String fn) {
        String list = !"548".equals(fn) ? fn : "1".equals(req.get("functype")) ? "521" : "3".equals(req.get("functype")) ? "523" : "522";
        Table t = "521".equals(list) ? Table.of("", "stkcode", "stkname", "market", "pledgerate", "poststr")
                : "523".equals(list) ? Table.of("", "stkcode", "stkname", "market", "stkavl", "poststr")
                : Table.of("", "stkcode", "stkname", "market", "marginrate_fund", "creditfund_ctrl", "marginrate_stk", "creditstk_ctrl",
                        "stkavl", "poststr");
        String pattern = req.get("pattern");
        int after = req.getInt("poststr", 0), count = req.getInt("count", 20), n = 0, i = 0;
        for (Map<String, String> r : SECURITIES) {
            State.Stock s = state.stocks.get(r.get("code") + "." + r.get("exchid"));
            i++;
            if (i <= after || n >= count)
                continue;
            if ("548".equals(fn) && !("1".equals(req.get("type")) ? s.code.startsWith(pattern) : s.name.contains(pattern)))
                continue;
            if ("1".equals(req.get("avlstk")) && lendable(a, s) == 0)
                continue;
            String market = TradingHandlers.market(s), left = String.valueOf(lendable(a, s));
            if ("521".equals(list))
                t.row(s.code, s.name, market, r.get("pledgerate"), String.valueOf(i));
            else if ("523".equals(list))
                t.row(s.code, s.name, market, left, String.valueOf(i));
            else
                t.row(s.code, s.name, market, r.get("marginrate_fund"), "0", r.get("marginrate_stk"), "0", left, String.valueOf(i));
            n++;
        }
        return t;
    }

    /**
     * Contracts (524): lifestatus=1 those paid off (closed between begindate and enddate when given), else the open ones, by
     * direction, count a page after the contract poststr; with requestdetail=1 the one of poststr, described.
     */
    static Table contractHistory(State state, Request req, State.Account a) {
        if ("1".equals(req.get("requestdetail")))
            return detail(a, req.get("poststr"));
        Table t = Table.of("", "stkcode", "stkname", "market", "creditdirect", "credit_direct_desc", "orderdate", "enddate1", "matchqty",
                "clearamt", "fundremain", "stkremain", "poststr");
        boolean closed = "1".equals(req.get("lifestatus")), after = req.get("poststr").isEmpty();
        for (Contract c : closed ? closedContracts.getOrDefault(a, new ArrayList<>()) : contracts(a))
            if (!after)
                after = c.sno.equals(req.get("poststr"));
            else if (t.rowCount() < req.getInt("count", 999) && (!req.has("creditdirect") || req.get("creditdirect").equals(c.direct))
                    && (!closed || req.getInt("begindate", 0) <= c.closed && c.closed <= req.getInt("enddate", 99999999)))
                t.row(c.stock.code, c.stock.name, TradingHandlers.market(c.stock), c.direct, "0".equals(c.direct) ? "融资" : "融券",
                        String.valueOf(c.date), String.valueOf(closed ? c.closed : c.end), String.valueOf(c.qty),
                        TradingHandlers.money(c.qty * c.price), TradingHandlers.money(c.fundRemain), String.valueOf(c.stkRemain), c.sno);
        return t;
    }

    /** The customer's ordinary account beside the credit one: same customer and holders, its own holdings. */
    static State.Account common(State state, State.Account a) {
        return commonAccounts.computeIfAbsent(a, k -> {
            State.Account c = new State.Account(new HashMap<>(Map.of("custid", a.custid, "password", a.password, "custname", a.custname,
                    "orgid", a.orgid, "orgname", a.orgname, "phone", a.phone, "fundid", a.fundid, "balance", "0", "credit", "0")));
            c.holders.putAll(a.holders);
            for (Map<String, String> r : State.read("margin_common_holdings.tsv"))
                if (r.get("custid").equals(a.custid)) {
                    State.Stock s = state.stocks.get(r.get("code") + "." + r.get("exchid"));
                    c.holdings.put(s.key(), new State.Holding(s, Long.parseLong(r.get("qty")), Double.parseDouble(r.get("cost"))));
                }
            return c;
        });
    }

    static double stockValue(State.Account a) {
        double value = 0;
        for (State.Holding h : a.holdings.values())
            value += h.qty * h.stock.last;
        return value;
    }

    static double stockDebt(State.Account a) {
        double debt = 0;
        for (Contract c : contracts(a))
            debt += c.stkRemain * c.stock.last;
        return debt;
    }

    /** Shares of s that may be moved: in (creditflag 0) the ordinary account's; out (1) the collateral that keeps the assets at 300% of the debts. */
    static long transferable(State state, State.Account a, State.Stock s, String flag) {
        State.Holding h = ("0".equals(flag) ? common(state, a) : a).holdings.get(s.key());
        long held = h == null ? 0 : h.available;
        double debt = fundOwed(a) + stockDebt(a);
        if ("0".equals(flag) || debt == 0)
            return held;
        return Math.max(0, Math.min(held, (long) ((a.balance + stockValue(a) - 3 * debt) / s.last)));
    }

    static Table maxTransfer(State state, Request req, State.Account a) {
        State.Stock s = TradingHandlers.stockOf(state, req);
        if (s == null)
            return Table.error("证券代码不存在", "-2");
        return Table.of("", "market", "secuid", "maxstkqty", "pledgerate", "errorinfo")
                .row(TradingHandlers.market(s), TradingHandlers.secuid(a, s), String.valueOf(transferable(state, a, s, req.get("creditflag"))),
                        security(s, "pledgerate"), "")
                .and(TradingHandlers.quoteTable("hq.zx", s));
    }

    /** Collateral transfer (bsflag 0s in from the ordinary account, 0t out to it): the shares move at their cost, free to sell. */
    static Table transfer(State state, Request req, State.Account a) {
        State.Stock s = TradingHandlers.stockOf(state, req);
        if (s == null)
            return Table.error("证券代码不存在", "-2");
        long qty = (long) req.getDouble("qty", 0);
        String flag = "0s".equals(req.get("bsflag")) ? "0" : "1";
        if (qty <= 0 || qty > transferable(state, a, s, flag))
            return Table.error("0".equals(flag) ? "可划转数量不足" : "划出后维持担保比例将低于300%", "-47");
        State.Account from = "0".equals(flag) ? common(state, a) : a, to = "0".equals(flag) ? a : common(state, a);
        State.Holding h = from.holdings.get(s.key()), moved = to.holdings.get(s.key());
        h.qty -= qty;
        h.available -= qty;
        if (h.qty == 0)
            from.holdings.remove(s.key());
        if (moved == null)
            to.holdings.put(s.key(), moved = new State.Holding(s, 0, h.cost));
        moved.cost = (moved.cost * moved.qty + h.cost * qty) / (moved.qty + qty);
        moved.qty += qty;
        moved.available += qty;
        return Table.of("", "ordersno").row(state.newId(""));
    }

    /** Open contracts whose term may still be extended (once each). */
    static Table extendable(State state, Request req, State.Account a) {
        Table t = Table.of("", "stkname", "stkcode", "market", "of_sno", "orderdate", "enddate1", "fundremain", "fee1", "credit_direct",
                "credit_direct_desc", "matchqty", "matchamt", "clearamt", "lastdate", "yztrans_fundid");
        for (Contract c : contracts(a))
            if (!c.extended)
                t.row(c.stock.name, c.stock.code, TradingHandlers.market(c.stock), c.sno, String.valueOf(c.date), String.valueOf(c.end),
                        TradingHandlers.money(c.fundRemain), TradingHandlers.money(interest(c)), c.direct, "0".equals(c.direct) ? "融资" : "融券",
                        String.valueOf(c.qty), TradingHandlers.money(c.qty * c.price), TradingHandlers.money(c.qty * c.price),
                        String.valueOf(c.end), a.fundid);
        return t;
    }

    /** Interest so far: a year's 8.35% (money) or 10.35% (shares, at their value) over 360 days, per day since opening. */
    static double interest(Contract c) {
        long days = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.parse(String.valueOf(c.date), DateTimeFormatter.BASIC_ISO_DATE),
                LocalDate.now(State.clock));
        return "0".equals(c.direct) ? c.fundRemain * 0.0835 * days / 360 : c.stkRemain * c.stock.last * 0.1035 * days / 360;
    }

    /** Extends the contracts of debtsnos (sno,date|...) by six months; one already extended or not open counts as failed. */
    static Table extend(State state, Request req, State.Account a) {
        return each(req.get("debtsnos"), f -> {
            Contract c = find(contracts(a), f[0]);
            if (c == null || c.extended)
                return false;
            LocalDate end = LocalDate.parse(String.valueOf(c.end), DateTimeFormatter.BASIC_ISO_DATE);
            c.extended = true;
            c.end = day(end.plusMonths(6));
            extensions.computeIfAbsent(a, k -> new ArrayList<>()).add(new String[]{state.newId("ZQ"), c.sno, String.valueOf(c.date),
                    String.valueOf(TradingHandlers.today()), String.valueOf(java.time.temporal.ChronoUnit.DAYS.between(end, end.plusMonths(6)))});
            return true;
        });
    }

    /** Applies each sno,...|sno,... item of a list; the reply counts those done and those refused. */
    static Table each(String items, java.util.function.Predicate<String[]> done) {
        int success = 0, failed = 0;
        for (String item : items.split("\\|"))
            if (done.test(item.split(",")))
                success++;
            else
                failed++;
        return Table.of("", "success", "failed").row(String.valueOf(success), String.valueOf(failed));
    }

    /** Extension applications made between startdate and enddate. */
    static Table extensionRecords(State state, Request req, State.Account a) {
        Table t = Table.of("", "of_sno", "applydate", "debtsno", "debtdate", "deferdays", "approvaldate", "rzrqstatus_desc", "chremark");
        for (String[] e : extensions.getOrDefault(a, new ArrayList<>()))
            if (req.getInt("startdate", 0) <= Integer.parseInt(e[3]) && Integer.parseInt(e[3]) <= req.getInt("enddate", 99999999))
                t.row(e[0], e[3], e[1], e[2], e[4], e[3], "已通过", "");
        return t;
    }

    /** The open contracts with their repayment priority; with requestdetail=1 the one of poststr, described. */
    static Table priorities(State state, Request req, State.Account a) {
        if ("1".equals(req.get("requestdetail")))
            return detail(a, req.get("poststr"));
        Table t = Table.of("", "stkname", "stkcode", "market", "~creditdirect", "enddate1", "prior", "sno", "sysdate", "poststr");
        for (Contract c : contracts(a))
            t.row(c.stock.name, c.stock.code, TradingHandlers.market(c.stock), "0".equals(c.direct) ? "融资" : "融券", String.valueOf(c.end),
                    String.valueOf(c.prior), c.sno, String.valueOf(c.date), c.sno);
        return t;
    }

    /** Sets priorities (bundle=sysdate,sno,prior|...); 0 clears one, a priority another contract holds is refused. */
    static Table setPriorities(State state, Request req, State.Account a) {
        return each(req.get("bundle"), f -> {
            Contract c = f.length < 3 ? null : find(contracts(a), f[1]);
            int prior = f.length < 3 ? -1 : Integer.parseInt(f[2]);
            boolean taken = false;
            for (Contract other : contracts(a))
                taken |= other != c && prior > 0 && other.prior == prior;
            if (c == null || prior < 0 || taken)
                return false;
            c.prior = prior;
            return true;
        });
    }

    /** Credit assets: the summary, or with detail=1 three described tables (综合, 融资, 融券) for the breakdown tabs. */
    static Table assets(State state, Request req, State.Account a) {
        double stocks = stockValue(a), stockDebt = stockDebt(a);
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
