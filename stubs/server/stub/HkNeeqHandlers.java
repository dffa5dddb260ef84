package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Functions of part L (HK Stock Connect, NEEQ share transfer, voting, e-contracts, business handling). Register each one in register(), e.g.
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

    static final Map<State.Account, Votes> votes = new WeakHashMap<>();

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

    static Votes votes(State.Account a) {
        return votes.computeIfAbsent(a, k -> new Votes());
    }

    /** Meetings open for voting: one per held stock, narrowed to votecode when given. */
    static Table meetings(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Table t = Table.of("", "stkcode", "stkname", "market", "meetingseq", "meetingdatebegin", "meetingdateend", "meetingdesc",
                "meetingstate", "display");
        for (State.Holding h : a.holdings.values()) {
            if (req.has("votecode") && !req.get("votecode").equals(h.stock.code))
                continue;
            t.row(h.stock.code, h.stock.name, TradingHandlers.market(h.stock), "M" + h.stock.code, "20261201", "20261231",
                    h.stock.name + "2026年第一次临时股东大会", "投票中", "网络投票");
        }
        return t;
    }

    static Table motions(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Table t = Table.of("", "vid", "vinfo", "vtype", "vtypeinfo", "vleijino", "pvid", "pvinfo");
        for (String[] m : MOTIONS)
            t.row(m[0], m[1], "P", "非累积投票", "", m[0], m[1]);
        return t;
    }

    /** vidbundles = vid,count,choice|...; a motion already voted or unknown fails. */
    static Table vote(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Votes v = votes(a);
        int ok = 0;
        StringBuilder failed = new StringBuilder();
        for (String bundle : req.get("vidbundles").split("\\|")) {
            String[] p = bundle.split(",");
            String key = req.get("meetingseq") + "|" + p[0];
            boolean known = false;
            for (String[] m : MOTIONS)
                known |= m[0].equals(p[0]);
            if (!known || p.length < 3 || v.cast.containsKey(key)) {
                failed.append(failed.length() == 0 ? "" : ",").append(p[0]);
                continue;
            }
            v.cast.put(key, new String[]{req.get("stkcode"), p[2], new SimpleDateFormat("yyyyMMdd").format(new Date())});
            ok++;
        }
        int bad = failed.length() == 0 ? 0 : failed.toString().split(",").length;
        return Table.of("", "success", "failed", "failedvid").row(String.valueOf(ok), String.valueOf(bad), failed.toString());
    }

    static Table voteOrders(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Table t = Table.of("", "stkcode", "stkname", "market", "meetingseq", "orderdate", "vid", "choice");
        for (Map.Entry<String, String[]> e : votes(a).cast.entrySet()) {
            State.Stock s = state.stock(e.getValue()[0]);
            t.row(s.code, s.name, TradingHandlers.market(s), e.getKey().split("\\|")[0], e.getValue()[2], e.getKey().split("\\|")[1],
                    e.getValue()[1]);
        }
        return t;
    }

    /** The account's votes per motion, with its vote counts for, against and abstaining. */
    static Table voteResults(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Table t = Table.of("", "stkcode", "stkname", "market", "meetingseq", "orderdate", "vid", "agree", "against", "abstain");
        for (Map.Entry<String, String[]> e : votes(a).cast.entrySet()) {
            State.Stock s = state.stock(e.getValue()[0]);
            String c = e.getValue()[1];
            t.row(s.code, s.name, TradingHandlers.market(s), e.getKey().split("\\|")[0], e.getValue()[2], e.getKey().split("\\|")[1],
                    "1".equals(c) ? "1" : "0", "2".equals(c) ? "1" : "0", "3".equals(c) ? "1" : "0");
        }
        return t;
    }

    /** The credit customer's Shenzhen holder and whether its ChiNext right is already on the credit account. */
    static Table gemStatus(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Table t = Table.of("ktxx", "secuid", "market", "status", "~status");
        String secuid = a.holders.get("0");
        if (secuid != null) {
            boolean open = votes(a).gemOpened.contains(secuid);
            t.row(secuid, "0", open ? "1" : "0", open ? "已转签" : "未转签");
        }
        return t.and(Table.of("wxts", "content").row("创业板交易权限转签至信用账户后，可在信用账户交易创业板股票"));
    }

    static Table gemConditions(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        return Table.of("fxts", "title", "content", "tips").row("创业板投资风险揭示书", "创业板股票价格波动大，请充分了解风险。", "请仔细阅读风险揭示书")
                .and(Table.of("zhxx", "name", "mobile_tel").row(a.custname, a.phone));
    }

    static Table gemTransfer(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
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
        server.on(1400, 1567, (s, r) -> s.account(r) == null ? Table.error("请重新登录", "-1")
                : Table.of("", "marketdesc", "yztrans_moneytypedesc", "sysdate", "buyrate", "salerate", "daybuyriserate",
                        "daysaleriserate", "midrate", "nightbuyriserate", "nightsaleriserate", "settrate")
                        .row("沪港通", "港币", String.valueOf(TradingHandlers.today()), String.format("%.4f", BUY_RATE),
                                String.format("%.4f", SALE_RATE), "0.03", "0.03", "0.8900", "0.05", "0.05", "0.8895")
                        .row("深港通", "港币", String.valueOf(TradingHandlers.today()), String.format("%.4f", BUY_RATE),
                                String.format("%.4f", SALE_RATE), "0.03", "0.03", "0.8900", "0.05", "0.05", "0.8895"));
        server.on(1400, 1563, (s, r) -> s.account(r) == null ? Table.error("请重新登录", "-1")
                : Table.of("", "marketdesc", "update", "quotabal", "quotaavl", "mkttrdstatus", "quotastatus")
                        .row("沪港通", String.valueOf(TradingHandlers.today()), "52000000000", "51800000000", "正常交易", "额度充足")
                        .row("深港通", String.valueOf(TradingHandlers.today()), "52000000000", "51900000000", "正常交易", "额度充足"));
    }

    /** The connect's targets (narrowed to stkcode when given). */
    static Table hkTargets(State state, Request req) {
        if (state.account(req) == null)
            return Table.error("请重新登录", "-1");
        Table t = Table.of("", "stkname", "stkcode", "zstrdstatusdesc", "lgtrdstatusdesc", "marketdesc", "update");
        for (State.Stock st : hk(state).stocks.values())
            if (req.get("stkcode").isEmpty() || st.code.equals(req.get("stkcode")))
                for (String m : new String[] {"沪港通", "深港通"})
                    t.row(st.name, st.code, "正常", "可买可卖", m, "20240102");
        return t;
    }

    static final double BUY_RATE = 0.9000, SALE_RATE = 0.8800;

    static final class Hk {
        final Map<String, State.Stock> stocks = new LinkedHashMap<>();
        /** custid -> code -> {qty, available} */
        final Map<String, Map<String, long[]>> holdings = new LinkedHashMap<>();
        final Map<String, List<State.Order>> orders = new LinkedHashMap<>();

        Hk() {
            for (Map<String, String> r : State.read("hk_stocks.tsv"))
                stocks.put(r.get("code"), new State.Stock(r));
            for (Map<String, String> r : State.read("hk_holdings.tsv")) {
                long q = Long.parseLong(r.get("qty"));
                of(r.get("custid")).put(r.get("code"), new long[] {q, q});
            }
        }

        Map<String, long[]> of(String custid) {
            return holdings.computeIfAbsent(custid, k -> new LinkedHashMap<>());
        }

        List<State.Order> orders(String custid) {
            return orders.computeIfAbsent(custid, k -> new ArrayList<>());
        }
    }

    static final Map<State, Hk> hkStates = new WeakHashMap<>();

    static synchronized Hk hk(State state) {
        return hkStates.computeIfAbsent(state, k -> new Hk());
    }

    static String hkMarket(Request req) {
        return "S".equals(req.get("market")) ? "S" : "5";
    }

    static String hkSecuid(State.Account a, String market) {
        return a.holders.getOrDefault("S".equals(market) ? "0" : "1", "");
    }

    static long hkAvailable(Hk hk, State.Account a, String code) {
        long[] h = hk.of(a.custid).get(code);
        return h == null ? 0 : h[1];
    }

    static long hkMaxBuy(State.Account a, State.Stock s, double price) {
        if (price <= 0)
            return 0;
        return (long) Math.floor(a.available() / (price * BUY_RATE * s.lotsize) + 1e-9) * s.lotsize;
    }

    static Table hkMax(State state, Request req, boolean buy) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        State.Stock s = hk(state).stocks.get(req.get("stkcode"));
        if (s == null)
            return Table.error("非港股通标的", "-2");
        String market = hkMarket(req);
        long max = buy ? hkMaxBuy(a, s, s.last) : hkAvailable(hk(state), a, s.code);
        Table first = Table.of("", "market", "secuid", "stkcode", "stkname", "maxstkqty", "fundavl", "calprice", "priceunit", "unit",
                "errorinfo").row(market, hkSecuid(a, market), s.code, s.name, String.valueOf(max), money(a.available()),
                String.format("%.2f", s.last), "0.05", String.valueOf(s.lotsize), max > 0 ? "" : buy ? "可用资金不足" : "无可卖数量");
        Table rates = Table.of("ggtrate", "market", "buyrate", "salerate")
                .row("5", String.format("%.4f", BUY_RATE), String.format("%.4f", SALE_RATE))
                .row("S", String.format("%.4f", BUY_RATE), String.format("%.4f", SALE_RATE));
        return first.and(TradingHandlers.quoteTable("hq.zx", s)).and(rates);
    }

    static Table hkMaxAtPrice(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        State.Stock s = hk(state).stocks.get(req.get("stkcode"));
        if (s == null)
            return Table.error("非港股通标的", "-2");
        double price = req.getDouble("price", 0);
        boolean buy = req.get("bsflag").endsWith("B");
        long max = buy ? hkMaxBuy(a, s, price) : hkAvailable(hk(state), a, s.code);
        return Table.of("", "maxstkqty", "fundavl", "errorinfo").row(String.valueOf(max), money(a.available()), "");
    }

    static Table hkOrder(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Hk hk = hk(state);
        State.Stock s = hk.stocks.get(req.get("stkcode"));
        if (s == null)
            return Table.error("非港股通标的", "-2");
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
        if (buy && price * qty * BUY_RATE > a.available() + 1e-6)
            return Table.error("可用资金不足", "-7");
        long[] h = hk.of(a.custid).get(s.code);
        if (!buy && (h == null || h[1] < qty))
            return Table.error("可用股份不足", "-8");
        State.Order o = new State.Order(state.newId("HK"), s, buy ? "B" : "S", price, qty, TradingHandlers.today(),
                Integer.parseInt(java.time.LocalTime.now().format(java.time.format.DateTimeFormatter.ofPattern("HHmmss"))));
        hk.orders(a.custid).add(o);
        if (buy)
            a.frozen += price * qty * BUY_RATE;
        else
            h[1] -= qty;
        return Table.of("", "ordersno").row(o.no);
    }

    static Table hkOrders(State state, Request req, boolean cancellable) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        List<State.Order> list = new ArrayList<>();
        for (State.Order o : hk(state).orders(a.custid))
            if (!cancellable || TradingHandlers.open(o))
                list.add(o);
        return TradingHandlers.orderTable(a, list);
    }

    static Table hkDeals(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        List<State.Order> list = new ArrayList<>();
        for (State.Order o : hk(state).orders(a.custid))
            if (o.filled > 0)
                list.add(o);
        return TradingHandlers.dealTable(a, list);
    }

    static Table hkCancel(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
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
                a.frozen -= found.price * rest * BUY_RATE;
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
        server.on(1400, 1620, (s, r) -> business(s, r).esigned
                ? Table.of("", "businame", "status", "~status", "ans").row("电子签名约定书", "0", "已签署", "")
                : Table.of("", "businame", "status", "~status", "ans").row("电子签名约定书", "1", "未签署", "1"));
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
        server.on(1400, 1622, (s, r) -> s.account(r) == null ? Table.error("请重新登录", "-1")
                : Table.of("", "fundid", "setdate", "status", "~status", "ans").row(s.account(r).fundid, "", "0", "未签署", "1"));
        server.on(1400, 245, (s, r) -> s.account(r) == null ? Table.error("请重新登录", "-1")
                : Table.of("", "ofcode", "ofname", "qsstatus", "qsdate").row("AA0007", "现金增利", "已签署", "20200102"));
        server.on(1400, 259, HkNeeqHandlers::stStatus);
        server.on(1400, 210, (s, r) -> s.account(r) == null ? Table.error("请重新登录", "-1")
                : Table.of("", "type", "title", "content", "webaddr").row("T", "风险警示股票风险揭示书", "风险警示股票价格波动大，请审慎参与。", ""));
        server.on(1400, 168, HkNeeqHandlers::stOpen);
    }

    static final class Business {
        boolean frozen, esigned;
        String reserved = "";
        final Map<String, String> contact = new LinkedHashMap<>();
        final List<String> stOpened = new ArrayList<>();
    }

    static final Map<State.Account, Business> businessStates = new WeakHashMap<>();

    static synchronized Business business(State state, Request req) {
        State.Account a = state.account(req);
        return a == null ? new Business() : businessStates.computeIfAbsent(a, k -> {
            Business b = new Business();
            b.contact.put("zip_code", "518000");
            b.contact.put("address", "深圳市福田区福华一路1号");
            b.contact.put("mobile_tel", k.phone);
            return b;
        });
    }

    static Table freezeList(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        boolean frozen = business(state, req).frozen;
        return Table.of("", "fundid", "status", "title", "content", "showtext").row(a.fundid, frozen ? "1" : "0",
                "资金账户" + a.fundid, frozen ? "资金已冻结，不能转出与交易" : "资金正常", frozen ? "解除冻结" : "冻结资金");
    }

    static Table freezeTip(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        boolean frozen = business(state, req).frozen;
        return Table.of("", "status", "djje", "title", "content").row(frozen ? "1" : "0", money(a.available()),
                frozen ? "解除冻结" : "冻结资金", frozen ? "确认解除资金冻结？" : "冻结后资金不能转出与交易，确认冻结？");
    }

    static Table freezeSet(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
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
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Map<String, String> c = business(state, req).contact;
        return Table.of("", "user_code", "user_name", "id_type", "id_code", "zip_code", "address", "mobile_tel")
                .row(a.custid, a.custname, "0", "440301199001011234", c.get("zip_code"), c.get("address"), c.get("mobile_tel"));
    }

    static Table modifyContact(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        if (!req.get("mobile_tel").matches("1\\d{10}"))
            return Table.error("手机号码不正确", "-1");
        if (req.get("captcha").isEmpty())
            return Table.error("请输入验证码", "-1");
        Map<String, String> c = business(state, req).contact;
        for (String k : new String[] {"zip_code", "address", "mobile_tel"})
            c.put(k, req.get(k));
        return Table.of("", "retmsg").row("修改成功");
    }

    /** One row per A-share holder: the ST/delisting right, "1" opened. */
    static Table stStatus(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Business b = business(state, req);
        Table rows = Table.of("", "market", "status", "~status", "secuid", "secuseq", "custid", "fundid");
        for (Map.Entry<String, String> h : a.holders.entrySet()) {
            boolean opened = b.stOpened.contains(h.getValue());
            rows.row(h.getKey(), opened ? "1" : "0", opened ? "已开通" : "未开通", h.getValue(), "0", a.custid, a.fundid);
        }
        return rows.and(Table.of("tips", "tips").row("开通风险警示板交易权限需签署风险揭示书。"));
    }

    static Table stOpen(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        String secuid = req.get("tradeacct");
        if (!a.holders.containsValue(secuid))
            return Table.error("股东账号不存在", "-1");
        List<String> opened = business(state, req).stOpened;
        if (!opened.contains(secuid))
            opened.add(secuid);
        return Table.of("", "~msgok").row("开通成功");
    }
}
