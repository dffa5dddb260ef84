package stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's state, seeded from the plain data files in stubs/data (on the test class path under
 * stubs/) and changed by the app's requests. Every handler runs under the server's lock, so nothing
 * here needs its own locking. Handler classes add their own collections and members here or in
 * their own class.
 */
public final class State {
    /** Stocks by "code.exchid" (exchid 1 Shenzhen, 2 Shanghai: quote.Exchange). */
    public final Map<String, Stock> stocks = new LinkedHashMap<>();
    /** Trade accounts by custid. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Logged-in trade sessions: the sessionid inside com_url -> account. */
    public final Map<String, Account> sessions = new HashMap<>();
    /** App installations (1300/1, 1300/8) by utid. */
    public final Map<String, String> utids = new HashMap<>();
    /** Push devices (1600/1) by push id -> utid. */
    public final Map<String, String> pushDevices = new LinkedHashMap<>();
    /** Pushes not yet sent: {push id, "pd=..|title=..|.."}. */
    public final List<String[]> pendingPushes = new ArrayList<>();
    /** Pushes for every device, in order; each push id gets those it has not had. */
    public final List<String> broadcasts = new ArrayList<>();
    /** How many of the broadcasts each push id has had. */
    public final Map<String, Integer> broadcastsSent = new HashMap<>();
    /** Crash reports (998/1) as received. */
    public final List<String> crashReports = new ArrayList<>();
    /** Content texts (1500/1) by key. */
    public final Map<String, String> contents = new LinkedHashMap<>();
    /** Bulletins (1500/5 sys_notice, by increasing pd), ids of withdrawn ones, business messages (tzxxlist). */
    public final List<Map<String, String>> notices = read("notices.tsv");
    public final List<String> deletedNotices = new ArrayList<>();
    public final List<Map<String, String>> businessMessages = read("business.tsv");
    /** Hot news (1500/2, detail by 1500/1 key=category_pid), ads (1500/3, 4). */
    public final List<Map<String, String>> news = read("news.tsv");
    public final List<Map<String, String>> ads = read("ads.tsv");
    /** Depot messages (1600/5): {table, "k=v|k=v"}, for every push device or, with a third item, for that push id; and how many each device had. */
    public final List<String[]> depot = new ArrayList<>();
    public final Map<String, Integer> depotSent = new HashMap<>();
    /** Base URL of this server's files (stubs/data/files) on its HTTP port, e.g. for picture urls. */
    public String web = "";
    /** The server's clock: every date and time in replies is read from it; a new state starts on the machine's clock. */
    public static volatile java.time.Clock clock;
    private int serial;

    State() {
        clock = java.time.Clock.systemDefaultZone();
        for (Map<String, String> r : read("stocks.tsv")) {
            Stock s = new Stock(r);
            stocks.put(s.key(), s);
        }
        for (Map<String, String> r : read("history.tsv"))
            stocks.get(r.get("code") + "." + r.get("exchid")).history.add(new Bar(r));
        for (Map<String, String> r : read("accounts.tsv"))
            accounts.put(r.get("custid"), new Account(r));
        for (Map<String, String> r : read("holders.tsv")) {
            Account a = accounts.get(r.get("custid"));
            // the first holder of a market is its primary one (1400/1546 sets another)
            a.holders.putIfAbsent(r.get("market"), r.get("secuid"));
            a.secuids.add(new String[] {r.get("market"), r.get("secuid")});
        }
        for (Map<String, String> r : read("holdings.tsv")) {
            Stock s = stocks.get(r.get("code") + "." + r.get("exchid"));
            long qty = Long.parseLong(r.get("qty"));
            accounts.get(r.get("custid")).holdings.put(s.key(), new Holding(s, qty, Double.parseDouble(r.get("cost"))));
        }
        // each push tells of a message that the devices then fetch from the depot
        for (Map<String, String> r : read("pushes.tsv")) {
            broadcasts.add(r.get("data"));
            depot.add(new String[] {"wdxx", r.get("data")});
        }
        for (Map<String, String> r : read("depot.tsv"))
            depot.add(new String[] {r.get("table"), r.get("data")});
        for (Map<String, String> r : read("contents.tsv"))
            contents.put(r.get("key"), r.get("text"));
        // {ipos} in a business message: the new shares open for subscription today (ipos.tsv day 0)
        long ipos = read("ipos.tsv").stream().filter(r -> "0".equals(r.get("day"))).count();
        for (Map<String, String> m : businessMessages)
            m.put("content", m.get("content").replace("{ipos}", String.valueOf(ipos)));
    }

    /**
     * The rows of a tab-separated data file under stubs/, keyed by its header line; a missing file
     * gives no rows. "\n" in a value stands for a line break.
     */
    public static List<Map<String, String>> read(String file) {
        List<Map<String, String>> rows = new ArrayList<>();
        InputStream in = State.class.getResourceAsStream("/stubs/" + file);
        if (in == null)
            return rows;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String[] header = reader.readLine().split("\t", -1);
            for (String line; (line = reader.readLine()) != null;) {
                if (line.isEmpty())
                    continue;
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++)
                    row.put(header[i], i < cells.length ? cells[i].replace("\\n", "\n") : "");
                rows.add(row);
            }
        } catch (IOException e) {
            throw new IllegalStateException(file, e);
        }
        return rows;
    }

    /** A new id, unique in this server's life: prefix + running number. */
    public String newId(String prefix) {
        return prefix + (++serial);
    }

    /** A stock by "code.exchid", or by code alone (the first listed). */
    public Stock stock(String code) {
        Stock s = stocks.get(code);
        if (s != null)
            return s;
        for (Stock each : stocks.values())
            if (each.code.equals(code))
                return each;
        return null;
    }

    /** The account of a trade request, by the sessionid that its com_url carries; null when none. */
    public Account account(Request req) {
        return sessions.get(req.get("sessionid"));
    }

    /**
     * The session's account. Without one the request is refused: the server replies the exception as
     * the error 请重新登录 (-1).
     */
    public Account signedIn(Request req) {
        Account a = account(req);
        if (a == null)
            throw new IllegalStateException("请重新登录");
        return a;
    }

    public static final class Stock {
        public final String code, name;
        public final int exchid, classid, precision, lotsize;
        public double prevClose, open, high, low, last;
        public long volume, amount, totalShares, floatShares;
        public final List<Bar> history = new ArrayList<>();

        Stock(Map<String, String> r) {
            code = r.get("code");
            name = r.get("name");
            exchid = Integer.parseInt(r.get("exchid"));
            classid = Integer.parseInt(r.get("classid"));
            precision = Integer.parseInt(r.get("precision"));
            lotsize = Integer.parseInt(r.get("lotsize"));
            prevClose = Double.parseDouble(r.get("zrsp"));
            open = Double.parseDouble(r.get("jrkp"));
            high = Double.parseDouble(r.get("zgcj"));
            low = Double.parseDouble(r.get("zdcj"));
            last = Double.parseDouble(r.get("zjcj"));
            volume = Long.parseLong(r.get("cjsl"));
            amount = Long.parseLong(r.get("cjje"));
            totalShares = Long.parseLong(r.get("zgb"));
            floatShares = Long.parseLong(r.get("ltgb"));
        }

        public String key() {
            return code + "." + exchid;
        }

        public double change() {
            return last - prevClose;
        }

        /** Change in percent of the previous close. */
        public double changePercent() {
            return prevClose == 0 ? 0 : change() * 100 / prevClose;
        }
    }

    /** One day of price history. */
    public static final class Bar {
        public final int date;
        public final double open, high, low, close;
        public final long volume;

        Bar(Map<String, String> r) {
            date = Integer.parseInt(r.get("date"));
            open = Double.parseDouble(r.get("open"));
            high = Double.parseDouble(r.get("high"));
            low = Double.parseDouble(r.get("low"));
            close = Double.parseDouble(r.get("close"));
            volume = Long.parseLong(r.get("volume"));
        }
    }

    /** A trade account: money, shareholder accounts, holdings and orders. */
    public static final class Account {
        public final String custid, custname, orgid, orgname, phone, fundid;
        public String password;
        public final boolean credit;
        /** Cash balance and the part of it frozen by open buy orders. */
        public double balance, frozen;
        /** The primary shareholder account (secuid) by trade market (common.MarketType: "0" Shenzhen A, "1" Shanghai A). */
        public final Map<String, String> holders = new LinkedHashMap<>();
        /** Every shareholder account: {market, secuid}, in seed order. */
        public final List<String[]> secuids = new ArrayList<>();
        /** Holdings by stock key. */
        public final Map<String, Holding> holdings = new LinkedHashMap<>();
        public final List<Order> orders = new ArrayList<>();

        Account(Map<String, String> r) {
            custid = r.get("custid");
            password = r.get("password");
            custname = r.get("custname");
            orgid = r.get("orgid");
            orgname = r.get("orgname");
            phone = r.get("phone");
            fundid = r.get("fundid");
            balance = Double.parseDouble(r.get("balance"));
            credit = "1".equals(r.get("credit"));
        }

        public double available() {
            return balance - frozen;
        }
    }

    public static final class Holding {
        public final Stock stock;
        /** Shares held, and the part that may be sold (not frozen by open sell orders). */
        public long qty, available;
        /** Average cost per share. */
        public double cost;

        public Holding(Stock stock, long qty, double cost) {
            this.stock = stock;
            this.qty = qty;
            this.available = qty;
            this.cost = cost;
        }
    }

    public static final class Order {
        public final String no;
        public final Stock stock;
        /** "B" buy or "S" sell. */
        public final String side;
        public final double price;
        public final long qty;
        public long filled;
        public boolean cancelled;
        /** yyyyMMdd and HHmmss of the order. */
        public final int date, time;

        public Order(String no, Stock stock, String side, double price, long qty, int date, int time) {
            this.no = no;
            this.stock = stock;
            this.side = side;
            this.price = price;
            this.qty = qty;
            this.date = date;
            this.time = time;
        }
    }
}
