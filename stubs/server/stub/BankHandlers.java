package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Functions of part H (bank transfers, passwords, statements, rights, risk test, other orders). Register each one in register(), e.g.
 * server.on(1400, 6, BankHandlers::order) with a method static Table order(State state, Request req).
 * Each account has one linked bank (工商银行, RMB) with its own balance and password, and a fund password; transfers move
 * money between the bank and the account's cash and are listed afterwards.
 */
final class BankHandlers {
    /** Opening bank balance and the bank / fund passwords of every seeded account. */
    static final double BANK_BALANCE = 100000;
    static final String BANK_PASSWORD = "888888";

    static final class Bank {
        double balance = BANK_BALANCE;
        String bankPassword = BANK_PASSWORD;
        String fundPassword;
        /** yztrans rows: date, time, kind ("1" in, "2" out, "4" balance), amount, bank balance after, sno. */
        final List<String[]> transfers = new ArrayList<>();
        /** Other orders (conversion, put-back, tender offer): no, code, bsflag, qty. */
        final List<String[]> otherOrders = new ArrayList<>();
        /** The last risk rating: date, level, level name, score; null before the first test. */
        String[] rating;
    }

    /** The risk questionnaire: per question its text and answers A-D, worth 1-4 points. */
    static final String[][] QUESTIONS = {
            {"您的投资经验？", "无经验", "1年以内", "1至5年", "5年以上"},
            {"您可承受的最大亏损？", "不能亏损", "10%以内", "10%至30%", "30%以上"},
            {"您的投资期限？", "1年以内", "1至3年", "3至5年", "5年以上"}};
    static final String[] LEVELS = {"C1", "保守型", "C2", "稳健型", "C3", "积极型"};

    static final Map<State.Account, Bank> banks = new WeakHashMap<>();

    static void register(StubServer server) {
        server.on(1400, 113, BankHandlers::bankList);
        server.on(1400, 529, BankHandlers::bankList);
        server.on(1400, 21, BankHandlers::transfer);
        server.on(1400, 530, BankHandlers::transfer);
        server.on(1400, 22, BankHandlers::transferList);
        server.on(1400, 531, BankHandlers::transferList);
        server.on(1400, 116, BankHandlers::bankBalance);
        server.on(1400, 532, BankHandlers::bankBalance);
        server.on(1400, 290, BankHandlers::maxDraw);
        server.on(1400, 24, BankHandlers::fundFlow);
        server.on(1400, 2, BankHandlers::fundAccounts);
        server.on(1400, 551, BankHandlers::fundAccounts);
        server.on(1400, 12, BankHandlers::tradePassword);
        server.on(1400, 537, BankHandlers::tradePassword);
        server.on(1400, 13, BankHandlers::fundPassword);
        server.on(1400, 538, BankHandlers::fundPassword);
        server.on(1400, 122, (st, r) -> statement(st, r, false));
        server.on(1400, 519, (st, r) -> statement(st, r, false));
        server.on(1400, 126, (st, r) -> statement(st, r, true));
        server.on(1400, 520, (st, r) -> statement(st, r, true));
        server.on(1400, 400, BankHandlers::otherOrderQuery);
        server.on(1400, 401, BankHandlers::otherOrder);
        server.on(1400, 2160, BankHandlers::riskQuestions);
        server.on(1400, 2166, BankHandlers::riskAnswers);
        server.on(1400, 2164, BankHandlers::riskResult);
    }

    static Bank bank(State.Account a) {
        return banks.computeIfAbsent(a, k -> {
            Bank b = new Bank();
            b.fundPassword = k.password;
            return b;
        });
    }

    /** A field typed on the secure keyboard, mapped back through the table of the request's mbzz. */
    static String plain(Request req, String key) {
        String table = TradeLoginHandlers.codeTable(req.get("mbzz"));
        StringBuilder plain = new StringBuilder();
        for (char c : req.get(key).toCharArray()) {
            int at = table.indexOf(c);
            plain.append(at < 0 ? c : TradeLoginHandlers.ALPHABET.charAt(at));
        }
        return plain.toString();
    }

    /** One row per transfer kind the bank offers: 1 bank to securities (bank password), 2 back (fund password), 4 balance. */
    static Table bankList(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Table t = Table.of("", "bankcode", "bankname", "bankid", "moneytype", "banktrantype", "fundpwdflag", "bankpwdflag", "fundid", "fundseq");
        t.row("1002", "工商银行", "6222" + a.custid, "0", "1", "0", "1", a.fundid, "0");
        t.row("1002", "工商银行", "6222" + a.custid, "0", "2", "1", "0", a.fundid, "0");
        t.row("1002", "工商银行", "6222" + a.custid, "0", "4", "0", "1", a.fundid, "0");
        return t;
    }

    static Table transfer(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Bank b = bank(a);
        String kind = req.get("banktrantype");
        double amount = req.getDouble("tranamt", 0);
        if (amount <= 0)
            return Table.error("转账金额必须大于0", "-11");
        if (req.has("bankpwd") && !b.bankPassword.equals(plain(req, "bankpwd")))
            return Table.error("银行密码错误", "-12");
        if (req.has("fundpwd") && !b.fundPassword.equals(plain(req, "fundpwd")))
            return Table.error("资金密码错误", "-13");
        if ("1".equals(kind)) {
            if (!req.has("bankpwd"))
                return Table.error("请输入银行密码", "-12");
            if (amount > b.balance)
                return Table.error("银行可用余额不足", "-14");
            b.balance -= amount;
            a.balance += amount;
        } else if ("2".equals(kind)) {
            if (!req.has("fundpwd"))
                return Table.error("请输入资金密码", "-13");
            if (amount > a.available())
                return Table.error("可取资金不足", "-15");
            a.balance -= amount;
            b.balance += amount;
        } else {
            return Table.error("不支持的转账类型", "-16");
        }
        return Table.of("", "sno").row(record(state, b, kind, amount));
    }

    static String record(State state, Bank b, String kind, double amount) {
        Date now = new Date();
        String sno = state.newId("");
        b.transfers.add(new String[]{new SimpleDateFormat("yyyyMMdd").format(now), new SimpleDateFormat("HHmmss").format(now),
                kind, TradeLoginHandlers.money(amount), TradeLoginHandlers.money(b.balance), sno});
        return sno;
    }

    /** Transfer records, newest first; with sno only that one. */
    static Table transferList(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Table t = Table.of("", "yztrans_date", "yztrans_time", "yztrans_ywlbdesc", "yztrans_moneytypedesc", "yztrans_orderamount",
                "fundbal", "yztrans_status3", "yztrans_statusdesc", "yztrans_fundid", "sno");
        List<String[]> rows = bank(a).transfers;
        for (int i = rows.size() - 1; i >= 0; i--) {
            String[] r = rows.get(i);
            if (req.has("sno") && !req.get("sno").equals(r[5]))
                continue;
            String desc = "1".equals(r[2]) ? "银行转证券" : "2".equals(r[2]) ? "证券转银行" : "查询银行余额";
            t.row(r[0], r[1], desc, "人民币", r[3], r[4], "2", "成功", a.fundid, r[5]);
        }
        return t;
    }

    /** A balance query is recorded like a transfer; the app then reads the balance from the transfer list. */
    static Table bankBalance(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Bank b = bank(a);
        if (req.has("bankpwd") && !b.bankPassword.equals(plain(req, "bankpwd")))
            return Table.error("银行密码错误", "-12");
        return Table.of("", "sno").row(record(state, b, "4", 0));
    }

    static Table maxDraw(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        return Table.of("", "maxdraw").row(TradeLoginHandlers.money(a.available()));
    }

    /** The fund flow between strdate and enddate: the account's bank transfers. */
    static Table fundFlow(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        Table t = Table.of("", "bizdate4", "ordertime1", "digestname", "fundeffect2", "fundbal1", "yztrans_fundid");
        String from = req.get("strdate"), to = req.get("enddate");
        double cash = a.balance;
        List<String[]> rows = bank(a).transfers;
        for (int i = rows.size() - 1; i >= 0; i--) {
            String[] r = rows.get(i);
            double effect = "1".equals(r[2]) ? Double.parseDouble(r[3]) : "2".equals(r[2]) ? -Double.parseDouble(r[3]) : 0;
            if (effect != 0 && (from.isEmpty() || r[0].compareTo(from) >= 0) && (to.isEmpty() || r[0].compareTo(to) <= 0))
                t.row(r[0], r[1], effect > 0 ? "银行转存" : "银行转取", TradeLoginHandlers.money(effect), TradeLoginHandlers.money(cash), a.fundid);
            cash -= effect;
        }
        return t;
    }

    static Table fundAccounts(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        double stocks = 0;
        for (State.Holding h : a.holdings.values())
            stocks += h.qty * h.stock.last;
        String avl = TradeLoginHandlers.money(a.available());
        return Table.of("", "fundid", "~moneytype", "fundbal", "fundavl", "stkvalue", "marketvalue", "fundseq", "yztrans_fundid",
                "yztrans_moneytype", "yztrans_moneytypedesc", "fund_avl", "maxdraw")
                .row(a.fundid, "人民币", TradeLoginHandlers.money(a.balance), avl, TradeLoginHandlers.money(stocks),
                        TradeLoginHandlers.money(a.balance + stocks), "0", a.fundid, "0", "人民币", avl, avl);
    }

    /** The new trade password holds for the next login; the reply carries a fresh session (com_url). */
    static Table tradePassword(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        if (!a.password.equals(plain(req, "oldpwd")))
            return Table.error("原交易密码错误", "-4");
        String pwd = plain(req, "newpwd");
        if (pwd.length() < 6)
            return Table.error("新密码长度不足6位", "-17");
        a.password = pwd;
        return Table.of("", "com_url").row(TradeLoginHandlers.comUrl(state, a, "127.000.000.001|" + a.orgid));
    }

    static Table fundPassword(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        if (!a.fundid.equals(req.get("fundid")))
            return Table.error("资金账号不存在", "-18");
        Bank b = bank(a);
        if (!b.fundPassword.equals(plain(req, "oldfundpwd")))
            return Table.error("原资金密码错误", "-13");
        String pwd = plain(req, "newfundpwd");
        if (pwd.length() < 6)
            return Table.error("新密码长度不足6位", "-17");
        b.fundPassword = pwd;
        return Table.of("", "~msgok").row("资金密码修改成功");
    }

    /**
     * Statement (对账单: deals and bank transfers) or delivery note (交割单: deals) between strdate and
     * enddate, 20 rows a page after the row numbered poststr.
     */
    static Table statement(State state, Request req, boolean delivery) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        String from = req.get("strdate"), to = req.get("enddate");
        List<String[]> rows = new ArrayList<>();
        for (State.Order o : a.orders) {
            if (o.filled == 0)
                continue;
            String market = TradingHandlers.market(o.stock);
            double effect = ("B".equals(o.side) ? -1 : 1) * o.price * o.filled;
            rows.add(new String[]{String.valueOf(o.date), "B".equals(o.side) ? "证券买入" : "证券卖出", o.stock.name, o.stock.code, market,
                    TradingHandlers.money(o.price), String.valueOf(o.filled), TradingHandlers.money(effect)});
        }
        if (!delivery)
            for (String[] t : bank(a).transfers)
                if (!"4".equals(t[2]))
                    rows.add(new String[]{t[0], "1".equals(t[2]) ? "银行转存" : "银行转取", "", "", "", "", "", ("1".equals(t[2]) ? "" : "-") + t[3]});
        Table t = Table.of("", "orderdate", "cleardate", "bizdate3", "digestname", "stkname", "stkcode", "market", "matchprice", "matchqty",
                "fundeffect2", "poststr");
        int after = req.getInt("poststr", 0), n = 0;
        for (int i = 0; i < rows.size() && n < req.getInt("count", 20); i++) {
            String[] r = rows.get(i);
            if (i + 1 <= after || (!from.isEmpty() && r[0].compareTo(from) < 0) || (!to.isEmpty() && r[0].compareTo(to) > 0))
                continue;
            t.row(r[0], r[0], r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], String.valueOf(i + 1));
            n++;
        }
        return t;
    }

    /** What may be declared for a holding: its name, shareholder account and available quantity. */
    static Table otherOrderQuery(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        State.Stock s = state.stock(req.get("stkcode"));
        if (s == null)
            return Table.error("证券代码不存在", "-21");
        State.Holding h = a.holdings.get(s.key());
        return Table.of("", "stkcode", "stkname", "market", "secuid", "maxstkqty", "errorinfo", "calprice")
                .row(s.code, s.name, TradingHandlers.market(s), TradingHandlers.secuid(a, s), String.valueOf(h == null ? 0 : h.available),
                        h == null ? "无可用持仓" : "", TradingHandlers.money(s.last));
    }

    /** Declares bsflag G/H/Y/E for a quantity of a holding, which is frozen until settlement. */
    static Table otherOrder(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        State.Stock s = state.stock(req.get("stkcode"));
        State.Holding h = s == null ? null : a.holdings.get(s.key());
        long qty = (long) req.getDouble("qty", 0);
        if (h == null || qty <= 0 || qty > h.available)
            return Table.error("可申报数量不足", "-22");
        if (!"GHYE".contains(req.get("bsflag")) || req.get("bsflag").isEmpty())
            return Table.error("不支持的业务类别", "-23");
        h.available -= qty;
        String no = state.newId("");
        bank(a).otherOrders.add(new String[]{no, s.code, req.get("bsflag"), String.valueOf(qty)});
        return Table.of("", "ordersno").row(no);
    }

    static Table riskQuestions(State state, Request req) {
        if (state.account(req) == null)
            return Table.error("请重新登录", "-1");
        Table t = Table.of("", "SURVEY_SN", "SURVEY_COL", "SURVEY_COL_TEXT", "SURVEY_COL_OPT", "SURVEY_CELL", "SURVEY_CELL_TEXT");
        for (int q = 0; q < QUESTIONS.length; q++)
            for (int c = 1; c < QUESTIONS[q].length; c++)
                t.row("S1", String.valueOf(q + 1), QUESTIONS[q][0], "0", String.valueOf((char) ('A' + c - 1)), QUESTIONS[q][c]);
        return t;
    }

    /** survey_cells = one answer letter per question ("A|C|D|"): every question must be answered; the score gives the level. */
    static Table riskAnswers(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        String[] cells = req.get("survey_cells").split("\\|");
        if (cells.length != QUESTIONS.length)
            return Table.error("请回答全部题目", "-51");
        int score = 0;
        for (String c : cells) {
            if (c.length() != 1 || c.charAt(0) < 'A' || c.charAt(0) > 'D')
                return Table.error("请回答全部题目", "-51");
            score += c.charAt(0) - 'A' + 1;
        }
        int level = score <= 5 ? 0 : score <= 9 ? 1 : 2;
        bank(a).rating = new String[]{new SimpleDateFormat("yyyyMMdd").format(new Date()), LEVELS[level * 2], LEVELS[level * 2 + 1],
                String.valueOf(score)};
        return Table.of("", "title", "type", "content", "webaddr", "req", "ans");
    }

    /**
     * 1400/2164 answers both of its callers: the business hall's risk check (isrisk "2" = the test has expired and is
     * asked for, for customers marked in risktips.tsv, or when never taken) and the result page (the last rating).
     */
    static Table riskResult(State state, Request req) {
        State.Account a = state.account(req);
        if (a == null)
            return Table.error("请重新登录", "-1");
        String[] r = bank(a).rating;
        boolean expired = false;
        for (Map<String, String> row : TradingHandlers.riskTips)
            expired |= row.get("custid").equals(a.custid) && !"0".equals(row.get("isrisk"));
        expired &= r == null;
        return Table.of("", "isrisk", "tips", "rating_date", "rating_lvl", "rating_lvl_name", "survey_score")
                .row(expired ? "2" : "0", expired ? "您的风险测评已过期，请重新进行风险测评。" : "", r == null ? "" : r[0], r == null ? "" : r[1],
                        r == null ? "未评测" : r[2], r == null ? "" : r[3]);
    }

}
