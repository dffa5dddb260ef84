package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Bank and account functions (bank transfers, passwords, statements, rights, risk test, other orders). Register each one in register(), e.g.
 * server.on(1400, 6, BankHandlers::order) with a method static Table order(State state, Request req).
 * Each account has one linked bank (工商银行, RMB) with its own balance and password, and a fund password; transfers move
 * money between the bank and the account's cash and are listed afterwards. Each customer also has a second fund account
 * (fundseq 1, linked to the same bank) with its own cash and fund password: inner transfers move money between the two,
 * the cash sweep gathers it into the main one.
 */
public final class BankHandlers {
    /** Opening bank balance and the bank / fund passwords of every seeded account. */
    static final double BANK_BALANCE = 100000;
    static final String BANK_PASSWORD = "888888";
    /** Opening cash of every customer's second fund account. */
    static final double SUB_BALANCE = 5000;

    public static final class Bank {
        double balance = BANK_BALANCE;
        String bankPassword = BANK_PASSWORD;
        /** Fund password by fund account (the main one and the second one). */
        public final Map<String, String> fundPasswords = new LinkedHashMap<>();
        /** The second fund account and its cash. */
        public String subFundid;
        public double subBalance = SUB_BALANCE;
        /**
         * yztrans rows: date, time, kind ("1" in, "2" out, "4" balance; "5" inner transfer, "6" sweep: not with the bank, the
         * amount signed), amount, bank balance after, sno, fundid.
         */
        final List<String[]> transfers = new ArrayList<>();
        /** Other orders (conversion, put-back, tender offer): no, code, bsflag, qty. */
        final List<String[]> otherOrders = new ArrayList<>();
        /** The last risk rating: date, level, level name, score; null before the first test. */
        String[] rating;
        /** The rating of the last answers, in force once its notice (signcode fxcp) is signed. */
        String[] pendingRating;
        /** Notices signed in sign steps (their signcode) and knowledge tests passed (ggtzs); a right opens after its steps. */
        public final Set<String> signed = new HashSet<>();
    }

    /** The risk questionnaire: per question its text and answers A-D, worth 1-4 points. */
    static final String[][] QUESTIONS = {
            {"您的投资经验？", "无经验", "1年以内", "1至5年", "5年以上"},
            {"您可承受的最大亏损？", "不能亏损", "10%以内", "10%至30%", "30%以上"},
            {"您的投资期限？", "1年以内", "1至3年", "3至5年", "5年以上"}};
    static final String[] LEVELS = {"C1", "保守型", "C2", "稳健型", "C3", "积极型"};

    /** Tender offers open for acceptance: stock code, offer code (收购人编码), offer price. */
    static final String[][] TENDER_OFFERS = {{"000002", "990002", "8.50"}, {"600000", "706001", "7.50"}};

    /** The HK Connect knowledge test: per question its text, answers A-B and the right answer. */
    static final String[][] HK_TEST = {
            {"港股通股票的交易单位是？", "1股", "每手股数，各股不同", "B"},
            {"港股通交易是否设涨跌幅限制？", "设10%限制", "不设涨跌幅限制", "B"}};

    static final Map<State.Account, Bank> banks = java.util.Collections.synchronizedMap(new WeakHashMap<>());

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
        server.on(1400, 114, BankHandlers::innerTransfer);
        server.on(1400, 115, BankHandlers::sweep);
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
        server.on(1400, 2165, BankHandlers::stepSign);
        server.on(1400, 1560, BankHandlers::rightSteps);
        server.on(1400, 2163, BankHandlers::rightTest);
    }

    public static Bank bank(State.Account a) {
        return banks.computeIfAbsent(a, k -> {
            Bank b = new Bank();
            b.subFundid = k.fundid.substring(0, k.fundid.length() - 1) + "2";
            b.fundPasswords.put(k.fundid, k.password);
            b.fundPasswords.put(b.subFundid, k.password);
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

    /** The request's fund account (fundid) if it is the customer's second one, else the main one. */
    static String fundid(State.Account a, Request req) {
        return bank(a).subFundid.equals(req.get("fundid")) ? req.get("fundid") : a.fundid;
    }

    /** Cash that may be drawn from one of the customer's fund accounts; the main one's is the trading account's. */
    static double cash(State.Account a, String fundid) {
        return fundid.equals(a.fundid) ? a.available() : bank(a).subBalance;
    }

    static void addCash(State.Account a, String fundid, double amount) {
        if (fundid.equals(a.fundid))
            a.balance += amount;
        else
            bank(a).subBalance += amount;
    }

    /**
     * One row per transfer kind a bank offers: 1 bank to securities (bank password), 2 back (fund password), 4 balance;
     * the second fund account transfers with the same bank (1 and 2).
     */
    static Table bankList(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "bankcode", "bankname", "bankid", "moneytype", "banktrantype", "fundpwdflag", "bankpwdflag", "fundid", "fundseq");
        t.row("1002", "工商银行", "6222" + a.custid, "0", "1", "0", "1", a.fundid, "0");
        t.row("1002", "工商银行", "6222" + a.custid, "0", "2", "1", "0", a.fundid, "0");
        t.row("1002", "工商银行", "6222" + a.custid, "0", "4", "0", "1", a.fundid, "0");
        String sub = bank(a).subFundid;
        t.row("1002", "工商银行", "6222" + a.custid, "0", "1", "0", "1", sub, "1");
        t.row("1002", "工商银行", "6222" + a.custid, "0", "2", "1", "0", sub, "1");
        return t;
    }

    static Table transfer(State state, Request req) {
        State.Account a = state.signedIn(req);
        Bank b = bank(a);
        String kind = req.get("banktrantype"), fundid = fundid(a, req);
        double amount = req.getDouble("tranamt", 0);
        if (amount <= 0)
            return Table.error("转账金额必须大于0", "-11");
        if (req.has("bankpwd") && !b.bankPassword.equals(plain(req, "bankpwd")))
            return Table.error("银行密码错误", "-12");
        if (req.has("fundpwd") && !b.fundPasswords.get(fundid).equals(plain(req, "fundpwd")))
            return Table.error("资金密码错误", "-13");
        if ("1".equals(kind)) {
            if (!req.has("bankpwd"))
                return Table.error("请输入银行密码", "-12");
            if (amount > b.balance)
                return Table.error("银行可用余额不足", "-14");
            b.balance -= amount;
            addCash(a, fundid, amount);
        } else if ("2".equals(kind)) {
            if (!req.has("fundpwd"))
                return Table.error("请输入资金密码", "-13");
            if (amount > cash(a, fundid))
                return Table.error("可取资金不足", "-15");
            addCash(a, fundid, -amount);
            b.balance += amount;
        } else {
            return Table.error("不支持的转账类型", "-16");
        }
        return Table.of("", "sno").row(record(state, b, kind, amount, fundid));
    }

    static String record(State state, Bank b, String kind, double amount, String fundid) {
        Date now = new Date(State.clock.millis());
        String sno = state.newId("");
        b.transfers.add(new String[]{new SimpleDateFormat("yyyyMMdd").format(now), new SimpleDateFormat("HHmmss").format(now),
                kind, TradeLoginHandlers.money(amount), TradeLoginHandlers.money(b.balance), sno, fundid});
        return sno;
    }

    /** Transfer records, newest first; with sno only that one. */
    static Table transferList(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table t = Table.of("", "yztrans_date", "yztrans_time", "yztrans_ywlbdesc", "yztrans_moneytypedesc", "yztrans_orderamount",
                "fundbal", "yztrans_status3", "yztrans_statusdesc", "yztrans_fundid", "sno");
        List<String[]> rows = bank(a).transfers;
        for (int i = rows.size() - 1; i >= 0; i--) {
            String[] r = rows.get(i);
            if (req.has("sno") && !req.get("sno").equals(r[5]) || "56".contains(r[2]))
                continue;
            String desc = "1".equals(r[2]) ? "银行转证券" : "2".equals(r[2]) ? "证券转银行" : "查询银行余额";
            t.row(r[0], r[1], desc, "人民币", r[3], r[4], "2", "成功", r[6], r[5]);
        }
        return t;
    }

    /** A balance query is recorded like a transfer; the app then reads the balance from the transfer list. */
    static Table bankBalance(State state, Request req) {
        State.Account a = state.signedIn(req);
        Bank b = bank(a);
        if (req.has("bankpwd") && !b.bankPassword.equals(plain(req, "bankpwd")))
            return Table.error("银行密码错误", "-12");
        return Table.of("", "sno").row(record(state, b, "4", 0, a.fundid));
    }

    static Table maxDraw(State state, Request req) {
        State.Account a = state.signedIn(req);
        return Table.of("", "maxdraw").row(TradeLoginHandlers.money(cash(a, fundid(a, req))));
    }

    /** Moves fundeffect from outfundid (its fund password in outpassword) to infundid, both the customer's. */
    static Table innerTransfer(State state, Request req) {
        State.Account a = state.signedIn(req);
        Bank b = bank(a);
        String out = req.get("outfundid"), in = req.get("infundid");
        if (!b.fundPasswords.containsKey(out) || !b.fundPasswords.containsKey(in) || out.equals(in))
            return Table.error("资金账号不存在", "-18");
        if (!b.fundPasswords.get(out).equals(plain(req, "outpassword")))
            return Table.error("转出账户资金密码错误", "-13");
        double amount = req.getDouble("fundeffect", 0);
        if (amount <= 0)
            return Table.error("转账金额必须大于0", "-11");
        if (amount > cash(a, out))
            return Table.error("转出账户可用资金不足", "-15");
        addCash(a, out, -amount);
        addCash(a, in, amount);
        return Table.of("", "outsno", "insno").row(record(state, b, "5", -amount, out), record(state, b, "5", amount, in));
    }

    /** Gathers the cash of the customer's other fund accounts into the one named (fundid): amount and accounts swept. */
    static Table sweep(State state, Request req) {
        State.Account a = state.signedIn(req);
        Bank b = bank(a);
        String into = req.get("fundid");
        if (!b.fundPasswords.containsKey(into))
            return Table.error("资金账号不存在", "-18");
        double swept = 0;
        int n = 0;
        for (String from : b.fundPasswords.keySet())
            if (!from.equals(into) && cash(a, from) > 0) {
                double amount = cash(a, from);
                addCash(a, from, -amount);
                addCash(a, into, amount);
                swept += amount;
                n++;
            }
        if (n > 0)
            record(state, b, "6", swept, into);
        return Table.of("", "fundeffect", "renum").row(TradeLoginHandlers.money(swept), String.valueOf(n));
    }

    /** What a transfer row did to its fund account's cash. */
    static double effect(String[] r) {
        double amount = Double.parseDouble(r[3]);
        return "1".equals(r[2]) || "56".contains(r[2]) ? amount : "2".equals(r[2]) ? -amount : 0;
    }

    static String digest(String[] r) {
        return "1".equals(r[2]) ? "银行转存" : "2".equals(r[2]) ? "银行转取" : "6".equals(r[2]) ? "资金归集" : effect(r) > 0 ? "内部转入" : "内部转出";
    }

    /**
     * The fund flow of the main fund account between strdate and enddate, newest first, with the cash after each: its deals,
     * bank transfers, inner transfers and sweeps.
     */
    static Table fundFlow(State state, Request req) {
        State.Account a = state.signedIn(req);
        List<String[]> moves = new ArrayList<>();
        for (String[] r : bank(a).transfers)
            if (r[6].equals(a.fundid) && effect(r) != 0)
                moves.add(new String[]{r[0], r[1], digest(r), String.valueOf(effect(r))});
        for (State.Order o : a.orders)
            if (o.filled > 0)
                moves.add(new String[]{String.valueOf(o.date), String.format("%06d", o.time), "B".equals(o.side) ? "证券买入" : "证券卖出",
                        String.valueOf(("B".equals(o.side) ? -1 : 1) * o.price * o.filled)});
        moves.sort(java.util.Comparator.comparing((String[] m) -> m[0] + m[1]).reversed());
        Table t = Table.of("", "bizdate4", "ordertime1", "digestname", "fundeffect2", "fundbal1", "yztrans_fundid");
        String from = req.get("strdate"), to = req.get("enddate");
        double cash = a.balance;
        for (String[] m : moves) {
            double effect = Double.parseDouble(m[3]);
            if ((from.isEmpty() || m[0].compareTo(from) >= 0) && (to.isEmpty() || m[0].compareTo(to) <= 0))
                t.row(m[0], m[1], m[2], TradeLoginHandlers.money(effect), TradeLoginHandlers.money(cash), a.fundid);
            cash -= effect;
        }
        return t;
    }

    /** The customer's fund accounts: the main one (holding the stocks) and the second one. */
    static Table fundAccounts(State state, Request req) {
        State.Account a = state.signedIn(req);
        double stocks = 0;
        for (State.Holding h : a.holdings.values())
            stocks += h.qty * h.stock.last;
        Table t = Table.of("", "fundid", "~moneytype", "fundbal", "fundavl", "stkvalue", "marketvalue", "fundseq", "yztrans_fundid",
                "yztrans_moneytype", "yztrans_moneytypedesc", "fund_avl", "maxdraw");
        for (String fundid : bank(a).fundPasswords.keySet()) {
            boolean main = fundid.equals(a.fundid);
            double balance = main ? a.balance : bank(a).subBalance, value = main ? stocks : 0;
            String avl = TradeLoginHandlers.money(cash(a, fundid));
            t.row(fundid, "人民币", TradeLoginHandlers.money(balance), avl, TradeLoginHandlers.money(value),
                    TradeLoginHandlers.money(balance + value), main ? "0" : "1", fundid, "0", "人民币", avl, avl);
        }
        return t;
    }

    /** The new trade password holds for the next login; the reply carries a fresh session (com_url) of the request's terminal address. */
    static Table tradePassword(State state, Request req) {
        State.Account a = state.signedIn(req);
        if (!a.password.equals(plain(req, "oldpwd")))
            return Table.error("原交易密码错误", "-4");
        String pwd = plain(req, "newpwd");
        if (pwd.length() < 6)
            return Table.error("新密码长度不足6位", "-17");
        a.password = pwd;
        return Table.of("", "com_url").row(TradeLoginHandlers.comUrl(state, a, req.get("netaddr")));
    }

    static Table fundPassword(State state, Request req) {
        State.Account a = state.signedIn(req);
        Bank b = bank(a);
        String fundid = req.get("fundid");
        if (!b.fundPasswords.containsKey(fundid))
            return Table.error("资金账号不存在", "-18");
        if (!b.fundPasswords.get(fundid).equals(plain(req, "oldfundpwd")))
            return Table.error("原资金密码错误", "-13");
        String pwd = plain(req, "newfundpwd");
        if (pwd.length() < 6)
            return Table.error("新密码长度不足6位", "-17");
        b.fundPasswords.put(fundid, pwd);
        return Table.of("", "~msgok").row("资金密码修改成功");
    }

    /**
     * Statement (对账单: deals and bank transfers) or delivery note (交割单: deals) between strdate and
     * enddate, 20 rows (count) a page after the row numbered poststr.
     */
    static Table statement(State state, Request req, boolean delivery) {
        State.Account a = state.signedIn(req);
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
                if (!"4".equals(t[2]) && t[6].equals(a.fundid))
                    rows.add(new String[]{t[0], digest(t), "", "", "", "", "", TradingHandlers.money(effect(t))});
        // described columns: the credit pages show one row (count=1 after its poststr) as label-value lines
        Table t = new Table("");
        String[][] columns = {{"orderdate", "委托日期"}, {"cleardate", "清算日期"}, {"bizdate3", "发生日期"}, {"digestname", "业务摘要"},
                {"stkname", "证券名称"}, {"stkcode", "证券代码"}, {"market", "市场"}, {"matchprice", "成交价格"}, {"matchqty", "成交数量"},
                {"fundeffect2", "发生金额"}, {"poststr", "定位串"}};
        for (String[] c : columns)
            t.col(c[0], Table.TEXT, c[1]);
        // a detail request (requestdetail=1) asks for the row numbered poststr itself
        int after = req.getInt("poststr", 0) - ("1".equals(req.get("requestdetail")) ? 1 : 0), n = 0;
        for (int i = 0; i < rows.size() && n < req.getInt("count", 20); i++) {
            String[] r = rows.get(i);
            if (i + 1 <= after || (!from.isEmpty() && r[0].compareTo(from) < 0) || (!to.isEmpty() && r[0].compareTo(to) > 0))
                continue;
            t.row(r[0], r[0], r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], String.valueOf(i + 1));
            n++;
        }
        return t;
    }

    static String[] tenderOffer(String code) {
        for (String[] o : TENDER_OFFERS)
            if (o[0].equals(code))
                return o;
        return null;
    }

    /** Shares of a stock accepted for its tender offer (Y) and not released again (E). */
    static long accepted(State.Account a, String code) {
        long qty = 0;
        for (String[] o : bank(a).otherOrders)
            if (o[1].equals(code))
                qty += "Y".equals(o[2]) ? Long.parseLong(o[3]) : "E".equals(o[2]) ? -Long.parseLong(o[3]) : 0;
        return qty;
    }

    /**
     * What may be declared for a holding: its name, shareholder account and available quantity (for a release (E) the
     * quantity accepted), at the last price or the tender offer's price.
     */
    static Table otherOrderQuery(State state, Request req) {
        State.Account a = state.signedIn(req);
        State.Stock s = state.stock(req.get("stkcode"));
        if (s == null)
            return Table.error("证券代码不存在", "-21");
        State.Holding h = a.holdings.get(s.key());
        String[] offer = "YE".contains(req.get("bsflag")) ? tenderOffer(s.code) : null;
        long max = "E".equals(req.get("bsflag")) ? accepted(a, s.code) : h == null ? 0 : h.available;
        return Table.of("", "stkcode", "stkname", "market", "secuid", "maxstkqty", "errorinfo", "calprice")
                .row(s.code, s.name, TradingHandlers.market(s), TradingHandlers.secuid(a, s), String.valueOf(max),
                        h == null ? "无可用持仓" : "", offer == null ? TradingHandlers.money(s.last) : offer[2]);
    }

    /**
     * Declares bsflag G (conversion), H (put-back) or Y (tender acceptance) for a quantity of a holding, which is frozen
     * until settlement; E releases accepted shares. Y and E name the offer: its code (remark), or its price on Shanghai.
     */
    static Table otherOrder(State state, Request req) {
        State.Account a = state.signedIn(req);
        State.Stock s = state.stock(req.get("stkcode"));
        State.Holding h = s == null ? null : a.holdings.get(s.key());
        String flag = req.get("bsflag");
        long qty = (long) req.getDouble("qty", 0);
        if (flag.length() != 1 || !"GHYE".contains(flag))
            return Table.error("不支持的业务类别", "-23");
        if (h == null || qty <= 0 || qty > ("E".equals(flag) ? accepted(a, s.code) : h.available))
            return Table.error("可申报数量不足", "-22");
        if ("YE".contains(flag)) {
            String[] offer = tenderOffer(s.code);
            if (offer == null)
                return Table.error("该证券没有进行中的要约收购", "-24");
            if (req.has("remark") ? !offer[1].equals(req.get("remark")) : req.getDouble("price", 0) != Double.parseDouble(offer[2]))
                return Table.error("收购人编码或申报价格与要约不符", "-25");
        }
        h.available += "E".equals(flag) ? qty : -qty;
        String no = state.newId("");
        bank(a).otherOrders.add(new String[]{no, s.code, flag, String.valueOf(qty)});
        return Table.of("", "ordersno").row(no);
    }

    static Table riskQuestions(State state, Request req) {
        state.signedIn(req);
        Table t = Table.of("", "SURVEY_SN", "SURVEY_COL", "SURVEY_COL_TEXT", "SURVEY_COL_OPT", "SURVEY_CELL", "SURVEY_CELL_TEXT");
        for (int q = 0; q < QUESTIONS.length; q++)
            for (int c = 1; c < QUESTIONS[q].length; c++)
                t.row("S1", String.valueOf(q + 1), QUESTIONS[q][0], "0", String.valueOf((char) ('A' + c - 1)), QUESTIONS[q][c]);
        return t;
    }

    /** survey_cells = one answer letter per question ("A|C|D|"): every question must be answered; the score gives the level. */
    static Table riskAnswers(State state, Request req) {
        State.Account a = state.signedIn(req);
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
        bank(a).pendingRating = new String[]{String.valueOf(TradingHandlers.today()), LEVELS[level * 2], LEVELS[level * 2 + 1],
                String.valueOf(score)};
        return Table.of("", "title", "type", "content", "webaddr", "req", "ans").row("风险测评结果确认书", "T",
                "您本次风险测评得分" + score + "分，风险承受能力为" + LEVELS[level * 2 + 1] + "。签署本确认书后，该评级生效。", "", "",
                "tc_mfuncno=1400&tc_sfuncno=2165&signcode=fxcp").row("证券投资风险揭示书", "T",
                "证券投资有风险，投资者应根据自身的风险承受能力审慎投资，自行承担投资风险。", "", "", "tc_mfuncno=1400&tc_sfuncno=2165&signcode=fxjs");
    }

    /** A notice signed in a sign step (signcode); the risk result notice (fxcp) puts the pending rating in force. */
    static Table stepSign(State state, Request req) {
        State.Account a = state.signedIn(req);
        Bank b = bank(a);
        String code = req.get("signcode");
        if (code.isEmpty() || "fxcp".equals(code) && b.pendingRating == null)
            return Table.error("没有需要签署的协议", "-52");
        b.signed.add(code);
        if ("fxcp".equals(code)) {
            b.rating = b.pendingRating;
            b.pendingRating = null;
        }
        return Table.of("", "~msgok").row("签署成功");
    }

    /**
     * The steps to open the HK Connect trading right of a market (HkNeeqHandlers' rights; 1558 lists them, 1559 opens one):
     * the risk notice to sign and the knowledge test (its questions in the second table); none when it is open.
     */
    static Table rightSteps(State state, Request req) {
        State.Account a = state.signedIn(req);
        Table steps = Table.of("", "title", "type", "content", "webaddr", "locktime", "showtips", "tips", "ans", "req");
        if (HkNeeqHandlers.hk(state).rights(a.custid).getOrDefault(req.get("market"), false))
            return steps;
        steps.row("港股通交易风险揭示书", "T", "港股通股票价格波动不设涨跌幅限制，以港币报价、人民币交收，存在汇率风险。请认真阅读并确认。", "", "0", "", "",
                "tc_mfuncno=1400&tc_sfuncno=2165&signcode=ggtfxjs", "");
        steps.row("港股通业务知识测试", "answer", "", "2", "0", "", "", "tc_mfuncno=1400&tc_sfuncno=2163", "");
        Table test = Table.of("", "SURVEY_SN", "SURVEY_COL", "SURVEY_COL_TEXT", "SURVEY_COL_OPT", "SURVEY_CELL", "SURVEY_CELL_TEXT");
        for (int q = 0; q < HK_TEST.length; q++)
            for (int c = 1; c <= 2; c++)
                test.row("S2", String.valueOf(q + 1), HK_TEST[q][0], "0", String.valueOf((char) ('A' + c - 1)), HK_TEST[q][c]);
        return steps.and(test);
    }

    /** The knowledge test's answers (survey_cells "B|B|"): all right passes it (ggtzs). */
    static Table rightTest(State state, Request req) {
        State.Account a = state.signedIn(req);
        String[] cells = req.get("survey_cells").split("\\|");
        int right = 0;
        for (int q = 0; q < HK_TEST.length && q < cells.length; q++)
            right += HK_TEST[q][3].equals(cells[q]) ? 1 : 0;
        if (right < HK_TEST.length)
            return Table.error("答对" + right + "题，未通过测试，请重新作答", "-53");
        bank(a).signed.add("ggtzs");
        return Table.of("", "~msgok").row("测试通过");
    }

    /**
     * 1400/2164 answers both of its callers: the business hall's risk check (isrisk "2" = the test has expired and is
     * asked for, for customers marked in risktips.tsv, or when never taken) and the result page (the last rating).
     */
    static Table riskResult(State state, Request req) {
        State.Account a = state.signedIn(req);
        String[] r = bank(a).rating;
        boolean expired = !"0".equals(TradingHandlers.isrisk(a));
        return Table.of("", "isrisk", "tips", "rating_date", "rating_lvl", "rating_lvl_name", "survey_score")
                .row(expired ? "2" : "0", expired ? "您的风险测评已过期，请重新进行风险测评。" : "", r == null ? "" : r[0], r == null ? "" : r[1],
                        r == null ? "未评测" : r[2], r == null ? "" : r[3]);
    }

}
