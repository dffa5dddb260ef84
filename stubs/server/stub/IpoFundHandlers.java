package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Functions of new shares (IPO) and funds. New issues come from stubs/data/ipos.tsv (day = offset of the
 * subscription day from today), quotas from ipo_quotas.tsv, earlier subscriptions from ipo_orders.tsv; a
 * subscription (1006/536) is recorded per account and shows in the records (1011/544), allotment numbers (23/541),
 * and, once drawn, in the winnings (1010/543, 1009/542).
 */
final class IpoFundHandlers {
    static void register(StubServer server) {
        server.on(1500, 1, "jrsglist", (s, r) -> issueList(s, d -> d == 0));
        server.on(1500, 1, "jjsglist", (s, r) -> issueList(s, d -> d > 0));
        server.on(1500, 1, "xgsgwsslist", IpoFundHandlers::awaitingList);
        server.on(1500, 1, "xgxq_", IpoFundHandlers::issueDetail);
        server.on(1100, 37, IpoFundHandlers::listingPerformance);
        for (int f : new int[] {273, 540})
            server.on(1400, f, IpoFundHandlers::quota);
        for (int f : new int[] {1008, 535})
            server.on(1400, f, IpoFundHandlers::maxQuantity);
        for (int f : new int[] {1006, 536})
            server.on(1400, f, IpoFundHandlers::subscribe);
        for (int f : new int[] {1011, 544})
            server.on(1400, f, IpoFundHandlers::records);
        for (int f : new int[] {23, 541})
            server.on(1400, f, IpoFundHandlers::allotments);
        for (int f : new int[] {1010, 543})
            server.on(1400, f, IpoFundHandlers::winnings);
        for (int f : new int[] {1009, 542})
            server.on(1400, f, IpoFundHandlers::payment);
        server.on(1400, 1623, IpoFundHandlers::fundCompanies);
        server.on(1400, 1635, IpoFundHandlers::fundList);
        server.on(1400, 1631, IpoFundHandlers::fundHoldings);
        server.on(1400, 1640, IpoFundHandlers::fundBuyQuery);
        server.on(1400, 1626, IpoFundHandlers::fundHoldingQuery);
        server.on(1400, 1641, IpoFundHandlers::fundTransTargets);
        server.on(1400, 1642, (s, r) -> fundOrder(s, r, "认购"));
        server.on(1400, 1643, (s, r) -> fundOrder(s, r, "申购"));
        server.on(1400, 36, (s, r) -> fundOrder(s, r, "赎回"));
        server.on(1400, 1644, (s, r) -> fundOrder(s, r, "转换"));
        server.on(1400, 39, (s, r) -> fundOrder(s, r, "分红设置"));
        server.on(1400, 1645, IpoFundHandlers::fixedInvest);
        server.on(1400, 1627, IpoFundHandlers::fixedPlans);
        server.on(1400, 61, IpoFundHandlers::fixedInvest);
        server.on(1400, 1638, IpoFundHandlers::riskNotice);
        server.on(1400, 1639, IpoFundHandlers::suitability);
        server.on(1400, 1646, IpoFundHandlers::riskSign);
        server.on(1400, 1628, (s, r) -> fundOrders(s, r, o -> o.cancellable()));
        server.on(1400, 1632, (s, r) -> fundOrders(s, r, o -> o.date.equals(date(0))));
        server.on(1400, 1633, (s, r) -> fundOrders(s, r, o -> true));
        server.on(1400, 1634, (s, r) -> fundOrders(s, r, o -> !o.cancelled));
        server.on(1400, 37, IpoFundHandlers::fundCancel);
        server.on(1400, 1636, IpoFundHandlers::fundAccounts);
        server.on(1400, 1637, IpoFundHandlers::fundReset);
        registerLof(server);
        // opening a fund (TA) account (OpenFundOpenAccActivity: FundAgreeFragment 1295 -> OpenAccountFragment 250, 251)
        server.on(1400, 1295, (s, r) -> {
            s.signedIn(r);
            return Table.of("", "type", "title", "content", "webaddr").row("T", "基金自助开户协议", "本人自愿通过网上交易开立基金账户，并遵守基金合同的约定。", "");
        });
        server.on(1400, 250, IpoFundHandlers::custInfo);
        server.on(1400, 251, IpoFundHandlers::openTaAccount);
    }

    /** The customer's data of record: the business hall's contact (HkNeeqHandlers.business), the sex by the ID number's 17th digit. */
    static Table custInfo(State state, Request req) {
        State.Account a = state.signedIn(req);
        Map<String, String> c = HkNeeqHandlers.business(state, req).contact;
        boolean male = c.get("idno").charAt(16) % 2 == 1;
        return Table.of("", "idtype", "~idtype", "idno", "custname", "sex", "~sex", "postid", "addr", "telno", "email")
                .row("0", "身份证", c.get("idno"), a.custname, male ? "0" : "1", male ? "男" : "女", c.get("zip_code"), c.get("address"), c.get("mobile_tel"), "")
                .and(Table.of("", "id", "iterm", "iterm_name").row("delivertype", "1", "按月寄送").row("delivertype", "2", "不寄送")
                        .row("deliverway", "1", "电子邮件").row("deliverway", "2", "短信"));
    }

    /** Opens the account at a TA (tacode); the name must be the customer's. */
    static Table openTaAccount(State state, Request req) {
        State.Account a = state.signedIn(req);
        boolean known = false;
        for (Fund f : funds(state).funds.values())
            known |= f.tacode.equals(req.get("tacode"));
        if (!known)
            return Table.error("基金公司不存在", "-1");
        if (!a.custname.equals(req.get("name")))
            return Table.error("姓名与开户资料不符", "-1");
        if (!funds(state).accounts(a.custid).add(req.get("tacode")))
            return Table.error("该基金公司账户已开立", "-1");
        funds(state).opened.put(a.custid + req.get("tacode"), date(0));
        return Table.of("", "taacc", "tacode").row(req.get("tacode") + a.custid, req.get("tacode"));
    }

    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** One new issue; day is the subscription day, listing 8 days later. */
    static final class Issue {
        final String code, sgdm, name, price, pe;
        final int exchid, day;
        final long limit;
        final double last, prevClose;

        Issue(Map<String, String> r) {
            code = r.get("code");
            sgdm = r.get("sgdm");
            name = r.get("name");
            exchid = Integer.parseInt(r.get("exchid"));
            price = r.get("price");
            pe = r.get("pe");
            limit = Long.parseLong(r.get("limit"));
            day = Integer.parseInt(r.get("day"));
            last = Double.parseDouble(r.get("last"));
            prevClose = Double.parseDouble(r.get("prevclose"));
        }

        /** The app's market code (MarketType: 0 Shenzhen A, 1 Shanghai A). */
        String market() {
            return exchid == 2 ? "1" : "0";
        }

        /** Shares per allotment number. */
        long unit() {
            return exchid == 2 ? 1000 : 500;
        }

        boolean listed() {
            return day + 8 <= 0;
        }
    }

    /** A subscription of one account. */
    static final class Subscription {
        final Issue issue;
        final String secuid, sno;
        final long qty, firstNo;
        final int day;
        long hit;

        Subscription(Issue issue, String secuid, String sno, long qty, long firstNo, int day) {
            this.issue = issue;
            this.secuid = secuid;
            this.sno = sno;
            this.qty = qty;
            this.firstNo = firstNo;
            this.day = day;
        }

        boolean drawn() {
            return day + 2 <= 0;
        }
    }

    /** The IPO state of one server: issues, quotas (custid + market code) and subscriptions by custid. */
    static final class Ipo {
        final List<Issue> issues = new ArrayList<>();
        final Map<String, Long> quotas = new LinkedHashMap<>();
        final Map<String, List<Subscription>> subscriptions = new LinkedHashMap<>();
        long nextNo = 100000001;

        Ipo(State state) {
            for (Map<String, String> r : State.read("ipos.tsv"))
                issues.add(new Issue(r));
            for (Map<String, String> r : State.read("ipo_quotas.tsv"))
                quotas.put(r.get("custid") + r.get("market"), Long.parseLong(r.get("quota")));
            for (Map<String, String> r : State.read("ipo_orders.tsv")) {
                State.Account a = state.accounts.get(r.get("custid"));
                Issue i = issue(r.get("code"));
                Subscription s = add(state, a, i, Long.parseLong(r.get("qty")), Integer.parseInt(r.get("day")));
                s.hit = Long.parseLong(r.get("hit"));
            }
        }

        Issue issue(String code) {
            for (Issue i : issues)
                if (i.code.equals(code) || i.sgdm.equals(code))
                    return i;
            return null;
        }

        List<Subscription> of(State.Account a) {
            return subscriptions.computeIfAbsent(a.custid, k -> new ArrayList<>());
        }

        Subscription add(State state, State.Account a, Issue i, long qty, int day) {
            Subscription s = new Subscription(i, a.holders.get(i.market()), state.newId("XG"), qty, nextNo, day);
            nextNo += qty / i.unit();
            of(a).add(s);
            return s;
        }
    }

    static final Map<State, Ipo> ipos = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static Ipo ipo(State state) {
        return ipos.computeIfAbsent(state, Ipo::new);
    }

    static String date(int day) {
        return LocalDate.now(State.clock).plusDays(day).format(YMD);
    }

    /** A status naming a table as the app's 1500/1 parsers read it: Base64 of "x@name". */
    static String named(String name) {
        return Base64.getEncoder().encodeToString(("x@" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static Table issueList(State state, java.util.function.IntPredicate days) {
        Table t = Table.of("", "zqdm", "zqjc", "sgdm", "fxjg", "fxsyl", "sgsx", "sgrq", "market");
        for (Issue i : ipo(state).issues)
            if (days.test(i.day))
                t.row(i.code, i.name, i.sgdm, i.price, i.pe, String.valueOf(i.limit), date(i.day), i.market());
        return t;
    }

    /** Issued but not listed, one table per draw date. */
    static Table awaitingList(State state, Request req) {
        Map<String, Table> byDate = new LinkedHashMap<>();
        for (Issue i : ipo(state).issues)
            if (i.day < 0 && !i.listed())
                byDate.computeIfAbsent(date(i.day + 2), d -> {
                    Table t = new Table(named(d));
                    for (String c : new String[] {"zqdm", "zqjc", "ssrq", "fxjg", "zqrq", "market", "sgdm"})
                        t.col(c, Table.TEXT);
                    return t;
                }).row(i.code, i.name, date(i.day), i.price, date(i.day + 2), i.market(), i.sgdm);
        Table first = null;
        for (Table t : byDate.values())
            first = first == null ? t : first.and(t);
        return first == null ? Table.of("", "zqdm") : first;
    }

    static Table issueDetail(State state, Request req) {
        Issue i = ipo(state).issue(req.get("key").substring("xgxq_".length()));
        if (i == null)
            return Table.error("无此新股", "-1");
        Table issue = new Table(named("发行信息")).col("zqdm", Table.TEXT, "证券代码").col("zqjc", Table.TEXT, "证券简称")
                .col("sgdm", Table.TEXT, "申购代码").col("fxjg", Table.TEXT, "发行价格").col("fxsyl", Table.TEXT, "发行市盈率")
                .row(i.code, i.name, i.sgdm, i.price, i.pe);
        Table dates = new Table(named("申购安排")).col("sgrq", Table.TEXT, "申购日期").col("sgsx", Table.TEXT, "申购上限")
                .col("zqrq", Table.TEXT, "中签缴款日").col("ssrq", Table.TEXT, "上市日期")
                .row(date(i.day), String.valueOf(i.limit), date(i.day + 2), i.day < 0 ? date(i.day + 8) : "null");
        return issue.and(dates);
    }

    static Table listingPerformance(State state, Request req) {
        Table t = new Table("").col("zqdm", Table.TEXT).col("zqjc", Table.TEXT).col("fxjg", Table.TEXT).col("market", Table.TEXT)
                .col("zjcj", Table.TEXT).col("ljzdf", Table.DOUBLE).col("zdf", Table.DOUBLE).col("ztts", Table.TEXT)
                .col("ssflag", Table.TEXT).col("ssrq", Table.TEXT).col("exchid", Table.TEXT).col("classid", Table.TEXT)
                .col("sgdm", Table.TEXT);
        for (Issue i : ipo(state).issues) {
            if (i.day >= 0)
                continue;
            double price = Double.parseDouble(i.price);
            if (i.listed())
                t.row(i.code, i.name, i.price, i.market(), String.format("%.2f", i.last), (i.last - price) * 100 / price,
                        i.prevClose == 0 ? 0.0 : (i.last - i.prevClose) * 100 / i.prevClose, "", "1", date(i.day + 8),
                        String.valueOf(i.exchid), "1", i.sgdm);
            else
                t.row(i.code, i.name, i.price, i.market(), "--", 0.0, 0.0, "待上市", "0", "", String.valueOf(i.exchid), "1", i.sgdm);
        }
        return t;
    }

    static Table quota(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "secuid", "custquota", "market", "~market", "custid", "remark5");
        for (Map.Entry<String, String> h : a.holders.entrySet()) {
            String market = h.getKey();
            Long q = ipo(state).quotas.get(a.custid + market);
            t.row(h.getValue(), String.valueOf(q == null ? 0 : q), market, "1".equals(market) ? "沪A" : "深A", a.custid, "");
        }
        return t;
    }

    /** The most the account may subscribe of an issue today, or a reason why none. */
    static Object max(State state, State.Account a, Issue i) {
        if (i == null || i.day != 0)
            return "非申购日";
        for (Subscription s : ipo(state).of(a))
            if (s.issue == i)
                return "已申购";
        Long q = ipo(state).quotas.get(a.custid + i.market());
        long max = Math.min(q == null ? 0 : q, i.limit) / i.unit() * i.unit();
        return max <= 0 ? (Object) "申购额度不足" : (Object) max;
    }

    /** bundle = seq,code,qty,price,B|... */
    static Table maxQuantity(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = new Table("").col("stkcode", Table.TEXT).col("maxstkqty", Table.LONG).col("errorinfo", Table.TEXT);
        for (String item : req.get("bundle").split("\\|")) {
            String[] f = item.split(",");
            if (f.length < 2)
                continue;
            Object max = max(state, a, ipo(state).issue(f[1]));
            t.row(f[1], max instanceof Long ? max : 0L, max instanceof Long ? "" : max);
        }
        return t;
    }

    /** bundle = secuid,code,market,price,B,qty|... (the pages put the market third and the quantity last) */
    static Table subscribe(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "stkcode", "error", "ordersno");
        for (String item : req.get("bundle").split("\\|")) {
            String[] f = item.split(",", -1);
            if (f.length < 6)
                continue;
            Issue i = ipo(state).issue(f[1]);
            Object max = max(state, a, i);
            long qty;
            try {
                qty = Long.parseLong(f[5]);
            } catch (NumberFormatException e) {
                qty = 0;
            }
            String error = !(max instanceof Long) ? (String) max
                    : qty <= 0 || qty % i.unit() != 0 ? "申购数量须为" + i.unit() + "的整数倍"
                    : qty > (Long) max ? "超过最大可申购数量" + max : null;
            if (error != null)
                t.row(f[1], error, "");
            else
                t.row(f[1], "", ipo(state).add(state, a, i, qty, 0).sno);
        }
        return t;
    }

    /** The subscriptions whose day lies in strdate..enddate (all when no range is sent). */
    static List<Subscription> inRange(State state, State.Account a, Request req, int shift) {
        List<Subscription> out = new ArrayList<>();
        for (Subscription s : ipo(state).of(a)) {
            String d = date(s.day + shift);
            if ((req.get("strdate").isEmpty() || d.compareTo(req.get("strdate")) >= 0)
                    && (req.get("enddate").isEmpty() || d.compareTo(req.get("enddate")) <= 0))
                out.add(s);
        }
        return out;
    }

    static Table records(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "orderdate", "stkname", "stkcode", "orderqty", "orderprice", "orderstatusdesc", "secuid", "market", "remark", "ordersno");
        for (Subscription s : inRange(state, a, req, 0))
            t.row(date(s.day), s.issue.name, s.issue.sgdm, String.valueOf(s.qty), s.issue.price, s.drawn() ? "已配号" : "已报",
                    s.secuid, s.issue.market(), "", s.sno);
        return t;
    }

    static Table allotments(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "bizdate1", "stkname", "stkcode", "mateno", "matchqty1", "secuid", "market");
        for (Subscription s : inRange(state, a, req, 0))
            t.row(date(s.day), s.issue.name, s.issue.sgdm, String.valueOf(s.firstNo), String.valueOf(s.qty / s.issue.unit()),
                    s.secuid, s.issue.market());
        return t;
    }

    static Table winnings(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "matchdate3", "stkname", "stkcode", "matchprice2", "hitgty", "secuid", "market");
        for (Subscription s : inRange(state, a, req, 2))
            if (s.drawn() && s.hit > 0)
                t.row(date(s.day + 2), s.issue.name, s.issue.code, s.issue.price, String.valueOf(s.hit), s.secuid, s.issue.market());
        return t;
    }

    /** Winnings to pay today (drawn on the last two days): rows, the money summary, the tips. */
    static Table payment(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table rows = Table.of("", "stkcode", "stkname", "market", "hitgty", "hitamt", "matchprice2");
        double due = 0;
        for (Subscription s : ipo(state).of(a))
            if (s.drawn() && s.hit > 0 && s.day + 2 >= -1) {
                double amt = s.hit * Double.parseDouble(s.issue.price);
                due += amt;
                rows.row(s.issue.code, s.issue.name, s.issue.market(), String.valueOf(s.hit), money(amt), s.issue.price);
            }
        double avl = a.available();
        Table sum = new Table("").col("fund_avl", Table.TEXT, "可用资金").col("sqje", Table.TEXT, "应缴金额")
                .col("xjje", Table.TEXT, "需缴金额").col("ydj", Table.TEXT, "已冻结")
                .row(money(avl), money(due), money(Math.max(0, due - avl)), money(Math.min(due, avl)));
        Table tips = Table.of("", "tips").row("请于中签缴款日16:00前确保资金账户有足额资金。");
        return rows.and(sum).and(tips);
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    // ---------------------------------------------------------------- open-end funds

    /** A fund of stubs/data/open_funds.tsv; status "1" = in its subscription period, else open for purchase. */
    static final class Fund {
        final String code, name, tacode, taname, status, fixed;
        final double nav;
        final int risk;

        Fund(Map<String, String> r) {
            code = r.get("ofcode");
            name = r.get("ofname");
            tacode = r.get("tacode");
            taname = r.get("taname");
            nav = Double.parseDouble(r.get("nav"));
            risk = Integer.parseInt(r.get("risk"));
            status = r.get("status");
            fixed = r.get("fixed");
        }

        String riskLevel() {
            return new String[] {"", "低风险", "中低风险", "中风险", "中高风险", "高风险"}[risk];
        }

        /** The status as the app reads it: "0" in the subscription period (认购), "1" open for purchase (申购). */
        String sentStatus() {
            return "1".equals(status) ? "0" : "1";
        }

        String navText() {
            return String.format("%.4f", nav);
        }
    }

    static final class FundHolding {
        final Fund fund;
        double shares, cost;
        String dividmethod = "1";

        FundHolding(Fund fund, double shares, double cost) {
            this.fund = fund;
            this.shares = shares;
            this.cost = cost;
        }
    }

    /** One fund order; effect undoes it when cancelled. */
    static final class FundOrder {
        final String sno, date, time, kind;
        final Fund fund;
        final double amount, qty;
        final String other;
        boolean cancelled;
        Runnable undo;

        FundOrder(String sno, String kind, Fund fund, double amount, double qty, String other) {
            this.sno = sno;
            this.kind = kind;
            this.fund = fund;
            this.amount = amount;
            this.qty = qty;
            this.other = other;
            this.date = date(0);
            this.time = java.time.LocalTime.now(State.clock).format(DateTimeFormatter.ofPattern("HHmmss"));
        }

        boolean cancellable() {
            return !cancelled && date.equals(date(0)) && undo != null;
        }
    }

    static final class Funds {
        final Map<String, Fund> funds = new LinkedHashMap<>();
        final Map<String, Map<String, FundHolding>> holdings = new LinkedHashMap<>();
        final Map<String, List<FundOrder>> orders = new LinkedHashMap<>();
        final Map<String, List<Map<String, String>>> plans = new LinkedHashMap<>();
        /** The fund companies (tacode) at which a customer has a fund account, in opening order: those of his holdings first. */
        final Map<String, java.util.Set<String>> taAccounts = new LinkedHashMap<>();
        /** The day each of them was opened, by custid + tacode (fund_holdings.tsv opened: a day offset from today). */
        final Map<String, String> opened = new LinkedHashMap<>();

        Funds(State state) {
            for (Map<String, String> r : State.read("open_funds.tsv"))
                funds.put(r.get("ofcode"), new Fund(r));
            for (Map<String, String> r : State.read("fund_holdings.tsv")) {
                Fund f = funds.get(r.get("ofcode"));
                of(r.get("custid")).put(f.code, new FundHolding(f, Double.parseDouble(r.get("shares")), Double.parseDouble(r.get("cost"))));
                accounts(r.get("custid")).add(f.tacode);
                opened.putIfAbsent(r.get("custid") + f.tacode, date(Integer.parseInt(r.get("opened"))));
            }
            for (Map<String, String> r : State.read("fund_plans.tsv"))
                plans.computeIfAbsent(r.get("custid"), k -> new ArrayList<>()).add(plan(state, funds.get(r.get("ofcode")), r.get("overkind"),
                        r.get("actionmode"), r.get("sendday"), r.get("begindate"), r.get("enddate"), Double.parseDouble(r.get("orderamt")), r.get("overparamamt")));
        }

        java.util.Set<String> accounts(String custid) {
            return taAccounts.computeIfAbsent(custid, k -> new java.util.LinkedHashSet<>());
        }

        Map<String, FundHolding> of(String custid) {
            return holdings.computeIfAbsent(custid, k -> new LinkedHashMap<>());
        }

        List<FundOrder> orders(String custid) {
            return orders.computeIfAbsent(custid, k -> new ArrayList<>());
        }
    }

    static final Map<State, Funds> fundStates = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static Funds funds(State state) {
        return fundStates.computeIfAbsent(state, Funds::new);
    }

    static Table fundCompanies(State state, Request req) {
        state.signedIn(req);
        Table t = Table.of("", "tacode", "taname");
        Map<String, String> seen = new LinkedHashMap<>();
        for (Fund f : funds(state).funds.values())
            if (seen.put(f.tacode, f.taname) == null)
                t.row(f.tacode, f.taname);
        return t;
    }

    /** Lists by company (tacode) or by order kind (oftrdid 0 subscribe, 1 purchase, 2 fixed investment); detail by ofcode. */
    static Table fundList(State state, Request req) {
        state.signedIn(req);
        if ("1".equals(req.get("requestdetail"))) {
            Fund f = funds(state).funds.get(req.get("ofcode"));
            if (f == null)
                return Table.error("基金代码不存在", "-1");
            return new Table("").col("ofcode", Table.TEXT, "基金代码").col("ofname", Table.TEXT, "基金名称")
                    .col("nav", Table.TEXT, "基金净值").col("taname", Table.TEXT, "基金公司").col("~risklevel", Table.TEXT, "风险等级")
                    .col("~ofstatus", Table.TEXT, "基金状态").col("status", Table.TEXT).col("tacode", Table.TEXT)
                    .row(f.code, f.name, f.navText(), f.taname, f.riskLevel(), "1".equals(f.status) ? "认购期" : "正常", f.sentStatus(), f.tacode);
        }
        Table t = Table.of("", "ofcode", "ofname", "nav", "~risklevel", "tacode", "taname", "~ofstatus", "status", "poststr");
        String kind = req.get("oftrdid");
        for (Fund f : funds(state).funds.values()) {
            if (!req.get("tacode").isEmpty() && !req.get("tacode").equals(f.tacode))
                continue;
            if (kind.equals("0") && !"1".equals(f.status) || kind.equals("1") && "1".equals(f.status) || kind.equals("2") && !"1".equals(f.fixed))
                continue;
            t.row(f.code, f.name, f.navText(), f.riskLevel(), f.tacode, f.taname, "1".equals(f.status) ? "认购期" : "正常", f.sentStatus(), f.code);
        }
        return t;
    }

    static Table fundHoldings(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = new Table("").col("ofcode", Table.TEXT, "基金代码").col("ofname", Table.TEXT, "基金名称").col("ofbal", Table.TEXT, "基金份额")
                .col("ofavl", Table.TEXT, "可用份额").col("nav", Table.TEXT, "基金净值").col("currentcost", Table.TEXT, "成本价")
                .col("mktval", Table.TEXT, "市值").col("tacode", Table.TEXT, "TA代码").col("taacc", Table.TEXT, "基金账号")
                .col("dividmethod", Table.TEXT, "分红方式");
        for (FundHolding h : funds(state).of(a.custid).values())
            if (h.shares > 0 && (req.get("ofcode").isEmpty() || req.get("ofcode").equals(h.fund.code)))
                t.row(h.fund.code, h.fund.name, money(h.shares), money(h.shares), h.fund.navText(), String.format("%.4f", h.cost),
                        money(h.shares * h.fund.nav), h.fund.tacode, taAccount(a, h.fund), "1".equals(h.dividmethod) ? "现金分红" : "红利再投资");
        return t;
    }

    static String taAccount(State.Account a, Fund f) {
        return f.tacode + a.custid;
    }

    /** Before a subscription, purchase or fixed investment: the fund and the money that may be used. */
    static Table fundBuyQuery(State state, Request req) {
        State.Account a = state.signedIn(req);
        Fund f = funds(state).funds.get(req.get("ofcode"));
        if (f == null)
            return Table.error("基金代码不存在", "-1");
        // without a fund account at the company, the agreement is signed and the account opened first
        boolean opened = funds(state).accounts(a.custid).contains(f.tacode);
        return Table.of("ofcodeinfo", "ofcode", "ofname", "nav", "tacode", "taname", "~shareclass", "ischecksdx", "~risklevel", "issign", "ans", "isopen")
                .row(f.code, f.name, f.navText(), f.tacode, f.taname, "前端收费", "1", f.riskLevel(), opened ? "0" : "1", "", opened ? "0" : "1")
                .and(Table.of("fundinfo", "fundavl").row(money(a.available())));
    }

    /** Before a redemption, conversion or dividend setting: the fund and the shares held. */
    static Table fundHoldingQuery(State state, Request req) {
        State.Account a = state.signedIn(req);
        FundHolding h = funds(state).of(a.custid).get(req.get("ofcode"));
        if (h == null || h.shares <= 0)
            return Table.error("未持有该基金", "-1");
        return Table.of("", "ofcode", "ofname", "nav", "tacode", "ofavl").row(h.fund.code, h.fund.name, h.fund.navText(), h.fund.tacode, money(h.shares));
    }

    /** The conversion form's lookup of the fund converted into (ofcodes, count=1): it must be open for purchase. */
    static Table fundTransTargets(State state, Request req) {
        state.signedIn(req);
        Fund f = funds(state).funds.get(req.get("ofcodes"));
        if (f == null)
            return Table.error("基金代码不存在", "-1");
        if ("1".equals(f.status))
            return Table.error("该基金尚在认购期，不能转入", "-1");
        return Table.of("", "ofcode", "ofname", "nav", "ischecksdx", "~risklevel").row(f.code, f.name, f.navText(), "1", f.riskLevel());
    }

    static Table fundOrder(State state, Request req, String kind) {
        State.Account a = state.signedIn(req);
        Funds fs = funds(state);
        Fund f = fs.funds.get(req.get("ofcode"));
        if (f == null)
            return Table.error("基金代码不存在", "-1");
        Map<String, FundHolding> held = fs.of(a.custid);
        FundOrder o;
        if (kind.equals("认购") || kind.equals("申购")) {
            double amt = req.getDouble("orderamt", 0);
            if (amt <= 0)
                return Table.error("委托金额必须大于0", "-1");
            if (amt > a.available())
                return Table.error("可用资金不足", "-1");
            if (kind.equals("认购") != "1".equals(f.status))
                return Table.error(kind.equals("认购") ? "该基金不在认购期" : "该基金尚在认购期，不能申购", "-1");
            if (!riskSigned(state, a, req, f.code, f.risk))
                return Table.error("请先签署风险揭示书", "-1");
            // Shares are credited at once, priced at the NAV stored for the fund, with no fee
            // taken. On the real market, an open-end fund subscription or purchase is priced at a
            // NAV not known when the order is placed (that day's closing NAV). The fund company
            // confirms it on a later trading day, and a fee is usually deducted.
            double shares = amt / f.nav;
            a.balance -= amt;
            FundHolding h = held.computeIfAbsent(f.code, c -> new FundHolding(f, 0, f.nav));
            h.cost = (h.cost * h.shares + amt) / (h.shares + shares);
            h.shares += shares;
            o = new FundOrder(state.newId("JJ"), kind, f, amt, shares, "");
            o.undo = () -> {
                a.balance += amt;
                h.shares -= shares;
            };
        } else {
            FundHolding h = held.get(f.code);
            if (h == null || h.shares <= 0)
                return Table.error("未持有该基金", "-1");
            if (kind.equals("分红设置")) {
                String old = h.dividmethod;
                h.dividmethod = req.get("dividmethod");
                o = new FundOrder(state.newId("JJ"), kind, f, 0, 0, "");
                o.undo = () -> h.dividmethod = old;
            } else {
                double qty = req.getDouble("orderqty", 0);
                if (qty <= 0)
                    return Table.error("委托份额必须大于0", "-1");
                if (qty > h.shares + 1e-6)
                    return Table.error("可用份额不足", "-1");
                if (kind.equals("赎回")) {
                    // Redemption here pays the cash into the balance at once, at the stored NAV. A
                    // real open-end fund redemption is priced at that day's closing NAV, and the
                    // proceeds reach the account only some trading days later.
                    double amt = qty * f.nav;
                    h.shares -= qty;
                    a.balance += amt;
                    o = new FundOrder(state.newId("JJ"), kind, f, amt, qty, "");
                    o.undo = () -> {
                        h.shares += qty;
                        a.balance -= amt;
                    };
                } else {
                    Fund to = fs.funds.get(req.get("otherofcode"));
                    if (to == null || to == f || !to.tacode.equals(f.tacode))
                        return Table.error("转入基金代码错误", "-1");
                    double in = qty * f.nav / to.nav;
                    h.shares -= qty;
                    FundHolding t = held.computeIfAbsent(to.code, c -> new FundHolding(to, 0, to.nav));
                    t.shares += in;
                    o = new FundOrder(state.newId("JJ"), kind, f, qty * f.nav, qty, to.code);
                    o.undo = () -> {
                        h.shares += qty;
                        t.shares -= in;
                    };
                }
            }
        }
        fs.orders(a.custid).add(o);
        return Table.of("", "sno").row(o.sno);
    }

    static Table fundOrders(State state, Request req, java.util.function.Predicate<FundOrder> which) {
        State.Account a = state.signedIn(req);
        Table t = new Table("").col("ofcode", Table.TEXT, "基金代码").col("ofname", Table.TEXT, "基金名称").col("trdid_desc", Table.TEXT, "业务类型")
                .col("orderdate", Table.TEXT, "委托日期").col("operdate", Table.TEXT, "操作日期").col("ordertime", Table.TEXT, "委托时间")
                .col("orderamt1", Table.TEXT, "委托金额").col("orderqty1", Table.TEXT, "委托份额").col("ordersno3", Table.TEXT, "委托编号")
                .col("ordersno2", Table.TEXT, "成交编号").col("jj_orderstatus_desc", Table.TEXT, "委托状态").col("havematchqty", Table.TEXT, "成交份额")
                .col("matchdate", Table.TEXT, "成交日期").col("matchamt", Table.TEXT, "成交金额").col("fee", Table.TEXT, "手续费")
                .col("otherofcode", Table.TEXT, "对方基金").col("sno", Table.TEXT, "流水号").col("poststr", Table.TEXT, "定位串");
        for (FundOrder o : funds(state).orders(a.custid)) {
            if (!which.test(o) || !req.get("poststr").isEmpty() && "1".equals(req.get("requestdetail")) && !o.sno.equals(req.get("poststr")))
                continue;
            if (!req.get("strdate").isEmpty() && (o.date.compareTo(req.get("strdate")) < 0 || o.date.compareTo(req.get("enddate")) > 0))
                continue;
            t.row(o.fund.code, o.fund.name, o.kind, o.date, o.date, o.time, money(o.amount), money(o.qty), o.sno, o.cancelled ? "" : o.sno,
                    o.cancelled ? "已撤单" : "已确认", o.cancelled ? "0.00" : money(o.qty), o.date, o.cancelled ? "0.00" : money(o.amount), "0.00",
                    o.other, o.sno, o.sno);
        }
        return t;
    }

    static Table fundCancel(State state, Request req) {
        State.Account a = state.signedIn(req);
        for (FundOrder o : funds(state).orders(a.custid))
            if (o.sno.equals(req.get("sno"))) {
                if (!o.cancellable())
                    return Table.error("该委托不能撤单", "-1");
                o.cancelled = true;
                o.undo.run();
                return Table.of("", "sno").row(state.newId("CD"));
            }
        return Table.error("委托不存在", "-1");
    }

    /** 1645 adds a plan (action=A), 61 cancels one (action=D, sendsn). */
    static Table fixedInvest(State state, Request req) {
        State.Account a = state.signedIn(req);
        List<Map<String, String>> plans = funds(state).plans.computeIfAbsent(a.custid, k -> new ArrayList<>());
        if ("D".equals(req.get("action"))) {
            for (Map<String, String> p : plans)
                if (p.get("sendsn").equals(req.get("sendsn"))) {
                    plans.remove(p);
                    return Table.of("", "sno").row(state.newId("DT"));
                }
            return Table.error("定投计划不存在", "-1");
        }
        Fund f = funds(state).funds.get(req.get("ofcode"));
        if (f == null || !"1".equals(f.fixed))
            return Table.error("该基金不支持定期投资", "-1");
        if (req.getDouble("orderamt", 0) <= 0)
            return Table.error("定投金额必须大于0", "-1");
        if (!funds(state).accounts(a.custid).contains(f.tacode))
            return Table.error("未开立" + f.taname + "基金账户", "-1");
        Map<String, String> p = plan(state, f, req.get("overkind"), req.get("actionmode"), req.get("sendday"), req.get("begindate"),
                req.get("enddate"), req.getDouble("orderamt", 0), req.get("overparamamt"));
        plans.add(p);
        return Table.of("", "sno").row(p.get("sendsn"));
    }

    /** A fixed investment plan of a fund, as the plan list shows it. */
    static Map<String, String> plan(State state, Fund f, String overkind, String actionmode, String sendday, String begindate,
            String enddate, double amount, String overparamamt) {
        Map<String, String> p = new LinkedHashMap<>();
        String sn = state.newId("DT");
        p.put("ofcode", f.code);
        p.put("ofname", f.name);
        p.put("orderdate", date(0));
        p.put("overkind", overkind);
        p.put("overkind_desc", "0".equals(overkind) ? "按日期" : "按次数");
        p.put("actionmode", actionmode);
        p.put("dtzq", "每月" + sendday + "日");
        p.put("sendday", sendday);
        p.put("begindate", begindate);
        p.put("enddate", enddate);
        p.put("orderamt1", money(amount));
        p.put("overparamamt", overparamamt);
        p.put("lastactiondate", "");
        p.put("ordersno3", sn);
        p.put("sendsn", sn);
        p.put("poststr", sn);
        return p;
    }

    static Table fixedPlans(State state, Request req) {
        State.Account a = state.signedIn(req);
        // the detail page shows each column under its label (overkind, actionmode and sendday it leaves out)
        String[][] cols = {{"ofcode", "基金代码"}, {"ofname", "基金名称"}, {"orderdate", "委托日期"}, {"overkind", ""}, {"overkind_desc", "期满方式"},
                {"actionmode", ""}, {"dtzq", "定投周期"}, {"sendday", ""}, {"begindate", "开始日期"}, {"enddate", "结束日期"}, {"orderamt1", "委托金额"},
                {"overparamamt", "期满金额"}, {"lastactiondate", "最后操作日期"}, {"ordersno3", "委托编号"}, {"sendsn", "发送序号"}, {"poststr", "定位串"}};
        Table t = new Table("");
        for (String[] c : cols)
            t.col(c[0], Table.TEXT, c[1]);
        for (Map<String, String> p : funds(state).plans.getOrDefault(a.custid, new ArrayList<>()))
            if (req.get("poststr").isEmpty() || req.get("poststr").equals(p.get("poststr"))) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++)
                    row[i] = p.get(cols[i][0]);
                t.row(row);
            }
        return t;
    }

    /** The risk disclosure shown before a fixed investment plan (one notice: type, title, content, webaddr). */
    static Table riskNotice(State state, Request req) {
        State.Account a = state.signedIn(req);
        return Table.of("", "type", "title", "content", "webaddr").row("T", "基金定期定额投资风险揭示书",
                a.custname + "：定期定额投资不能规避基金投资所固有的风险，不能保证投资人获得收益，也不是替代储蓄的等效理财方式。", "");
    }

    /**
     * The fund risk level (1..5) a customer may take: from his last risk rating (C1 保守型 2, C2 稳健型 3, C3 积极型 5),
     * 3 before his first test. Funds above it need the risk disclosure signed first.
     */
    static int tolerance(State.Account a) {
        String[] rating = BankHandlers.bank(a).rating;
        return rating == null ? 3 : "C1".equals(rating[1]) ? 2 : "C3".equals(rating[1]) ? 5 : 3;
    }

    /** The suitability check of a fund of the given risk level: matched (sdx_status 1), or the disclosure to sign. */
    static Table suitability(State.Account a, int risk) {
        boolean matched = risk <= tolerance(a);
        Table status = Table.of("sdxstatus", "sdx_status").row(matched ? "1" : "0");
        return matched ? status : status.and(Table.of("sdxxy", "type", "title", "content", "webaddr", "req", "ans")
                .row("T", "风险揭示书", "该产品风险等级高于您的风险承受能力，请确认已知晓并自愿承担投资风险。", "", "", "tc_mfuncno=1400&tc_sfuncno=2165&signcode=fxjs"));
    }

    static Table suitability(State state, Request req) {
        State.Account a = state.signedIn(req);
        Fund f = funds(state).funds.get(req.get("ofcode"));
        return suitability(a, f == null ? 1 : f.risk);
    }

    /** Risk disclosures signed (1646, 1527, 1533) by their number (risksignsno): custid|the fund code signed for. */
    static final Map<State, Map<String, String>> riskSigns = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static Table riskSign(State state, Request req) {
        State.Account a = state.signedIn(req);
        String sno = state.newId("FX");
        riskSigns.computeIfAbsent(state, s -> new LinkedHashMap<>())
                .put(sno, a.custid + "|" + (req.get("ofcode").isEmpty() ? req.get("stkcode") : req.get("ofcode")));
        return Table.of("", "risksignsno").row(sno);
    }

    /** A fund above the customer's risk tolerance is ordered only with the number of a disclosure he signed for it. */
    static boolean riskSigned(State state, State.Account a, Request req, String code, int risk) {
        return risk <= tolerance(a) || (a.custid + "|" + code).equals(riskSigns.getOrDefault(state, Map.of()).get(req.get("risksignsno")));
    }

    static Table fundAccounts(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = new Table("").col("djgsjc", Table.TEXT, "基金公司").col("taacc", Table.TEXT, "基金账号").col("accstatus_desc", Table.TEXT, "账户状态")
                .col("opendate", Table.TEXT, "开户日期").col("tacode", Table.TEXT, "TA代码");
        Map<String, String> seen = new LinkedHashMap<>();
        for (Fund f : funds(state).funds.values())
            if (funds(state).accounts(a.custid).contains(f.tacode) && seen.put(f.tacode, f.taname) == null)
                t.row(f.taname, taAccount(a, f), "正常", funds(state).opened.get(a.custid + f.tacode), f.tacode);
        return t;
    }

    static Table fundReset(State state, Request req) {
        State.Account a = state.signedIn(req);
        FundHolding h = funds(state).of(a.custid).get(req.get("ofcode"));
        double cost = req.getDouble("currentcost", -1);
        if (h == null)
            return Table.error("未持有该基金", "-1");
        if (cost <= 0)
            return Table.error("成本价必须大于0", "-1");
        h.cost = cost;
        return Table.of("", "sno").row(state.newId("CB"));
    }

    // ---------------------------------------------------------------- listed funds (LOF, graded, ETF)

    /**
     * LOF and ETF functions (1400/1505-1533): funds from stubs/data/lof_funds.tsv (kind lof, parent/child of a
     * graded fund with its share ratio bl, etf; status "1" = in its subscription period), holdings from
     * lof_holdings.tsv. Subscription/purchase take cash and add shares, redemption gives cash back, split and
     * merge turn parent shares into child shares and back, conversion turns one LOF into another at their NAVs;
     * ETF subscriptions with cash or stock are offline orders (1520) that may be cancelled (1521).
     */
    static void registerLof(StubServer server) {
        server.on(1400, 1507, IpoFundHandlers::lofPositions);
        server.on(1400, 1522, (s, r) -> lofMax(s, r, "1"));
        server.on(1400, 1523, (s, r) -> lofBuy(s, r, "1", "认购"));
        server.on(1400, 1524, (s, r) -> lofMax(s, r, "0"));
        server.on(1400, 1525, (s, r) -> lofBuy(s, r, "0", "申购"));
        server.on(1400, 1505, IpoFundHandlers::lofRedeemMax);
        server.on(1400, 1506, IpoFundHandlers::lofRedeem);
        server.on(1400, 1508, (s, r) -> lofGradedMax(s, r, true));
        server.on(1400, 1509, (s, r) -> lofGraded(s, r, true));
        server.on(1400, 1510, (s, r) -> lofGradedMax(s, r, false));
        server.on(1400, 1511, (s, r) -> lofGraded(s, r, false));
        server.on(1400, 1512, IpoFundHandlers::lofStock);
        server.on(1400, 1513, IpoFundHandlers::lofTransMax);
        server.on(1400, 1514, IpoFundHandlers::lofTrans);
        server.on(1400, 1530, IpoFundHandlers::etfFund);
        server.on(1400, 1528, IpoFundHandlers::etfCashMax);
        server.on(1400, 1529, IpoFundHandlers::etfCash);
        server.on(1400, 1518, IpoFundHandlers::etfStockMax);
        server.on(1400, 1531, IpoFundHandlers::etfStock);
        server.on(1400, 1520, IpoFundHandlers::etfOfflineOrders);
        server.on(1400, 1521, IpoFundHandlers::etfOfflineCancel);
        for (int f : new int[] {1526, 1532})
            server.on(1400, f, IpoFundHandlers::lofSuitability);
        for (int f : new int[] {1527, 1533})
            server.on(1400, f, IpoFundHandlers::riskSign);
    }

    static final class Lof {
        final String code, name, market, kind, parent, bl, status;
        final double nav;
        final int risk;

        Lof(Map<String, String> r) {
            code = r.get("code");
            name = r.get("name");
            market = r.get("market");
            kind = r.get("kind");
            parent = r.get("parent");
            bl = r.get("bl");
            status = r.get("status");
            nav = Double.parseDouble(r.get("nav"));
            risk = Integer.parseInt(r.get("risk"));
        }
    }

    /** An ETF subscription waiting for the exchange (offline); undo gives the cash or stock back. */
    static final class EtfOrder {
        final String sno, kind, frzcode, frzname, date = date(0), time;
        final Lof etf;
        final long qty;
        final double frozen;
        Runnable undo;

        EtfOrder(String sno, String kind, Lof etf, long qty, double frozen, String frzcode, String frzname) {
            this.sno = sno;
            this.kind = kind;
            this.etf = etf;
            this.qty = qty;
            this.frozen = frozen;
            this.frzcode = frzcode;
            this.frzname = frzname;
            this.time = java.time.LocalTime.now(State.clock).format(DateTimeFormatter.ofPattern("HHmmss"));
        }
    }

    static final class Lofs {
        final Map<String, Lof> funds = new LinkedHashMap<>();
        final Map<String, Map<String, Long>> holdings = new LinkedHashMap<>();
        final Map<String, List<EtfOrder>> offline = new LinkedHashMap<>();

        Lofs() {
            for (Map<String, String> r : State.read("lof_funds.tsv"))
                funds.put(r.get("code"), new Lof(r));
            for (Map<String, String> r : State.read("lof_holdings.tsv"))
                of(r.get("custid")).put(r.get("code"), Long.parseLong(r.get("qty")));
        }

        Map<String, Long> of(String custid) {
            return holdings.computeIfAbsent(custid, k -> new LinkedHashMap<>());
        }

        long held(State.Account a, String code) {
            return of(a.custid).getOrDefault(code, 0L);
        }

        void add(State.Account a, String code, long qty) {
            long left = held(a, code) + qty;
            if (left == 0)
                of(a.custid).remove(code);
            else
                of(a.custid).put(code, left);
        }

        Lof child(Lof parent, int n) {
            for (Lof f : funds.values())
                if (parent.code.equals(f.parent) && n-- == 0)
                    return f;
            return null;
        }
    }

    static final Map<State, Lofs> lofStates = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static synchronized Lofs lofs(State state) {
        return lofStates.computeIfAbsent(state, k -> new Lofs());
    }

    /** A one-row reply of ResponseField columns (trade2.ResponseField keys). */
    static Table fields(String... namesAndValues) {
        Table t = new Table("");
        Object[] row = new Object[namesAndValues.length / 2];
        for (int i = 0; i < namesAndValues.length; i += 2) {
            t.col(namesAndValues[i], Table.TEXT);
            row[i / 2] = namesAndValues[i + 1];
        }
        return t.row(row);
    }

    static String secuid(State.Account a, Lof f) {
        String s = a.holders.get(f.market);
        return s == null ? "" : s;
    }

    /** The check is asked for when the fund is above what the customer may take. */
    static String ischecksdx(State.Account a, Lof f) {
        return f.risk > tolerance(a) ? "1" : "0";
    }

    static Table lofPositions(State state, Request req) {
        State.Account a = state.signedIn(req);
        String ywlx = req.get("ywlx");
        Lofs l = lofs(state);
        Table t = Table.of("", "stkcode", "stkname", "zhcode", "market", "secuid", "moneytype", "stkqty", "stkavl", "mktval", "lastprice",
                "profitprice", "zrsp", "proincome", "ykbl", "exchid", "classid");
        for (Map.Entry<String, Long> h : l.of(a.custid).entrySet()) {
            Lof f = l.funds.get(h.getKey());
            boolean shown = "4".equals(ywlx) ? f.kind.equals("parent") : "5".equals(ywlx) ? f.kind.equals("child")
                    : "6".equals(ywlx) ? f.kind.equals("lof") : true;
            if (shown)
                t.row(f.code, f.name, f.code, f.market, secuid(a, f), "0", String.valueOf(h.getValue()), String.valueOf(h.getValue()),
                        money(h.getValue() * f.nav), String.format("%.4f", f.nav), String.format("%.4f", f.nav),
                        String.format("%.4f", f.nav), "0.00", "0.00", "1".equals(f.market) ? "2" : "1", "100");
        }
        return t;
    }

    /** Subscription (status "1") or purchase (status "0") of an amount of money. */
    static Table lofMax(State state, Request req, String status) {
        State.Account a = state.signedIn(req);
        Lof f = lofs(state).funds.get(req.get("stkcode"));
        if (f == null || f.kind.equals("etf"))
            return fields("stkcode", req.get("stkcode"), "errorinfo", "非LOF基金");
        String error = status.equals(f.status) ? "" : status.equals("1") ? "该基金不在认购期" : "该基金在认购期，不能申购";
        return fields("stkcode", f.code, "stkname", f.name, "market", f.market, "secuid", secuid(a, f), "fundavl", money(a.available()),
                "maxstkqty", error.isEmpty() ? String.valueOf((long) a.available()) : "0", "unit", "1", "unittype", "元",
                "ischecksdx", ischecksdx(a, f), "~risklevel", String.valueOf(f.risk), "errorinfo", error);
    }

    static Table lofBuy(State state, Request req, String status, String what) {
        State.Account a = state.signedIn(req);
        Lof f = lofs(state).funds.get(req.get("stkcode"));
        double amount = req.getDouble("qty", 0);
        if (f == null || !status.equals(f.status))
            return Table.error("该基金不能" + what, "-1");
        if (amount <= 0)
            return Table.error(what + "金额须大于0", "-1");
        if (amount > a.available())
            return Table.error("可用资金不足", "-1");
        if (!riskSigned(state, a, req, f.code, f.risk))
            return Table.error("请先签署风险揭示书", "-1");
        a.balance -= amount;
        lofs(state).add(a, f.code, (long) (amount / f.nav));
        return Table.of("", "ordersno").row(state.newId("LOF"));
    }

    static Table lofRedeemMax(State state, Request req) {
        State.Account a = state.signedIn(req);
        Lof f = lofs(state).funds.get(req.get("stkcode"));
        if (f == null || f.kind.equals("etf"))
            return fields("stkcode", req.get("stkcode"), "errorinfo", "非LOF基金");
        long held = lofs(state).held(a, f.code);
        return fields("stkcode", f.code, "stkname", f.name, "market", f.market, "secuid", secuid(a, f), "maxstkqty", String.valueOf(held),
                "unit", "1", "errorinfo", held > 0 ? "" : "无可赎回份额");
    }

    static Table lofRedeem(State state, Request req) {
        State.Account a = state.signedIn(req);
        Lof f = lofs(state).funds.get(req.get("stkcode"));
        long qty = (long) req.getDouble("qty", 0);
        if (f == null || qty <= 0)
            return Table.error("赎回份额须大于0", "-1");
        if (qty > lofs(state).held(a, f.code))
            return Table.error("可赎回份额不足", "-1");
        lofs(state).add(a, f.code, -qty);
        a.balance += qty * f.nav;
        return Table.of("", "ordersno").row(state.newId("LOF"));
    }

    /**
     * Split (parent shares into child shares) or merge (child shares into parent shares) of a graded fund. A child
     * code asks the app to retry with the parent (errcode 1010, mststkcode) as the app's retry orders expect.
     */
    static Table lofGradedMax(State state, Request req, boolean split) {
        State.Account a = state.signedIn(req);
        Lofs l = lofs(state);
        Lof f = l.funds.get(req.get("stkcode"));
        if (f != null && f.kind.equals("child")) {
            Lof p = l.funds.get(f.parent);
            return fields("stkcode", f.code, "errcode", "1010", "errorinfo", "请使用母基金代码" + p.code, "mststkcode", p.code,
                    "secuid", secuid(a, p));
        }
        if (f == null || !f.kind.equals("parent"))
            return fields("stkcode", req.get("stkcode"), "errorinfo", "非分级基金");
        Lof c1 = l.child(f, 0), c2 = l.child(f, 1);
        double b1 = Double.parseDouble(c1.bl), b2 = Double.parseDouble(c2.bl);
        long max = split ? l.held(a, f.code) : (long) Math.min(l.held(a, c1.code) / b1, l.held(a, c2.code) / b2);
        return fields("stkcode", f.code, "stkname", f.name, "market", f.market, "secuid", secuid(a, f), "stkcode1", c1.code,
                "stkname1", c1.name, "bl1", c1.bl, "stkcode2", c2.code, "stkname2", c2.name, "bl2", c2.bl,
                "maxstkqty", String.valueOf(max), "unit", "2", "errorinfo", max > 0 ? "" : split ? "无可分拆份额" : "无可合并份额");
    }

    static Table lofGraded(State state, Request req, boolean split) {
        State.Account a = state.signedIn(req);
        Lofs l = lofs(state);
        Lof f = l.funds.get(req.get("stkcode"));
        long qty = (long) req.getDouble("qty", 0);
        if (f == null || !f.kind.equals("parent"))
            return Table.error("非分级基金", "-1");
        Lof c1 = l.child(f, 0), c2 = l.child(f, 1);
        long q1 = Math.round(qty * Double.parseDouble(c1.bl)), q2 = Math.round(qty * Double.parseDouble(c2.bl));
        if (qty <= 0)
            return Table.error("份额须大于0", "-1");
        if (split ? qty > l.held(a, f.code) : q1 > l.held(a, c1.code) || q2 > l.held(a, c2.code))
            return Table.error(split ? "可分拆份额不足" : "可合并份额不足", "-1");
        int sign = split ? 1 : -1;
        l.add(a, f.code, -sign * qty);
        l.add(a, c1.code, sign * q1);
        l.add(a, c2.code, sign * q2);
        return Table.of("", "ordersno").row(state.newId("LOF"));
    }

    /** The conversion pages' code lookup. */
    static Table lofStock(State state, Request req) {
        State.Account a = state.signedIn(req);
        Lof f = lofs(state).funds.get(req.get("stkcode"));
        if (f == null || !f.kind.equals("lof"))
            return fields("stkcode", req.get("stkcode"), "errorinfo", "非LOF基金");
        return fields("stkcode", f.code, "stkname", f.name, "market", f.market, "secuid", secuid(a, f), "errorinfo", "");
    }

    static Table lofTransMax(State state, Request req) {
        State.Account a = state.signedIn(req);
        Lofs l = lofs(state);
        Lof out = l.funds.get(req.get("stkcode")), in = l.funds.get(req.get("stkcode_in"));
        if (out == null || in == null || !out.kind.equals("lof") || !in.kind.equals("lof"))
            return fields("stkcode", req.get("stkcode"), "errorinfo", "非LOF基金");
        if (out == in)
            return fields("stkcode", out.code, "errorinfo", "转出与转入基金相同");
        long held = l.held(a, out.code);
        return fields("stkcode", out.code, "stkname", out.name, "secuid", secuid(a, out), "maxstkqty", String.valueOf(held),
                "unit", "1", "errorinfo", held > 0 ? "" : "无可转换份额");
    }

    static Table lofTrans(State state, Request req) {
        State.Account a = state.signedIn(req);
        Lofs l = lofs(state);
        Lof out = l.funds.get(req.get("stkcode")), in = l.funds.get(req.get("stkcode_in"));
        long qty = (long) req.getDouble("qty", 0);
        if (out == null || in == null || out == in)
            return Table.error("转换基金有误", "-1");
        if (qty <= 0 || qty > l.held(a, out.code))
            return Table.error("可转换份额不足", "-1");
        l.add(a, out.code, -qty);
        l.add(a, in.code, (long) (qty * out.nav / in.nav));
        return Table.of("", "ordersno").row(state.newId("LOF"));
    }

    static Lof etf(State state, Request req, String key) {
        Lof f = lofs(state).funds.get(req.get(key));
        return f != null && f.kind.equals("etf") ? f : null;
    }

    /** The ETF subscription pages' fund lookup (ofcode). */
    static Table etfFund(State state, Request req) {
        State.Account a = state.signedIn(req);
        Lof f = etf(state, req, "ofcode");
        if (f == null)
            return fields("ofcode", req.get("ofcode"), "errorinfo", "非ETF基金");
        return fields("ofcode", f.code, "ofname", f.name, "market", f.market, "secuid", secuid(a, f), "ischecksdx", ischecksdx(a, f),
                "~risklevel", String.valueOf(f.risk), "errorinfo", "1".equals(f.status) ? "" : "该ETF不在认购期");
    }

    /** Cash subscription: shares in lots of 1000 the available cash buys at the NAV. */
    static Table etfCashMax(State state, Request req) {
        State.Account a = state.signedIn(req);
        Lof f = etf(state, req, "ofcode");
        if (f == null)
            return fields("ofcode", req.get("ofcode"), "errorinfo", "非ETF基金");
        long max = (long) (a.available() / f.nav) / 1000 * 1000;
        return fields("ofcode", f.code, "ofname", f.name, "market", f.market, "secuid", secuid(a, f), "fundavl", money(a.available()),
                "maxstkqty", String.valueOf(max), "unit", "1000", "ischecksdx", ischecksdx(a, f), "~risklevel", String.valueOf(f.risk),
                "errorinfo", "");
    }

    static Table etfCash(State state, Request req) {
        State.Account a = state.signedIn(req);
        Lof f = etf(state, req, "ofcode");
        long qty = (long) req.getDouble("orderqty", 0);
        if (f == null || !"1".equals(f.status))
            return Table.error("该ETF不在认购期", "-1");
        if (qty <= 0 || qty % 1000 != 0)
            return Table.error("认购份额须为1000的整数倍", "-1");
        if (!riskSigned(state, a, req, f.code, f.risk))
            return Table.error("请先签署风险揭示书", "-1");
        double amount = qty * f.nav;
        if (amount > a.available())
            return Table.error("可用资金不足", "-1");
        a.frozen += amount;
        EtfOrder o = new EtfOrder(state.newId("ETF"), "现金认购", f, qty, amount, "", "");
        o.undo = () -> a.frozen -= amount;
        lofs(state).offline.computeIfAbsent(a.custid, k -> new ArrayList<>()).add(o);
        return Table.of("", "sno").row(o.sno);
    }

    /** Stock subscription: the available shares of a held stock (stkcode). */
    static Table etfStockMax(State state, Request req) {
        State.Account a = state.signedIn(req);
        for (State.Holding h : a.holdings.values())
            if (h.stock.code.equals(req.get("stkcode"))) {
                String market = h.stock.exchid == 2 ? "1" : "0";
                return fields("stkcode", h.stock.code, "stkname", h.stock.name, "market", market, "secuid", a.holders.getOrDefault(market, ""),
                        "stkavl", String.valueOf(h.available), "unit", "100", "errorinfo", "");
            }
        return fields("stkcode", req.get("stkcode"), "stkavl", "0", "errorinfo", "未持有该股票");
    }

    static Table etfStock(State state, Request req) {
        State.Account a = state.signedIn(req);
        Lof f = etf(state, req, "ofcode");
        long qty = (long) req.getDouble("orderqty", 0);
        if (f == null || !"1".equals(f.status))
            return Table.error("该ETF不在认购期", "-1");
        State.Holding held = null;
        for (State.Holding h : a.holdings.values())
            if (h.stock.code.equals(req.get("stkcode")))
                held = h;
        if (held == null || qty <= 0 || qty > held.available)
            return Table.error("可用股份不足", "-1");
        if (!riskSigned(state, a, req, f.code, f.risk))
            return Table.error("请先签署风险揭示书", "-1");
        State.Holding h = held;
        h.available -= qty;
        EtfOrder o = new EtfOrder(state.newId("ETF"), "股票认购", f, qty, qty * h.stock.last, h.stock.code, h.stock.name);
        o.undo = () -> h.available += qty;
        lofs(state).offline.computeIfAbsent(a.custid, k -> new ArrayList<>()).add(o);
        return Table.of("", "sno").row(o.sno);
    }

    static Table etfOfflineOrders(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "stkcode", "stkname", "operdate2", "ordertime", "bsflag", "bsflagdesc", "market", "orderfrzamt",
                "etf_status", "orderqty", "secuid", "frzcode", "frzname", "sysdate", "ordersno3");
        for (EtfOrder o : lofs(state).offline.getOrDefault(a.custid, new ArrayList<>()))
            if (o.undo != null)
                t.row(o.etf.code, o.etf.name, o.date, o.time, o.kind.equals("现金认购") ? "1" : "2", o.kind, o.etf.market,
                        money(o.frozen), "已报", String.valueOf(o.qty), secuid(a, o.etf), o.frzcode, o.frzname, date(0), o.sno);
        return t;
    }

    /** snos = "sno,sno,"; failed names the orders that could not be cancelled. */
    static Table etfOfflineCancel(State state, Request req) {
        State.Account a = state.signedIn(req);
        int ok = 0;
        StringBuilder failed = new StringBuilder();
        for (String sno : req.get("snos").split(",")) {
            if (sno.isEmpty())
                continue;
            EtfOrder found = null;
            for (EtfOrder o : lofs(state).offline.getOrDefault(a.custid, new ArrayList<>()))
                if (o.sno.equals(sno) && o.undo != null)
                    found = o;
            if (found == null) {
                failed.append(sno).append(',');
                continue;
            }
            found.undo.run();
            found.undo = null;
            ok++;
        }
        return Table.of("", "success", "failed").row(String.valueOf(ok), failed.toString());
    }

    static Table lofSuitability(State state, Request req) {
        State.Account a = state.signedIn(req);
        Lof f = lofs(state).funds.get(req.get("stkcode").isEmpty() ? req.get("ofcode") : req.get("stkcode"));
        return suitability(a, f == null ? 1 : f.risk);
    }
}
