/*
 * Holds one portfolio trade notice as plain strings, filled from server rows by
 * PortfolioStore.parsePortfolio.
 */
package cn.com.ralvilix.message;

public final class PortfolioMessage {
    public String stockCode;
    public String stockName;
    public String price;
    public String date;
    public String portfolioId;
    public String portfolioName;
    public String bsFlag;
    public String amount;
    public String reason;
}
