package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Share transfer (NEEQ, market "6") functions: stock info and maximum quantities
 * (1400/350, 351, 352), intent declarations (358 all open ones, 357 the account's own, 360 the
 * matched ones), orders (359) and the account's orders and deals (353/354 today/history orders,
 * 355/356 deals, of today or of the date range): an order naming a declaration's confernum deals against it, any
 * other order becomes a new declaration. Shares bought today may be sold from the next day on (T+1).
 * Accounts without a share-transfer holder (neeq_holders.tsv) are refused with errcode 1011.
 */
final class ShareTransferHandlers {
    /** One declaration: open until matched. */
    static final class Declaration {
        String confernum, custid, code, bsflag, price, qty, seat, time;
        /** yyyyMMdd of the declaration, and the date and time (HHmmss) of its deal. */
        String date, matchdate, matchtime;
        boolean matched, cancelled;
        /** Who dealt against it, and the number of that order (the dealer's own, as 359 gave it). */
        String dealer, dealno;
    }

    private static final Map<State, List<Declaration>> declarations = java.util.Collections.synchronizedMap(new WeakHashMap<>());
    /** custid -> code -> shares held, seeded from neeq_holdings.tsv and moved by deals. */
    private static final Map<State, Map<String, Map<String, Long>>> holdings = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static void register(StubServer server) {
        server.on(1400, 350, ShareTransferHandlers::stockInfo);
        server.on(1400, 351, ShareTransferHandlers::stockInfo);
        server.on(1400, 352, ShareTransferHandlers::maxAtPrice);
        server.on(1400, 357, (state, req) -> list(state, req, true, false));
        server.on(1400, 358, (state, req) -> list(state, req, false, false));
        server.on(1400, 360, (state, req) -> list(state, req, false, true));
        server.on(1400, 359, ShareTransferHandlers::order);
        server.on(1400, 353, (state, req) -> orders(state, req, false));
        server.on(1400, 354, (state, req) -> orders(state, req, false));
        server.on(1400, 355, (state, req) -> orders(state, req, true));
        server.on(1400, 356, (state, req) -> orders(state, req, true));
    }

    private static synchronized List<Declaration> declarations(State state) {
        return declarations.computeIfAbsent(state, s -> {
            List<Declaration> list = new ArrayList<>();
            for (Map<String, String> r : State.read("neeq_declarations.tsv")) {
                Declaration d = new Declaration();
                d.confernum = r.get("confernum");
                d.custid = r.get("custid");
                d.code = r.get("code");
                d.bsflag = r.get("bsflag");
                d.price = r.get("price");
                d.qty = r.get("qty");
                d.seat = r.get("seat");
                d.time = r.get("time");
                d.date = String.valueOf(TradingHandlers.today());
                list.add(d);
            }
            return list;
        });
    }

    private static Map<String, String> stock(String code) {
        for (Map<String, String> r : State.read("neeq_stocks.tsv"))
            if (r.get("code").equals(code))
                return r;
        return null;
    }

    private static String secuid(State.Account a) {
        for (Map<String, String> r : State.read("neeq_holders.tsv"))
            if (r.get("custid").equals(a.custid))
                return r.get("secuid");
        return null;
    }

    private static synchronized Map<String, Long> held(State state, String custid) {
        return holdings.computeIfAbsent(state, s -> {
            Map<String, Map<String, Long>> all = new java.util.HashMap<>();
            for (Map<String, String> r : State.read("neeq_holdings.tsv"))
                all.computeIfAbsent(r.get("custid"), k -> new java.util.HashMap<>()).put(r.get("code"), Long.parseLong(r.get("qty")));
            return all;
        }).computeIfAbsent(custid, k -> new java.util.HashMap<>());
    }

    // The shares the customer may sell: those held less the ones bought today (T+1, as A shares).
    private static long sellable(State state, String custid, String code) {
        long bought = 0;
        for (Declaration d : declarations(state))
            if (d.matched && d.matchdate.equals(String.valueOf(TradingHandlers.today())) && d.code.equals(code)
                    && custid.equals(d.bsflag.equals("B") ? d.custid : d.dealer))
                bought += Long.parseLong(d.qty);
        return held(state, custid).getOrDefault(code, 0L) - bought;
    }

    // The refusal of an account that may not trade shares in transfer, or null when it may.
    private static Table refused(State.Account a) {
        if (a == null)
            return Table.error("请重新登录", "-1");
        return secuid(a) == null ? Table.error("您尚未开通股份转让交易权限", "1011") : null;
    }

    /** The stock (sbgpxx), its declaration kinds (sbsblx) and its quote (hq.zx). */
    static Table stockInfo(State state, Request req) {
        Table refusal = refused(state.account(req));
        if (refusal != null)
            return refusal;
        Map<String, String> s = stock(req.get("stkcode"));
        if (s == null)
            return Table.error("证券代码不存在", "-1");
        Table info = Table.of("sbgpxx", "stkcode", "stkname", "market", "price", "buyunit")
                .row(s.get("code"), s.get("name"), "6", s.get("price"), s.get("buyunit"));
        Table kinds = Table.of("sbsblx", "bsflag", "sblx", "isshowdfxw", "isshowdfzh", "isshowydh", "isshowwd");
        String side = req.get("tc_sfuncno").equals("350") ? "B" : "S";
        kinds.row(side, "意向申报", "0", "0", "0", "0");
        kinds.row(side, "成交确认申报", "1", "1", "1", "0");
        Table quote = new Table("hq.zx").col("code", Table.TEXT).col("name", Table.TEXT).col("exchid", Table.INT)
                .col("zjcj", Table.FLOAT).col("precision", Table.INT)
                .row(s.get("code"), s.get("name"), 5, Float.parseFloat(s.get("price")), 2);
        return info.and(kinds).and(quote);
    }

    /** The maximum quantity at a price: funds over price in whole buy units, or the shares held. */
    static Table maxAtPrice(State state, Request req) {
        State.Account a = state.account(req);
        Table refusal = refused(a);
        if (refusal != null)
            return refusal;
        Map<String, String> s = stock(req.get("stkcode"));
        double price = req.getDouble("price", 0);
        if (s == null || price <= 0)
            return Table.error("证券代码或价格无效", "-1");
        long unit = Long.parseLong(s.get("buyunit"));
        long max = req.get("bsflag").equals("S") ? sellable(state, a.custid, s.get("code"))
                : (long) (a.available() / price) / unit * unit;
        return Table.of("", "maxstkqty", "fundavl").row(max, String.format("%.2f", a.available()));
    }

    /** Declarations of a stock (stkcode; all stocks when empty): open ones, the account's own, or matched ones. */
    static Table list(State state, Request req, boolean own, boolean matched) {
        State.Account a = state.account(req);
        Table refusal = refused(a);
        if (refusal != null)
            return refusal;
        Table table = Table.of("", "stkcode", "stkname", "bsflag", "~bsflag", "ordertime", "orderprice", "confernum",
                "orderqty", "seat", "gotoflag", "gotobsflag", "matchtime", "matchprice", "matchqty", "matchcode");
        for (Declaration d : declarations(state)) {
            if (d.cancelled || d.matched != matched || (own && !d.custid.equals(a.custid))
                    || (matched && !a.custid.equals(d.custid) && !a.custid.equals(d.dealer))
                    || !(req.get("stkcode").isEmpty() || req.get("stkcode").equals(d.code)))
                continue;
            boolean buy = d.bsflag.equals("B");
            // a matched declaration is the customer's deal: its time, price, quantity and agreement number; the side to
            // take against it (gotobsflag) picks the order form's last kind of that side, the deal confirmation
            table.row(d.code, stock(d.code).get("name"), d.bsflag, buy ? "意向买入" : "意向卖出", d.time, d.price,
                    d.confernum, d.qty, d.seat, buy ? "S" : "B", buy ? "S" : "B", d.time, d.price, d.qty, d.confernum);
        }
        return table;
    }

    /**
     * An order: with a confernum it deals against that open declaration (opposite side, same
     * price and quantity); without one it is a new declaration of the account.
     */
    static Table order(State state, Request req) {
        State.Account a = state.account(req);
        Table refusal = refused(a);
        if (refusal != null)
            return refusal;
        Map<String, String> s = stock(req.get("stkcode"));
        long qty = req.getInt("qty", 0);
        double price = req.getDouble("price", 0);
        String side = req.get("bsflag");
        if (s == null || qty <= 0 || price <= 0 || !(side.equals("B") || side.equals("S")))
            return Table.error("委托参数无效", "-1");
        if (side.equals("B") ? a.available() < qty * price : sellable(state, a.custid, s.get("code")) < qty)
            return Table.error(side.equals("B") ? "可用资金不足" : "可用股份不足", "-1");
        String confernum = req.get("confernum");
        if (!confernum.isEmpty()) {
            for (Declaration d : declarations(state))
                if (d.confernum.equals(confernum) && !d.matched && !d.cancelled && !d.bsflag.equals(side)
                        && d.code.equals(s.get("code")) && Double.parseDouble(d.price) == price
                        && Long.parseLong(d.qty) == qty) {
                    // the shares and the money move between the two sides (a declarant without an account here is outside)
                    String buyer = side.equals("B") ? a.custid : d.custid, seller = side.equals("B") ? d.custid : a.custid;
                    if (state.accounts.containsKey(seller) && sellable(state, seller, d.code) < qty)
                        return Table.error("对方可用股份不足", "-1");
                    d.matched = true;
                    d.dealer = a.custid;
                    d.dealno = state.newId("N");
                    d.matchdate = String.valueOf(TradingHandlers.today());
                    d.matchtime = new java.text.SimpleDateFormat("HHmmss").format(new java.util.Date(State.clock.millis()));
                    held(state, seller).merge(d.code, -qty, Long::sum);
                    held(state, buyer).merge(d.code, qty, Long::sum);
                    if (state.accounts.containsKey(buyer))
                        state.accounts.get(buyer).balance -= qty * price;
                    if (state.accounts.containsKey(seller))
                        state.accounts.get(seller).balance += qty * price;
                    return Table.of("", "ordersno").row(d.dealno);
                }
            return Table.error("没有可成交的申报", "-1");
        }
        Declaration d = new Declaration();
        d.confernum = state.newId("");
        d.custid = a.custid;
        d.code = s.get("code");
        d.bsflag = side;
        d.price = String.format("%.2f", price);
        d.qty = String.valueOf(qty);
        d.seat = req.get("targetseat");
        d.time = new java.text.SimpleDateFormat("HHmmss").format(new java.util.Date(State.clock.millis()));
        d.date = String.valueOf(TradingHandlers.today());
        declarations(state).add(d);
        return Table.of("", "ordersno").row(d.confernum);
    }

    /**
     * The account's orders, its declarations and deal confirmations (with cancancel=1 only the open ones), or its deals:
     * its matched declarations and those it dealt against, by their dates (a deal's is its match date): today's,
     * or for history (354, 356) those in the date range (strdate, enddate).
     */
    static Table orders(State state, Request req, boolean deals) {
        State.Account a = state.account(req);
        Table refusal = refused(a);
        if (refusal != null)
            return refusal;
        String today = String.valueOf(TradingHandlers.today());
        boolean history = req.get("tc_sfuncno").equals("354") || req.get("tc_sfuncno").equals("356");
        Table table = Table.of("", "ordersno", "orderdate", "ordertime", "stkcode", "stkname", "market", "secuid",
                "bsflag", "bsflagdesc", "orderprice", "orderqty", "matchqty", "matchprice", "orderstatusdesc", "seat",
                "trddate", "bizdate", "matchtime", "matchamt");
        for (Declaration d : declarations(state)) {
            boolean mine = d.custid.equals(a.custid);
            // a deal confirmation is the dealer's own order: its number (dealno), of the deal's date and time
            String date = d.matched && (deals || !mine) ? d.matchdate : d.date;
            boolean inRange = history ? req.get("strdate").compareTo(date) <= 0 && date.compareTo(req.get("enddate")) <= 0 : date.equals(today);
            if (!inRange || !(mine || a.custid.equals(d.dealer))
                    || (deals ? !d.matched : (d.matched || d.cancelled) && req.get("cancancel").equals("1")))
                continue;
            String side = mine ? d.bsflag : d.bsflag.equals("B") ? "S" : "B";
            table.row(mine ? d.confernum : d.dealno, mine ? d.date : d.matchdate, mine ? d.time : d.matchtime,
                    d.code, stock(d.code).get("name"), "6", secuid(a), side,
                    side.equals("B") ? "买入" : "卖出", d.price, d.qty, d.matched ? d.qty : "0", d.matched ? d.price : "",
                    d.matched ? "已成" : d.cancelled ? "已撤" : "已报", d.seat, date, date, d.matched ? d.matchtime : "",
                    d.matched ? TradingHandlers.money(Double.parseDouble(d.price) * Long.parseLong(d.qty)) : "");
        }
        return table;
    }

    /** Cancels the account's open declaration (the order number 359 gave); called by the order cancel 1400/7. */
    static boolean cancel(State state, State.Account a, String confernum) {
        for (Declaration d : declarations(state))
            if (d.confernum.equals(confernum) && d.custid.equals(a.custid) && !d.matched && !d.cancelled) {
                d.cancelled = true;
                return true;
            }
        return false;
    }
}
