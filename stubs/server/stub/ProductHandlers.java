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
 * Functions of part K: the bond-repo products 天天利 (TTL, 1400/1701-1715) and 金自来 (JZL, 1400/1715-1733), OTC
 * products (1700/*) and stock-pledge loans (1900/*). Products come from stubs/data (repo_products.tsv,
 * otc_products.tsv, pledge_kinds.tsv), the accounts' earlier contracts from repo_contracts.tsv; a purchase,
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
    }

    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    static String date(int day) {
        return LocalDate.now().plusDays(day).format(YMD);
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

        Repo(Map<String, String> r) {
            code = r.get("pdctcode");
            name = r.get("pdctname");
            kind = r.get("kind");
            prodcode = r.get("prodcode");
            rate = Double.parseDouble(r.get("lastrate"));
            days = Integer.parseInt(r.get("gh_days"));
            buyunit = Integer.parseInt(r.get("buyunit"));
            available = Long.parseLong(r.get("bondavlamt"));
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
            this.time = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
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

    static final Map<State, Repos> repoStates = new WeakHashMap<>();

    static Repos repos(State state) {
        return repoStates.computeIfAbsent(state, Repos::new);
    }

    /** "ttl" for the 17xx functions below 1715, else "jzl". */
    static String kind(Request req) {
        return req.getInt("tc_sfuncno", 0) < 1715 ? "ttl" : "jzl";
    }

    static Table repoProducts(State state, String kind) {
        Table t = Table.of("", "pdctcode", "pdctname", "lastrate", "lastrate_des", "gh_days", "bondavlamt", "bondbalamt_des", "remaindays",
                "remaindays_des", "prodcode", "isbuy");
        for (Repo p : repos(state).products.values())
            if (p.kind.equals(kind))
                t.row(p.code, p.name, String.format("%.3f", p.rate), "预计年化收益率(%)", String.valueOf(p.days), String.valueOf(p.available),
                        "剩余额度(元)", String.valueOf(p.days), "期限(天)", p.prodcode, "0");
        return t;
    }

    static Table repoBuyInfo(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Repo p = repos(state).products.get(req.get("stkcode"));
        if (p == null)
            return Table.error("产品不存在", "-1");
        long max = (long) (a.available() / 100) / p.buyunit * p.buyunit;
        String secuid = a.holders.get("1");
        Table info = Table.of(kind(req).equals("jzl") ? "maxqty" : "", "pdctcode", "pdctname", "remaindays", "remaindays_des", "lastrate",
                "lastrate_des", "bondavlamt", "buyunit", "buyunit_des", "autobuyflag", "contmaxdays", "enddate", "fundavl", "maxstkqty", "market",
                "secuid", "prodcode", "begindate", "isbuy", "gh_days")
                .row(p.code, p.name, String.valueOf(p.days), "期限(天)", String.format("%.3f", p.rate), "预计年化收益率(%)",
                        String.valueOf(p.available), String.valueOf(p.buyunit), "购买单位(张)", "1", "365", date(p.days), money(a.available()),
                        String.valueOf(max), "1", secuid == null ? "" : secuid, p.prodcode, date(0), "0", String.valueOf(p.days));
        if (kind(req).equals("jzl"))
            return info.and(Table.of("tips", "title", "content").row("温馨提示", "每张面值100元，到期自动续做。"));
        return info;
    }

    /** 1703: stkcode, qty, secuid, market, autoflag. */
    static Table repoBuy(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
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
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        String kind = kind(req);
        String qrytype = req.get("qrytype");
        Table t = new Table("").col("stkcode", Table.TEXT, "产品代码").col("stkname", Table.TEXT, "产品名称").col("prodname", Table.TEXT, "产品名称")
                .col("operflag", Table.TEXT, "续做").col("lastrate1", Table.TEXT, "年化收益率").col("callrate1", Table.TEXT, "提前购回利率")
                .col("matchdate2", Table.TEXT, "成交日期").col("enddate2", Table.TEXT, "到期日期").col("matchqty", Table.TEXT, "成交数量")
                .col("matchamt", Table.TEXT, "成交金额").col("remainqty1", Table.TEXT, "可购回数量").col("contqty", Table.TEXT, "合约数量")
                .col("matchcode", Table.TEXT, "合约编号").col("market", Table.TEXT, "市场").col("secuid", Table.TEXT, "股东代码")
                .col("poststr", Table.TEXT, "");
        for (Contract c : Repos.of(repos(state).contracts, a.custid)) {
            if (c.ended || !c.repo.kind.equals(kind) || "2".equals(qrytype) && !c.renew || "4".equals(qrytype) && !booked(state, a, c))
                continue;
            t.row(c.repo.code, c.repo.name, c.repo.name, c.renew ? "自动续做" : "不续做", String.format("%.3f", c.repo.rate),
                    String.format("%.3f", c.repo.rate / 2), date(c.day), c.end(), String.valueOf(c.qty), money(c.qty * 100), String.valueOf(c.qty),
                    String.valueOf(c.qty), c.no, "1", a.holders.get("1"), c.no);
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
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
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
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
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
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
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
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        String kind = kind(req);
        Table t = new Table("").col("prodname", Table.TEXT, "产品名称").col("prdname", Table.TEXT, "产品名称").col("prdcode", Table.TEXT, "产品代码")
                .col("~prebooktype", Table.TEXT, "预约类型").col("operdate3", Table.TEXT, "预约日期").col("opertime3", Table.TEXT, "预约时间")
                .col("execdate", Table.TEXT, "执行日期").col("matchqty2", Table.TEXT, "预约数量").col("matchamt2", Table.TEXT, "预约金额")
                .col("~status", Table.TEXT, "状态").col("~jstatus", Table.TEXT, "状态").col("sno", Table.TEXT, "预约编号")
                .col("market", Table.TEXT, "").col("secuid", Table.TEXT, "").col("poststr", Table.TEXT, "");
        for (Entry e : Repos.of(repos(state).bookings, a.custid)) {
            if (!e.repo.kind.equals(kind) || cancellableOnly && !e.bookStatus.equals("已预约")
                    || !req.get("poststr").isEmpty() && "1".equals(req.get("requestdetail")) && !e.no.equals(req.get("poststr")))
                continue;
            t.row(e.repo.name, e.repo.name, e.repo.code, e.kind, e.date, e.time, e.execdate, String.valueOf(e.qty), money(e.qty * 100),
                    e.bookStatus, e.bookStatus, e.no, "1", a.holders.get("1"), e.no);
        }
        return t;
    }

    /** Orders (1710 TTL today, 1711 history, 1712/1713 deals; 1724 JZL today, 1725 history); history between strdate and enddate. */
    static Table repoOrders(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        int f = req.getInt("tc_sfuncno", 0);
        boolean today = f == 1710 || f == 1712 || f == 1724;
        String kind = kind(req);
        Table t = new Table("").col("orderdate", Table.TEXT, "委托日期").col("ordertime", Table.TEXT, "委托时间").col("prodname", Table.TEXT, "产品名称")
                .col("prodcode", Table.TEXT, "产品代码").col("pdctname", Table.TEXT, "产品名称").col("pdctcode", Table.TEXT, "产品代码")
                .col("stkname", Table.TEXT, "产品名称").col("stkcode", Table.TEXT, "产品代码").col("bsflagdesc", Table.TEXT, "操作")
                .col("orderprice", Table.TEXT, "年化收益率").col("orderqty", Table.TEXT, "委托数量").col("matchqty", Table.TEXT, "成交数量")
                .col("cancelqty", Table.TEXT, "撤单数量").col("matchamt", Table.TEXT, "成交金额").col("ordersno", Table.TEXT, "委托编号")
                .col("secuid", Table.TEXT, "股东代码").col("marketdesc", Table.TEXT, "市场").col("orderstatusdesc", Table.TEXT, "状态")
                .col("matchtime", Table.TEXT, "成交时间").col("trddate", Table.TEXT, "交易日期");
        for (Entry e : Repos.of(repos(state).orders, a.custid)) {
            if (!e.repo.kind.equals(kind) || today && !e.date.equals(date(0)))
                continue;
            if (!today && !req.get("strdate").isEmpty() && (e.date.compareTo(req.get("strdate")) < 0 || e.date.compareTo(req.get("enddate")) > 0))
                continue;
            t.row(e.date, e.time, e.repo.name, e.repo.code, e.repo.name, e.repo.code, e.repo.name, e.repo.code, e.kind,
                    String.format("%.3f", e.repo.rate), String.valueOf(e.qty), String.valueOf(e.qty), "0", money(e.qty * 100), e.no,
                    a.holders.get("1"), "沪A", e.status, e.time, e.date);
        }
        return t;
    }

    static Table repoRights(State state, Request req, String name) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Table t = Table.of("", "status", "~status", "secuid", "market", "businame");
        for (Map.Entry<String, String> h : a.holders.entrySet()) {
            boolean on = repos(state).rights.getOrDefault(a.custid + name + h.getValue(), "1".equals(h.getKey()));
            t.row(on ? "1" : "0", on ? "已开通" : "未开通", h.getValue(), h.getKey(), name);
        }
        return t;
    }

    /** 1708 (TTL) / 1732 (JZL) switch the right of one holder account on or off (opentype 0 closes). */
    static Table repoRightSet(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        if (!a.holders.containsValue(req.get("secuid")))
            return Table.error("股东代码错误", "-1");
        String name = req.getInt("tc_sfuncno", 0) == 1708 ? "天天利" : "金自来";
        repos(state).rights.put(a.custid + name + req.get("secuid"), !"0".equals(req.get("opentype")));
        return Table.of("", "sno", "~msgok").row(state.newId("QX"), "设置成功");
    }

    /** The business introduction shown once (qrytype 1 TTL, 11 JZL). */
    static Table repoBusinessInfo(State state, Request req) {
        boolean jzl = "11".equals(req.get("qrytype"));
        return Table.of("", "type", "title", "content", "webaddr").row("1", jzl ? "金自来业务介绍" : "天天利业务介绍",
                (jzl ? "金自来" : "天天利") + "是以债券质押式报价回购为基础的理财业务，到期自动续做，可提前购回。", "");
    }

    static Table repoRates(State state, Request req) {
        return new Table("").col("marketdesc", Table.TEXT, "市场").col("stkcode", Table.TEXT, "证券代码").col("exchrate", Table.TEXT, "折算率")
                .row("沪A", "010107", "0.98").row("沪A", "019547", "0.95").row("深A", "101213", "0.90");
    }
}
