package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import javax.imageio.ImageIO;

/**
 * Trade login functions: trade login (1400/1001 common, 501 credit), captcha (1004), branch areas and
 * branches (1002, 1003), unlock (1007, 545), the trade home summaries (1012 funds, 506 credit) and
 * the shareholder accounts (1545 list, 1546 set primary).
 */
public final class TradeLoginHandlers {
    static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    /** The captcha each server state issued last; a login must repeat one that was issued and not yet used. */
    public static final Map<State, String> captchas = java.util.Collections.synchronizedMap(new WeakHashMap<>());
    static final Map<State, java.util.Set<String>> issued = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    static void register(StubServer server) {
        server.on(1400, 1001, (state, req) -> login(state, req, false));
        server.on(1400, 501, (state, req) -> login(state, req, true));
        server.on(1400, 1004, TradeLoginHandlers::captcha);
        server.on(1400, 1002, TradeLoginHandlers::areas);
        server.on(1400, 1003, TradeLoginHandlers::branches);
        server.on(1400, 1007, TradeLoginHandlers::unlock);
        server.on(1400, 545, TradeLoginHandlers::unlock);
        server.on(1400, 1012, TradeLoginHandlers::fundSummary);
        server.on(1400, 506, TradeLoginHandlers::creditSummary);
        server.on(1400, 1545, TradeLoginHandlers::holders);
        server.on(1400, 1546, TradeLoginHandlers::setPrimaryHolder);
    }

    /** The code table of the keyboard stand-in (stubs/native/softKeyboard.c) for a seed. */
    public static String codeTable(String seed) {
        char[] t = ALPHABET.toCharArray();
        int s = (int) Long.parseLong(seed.isEmpty() ? "0" : seed);
        for (int i = t.length - 1; i > 0; i--) {
            s = s * 1103515245 + 12345;
            int j = (int) (((s >>> 16) & 0xFFFFL) % (i + 1));
            char c = t[i];
            t[i] = t[j];
            t[j] = c;
        }
        return new String(t);
    }

    /** A password typed on the secure keyboard, mapped back through the table of the request's mbzz. */
    static String password(Request req) {
        String table = codeTable(req.get("mbzz"));
        StringBuilder plain = new StringBuilder();
        for (char c : req.get("password").toCharArray()) {
            int at = table.indexOf(c);
            plain.append(at < 0 ? c : ALPHABET.charAt(at));
        }
        return plain.toString();
    }

    /** The 12-digit customer code of an account: its branch and its number. */
    public static String customerCode(State.Account a) {
        return a.orgid + String.format("%8s", a.custid).replace(' ', '0');
    }

    static State.Account find(State state, String type, String id, String orgid) {
        for (State.Account a : state.accounts.values()) {
            boolean match;
            if ("C".equals(type))
                match = id.equals(a.custid) || id.equals(customerCode(a));
            else if ("Z".equals(type))
                match = id.equals(a.fundid);
            else
                match = a.holders.containsValue(id);
            if (match && (orgid.isEmpty() || orgid.equals(a.orgid)))
                return a;
        }
        return null;
    }

    static Table login(State state, Request req, boolean credit) {
        java.util.Set<String> codes = issued.get(state);
        // The second (automatic) login of the other type carries no captcha.
        if (codes != null && !req.get("isnextlogin").equals("1") && !codes.contains(req.get("checkword").toUpperCase()))
            return Table.error("验证码错误", "-2");
        State.Account a = find(state, req.get("inputtype"), req.get("inputid"), req.get("orgid"));
        if (a == null)
            return Table.error("账号不存在", "-3");
        if (!a.password.equals(password(req)))
            return Table.error("交易密码错误", "-4");
        if (credit && !a.credit)
            return Table.error("该客户未开通融资融券", "-5");
        if (codes != null)
            codes.remove(req.get("checkword").toUpperCase());
        String comUrl = comUrl(state, a, "127.000.000.001mdn:" + req.get("phone_num") + "|" + a.orgid);
        // riskflag 1 (the risk assessment expired, TradingHandlers.isrisk) makes the app open the forced re-test.
        String risk = TradingHandlers.isrisk(a);
        Table main = Table.of("", "com_url", "custid", "custname", "orgid", "orgname", "singleflag", "riskflag", "enojd",
                "prompt", "righttoken").row(comUrl, customerCode(a), a.custname, a.orgid, a.orgname, "0", risk, a.orgid, "",
                a.credit ? "11" : "10");
        Table notices = Table.of("", "title", "content", "base_date", "modify_date");
        return main.and(holderTable(state, a)).and(notices);
    }

    /** A new session of the account: its id and the terminal's address (ip, phone, branch) the app checks. */
    static String comUrl(State state, State.Account a, String netaddr) {
        String id = state.newId("S");
        state.sessions.put(id, a);
        return "sessionid=" + id + "&netaddr=" + netaddr;
    }

    /** Every holder of the account, a market's primary one with secuseq 0; then the HK Connect and share-transfer (NEEQ) holders. */
    static Table holderTable(State state, State.Account a) {
        Table t = Table.of("", "secuid", "market", "~market", "secuseq");
        for (String[] h : a.secuids)
            t.row(h[1], h[0], "0".equals(h[0]) ? "深A" : "沪A", h[1].equals(a.holders.get(h[0])) ? "0" : "1");
        for (String[] h : HkNeeqHandlers.hkHolders(state, a))
            t.row(h[0], h[1], h[2], "0");
        for (Map<String, String> r : State.read("neeq_holders.tsv"))
            if (r.get("custid").equals(a.custid))
                t.row(r.get("secuid"), "6", "股份转让A", "0");
        return t;
    }

    /** A new 4-digit code drawn as seven-segment digits into a PNG of the asked size. */
    static Table captcha(State state, Request req) {
        String code = String.format("%04d", new Random().nextInt(10000));
        captchas.put(state, code);
        issued.computeIfAbsent(state, s -> java.util.Collections.synchronizedSet(new java.util.HashSet<>())).add(code);
        int w = Math.max(req.getInt("width", 80), 40), h = Math.max(req.getInt("height", 30), 20);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x1565C0));
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int cw = w / 4, dw = cw * 3 / 5, dh = h * 3 / 5, t = Math.max(2, h / 12), top = h / 5;
        for (int i = 0; i < 4; i++) {
            int x = i * cw + (cw - dw) / 2, s = segments[code.charAt(i) - '0'];
            if ((s & 1) != 0) g.fillRect(x, top, dw, t);
            if ((s & 2) != 0) g.fillRect(x + dw - t, top, t, dh / 2);
            if ((s & 4) != 0) g.fillRect(x + dw - t, top + dh / 2, t, dh / 2);
            if ((s & 8) != 0) g.fillRect(x, top + dh - t, dw, t);
            if ((s & 16) != 0) g.fillRect(x, top + dh / 2, t, dh / 2);
            if ((s & 32) != 0) g.fillRect(x, top, t, dh / 2);
            if ((s & 64) != 0) g.fillRect(x, top + dh / 2 - t / 2, dw, t);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Table("").col("image", Table.BYTES).row((Object) png.toByteArray());
    }

    static Table areas(State state, Request req) {
        Table t = Table.of("", "area_id", "area_name");
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (Map<String, String> b : State.read("branches.tsv"))
            if (seen.add(b.get("area_id")))
                t.row(b.get("area_id"), b.get("area_name"));
        return t;
    }

    static Table branches(State state, Request req) {
        Table t = Table.of("", "orgid", "orgname", "prefix_code");
        for (Map<String, String> b : State.read("branches.tsv"))
            if (b.get("area_id").equals(req.get("area_id")))
                t.row(b.get("orgid"), b.get("orgname"), b.get("prefix_code"));
        return t;
    }

    /** unlock_type=0 (fingerprint) needs no password; either way the session gets a new com_url. */
    static Table unlock(State state, Request req) {
        State.Account a = state.signedIn(req);
        if (!"0".equals(req.get("unlock_type")) && !a.password.equals(password(req)))
            return Table.error("交易密码错误", "-4");
        state.sessions.remove(req.get("sessionid"));
        return Table.of("", "com_url").row(comUrl(state, a, req.get("netaddr"))).and(holderTable(state, a));
    }

    /** One row per currency (RMB only): available funds, stock value, total assets, floating P/L. */
    static Table fundSummary(State state, Request req) {
        State.Account a = state.signedIn(req);
        double stocks = 0, income = 0;
        for (State.Holding h : a.holdings.values()) {
            stocks += h.qty * h.stock.last;
            income += h.qty * (h.stock.last - h.cost);
        }
        return Table.of("", "yztrans_moneytype", "fund_avl", "stkvalue", "marketvalue", "proincome", "maxdraw")
                .row("0", money(a.available()), money(stocks), money(a.balance + stocks), money(income), money(BankHandlers.cash(a, a.fundid)));
    }

    /** The credit account's status and rates; the maintenance ratio is assets over the debts (MarginHandlers' open contracts). */
    static Table creditSummary(State state, Request req) {
        State.Account a = state.signedIn(req);
        if (!a.credit)
            return Table.error("该客户未开通融资融券", "-5");
        double stocks = 0;
        for (State.Holding h : a.holdings.values())
            stocks += h.qty * h.stock.last;
        double debt = MarginHandlers.fundOwed(a) + MarginHandlers.stockDebt(a);
        // without debts there is no ratio: its columns are left out (the home shows "--")
        if (debt <= 0)
            return Table.of("", "credit_status", "credit_status_desc", "fund_intrrate", "stk_intrrate").row("0", "正常", "8.35", "10.35");
        String ratio = money((a.balance + stocks) / debt * 100);
        return Table.of("", "credit_status", "credit_status_desc", "fund_intrrate", "stk_intrrate", "margin_rates", "real_rate")
                .row("0", "正常", "8.35", "10.35", ratio, ratio);
    }

    static Table holders(State state, Request req) {
        return holderTable(state, state.signedIn(req));
    }

    /** Makes one of a market's holders its primary one; the app reads the changed holder list from the reply. */
    static Table setPrimaryHolder(State state, Request req) {
        State.Account a = state.signedIn(req);
        String market = req.get("market");
        boolean held = false;
        for (String[] h : a.secuids)
            held |= h[0].equals(market) && h[1].equals(req.get("secuid"));
        if (!held)
            return Table.error("股东账号不存在", "-6");
        a.holders.put(market, req.get("secuid"));
        return holderTable(state, a);
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }
}
