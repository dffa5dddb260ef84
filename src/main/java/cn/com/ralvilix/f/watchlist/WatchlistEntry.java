/*
 * Holds one watchlist stock: code, display name and exchange id. Equality looks only at code and
 * exchId, so indexOf and contains find an entry whatever its name. toString writes
 * "code,name,exchId", the form that parse reads and WatchlistManager stores.
 */
package cn.com.ralvilix.f.watchlist;

public final class WatchlistEntry {
    public String code;
    public String  name;
    public int exchId;

    public WatchlistEntry(String code, int exchid) {
        this.code = code;
        this.exchId = exchid;
    }

    public WatchlistEntry(String code, String name, int exchid) {
        this.code = code;
        this.name = name;
        this.exchId = exchid;
    }

    /**
     * Accepts exactly three comma-separated parts with a non-empty code and a numeric exchId, e.g.
     * "A,Name,1". A name that contains a comma, or any other shape, gives null.
     */
    public static WatchlistEntry parse(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 3 || parts[0] == null || parts[0].length() == 0) {
            return null;
        }
        WatchlistEntry stockentry;
        try {
            stockentry = new WatchlistEntry(parts[0], parts[1], Integer.parseInt(parts[2]));
        } catch (Exception e) {
            stockentry = null;
            e.printStackTrace();
        }
        return stockentry;
    }

    @Override
    public boolean equals(Object other) {
        boolean flag = false;
        if (other != null && other instanceof WatchlistEntry) {
            WatchlistEntry stock = (WatchlistEntry)other;
            if (this.code.equals(stock.code) && this.exchId == stock.exchId) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public String toString() {
        return code + "," + name + "," + exchId;
    }
}
