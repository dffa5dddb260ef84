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
        server.on(1400, 285, HkNeeqHandlers::meetings);
        server.on(1400, 286, HkNeeqHandlers::motions);
        server.on(1400, 288, HkNeeqHandlers::vote);
        server.on(1400, 289, HkNeeqHandlers::voteOrders);
        server.on(1400, 287, HkNeeqHandlers::voteResults);
        server.on(1400, 1600, HkNeeqHandlers::gemStatus);
        server.on(1400, 1601, HkNeeqHandlers::gemConditions);
        server.on(1400, 1602, HkNeeqHandlers::gemTransfer);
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
}
