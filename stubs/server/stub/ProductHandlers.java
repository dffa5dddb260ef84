/*
 * Answers the app's product functions from memory rather than from a broker's back office. Most
 * handlers take the signed-in account from State, check the request, then change per-State records
 * and reply with Table rows. Those records hold repo, OTC, pledge, cash and ChiNext data in
 * WeakHashMaps keyed by State, filled on first use from the tsv files that State.read supplies.
 * Money and shares move only through Account.balance and each holding's available quantity, at
 * once, with no settlement step.
 */
package stub;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Product functions: the bond-repo products 天天利 (TTL, 1400/1701-1715) and 金自来 (JZL, 1400/1715-1733), OTC
 * products (1700/*), stock-pledge loans (1900/*), the cash product AA0007 (1400/201-308, 1298, 1100/48) and the
 * ChiNext right (1400/3014-3019). Products come from stubs/data (repo_products.tsv, repo_collateral.tsv,
 * otc_products.tsv, pledge_kinds.tsv, pledge_stocks.tsv, econ_products.tsv, cash_yields.tsv), the accounts'
 * earlier contracts from repo_contracts.tsv; a purchase,
 * redemption, booking or loan is recorded per account and shows in the contract, order and booking queries, and a
 * cancel or repayment changes it.
 */
final class ProductHandlers {
    static void register(StubServer server) {
        server.on(1400, 1701, (s, r) -> repoProducts(s, "ttl"));
        server.on(1400, 1729, (s, r) -> repoProducts(s, "jzl"));
        server.on(1400, 1702, ProductHandlers::repoBuyInfo);
        server.on(1400, 1730, ProductHandlers::repoBuyInfo);
        server.on(1400, 1703, ProductHandlers::repoBuy);
        server.on(1400, 1704, ProductHandlers::repoContracts);
        server.on(1400, 1720, ProductHandlers::repoContracts);
        server.on(1400, 1705, ProductHandlers::repoTerminate);
        server.on(1400, 1721, ProductHandlers::repoTerminate);
        server.on(1400, 1723, ProductHandlers::repoAdjust);
        server.on(1400, 1706, ProductHandlers::repoBooking);
        server.on(1400, 1722, ProductHandlers::repoBooking);
        server.on(1400, 1733, ProductHandlers::repoBooking);
        server.on(1400, 1714, (s, r) -> repoBookings(s, r, false));
        server.on(1400, 1726, (s, r) -> repoBookings(s, r, false));
        server.on(1400, 1728, (s, r) -> repoBookings(s, r, true));
        for (int f : new int[] {1710, 1711, 1712, 1713, 1724, 1725})
            server.on(1400, f, ProductHandlers::repoOrders);
        server.on(1400, 1707, (s, r) -> repoRights(s, r, "天天利"));
        server.on(1400, 1731, (s, r) -> repoRights(s, r, "金自来"));
        server.on(1400, 1708, ProductHandlers::repoRightSet);
        server.on(1400, 1732, ProductHandlers::repoRightSet);
        server.on(1400, 1715, ProductHandlers::repoBusinessInfo);
        server.on(1400, 1727, ProductHandlers::repoRates);
        server.on(1700, 1, ProductHandlers::otcProducts);
        server.on(1700, 2, ProductHandlers::otcDetails);
        server.on(1700, 3, ProductHandlers::otcBuyInfo);
        server.on(1700, 4, ProductHandlers::otcAgreements);
        server.on(1700, 11, ProductHandlers::otcSuitability);
        server.on(1700, 13, ProductHandlers::otcSuitability);
        server.on(1700, 12, ProductHandlers::otcBuy);
        server.on(1700, 14, ProductHandlers::otcPositions);
        server.on(1700, 15, ProductHandlers::otcPositionDetail);
        server.on(1700, 16, ProductHandlers::otcRedeem);
        server.on(1700, 17, ProductHandlers::otcOrders);
        server.on(1700, 18, ProductHandlers::otcCancel);
        server.on(1700, 19, ProductHandlers::otcContracts);
        server.on(1900, 1, ProductHandlers::pledgeSign);
        server.on(1900, 2, ProductHandlers::pledgeOpen);
        server.on(1900, 9, ProductHandlers::pledgeKinds);
        server.on(1900, 10, ProductHandlers::pledgeStocks);
        server.on(1900, 11, ProductHandlers::pledgeStockCalc);
        server.on(1900, 12, (s, r) -> pledgeBorrow(s, r, false));
        server.on(1900, 13, (s, r) -> pledgeBorrow(s, r, true));
        server.on(1900, 14, ProductHandlers::pledgeRepayList);
        server.on(1900, 15, ProductHandlers::pledgeRepayConfirm);
        server.on(1900, 16, ProductHandlers::pledgeRepay);
        server.on(1900, 17, ProductHandlers::pledgeContracts);
        server.on(1900, 18, ProductHandlers::pledgeContractDetail);
        for (int f : new int[] {19, 20, 21, 22})
            server.on(1900, f, ProductHandlers::pledgeOrders);
        server.on(1900, 23, ProductHandlers::pledgePoints);
        server.on(1900, 25, ProductHandlers::pledgeTopUpList);
        server.on(1900, 26, ProductHandlers::pledgeTopUpNeed);
        server.on(1900, 27, ProductHandlers::pledgeTopUp);
        server.on(1400, 213, ProductHandlers::cashBrief);
        server.on(1400, 215, ProductHandlers::cashAvailable);
        server.on(1400, 212, ProductHandlers::cashBooking);
        server.on(1400, 214, ProductHandlers::cashBookings);
        server.on(1400, 201, ProductHandlers::cashSign);
        server.on(1400, 298, ProductHandlers::cashQuickQuery);
        server.on(1400, 308, ProductHandlers::cashQuickFee);
        server.on(1400, 299, ProductHandlers::cashQuickOrder);
        server.on(1400, 1298, ProductHandlers::cashRule);
        server.on(1100, 48, (s, r) -> r.has("zxgid") ? QuoteHandlers.watchlistNews(s, r) : cashYield(s, r));
        server.on(1400, 3016, ProductHandlers::cybHolders);
        server.on(1400, 3014, ProductHandlers::cybConditions);
        server.on(1400, 3015, (s, r) -> s.account(r) == null ? Table.error("请重新登录", "-1") : Table.of("", "serial_no").row(s.newId("CYB")));
        server.on(1400, 3017, ProductHandlers::cybInformation);
        server.on(1400, 3019, ProductHandlers::cybSubmit);
        server.on(1400, 3018, ProductHandlers::cybAcl);
        server.on(1900, 28, ProductHandlers::pledgeText);
    }

    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    static String date(int day) {
        return LocalDate.now(State.clock).plusDays(day).format(YMD);
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    // ---------------------------------------------------------------- bond repo (TTL, JZL)

    /** One repo product; qty is counted in units of 100 yuan. */
    static final class Repo {
        final String code, name, kind, prodcode;
        final double rate;
        final int days, buyunit;
        final long available;
        /** isbuy 1: bought by reservation (1722 prebooktype 1) from the next day on. */
        final boolean reserved;

        Repo(Map<String, String> r) {
            code = r.get("pdctcode");
            name = r.get("pdctname");
            kind = r.get("kind");
            prodcode = r.get("prodcode");
            rate = Double.parseDouble(r.get("lastrate"));
            days = Integer.parseInt(r.get("gh_days"));
            buyunit = Integer.parseInt(r.get("buyunit"));
            available = Long.parseLong(r.get("bondavlamt"));
            reserved = "1".equals(r.get("isbuy"));
        }
    }

    /** A held contract; qty falls with early repurchases. */
    static final class Contract {
        final String no;
        final Repo repo;
        final int day;
        long qty;
        boolean renew = true, ended;

        Contract(String no, Repo repo, long qty, int day) {
            this.no = no;
            this.repo = repo;
            this.qty = qty;
            this.day = day;
        }

        String end() {
            return date(day + repo.days);
        }
    }

    /** An order (bsflag "买入", "提前购回", "数量调整") or a booking (status "已预约"/"已撤销"). */
    static final class Entry {
        final String no, date, time, kind, status;
        final Repo repo;
        final long qty;
        String bookStatus = "已预约";
        String execdate = "";
        Contract contract;

        Entry(String no, String kind, Repo repo, long qty, String status) {
            this.no = no;
            this.kind = kind;
            this.repo = repo;
            this.qty = qty;
            this.status = status;
            this.date = date(0);
            this.time = LocalTime.now(State.clock).format(DateTimeFormatter.ofPattern("HHmmss"));
        }
    }

    static final class Repos {
        final Map<String, Repo> products = new LinkedHashMap<>();
        final Map<String, List<Contract>> contracts = new LinkedHashMap<>();
        final Map<String, List<Entry>> orders = new LinkedHashMap<>();
        final Map<String, List<Entry>> bookings = new LinkedHashMap<>();
        final Map<String, Boolean> rights = new LinkedHashMap<>();

        Repos(State state) {
            for (Map<String, String> r : State.read("repo_products.tsv"))
                products.put(r.get("pdctcode"), new Repo(r));
            for (Map<String, String> r : State.read("repo_contracts.tsv"))
                of(contracts, r.get("custid")).add(new Contract(state.newId("HY"), products.get(r.get("pdctcode")),
                        Long.parseLong(r.get("qty")), Integer.parseInt(r.get("day"))));
        }

        static <T> List<T> of(Map<String, List<T>> map, String custid) {
            return map.computeIfAbsent(custid, k -> new ArrayList<>());
        }
    }

    static final Map<State, Repos> repoStates = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static Repos repos(State state) {
        return repoStates.computeIfAbsent(state, Repos::new);
    }

    /** "ttl" for the 17xx functions below 1715, else "jzl". */
    static String kind(Request req) {
        return req.getInt("tc_sfuncno", 0) < 1715 ? "ttl" : "jzl";
    }

    static Table repoProducts(State state, String kind) {
        Table t = Table.of("", "pdctcode", "pdctname", "lastrate_des", "bondavlamt", "bondbalamt_des", "remaindays",
                "remaindays_des", "prodcode", "isbuy").col("lastrate", Table.TEXT, "预计年化收益率(%)").col("gh_days", Table.TEXT, "期限(天)");
        for (Repo p : repos(state).products.values())
            if (p.kind.equals(kind))
                t.row(p.code, p.name, "预计年化收益率(%)", String.valueOf(p.available),
                        "剩余额度(元)", String.valueOf(p.days), "期限(天)", p.prodcode, p.reserved ? "1" : "0", String.format("%.3f", p.rate), String.valueOf(p.days));
        return t;
    }

    static Table repoBuyInfo(State state, Request req) {
        State.Account a = state.signedIn(req);
        Repo p = repos(state).products.get(req.get("stkcode"));
        if (p == null)
            return Table.error("产品不存在", "-1");
        long max = (long) (a.available() / 100) / p.buyunit * p.buyunit;
        String secuid = a.holders.get("1");
        Table info = Table.of(kind(req).equals("jzl") ? "maxqty" : "", "pdctcode", "pdctname", "remaindays", "remaindays_des",
                "lastrate_des", "bondavlamt", "buyunit", "buyunit_des", "autobuyflag", "contmaxdays", "enddate", "fundavl", "maxstkqty", "market",
                "secuid", "prodcode", "begindate", "isbuy").col("lastrate", Table.TEXT, "预计年化收益率(%)").col("gh_days", Table.TEXT, "期限(天)")
                .row(p.code, p.name, String.valueOf(p.days), "期限(天)", "预计年化收益率(%)",
                        String.valueOf(p.available), String.valueOf(p.buyunit), "购买单位(张)", "1", "365", date(p.days), money(a.available()),
                        String.valueOf(max), "1", secuid == null ? "" : secuid, p.prodcode, date(p.reserved ? 1 : 0), p.reserved ? "1" : "0",
                        String.format("%.3f", p.rate), String.valueOf(p.days));
        if (kind(req).equals("jzl"))
            return info.and(Table.of("tips", "title", "content").row("温馨提示", "每张面值100元，到期自动续做。"));
        return info;
    }

    /** 1703: stkcode, qty, secuid, market, autoflag. */
    static Table repoBuy(State state, Request req) {
        State.Account a = state.signedIn(req);
        Repo p = repos(state).products.get(req.get("stkcode"));
        if (p == null)
            return Table.error("产品不存在", "-1");
        long qty = req.getInt("qty", 0);
        if (qty <= 0 || qty % p.buyunit != 0)
            return Table.error("购买数量须为" + p.buyunit + "的整数倍", "-1");
        if (qty * 100 > a.available())
            return Table.error("可用资金不足", "-1");
        a.balance -= qty * 100;
        Contract c = new Contract(state.newId("HY"), p, qty, 0);
        c.renew = !"0".equals(req.get("autoflag"));
        Repos rs = repos(state);
        Repos.of(rs.contracts, a.custid).add(c);
        Entry e = new Entry(state.newId("RP"), "买入", p, qty, "已成");
        e.contract = c;
        Repos.of(rs.orders, a.custid).add(e);
        return Table.of("", "ordersno").row(e.no);
    }

    /** Held contracts; TTL qrytype 1 early termination, 2 renewal stop, 3 repurchase booking, 4 booked ones. */
    static Table repoContracts(State state, Request req) {
        State.Account a = state.signedIn(req);
        String kind = kind(req);
        String qrytype = req.get("qrytype");
        // the TTL pages read pdctcode, pdctname and lastrate (and send orderdate back), the JZL pages stkcode, prodname,
        // lastrate1 and prodcode
        boolean ttl = kind.equals("ttl");
        Table t = new Table("").col(ttl ? "pdctcode" : "stkcode", Table.TEXT, "产品代码").col(ttl ? "pdctname" : "prodname", Table.TEXT, "产品名称")
                .col("prodcode", Table.TEXT, "业务代码").col("operflag", Table.TEXT, "续做").col(ttl ? "lastrate" : "lastrate1", Table.TEXT, "年化收益率")
                .col("callrate1", Table.TEXT, "提前购回利率").col("orderdate", Table.TEXT, "委托日期")
                .col("matchdate2", Table.TEXT, "成交日期").col("enddate2", Table.TEXT, "到期日期").col("matchqty", Table.TEXT, "成交数量")
                .col("matchamt", Table.TEXT, "成交金额").col("remainqty1", Table.TEXT, "可购回数量").col("contqty", Table.TEXT, "合约数量")
                .col("matchcode", Table.TEXT, "合约编号").col("market", Table.TEXT, "市场").col("secuid", Table.TEXT, "股东代码")
                .col("poststr", Table.TEXT, "");
        for (Contract c : Repos.of(repos(state).contracts, a.custid)) {
            if (c.ended || !c.repo.kind.equals(kind) || "2".equals(qrytype) && !c.renew || "4".equals(qrytype) && !booked(state, a, c))
                continue;
            t.row(c.repo.code, c.repo.name, c.repo.prodcode, c.renew ? "自动续做" : "不续做", String.format("%.3f", c.repo.rate),
                    String.format("%.3f", c.repo.rate / 2), date(c.day), date(c.day), c.end(), String.valueOf(c.qty), money(c.qty * 100),
                    String.valueOf(c.qty), String.valueOf(c.qty), c.no, "1", a.holders.get("1"), c.no);
        }
        return t;
    }

    static boolean booked(State state, State.Account a, Contract c) {
        for (Entry e : Repos.of(repos(state).bookings, a.custid))
            if (e.contract == c && e.bookStatus.equals("已预约"))
                return true;
        return false;
    }

    static Contract contract(State state, State.Account a, Request req) {
        String no = req.has("matchcode") ? req.get("matchcode") : req.get("contno").isEmpty() ? req.get("poststr") : req.get("contno");
        for (Contract c : Repos.of(repos(state).contracts, a.custid))
            if (c.no.equals(no) && !c.ended)
                return c;
        return null;
    }

    /** 1705 TTL: action 0 ends the contract early, 1 stops its renewal; 1721 JZL: brkqty repurchased early. */
    static Table repoTerminate(State state, Request req) {
        State.Account a = state.signedIn(req);
        Contract c = contract(state, a, req);
        if (c == null)
            return Table.error("合约不存在", "-1");
        if ("1".equals(req.get("action"))) {
            c.renew = false;
            return Table.of("", "sno", "~msgok").row(state.newId("RP"), "终止续做成功");
        }
        long qty = req.has("brkqty") ? req.getInt("brkqty", 0) : c.qty;
        if (qty <= 0 || qty > c.qty)
            return Table.error("购回数量超过可购回数量" + c.qty, "-1");
        c.qty -= qty;
        c.ended = c.qty == 0;
        double amount = qty * 100 * (1 + c.repo.rate / 2 / 100 * c.repo.days / 365);
        a.balance += amount;
        Entry e = new Entry(state.newId("RP"), "提前购回", c.repo, qty, "已成");
        Repos.of(repos(state).orders, a.custid).add(e);
        return Table.of("", "sno", "~msgok").row(e.no, "提前购回成功，资金" + money(amount) + "元已到账");
    }

    /** 1723: adjustqty sets the contract's quantity for the next renewal (at most what it holds). */
    static Table repoAdjust(State state, Request req) {
        State.Account a = state.signedIn(req);
        Contract c = contract(state, a, req);
        long qty = req.getInt("adjustqty", -1);
        if (c == null)
            return Table.error("合约不存在", "-1");
        if (qty <= 0 || qty > c.qty)
            return Table.error("调整数量须在1到" + c.qty + "之间", "-1");
        a.balance += (c.qty - qty) * 100;
        c.qty = qty;
        Entry e = new Entry(state.newId("RP"), "数量调整", c.repo, qty, "已成");
        Repos.of(repos(state).orders, a.custid).add(e);
        return Table.of("", "sno", "~msgok").row(e.no, "数量调整成功");
    }

    /** 1706/1722 action A (default) books: prebooktype 1 a purchase, 2 a repurchase of a contract on execdate; action D / 1733 cancels sno. */
    static Table repoBooking(State state, Request req) {
        State.Account a = state.signedIn(req);
        List<Entry> bookings = Repos.of(repos(state).bookings, a.custid);
        if ("D".equals(req.get("action")) || req.getInt("tc_sfuncno", 0) == 1733) {
            for (Entry e : bookings)
                if ((e.no.equals(req.get("sno")) || e.contract != null && e.contract.no.equals(req.get("matchcode"))) && e.bookStatus.equals("已预约")) {
                    e.bookStatus = "已撤销";
                    return Table.of("", "sno", "~msgok").row(e.no, "预约已取消");
                }
            return Table.error("没有可取消的预约", "-1");
        }
        String execdate = req.get("execdate");
        if (execdate.compareTo(date(0)) <= 0)
            return Table.error("预约日期须晚于今天", "-1");
        Entry e;
        if ("1".equals(req.get("prebooktype"))) {
            Repo p = repos(state).products.get(req.get("stkcode"));
            long qty = req.getInt("matchqty", 0);
            if (p == null || qty <= 0)
                return Table.error("预约数量错误", "-1");
            e = new Entry(state.newId("YY"), "预约购买", p, qty, "");
        } else {
            Contract c = contract(state, a, req);
            if (c == null)
                return Table.error("合约不存在", "-1");
            // the product the request names (TTL pdctcode, JZL stkcode and prodcode) is the contract's
            if (req.has("pdctcode") && !req.get("pdctcode").equals(c.repo.code) || req.has("prodcode") && !req.get("prodcode").equals(c.repo.prodcode))
                return Table.error("产品与合约不符", "-1");
            long qty = req.has("matchqty") ? req.getInt("matchqty", 0) : c.qty;
            if (qty <= 0 || qty > c.qty)
                return Table.error("预约数量超过合约数量" + c.qty, "-1");
            e = new Entry(state.newId("YY"), "预约购回", c.repo, qty, "");
            e.contract = c;
        }
        e.execdate = execdate;
        bookings.add(e);
        return Table.of("", "sno", "ordersno", "~msgok").row(e.no, e.no, "预约成功");
    }

    static Table repoBookings(State state, Request req, boolean cancellableOnly) {
        State.Account a = state.signedIn(req);
        String kind = kind(req);
        // the TTL list reads stkname and stkcode, the JZL pages prodname and prodcode
        boolean ttl = kind.equals("ttl");
        Table t = new Table("").col(ttl ? "stkname" : "prodname", Table.TEXT, "产品名称").col(ttl ? "stkcode" : "prodcode", Table.TEXT, "产品代码")
                .col("~prebooktype", Table.TEXT, "预约类型").col("operdate3", Table.TEXT, "预约日期").col("opertime3", Table.TEXT, "预约时间")
                .col("execdate", Table.TEXT, "执行日期").col("matchqty2", Table.TEXT, "预约数量").col("matchamt2", Table.TEXT, "预约金额")
                .col("~status", Table.TEXT, "状态").col("~jstatus", Table.TEXT, "状态").col("sno", Table.TEXT, "预约编号")
                .col("market", Table.TEXT, "").col("secuid", Table.TEXT, "").col("poststr", Table.TEXT, "");
        for (Entry e : Repos.of(repos(state).bookings, a.custid)) {
            if (!e.repo.kind.equals(kind) || cancellableOnly && !e.bookStatus.equals("已预约")
                    || !req.get("poststr").isEmpty() && "1".equals(req.get("requestdetail")) && !e.no.equals(req.get("poststr")))
                continue;
            t.row(e.repo.name, ttl ? e.repo.code : e.repo.prodcode, e.kind, e.date, e.time, e.execdate, String.valueOf(e.qty), money(e.qty * 100),
                    e.bookStatus, e.bookStatus, e.no, "1", a.holders.get("1"), e.no);
        }
        return t;
    }

    /** Orders (1710 TTL today, 1711 history, 1712/1713 deals; 1724 JZL today, 1725 history); history between strdate and enddate. */
    static Table repoOrders(State state, Request req) {
        State.Account a = state.signedIn(req);
        int f = req.getInt("tc_sfuncno", 0);
        boolean today = f == 1710 || f == 1712 || f == 1724;
        String kind = kind(req);
        Table t = new Table("").col("orderdate", Table.TEXT, "委托日期").col("ordertime", Table.TEXT, "委托时间").col("prodname", Table.TEXT, "产品名称")
                .col("prodcode", Table.TEXT, "产品代码").col("pdctname", Table.TEXT, "产品名称").col("pdctcode", Table.TEXT, "产品代码")
                .col("stkname", Table.TEXT, "产品名称").col("stkcode", Table.TEXT, "产品代码").col("bsflagdesc", Table.TEXT, "操作")
                .col("orderprice", Table.TEXT, "年化收益率").col("orderqty", Table.TEXT, "委托数量").col("matchqty", Table.TEXT, "成交数量")
                .col("cancelqty", Table.TEXT, "撤单数量").col("matchamt", Table.TEXT, "成交金额").col("ordersno", Table.TEXT, "委托编号")
                .col("secuid", Table.TEXT, "股东代码").col("marketdesc", Table.TEXT, "市场").col("orderstatusdesc", Table.TEXT, "状态")
                .col("matchtime", Table.TEXT, "成交时间").col("trddate", Table.TEXT, "交易日期").col("ordersno_2", Table.TEXT, "委托编号")
                .col("bondintr", Table.TEXT, "应计利息");
        for (Entry e : Repos.of(repos(state).orders, a.custid)) {
            if (!e.repo.kind.equals(kind) || today && !e.date.equals(date(0)))
                continue;
            if (!today && !req.get("strdate").isEmpty() && (e.date.compareTo(req.get("strdate")) < 0 || e.date.compareTo(req.get("enddate")) > 0))
                continue;
            t.row(e.date, e.time, e.repo.name, e.repo.code, e.repo.name, e.repo.code, e.repo.name, e.repo.code, e.kind,
                    String.format("%.3f", e.repo.rate), String.valueOf(e.qty), String.valueOf(e.qty), "0", money(e.qty * 100), e.no,
                    a.holders.get("1"), "沪A", e.status, e.time, e.date, e.no, money(interest(e)));
        }
        return t;
    }

    /** The interest of an order: a purchase's at the product's rate to its term, an early repurchase's at half that rate (as 1705 pays), none for an adjustment. */
    static double interest(Entry e) {
        double rate = e.kind.equals("买入") ? e.repo.rate : e.kind.equals("提前购回") ? e.repo.rate / 2 : 0;
        return e.qty * 100 * rate / 100 * e.repo.days / 365;
    }

    static Table repoRights(State state, Request req, String name) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "status", "~status", "secuid", "market", "businame");
        for (Map.Entry<String, String> h : a.holders.entrySet()) {
            boolean on = repos(state).rights.getOrDefault(a.custid + name + h.getValue(), "1".equals(h.getKey()));
            t.row(on ? "1" : "0", on ? "已开通" : "未开通", h.getValue(), h.getKey(), name);
        }
        return t;
    }

    /** 1708 (TTL) / 1732 (JZL) switch the right of one holder account on or off (opentype 0 closes). */
    static Table repoRightSet(State state, Request req) {
        State.Account a = state.signedIn(req);
        if (!a.holders.containsValue(req.get("secuid")))
            return Table.error("股东代码错误", "-1");
        String name = req.getInt("tc_sfuncno", 0) == 1708 ? "天天利" : "金自来";
        repos(state).rights.put(a.custid + name + req.get("secuid"), !"0".equals(req.get("opentype")));
        return Table.of("", "sno", "~msgok").row(state.newId("QX"), "设置成功");
    }

    /** The business introduction (qrytype 1 TTL, 11 JZL): its text, and the picture the list pages pop up once (stubs/data/files). */
    static Table repoBusinessInfo(State state, Request req) {
        boolean jzl = "11".equals(req.get("qrytype")) || "12".equals(req.get("qrytype"));
        return Table.of("", "type", "title", "content", "webaddr").row("T", jzl ? "金自来业务介绍" : "天天利业务介绍",
                (jzl ? "金自来" : "天天利") + "是以债券质押式报价回购为基础的理财业务，到期自动续做，可提前购回。", state.web + "/files/busiinfo.png");
    }

    /** The collateral bonds and their conversion rates (repo_collateral.tsv), paged by count and poststr (the next row's index). */
    static Table repoRates(State state, Request req) {
        state.signedIn(req);
        List<Map<String, String>> bonds = State.read("repo_collateral.tsv");
        int start = req.getInt("poststr", 0), count = Math.max(1, req.getInt("count", 20));
        Table t = new Table("").col("marketdesc", Table.TEXT, "市场").col("stkcode", Table.TEXT, "证券代码").col("stkname", Table.TEXT, "证券名称")
                .col("exchrate", Table.TEXT, "折算率").col("poststr", Table.TEXT, "");
        for (int i = start; i < Math.min(start + count, bonds.size()); i++) {
            Map<String, String> b = bonds.get(i);
            t.row("1".equals(b.get("market")) ? "沪A" : "深A", b.get("stkcode"), b.get("stkname"), b.get("exchrate"), String.valueOf(i + 1));
        }
        return t;
    }

    // ---------------------------------------------------------------- OTC products (1700/*); redeem is 1700/16

    static final class Otc {
        final String code, name, type, org;
        final double rate, min;
        final int term, risk;

        Otc(Map<String, String> r) {
            code = r.get("prdcode");
            name = r.get("prdname");
            type = r.get("prdtype");
            org = r.get("issueorgno");
            rate = Double.parseDouble(r.get("payoffrate"));
            term = Integer.parseInt(r.get("term"));
            min = Double.parseDouble(r.get("minamt"));
            risk = Integer.parseInt(r.get("risk"));
        }
    }

    /** A holding or an order: kind "认购"/"赎回"; the account, the product account and amounts. */
    static final class OtcEntry {
        final String no, date, time, kind;
        final Otc product;
        double amount;
        boolean cancelled;

        OtcEntry(String no, String kind, Otc product, double amount) {
            this.no = no;
            this.kind = kind;
            this.product = product;
            this.amount = amount;
            this.date = date(0);
            this.time = LocalTime.now(State.clock).format(DateTimeFormatter.ofPattern("HHmmss"));
        }
    }

    static final class Otcs {
        final Map<String, Otc> products = new LinkedHashMap<>();
        final Map<String, Map<String, Double>> holdings = new LinkedHashMap<>();
        final Map<String, List<OtcEntry>> orders = new LinkedHashMap<>();

        Otcs(State state) {
            for (Map<String, String> r : State.read("otc_products.tsv"))
                products.put(r.get("prdcode"), new Otc(r));
        }

        Map<String, Double> held(String custid) {
            return holdings.computeIfAbsent(custid, k -> new LinkedHashMap<>());
        }
    }

    static final Map<State, Otcs> otcStates = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static Otcs otcs(State state) {
        return otcStates.computeIfAbsent(state, Otcs::new);
    }

    static Table otcProducts(State state, Request req) {
        Table t = Table.of("", "prdcode", "prdname", "trdsts", "~trdsts", "payoffrate", "payoffratetitle", "prdinvestterm", "prdinvesttermtitle",
                "issueorgno");
        for (Otc p : otcs(state).products.values())
            t.row(p.code, p.name, "0", "认购期", String.format("%.2f%%", p.rate), "预期年化收益率", p.term + "天", "投资期限", p.org);
        return t;
    }

    static Otc otc(State state, Request req) {
        return otcs(state).products.get(req.get("prdcode"));
    }

    static Table otcDetails(State state, Request req) {
        Otc p = otc(state, req);
        if (p == null)
            return Table.error("产品不存在", "-1");
        return Table.of("head", "prdname", "timedelta", "~prdtype").row(p.name, "剩余" + p.term + "天", p.type)
                .and(new Table("display").col("payoffrate", Table.TEXT, "预期年化收益率").col("term", Table.TEXT, "投资期限")
                        .col("minamt", Table.TEXT, "起购金额").col("risk", Table.TEXT, "风险等级")
                        .row(String.format("%.2f%%", p.rate), p.term + "天", money(p.min), "R" + p.risk))
                .and(Table.of("tail", "issueorgno", "soldout", "busitype").row(p.org, "0", "认购"));
    }

    static Table otcBuyInfo(State state, Request req) {
        State.Account a = state.signedIn(req);
        Otc p = otc(state, req);
        if (p == null)
            return Table.error("产品不存在", "-1");
        return new Table("display").col("prdname", Table.TEXT, "产品名称").col("fundavl", Table.TEXT, "可用资金").col("minamt", Table.TEXT, "起购金额")
                .row(p.name, money(a.available()), money(p.min))
                .and(Table.of("tail", "prdcode", "issueorgno", "collectfeemode", "couponmode", "investkind", "prdinvestterm", "trdsts", "fundavl")
                        .row(p.code, p.org, "1", "0", "1", String.valueOf(p.term), "0", money(a.available())));
    }

    /** The agreements to accept before buying: one per product (the product contract). */
    static Table otcAgreements(State state, Request req) {
        Otc p = otc(state, req);
        if (p == null)
            return Table.error("产品不存在", "-1");
        return Table.of("", "type", "title", "content", "webaddr", "ans", "req")
                .row("T", p.name + "产品合同", "本人已阅读并同意《" + p.name + "产品合同》。", "", "", "");
    }

    /** A product above the risk level the customer's last rating allows (IpoFundHandlers.tolerance) is refused with a re-assessment. */
    static Table otcSuitability(State state, Request req) {
        State.Account a = state.signedIn(req);
        Otc p = otc(state, req);
        if (p == null)
            return Table.error("产品不存在", "-1");
        if (p.risk > IpoFundHandlers.tolerance(a))
            return Table.of("redo_risk_test", "title", "content").row("风险等级不匹配", "该产品风险等级R" + p.risk + "高于您的风险承受能力，请重新评估。");
        return Table.of("", "title", "content").row("适当性匹配", "您的风险承受能力与该产品匹配。");
    }

    static Table otcBuy(State state, Request req) {
        State.Account a = state.signedIn(req);
        Otc p = otc(state, req);
        if (p == null)
            return Table.error("产品不存在", "-1");
        if (p.risk > IpoFundHandlers.tolerance(a))
            return Table.of("redo_risk_test", "title", "content").row("风险等级不匹配", "该产品风险等级R" + p.risk + "高于您的风险承受能力，请重新评估。");
        double amt = req.getDouble("orderamt", 0);
        if (amt < p.min)
            return Table.error("认购金额不能低于起购金额" + money(p.min), "-1");
        if (amt > a.available())
            return Table.error("可用资金不足", "-1");
        a.balance -= amt;
        otcs(state).held(a.custid).merge(p.code, amt, Double::sum);
        OtcEntry e = new OtcEntry(state.newId("OT"), "认购", p, amt);
        otcs(state).orders.computeIfAbsent(a.custid, k -> new ArrayList<>()).add(e);
        return Table.of("", "ordersno").row(e.no);
    }

    static Table otcPositions(State state, Request req) {
        State.Account a = state.signedIn(req);
        double total = 0;
        Table content = Table.of("content", "prdname", "prdcode", "trdsts_desc", "mktval", "mktvaltitle", "opendate", "opendatetitle",
                "issueogno", "issueorgno", "prdacct");
        for (Map.Entry<String, Double> h : otcs(state).held(a.custid).entrySet()) {
            if (h.getValue() <= 0)
                continue;
            Otc p = otcs(state).products.get(h.getKey());
            total += h.getValue();
            // bought on the day of its first subscription
            String bought = date(0);
            for (OtcEntry e : otcs(state).orders.getOrDefault(a.custid, new ArrayList<>()))
                if (e.product == p && e.kind.equals("认购") && !e.cancelled && e.date.compareTo(bought) < 0)
                    bought = e.date;
            content.row(p.name, p.code, "持有中", money(h.getValue()), "参考市值", bought, "购买日期", p.org, p.org, "P" + a.custid);
        }
        return Table.of("title", "totalmktval").row(money(total)).and(content);
    }

    static Table otcPositionDetail(State state, Request req) {
        State.Account a = state.signedIn(req);
        Otc p = otc(state, req);
        Double held = p == null ? null : otcs(state).held(a.custid).get(p.code);
        if (held == null || held <= 0)
            return Table.error("没有该产品持仓", "-1");
        return Table.of("head", "prdname", "prdtype_desc").row(p.name, p.type)
                .and(Table.of("transfer", "redeem", "prdcode", "prdacct", "issueogno", "agtno", "prdname").row("1", p.code, "P" + a.custid, p.org, "0", p.name))
                .and(new Table("display1").col("mktval", Table.TEXT, "参考市值").col("payoffrate", Table.TEXT, "预期年化收益率")
                        .row(money(held), String.format("%.2f%%", p.rate)))
                .and(new Table("display2").col("avail_num", Table.TEXT, "可赎回份额").col("term", Table.TEXT, "投资期限")
                        .row(money(held), p.term + "天"));
    }

    /** 1700/16: redeem orderamt of a holding (prdcode). */
    static Table otcRedeem(State state, Request req) {
        State.Account a = state.signedIn(req);
        Otc p = otc(state, req);
        double amt = req.getDouble("orderamt", 0);
        Double held = p == null ? null : otcs(state).held(a.custid).get(p.code);
        if (held == null || held <= 0)
            return Table.error("没有该产品持仓", "-1");
        if (amt <= 0 || amt > held + 1e-6)
            return Table.error("赎回份额超过可赎回份额" + money(held), "-1");
        otcs(state).held(a.custid).put(p.code, held - amt);
        a.balance += amt;
        OtcEntry e = new OtcEntry(state.newId("OT"), "赎回", p, amt);
        otcs(state).orders.computeIfAbsent(a.custid, k -> new ArrayList<>()).add(e);
        return Table.of("", "ordersno").row(e.no);
    }

    /**
     * Today's subscription may be cancelled while all of it is still held: a redemption is paid at once, and
     * a subscription partly redeemed keeps its order.
     */
    static boolean cancellable(State state, State.Account a, OtcEntry e) {
        return e.kind.equals("认购") && !e.cancelled && e.date.equals(date(0))
                && otcs(state).held(a.custid).getOrDefault(e.product.code, 0.0) >= e.amount - 1e-6;
    }

    /** Orders between begindate and enddate, or (otcqrywithdrawoptions=1) those that may be cancelled. */
    static Table otcOrders(State state, Request req) {
        State.Account a = state.signedIn(req);
        boolean cancellable = "1".equals(req.get("otcqrywithdrawoptions"));
        Table t = new Table("").col("prdname", Table.TEXT, "产品名称").col("prdcode", Table.TEXT, "产品代码").col("ordersno", Table.TEXT, "委托编号")
                .col("ordernumber", Table.TEXT, "委托金额").col("ordernumbertitle", Table.TEXT, "").col("bizcode_desc", Table.TEXT, "业务类型")
                .col("orderdate", Table.TEXT, "委托日期").col("ordertimee", Table.TEXT, "委托时间").col("issueogno", Table.TEXT, "")
                .col("~status", Table.TEXT, "状态");
        // the order query's second table holds each order's detail (title/value per column), row for row
        Table detail = new Table("").col("prdname", Table.TEXT, "产品名称").col("ordersno", Table.TEXT, "委托编号")
                .col("bizcode_desc", Table.TEXT, "业务类型").col("ordernumber", Table.TEXT, "委托金额").col("orderdate", Table.TEXT, "委托日期")
                .col("~status", Table.TEXT, "状态");
        for (OtcEntry e : otcs(state).orders.getOrDefault(a.custid, new ArrayList<>())) {
            if (cancellable ? !cancellable(state, a, e)
                    : !req.get("begindate").isEmpty() && (e.date.compareTo(req.get("begindate")) < 0 || e.date.compareTo(req.get("enddate")) > 0))
                continue;
            t.row(e.product.name, e.product.code, e.no, money(e.amount), "委托金额", e.kind, e.date, e.time, e.product.org, e.cancelled ? "已撤单" : "已报");
            detail.row(e.product.name, e.no, e.kind, money(e.amount), e.date, e.cancelled ? "已撤单" : "已报");
        }
        return cancellable ? t : t.and(detail);
    }

    static Table otcCancel(State state, Request req) {
        State.Account a = state.signedIn(req);
        for (OtcEntry e : otcs(state).orders.getOrDefault(a.custid, new ArrayList<>()))
            if (e.no.equals(req.get("ordersno")) && cancellable(state, a, e)) {
                e.cancelled = true;
                otcs(state).held(a.custid).merge(e.product.code, -e.amount, Double::sum);
                a.balance += e.amount;
                return Table.of("", "ordersno").row(state.newId("CD"));
            }
        return Table.error("该委托不能撤单", "-1");
    }

    static Table otcContracts(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = new Table("").col("prdname", Table.TEXT, "产品名称").col("prdcode", Table.TEXT, "产品代码").col("prdacct", Table.TEXT, "产品账号")
                .col("custid", Table.TEXT, "客户号").col("signcontdate", Table.TEXT, "签约日期").col("eleccontsigncontlogno", Table.TEXT, "签约流水号");
        for (OtcEntry e : otcs(state).orders.getOrDefault(a.custid, new ArrayList<>()))
            if (e.kind.equals("认购") && !e.cancelled)
                t.row(e.product.name, e.product.code, "P" + a.custid, a.custid, e.date, "HT" + e.no);
        return t;
    }

    // ---------------------------------------------------------------- stock-pledge loans (1900/*)

    /** The pledge rate of a stock that may be pledged (pledge_stocks.tsv), or 0 for one that may not. */
    static double pledgeRate(State.Stock s) {
        for (Map<String, String> r : State.read("pledge_stocks.tsv"))
            if (s != null && (r.get("code") + "." + r.get("exchid")).equals(s.key()))
                return Double.parseDouble(r.get("pledgerate"));
        return 0;
    }

    /** The business introduction (linktype 0) or the points rule (1) of pledge_texts.tsv. */
    static Table pledgeText(State state, Request req) {
        state.signedIn(req);
        for (Map<String, String> r : State.read("pledge_texts.tsv"))
            if (r.get("linktype").equals(req.get("linktype")))
                return Table.of("", "type", "title", "content", "webaddr").row("T", r.get("title"), r.get("content"), "");
        return Table.error("没有该说明", "-1");
    }

    static final class PledgeContract {
        final String no, kind, kindname, begin;
        final int term;
        final double rate, amount;
        final Map<String, Long> stocks = new LinkedHashMap<>();
        String end = "";
        boolean finished;

        PledgeContract(String no, Map<String, String> kind, double amount) {
            this.no = no;
            this.kind = kind.get("kindcode");
            this.kindname = kind.get("kindname");
            this.term = Integer.parseInt(kind.get("term"));
            this.rate = Double.parseDouble(kind.get("rate"));
            this.amount = amount;
            this.begin = date(0);
        }

        double buyback() {
            return amount * (1 + rate / 100 * term / 365);
        }
    }

    static final class PledgeOrder {
        final String no, date, type, stock;
        final long qty;
        final double amount;
        final PledgeContract contract;

        PledgeOrder(String no, String type, PledgeContract contract, String stock, long qty, double amount) {
            this.no = no;
            this.type = type;
            this.contract = contract;
            this.stock = stock;
            this.qty = qty;
            this.amount = amount;
            this.date = date(0);
        }
    }

    static final class Pledges {
        final Map<String, Map<String, String>> kinds = new LinkedHashMap<>();
        final Map<String, List<PledgeContract>> contracts = new LinkedHashMap<>();
        final Map<String, List<PledgeOrder>> orders = new LinkedHashMap<>();
        final Map<String, Boolean> opened = new LinkedHashMap<>();

        Pledges() {
            for (Map<String, String> r : State.read("pledge_kinds.tsv"))
                kinds.put(r.get("kindcode"), r);
        }
    }

    static final Map<State, Pledges> pledgeStates = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static Pledges pledges(State state) {
        return pledgeStates.computeIfAbsent(state, s -> new Pledges());
    }

    static String market(State.Stock s) {
        return s.exchid == 2 ? "1" : "0";
    }

    /** Agreement status: "2" signed (the app's PledgeContractInfo), "1" may be signed; 1900/2 signs it. */
    static Table pledgeSign(State state, Request req) {
        State.Account a = state.signedIn(req);
        boolean open = pledges(state).opened.getOrDefault(a.custid, false);
        return Table.of("", "status", "~status", "tips", "businame", "buttontext")
                .row(open ? "2" : "1", open ? "已开通" : "未开通", open ? "" : "您尚未签署股票质押回购协议", "股票质押贷款", open ? "去借款" : "立即开通");
    }

    static Table pledgeOpen(State state, Request req) {
        State.Account a = state.signedIn(req);
        pledges(state).opened.put(a.custid, true);
        return Table.of("", "sno", "~msgok").row(state.newId("ZY"), "股票质押贷款已开通");
    }

    static Table pledgeKinds(State state, Request req) {
        Table t = new Table("").col("kindcode", Table.TEXT).col("kindname", Table.TEXT).col("kindterm", Table.TEXT, "期限")
                .col("repointrrate", Table.TEXT, "年利率");
        for (Map<String, String> k : pledges(state).kinds.values())
            t.row(k.get("kindcode"), k.get("kindname"), k.get("term"), k.get("rate"));
        return t;
    }

    /** The account's holdings that may be pledged (their free quantity) with the amount each may raise. */
    static Table pledgeStocks(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "stkcode", "secname", "market", "trdmktcode", "secacct", "pledgerate", "custmaxiumcanpledgeqty",
                "custmincanpledgeqty", "custmaxiumcanfinamt");
        for (State.Holding h : a.holdings.values())
            if (h.available > 0 && pledgeRate(h.stock) > 0)
                t.row(h.stock.code, h.stock.name, market(h.stock), market(h.stock), a.holders.get(market(h.stock)), String.valueOf(pledgeRate(h.stock)),
                        String.valueOf(h.available), "100", money(h.available * h.stock.last * pledgeRate(h.stock)));
        return t;
    }

    static Table pledgeStockCalc(State state, Request req) {
        State.Stock s = state.stock(req.get("stkcode"));
        long qty = req.getInt("underlyingqty", 0);
        if (pledgeRate(s) <= 0 || qty <= 0)
            return Table.error("质押数量错误", "-1");
        // pledgeqty is the most that may be pledged (the stock list's custmaxiumcanpledgeqty), as the trial (12) refuses
        if (qty > req.getInt("pledgeqty", 0))
            return Table.error(s.name + "可质押数量不足", "-1");
        return Table.of("", "canfinamt").row(money(qty * s.last * pledgeRate(s)));
    }

    /** 12 trial / 13 borrow: kindcode and snos = market,qty,holder,stkcode|... */
    static Table pledgeBorrow(State state, Request req, boolean commit) {
        State.Account a = state.signedIn(req);
        Map<String, String> kind = pledges(state).kinds.get(req.get("kindcode"));
        if (kind == null)
            return Table.error("产品类型错误", "-1");
        Table tail = Table.of("tail", "stkcode", "market", "underlyingqty", "canfinamt", "warnline", "triggerline", "result", "remark");
        double total = 0;
        Map<String, Long> stocks = new LinkedHashMap<>();
        for (String item : req.get("snos").split("\\|")) {
            String[] f = item.split(",");
            if (f.length < 4)
                continue;
            State.Stock s = state.stock(f[3]);
            State.Holding h = s == null ? null : a.holdings.get(s.key());
            long qty;
            try {
                qty = Long.parseLong(f[1]);
            } catch (NumberFormatException e) {
                qty = 0;
            }
            if (h == null || qty <= 0 || qty > h.available || pledgeRate(s) <= 0)
                return Table.error((s == null ? f[3] : s.name) + "可质押数量不足", "-1");
            double fin = qty * s.last * pledgeRate(s);
            total += fin;
            stocks.put(s.key(), qty);
            tail.row(s.code, market(s), String.valueOf(qty), money(fin), "150%", "130%", "成功", "");
        }
        if (stocks.isEmpty())
            return Table.error("请选择质押股票", "-1");
        if (!commit)
            return new Table("head").col("kindname", Table.TEXT, "产品类型").col("amount", Table.TEXT, "可借金额")
                    .col("term", Table.TEXT, "期限(天)").col("rate", Table.TEXT, "年利率(%)")
                    .row(kind.get("kindname"), money(total), kind.get("term"), kind.get("rate")).and(tail);
        PledgeContract c = new PledgeContract(state.newId("ZYHT"), kind, total);
        for (Map.Entry<String, Long> e : stocks.entrySet()) {
            c.stocks.put(e.getKey(), e.getValue());
            a.holdings.get(e.getKey()).available -= e.getValue();
            pledges(state).orders.computeIfAbsent(a.custid, k -> new ArrayList<>())
                    .add(new PledgeOrder(state.newId("ZYWT"), "初始交易", c, e.getKey(), e.getValue(), total));
        }
        a.balance += total;
        pledges(state).contracts.computeIfAbsent(a.custid, k -> new ArrayList<>()).add(c);
        return Table.of("head", "sumresult").row("借款成功，合约编号" + c.no + "，" + money(total) + "元已到账").and(tail);
    }

    static List<PledgeContract> contracts(State state, State.Account a) {
        return pledges(state).contracts.computeIfAbsent(a.custid, k -> new ArrayList<>());
    }

    static Table pledgeRepayList(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table head = Table.of("head", "fundavl").row(money(a.available()));
        if ("1".equals(req.get("onlyfundavl")))
            return head;
        Table tail = Table.of("tail", "contno", "trdmktcode", "stkcode", "secname", "underlyingqty", "buybackamt", "market");
        for (PledgeContract c : contracts(state, a))
            if (!c.finished)
                for (Map.Entry<String, Long> e : c.stocks.entrySet()) {
                    State.Stock s = state.stocks.get(e.getKey());
                    tail.row(c.no, market(s), s.code, s.name, String.valueOf(e.getValue()), money(c.buyback()), market(s));
                }
        return head.and(tail);
    }

    static PledgeContract contract(State state, State.Account a, String no) {
        for (PledgeContract c : contracts(state, a))
            if (c.no.equals(no))
                return c;
        return null;
    }

    static Table pledgeRepayConfirm(State state, Request req) {
        State.Account a = state.signedIn(req);
        double buyback = 0, init = 0;
        Table tail = Table.of("tail", "contno", "trdmktcode", "stkcode", "secname", "underlyingqty", "market");
        for (String no : req.get("contnos").split(",")) {
            PledgeContract c = contract(state, a, no);
            if (c == null || c.finished)
                return Table.error("合约" + no + "不存在或已了结", "-1");
            buyback += c.buyback();
            init += c.amount;
            for (Map.Entry<String, Long> e : c.stocks.entrySet()) {
                State.Stock s = state.stocks.get(e.getKey());
                tail.row(c.no, market(s), s.code, s.name, String.valueOf(e.getValue()), market(s));
            }
        }
        return Table.of("head", "totalbuybackamt", "totalinittrdamt", "totalfee").row(money(buyback), money(init), money(buyback - init)).and(tail);
    }

    /** 16: snos = stkcode,trdmktcode,contno,2,qty|...: repays each named contract in full when the money suffices. */
    static Table pledgeRepay(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table tail = Table.of("tail", "stkcode", "result", "remark");
        int ok = 0, failed = 0;
        for (String item : req.get("snos").split("\\|")) {
            String[] f = item.split(",");
            if (f.length < 3)
                continue;
            PledgeContract c = contract(state, a, f[2]);
            if (c == null || c.finished) {
                failed++;
                tail.row(f[0], "失败", "合约不存在或已了结");
            } else if (c.buyback() > a.available()) {
                failed++;
                tail.row(f[0], "失败", "可用资金不足，需" + money(c.buyback()) + "元");
            } else {
                ok++;
                a.balance -= c.buyback();
                c.finished = true;
                c.end = date(0);
                for (Map.Entry<String, Long> e : c.stocks.entrySet()) {
                    a.holdings.get(e.getKey()).available += e.getValue();
                    pledges(state).orders.computeIfAbsent(a.custid, k -> new ArrayList<>())
                            .add(new PledgeOrder(state.newId("ZYWT"), "购回交易", c, e.getKey(), e.getValue(), c.buyback()));
                }
                tail.row(f[0], "成功", "");
            }
        }
        return Table.of("head", "sumresult").row("还款成功" + ok + "笔，失败" + failed + "笔").and(tail);
    }

    /** 17: contsts 1 open, 0 finished; 18: one contract (contno). */
    static Table pledgeContracts(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = new Table("").col("contno", Table.TEXT, "合约编号").col("kindname", Table.TEXT, "产品类型").col("secname", Table.TEXT, "证券名称")
                .col("stkcode", Table.TEXT, "证券代码").col("market", Table.TEXT, "").col("trdmktcode", Table.TEXT, "")
                .col("trdbegindate", Table.TEXT, "初始交易日").col("trdenddate", Table.TEXT, "购回日").col("underlyingqty", Table.TEXT, "质押数量")
                .col("prctassrrto", Table.TEXT, "履约保障比例").col("~inbucontrisksts", Table.TEXT, "风险状态").col("buybackamt", Table.TEXT, "购回金额")
                .col("~inbucontsts", Table.TEXT, "合约状态");
        for (PledgeContract c : contracts(state, a)) {
            if (c.finished == "1".equals(req.get("contsts")))
                continue;
            for (Map.Entry<String, Long> e : c.stocks.entrySet()) {
                State.Stock s = state.stocks.get(e.getKey());
                double ratio = e.getValue() * s.last * 100 / c.amount * c.stocks.size();
                t.row(c.no, c.kindname, s.name, s.code, market(s), market(s), c.begin, c.finished ? c.end : date(c.term), String.valueOf(e.getValue()),
                        String.format("%.2f%%", ratio), ratio >= 150 ? "正常" : "预警", money(c.buyback()), c.finished ? "已了结" : "存续");
            }
        }
        return t;
    }

    /** 18: the contract (table main) and its pledged stocks (table complementary). */
    static Table pledgeContractDetail(State state, Request req) {
        State.Account a = state.signedIn(req);
        PledgeContract c = contract(state, a, req.get("contno"));
        if (c == null)
            return Table.error("合约不存在", "-1");
        Table stocks = new Table("complementary").col("contno", Table.TEXT, "合约编号").col("secname", Table.TEXT, "证券名称")
                .col("stkcode", Table.TEXT, "证券代码").col("underlyingqty", Table.TEXT, "质押数量");
        String market = "";
        for (Map.Entry<String, Long> e : c.stocks.entrySet()) {
            State.Stock s = state.stocks.get(e.getKey());
            market = market.isEmpty() ? market(s) : market;
            stocks.row(c.no, s.name, s.code, String.valueOf(e.getValue()));
        }
        return new Table("main").col("contno", Table.TEXT, "合约编号").col("kindname", Table.TEXT, "产品类型").col("trdmktcode", Table.TEXT, "")
                .col("trdbegindate", Table.TEXT, "初始交易日").col("trdenddate", Table.TEXT, "购回日").col("finamt", Table.TEXT, "借款金额")
                .col("buybackamt", Table.TEXT, "购回金额").col("~inbucontsts", Table.TEXT, "合约状态")
                .row(c.no, c.kindname, market, c.begin, c.finished ? c.end : date(c.term), money(c.amount), money(c.buyback()), c.finished ? "已了结" : "存续")
                .and(stocks);
    }

    /** 19 today, 20 history (beginorderdate..endorderdate); 21/22 one order (rptcontsno). */
    static Table pledgeOrders(State state, Request req) {
        State.Account a = state.signedIn(req);
        int f = req.getInt("tc_sfuncno", 0);
        Table t = new Table("").col("rptcontsno", Table.TEXT, "委托编号").col("secname", Table.TEXT, "证券名称").col("stkcode", Table.TEXT, "证券代码")
                .col("market", Table.TEXT, "").col("~inbuordertype", Table.TEXT, "业务类型").col("orderdate", Table.TEXT, "委托日期")
                .col("orderqty", Table.TEXT, "委托数量").col("orderamt", Table.TEXT, "委托金额").col("contno", Table.TEXT, "合约编号");
        for (PledgeOrder o : pledges(state).orders.getOrDefault(a.custid, new ArrayList<>())) {
            if (f >= 21 ? !o.no.equals(req.get("rptcontsno"))
                    : f == 19 ? !o.date.equals(date(0))
                    : !req.get("beginorderdate").isEmpty() && (o.date.compareTo(req.get("beginorderdate")) < 0 || o.date.compareTo(req.get("endorderdate")) > 0))
                continue;
            State.Stock s = state.stocks.get(o.stock);
            t.row(o.no, s.name, s.code, market(s), o.type, o.date, String.valueOf(o.qty), money(o.amount), o.contract.no);
        }
        return t;
    }

    /** Points: one per 1000 yuan borrowed. */
    static Table pledgePoints(State state, Request req) {
        State.Account a = state.signedIn(req);
        long total = 0;
        Table detail = Table.of("custjfmx", "~accumpointchildtype", "occurdate", "accumpoint", "contno", "accumpointcaldate");
        for (PledgeContract c : contracts(state, a)) {
            long p = (long) (c.amount / 1000);
            total += p;
            detail.row("借款积分", c.begin, String.valueOf(p), c.no, c.begin);
        }
        return new Table("custjfxq").col("custname", Table.TEXT, "客户姓名").col("~custaccumpointlvl", Table.TEXT, "积分等级")
                .col("aggraccumpoint", Table.TEXT, "累计积分").row(a.custname, total >= 100 ? "金卡" : "普通", String.valueOf(total)).and(detail);
    }

    static Table pledgeTopUpList(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "stkcode", "secname", "sharesusablebal", "market", "trdmktcode", "secacct");
        for (State.Holding h : a.holdings.values())
            if (h.available > 0 && (req.get("trdmktcode").isEmpty() || req.get("trdmktcode").equals(market(h.stock))))
                t.row(h.stock.code, h.stock.name, String.valueOf(h.available), market(h.stock), market(h.stock), a.holders.get(market(h.stock)));
        return t;
    }

    /** The quantity that brings the contract back to 150% cover (at least 100). */
    static Table pledgeTopUpNeed(State state, Request req) {
        State.Account a = state.signedIn(req);
        PledgeContract c = contract(state, a, req.get("contno"));
        State.Stock s = state.stock(req.get("stkcode"));
        if (c == null || s == null)
            return Table.error("合约或证券不存在", "-1");
        double cover = 0;
        for (Map.Entry<String, Long> e : c.stocks.entrySet())
            cover += e.getValue() * state.stocks.get(e.getKey()).last;
        long need = Math.max(100, (long) Math.ceil(Math.max(0, c.amount * 1.5 - cover) / s.last / 100) * 100);
        return Table.of("", "underlyingqty").row(String.valueOf(need));
    }

    static Table pledgeTopUp(State state, Request req) {
        State.Account a = state.signedIn(req);
        PledgeContract c = contract(state, a, req.get("assoccontno"));
        State.Stock s = state.stock(req.get("stkcode"));
        State.Holding h = s == null ? null : a.holdings.get(s.key());
        long qty = req.getInt("underlyingqty", 0);
        if (c == null || c.finished)
            return Table.error("合约不存在或已了结", "-1");
        if (h == null || qty <= 0 || qty > h.available)
            return Table.error("可用数量不足", "-1");
        h.available -= qty;
        c.stocks.merge(s.key(), qty, Long::sum);
        PledgeOrder o = new PledgeOrder(state.newId("ZYWT"), "补充质押", c, s.key(), qty, 0);
        pledges(state).orders.computeIfAbsent(a.custid, k -> new ArrayList<>()).add(o);
        return Table.of("", "ordersno").row(o.no);
    }

    // ---------------------------------------------------------------- cash product (AA0007): bookings 212-215, quick withdrawal 298/308/299

    static final String CASH = "AA0007";

    /** A product signed by e-contract (econ_products.tsv: name, TA, risk level, quick-withdrawal fee rate and minimum), or null. */
    static Map<String, String> econProduct(String ofcode) {
        for (Map<String, String> r : State.read("econ_products.tsv"))
            if (r.get("ofcode").equals(ofcode))
                return r;
        return null;
    }

    static String cashName() {
        return econProduct(CASH).get("ofname");
    }

    static final class Cash {
        double share = 20000;
        boolean signed;
        double withdrawnToday;
        final List<String[]> bookings = new ArrayList<>(); // sno, reservedate, cptlamt, occurdate, status
    }

    static final Map<State, Map<String, Cash>> cashStates = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static Cash cash(State state, State.Account a) {
        return cashStates.computeIfAbsent(state, s -> new LinkedHashMap<>()).computeIfAbsent(a.custid, k -> new Cash());
    }

    static double booked(Cash c) {
        double sum = 0;
        for (String[] b : c.bookings)
            if (b[4].equals("已预约"))
                sum += Double.parseDouble(b[2]);
        return sum;
    }

    /** The brief; errcode 6002 until the product's e-contract is signed (HkNeeqHandlers' 1400/248). */
    static Table cashBrief(State state, Request req) {
        State.Account a = state.signedIn(req);
        if (!HkNeeqHandlers.business(state, req).signed.contains("econ:" + CASH))
            return Table.error("您尚未签署现金增利电子合同，请先签署", "6002");
        Cash c = cash(state, a);
        return new Table("").col("ofcode", Table.TEXT, "产品代码").col("ofname", Table.TEXT, "产品名称").col("ofbal", Table.TEXT, "份额")
                .col("fund_avl", Table.TEXT, "可用资金").col("maxdraw", Table.TEXT, "可取金额")
                .row(CASH, cashName(), money(c.share), money(a.available()), money(c.share - booked(c)));
    }

    /** The product (ofcode, the cash product when none) and its share that may be booked. */
    static Table cashAvailable(State state, Request req) {
        State.Account a = state.signedIn(req);
        if (!req.get("ofcode").isEmpty() && !CASH.equals(req.get("ofcode")))
            return Table.error("产品不存在", "-1");
        Cash c = cash(state, a);
        return new Table("").col("ofcode", Table.TEXT, "产品代码").col("ofname", Table.TEXT, "产品名称").col("ofbal", Table.TEXT, "可预约金额")
                .col("nexttradeday", Table.TEXT, "下一交易日").row(CASH, cashName(), money(c.share - booked(c)), date(1));
    }

    /** action A books a withdrawal of cptlamt on reservedate (after today); action D cancels that booking. */
    static Table cashBooking(State state, Request req) {
        State.Account a = state.signedIn(req);
        if (!CASH.equals(req.get("ofcode")))
            return Table.error("产品不存在", "-1");
        Cash c = cash(state, a);
        double amt = req.getDouble("cptlamt", 0);
        String day = req.get("reservedate");
        if ("D".equals(req.get("action"))) {
            for (String[] b : c.bookings)
                if (b[4].equals("已预约") && b[1].equals(day) && Math.abs(Double.parseDouble(b[2]) - amt) < 0.005) {
                    b[4] = "已撤销";
                    return Table.of("", "sno").row(b[0]);
                }
            return Table.error("没有可撤销的预约", "-1");
        }
        if (day.compareTo(date(0)) <= 0)
            return Table.error("预约日期须晚于今天", "-1");
        if (amt <= 0 || amt > c.share - booked(c) + 1e-6)
            return Table.error("预约金额超过可预约金额" + money(c.share - booked(c)), "-1");
        String sno = state.newId("YQ");
        c.bookings.add(new String[] {sno, day, money(amt), date(0), "已预约"});
        return Table.of("", "sno").row(sno);
    }

    static Table cashBookings(State state, Request req) {
        State.Account a = state.signedIn(req);
        boolean history = req.has("strdate");
        Table t = new Table("").col("of_sno", Table.TEXT, "预约编号").col("reservedate", Table.TEXT, "取款日期").col("cptlamt", Table.TEXT, "预约金额")
                .col("occurdate", Table.TEXT, "预约日期").col("yy_satus", Table.TEXT, "状态").col("ofcode", Table.TEXT, "产品代码")
                .col("ofname", Table.TEXT, "产品名称");
        for (String[] b : cash(state, a).bookings) {
            if (history ? b[3].compareTo(req.get("strdate")) < 0 || b[3].compareTo(req.get("enddate")) > 0 : !b[4].equals("已预约"))
                continue;
            t.row(b[0], b[1], b[2], b[3], b[4], CASH, cashName());
        }
        return t;
    }

    static Table cashSign(State state, Request req) {
        State.Account a = state.signedIn(req);
        cash(state, a).signed = true;
        return Table.of("", "~msgok").row("快速取现协议签署成功");
    }

    static Table cashQuickQuery(State state, Request req) {
        State.Account a = state.signedIn(req);
        Cash c = cash(state, a);
        if (!c.signed)
            return Table.error("您尚未签署快速取现协议，请先签署", "6003");
        double left = Math.max(0, 50000 - c.withdrawnToday);
        return new Table("").col("ofcode", Table.TEXT, "产品代码").col("ofname", Table.TEXT, "产品名称").col("ofbal", Table.TEXT, "份额")
                .col("orderable_fund", Table.TEXT, "可取金额").col("off_line", Table.TEXT, "最低取现").col("taacc", Table.TEXT, "基金账号")
                .row(CASH, cashName(), money(c.share), money(Math.min(left, c.share - booked(c))), money(quickMin()), "TA" + a.custid)
                .and(Table.of("", "title", "content", "type").row("快速取现", "快速取现资金实时到账，单日累计不超过5万元。", "T"));
    }

    /** The fee of a quick withdrawal of orderqty: the product's seeded fee rate (econ_products.tsv quickfee). */
    static double quickFee(double qty) {
        String rate = econProduct(CASH).get("quickfee");
        return rate.isEmpty() ? 0 : Math.round(qty * Double.parseDouble(rate) * 100) / 100.0;
    }

    /** The least a quick withdrawal takes: the product's seeded minimum (econ_products.tsv quickmin). */
    static double quickMin() {
        String min = econProduct(CASH).get("quickmin");
        return min.isEmpty() ? 0 : Double.parseDouble(min);
    }

    /** Why a quick withdrawal of qty is refused, or null. */
    static String quickRefusal(Cash c, double qty) {
        if (!c.signed)
            return "您尚未签署快速取现协议";
        if (qty <= 0 || qty > c.share - booked(c) + 1e-6)
            return "取现金额超过可取金额";
        double min = quickMin();
        if (qty < min)
            return "取现金额低于最低取现金额" + money(min);
        if (c.withdrawnToday + qty > 50000)
            return "超过单日快速取现上限，请使用预约取款";
        return null;
    }

    static Table cashQuickFee(State state, Request req) {
        State.Account a = state.signedIn(req);
        double qty = req.getDouble("orderqty", 0), fee = quickFee(qty);
        String refusal = quickRefusal(cash(state, a), qty);
        if (refusal != null)
            return Table.error(refusal, "-1");
        return Table.of("", "orderqty", "fee", "real_qty", "has_fee").row(money(qty), money(fee), money(qty - fee), fee > 0 ? "1" : "0");
    }

    /** Withdraws orderqty from the share at once; the money less the fee reaches the account. */
    static Table cashQuickOrder(State state, Request req) {
        State.Account a = state.signedIn(req);
        Cash c = cash(state, a);
        double qty = req.getDouble("orderqty", 0);
        String refusal = quickRefusal(c, qty);
        if (refusal != null)
            return Table.error(refusal, "-1");
        c.share -= qty;
        c.withdrawnToday += qty;
        a.balance += qty - quickFee(qty);
        return Table.of("", "sno").row(state.newId("QX"));
    }

    static Table cashRule(State state, Request req) {
        String[] titles = {"", "预约取款规则", "快速取现规则", "差异说明", "快速取现协议"};
        int x = Math.max(1, Math.min(4, req.getInt("xylx", 1)));
        return Table.of("", "type", "title", "content", "webaddr").row("T", titles[x], titles[x] + "：工作日15:00前提交，次一交易日到账。", "");
    }

    /** Seven-day annualised yields of cash_yields.tsv (day offsets from today), newest first, paged by count and poststr. */
    static Table cashYield(State state, Request req) {
        List<Map<String, String>> days = State.read("cash_yields.tsv");
        days.sort((x, y) -> Integer.parseInt(y.get("day")) - Integer.parseInt(x.get("day")));
        int count = Math.max(1, req.getInt("count", 20));
        int start = req.getInt("poststr", 0);
        Table t = new Table("").col("tdate", Table.TEXT, "日期").col("nav", Table.TEXT, "七日年化(%)").col("poststr", Table.TEXT, "");
        for (int i = start; i < Math.min(start + count, days.size()); i++)
            t.row(date(Integer.parseInt(days.get(i).get("day"))), days.get(i).get("nav"), String.valueOf(i + 1));
        return t;
    }

    // ---------------------------------------------------------------- ChiNext (创业板) trading rights 3014-3019

    /** Shareholder account -> the day its ChiNext right was applied for. */
    static final Map<State, Map<String, String>> cybOpened = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    /** The right applied for on a day takes effect two trading days (weekdays) later (T+2). */
    static String cybEffective(String applied) {
        // Counts Monday to Friday as trading days and skips no public holidays, unlike the
        // exchanges' trading calendar. For example, an application on a Thursday counts Friday as
        // 1, skips Saturday and Sunday, and counts Monday as 2, so it takes effect on Monday even
        // if that Monday is a holiday.
        LocalDate d = LocalDate.parse(applied, YMD);
        for (int n = 0; n < 2;) {
            d = d.plusDays(1);
            n += d.getDayOfWeek().getValue() < 6 ? 1 : 0;
        }
        return d.format(YMD);
    }

    static String cybStatus(String applied) {
        return cybEffective(applied).compareTo(date(0)) <= 0 ? "已开通" : "已申请";
    }

    static Table cybHolders(State state, Request req) {
        State.Account a = state.signedIn(req);
        Map<String, String> opened = cybOpened.computeIfAbsent(state, s -> new LinkedHashMap<>());
        Table t = Table.of("", "market", "~market", "status", "~status", "secuid", "secuseq", "qryflag");
        String sz = a.holders.get("0");
        if (sz != null)
            t.row("0", "深A", opened.containsKey(sz) ? "1" : "0", opened.containsKey(sz) ? cybStatus(opened.get(sz)) : "未开通", sz, "0", "1");
        return t.and(Table.of("", "tips").row("创业板交易权限仅对深A股东账户开通。"));
    }

    static Table cybConditions(State state, Request req) {
        State.Account a = state.signedIn(req);
        // Tests only the current cash balance against 100000 yuan. The exchange's ChiNext rule,
        // which the refusal text names, uses the average daily assets over the previous 20 trading
        // days and also requires 24 months of trading experience; this stub checks neither, and it
        // does not count holdings toward assets.
        boolean ok = a.balance >= 100000;
        return Table.of("", "sign_flag", "reason").row(ok ? "0" : "99", ok ? "" : "前20个交易日日均资产不足10万元");
    }

    static Table cybInformation(State state, Request req) {
        State.Account a = state.signedIn(req);
        return Table.of("", "type", "title", "content", "webaddr").row("T", "创业板投资风险揭示书", "创业板股票价格波动较大，请充分了解风险后签署。", "")
                .and(Table.of("", "name", "mobile_tel").row(a.custname, a.phone));
    }

    static Table cybSubmit(State state, Request req) {
        State.Account a = state.signedIn(req);
        String secuid = req.get("secuid").isEmpty() ? a.holders.get("0") : req.get("secuid");
        if (!a.holders.containsValue(secuid))
            return Table.error("股东账户错误", "-1");
        cybOpened.computeIfAbsent(state, s -> new LinkedHashMap<>()).putIfAbsent(secuid, date(0));
        return Table.of("", "retmsg").row("创业板交易权限申请已提交，T+2日（" + cybEffective(date(0)) + "）生效。");
    }

    static Table cybAcl(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = new Table("").col("secuid", Table.TEXT, "股东代码").col("~status", Table.TEXT, "权限状态").col("opendate", Table.TEXT, "申请日期")
                .col("effectdate", Table.TEXT, "生效日期");
        for (Map.Entry<String, String> e : cybOpened.computeIfAbsent(state, s -> new LinkedHashMap<>()).entrySet())
            if (a.holders.containsValue(e.getKey()))
                t.row(e.getKey(), cybStatus(e.getValue()), e.getValue(), cybEffective(e.getValue()));
        return t;
    }
}
