/*
 * Computes market value, floating profit and net-value profit for one Position from quote fields
 * held in an EnumMap. The latest price is the last trade price, falling back to the previous
 * close, and is divided by 100 when stock.isShFund() is true. getAdjustedPrice rounds that price
 * to the quote's precision and, for HGT or SGT positions, multiplies it by a rate from RateSource.
 * The caller sets fields after construction; while it is null the price and net value read as 0,
 * so market value falls back to cost and both profits are 0.00.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.Position;

import cn.com.ralvilix.hq.StockItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EnumMap;

/**
 * 自选组合中的个股
 */
public final class ZxgProfitCalculator {
    public Position stock;
    /**
     * Values may be Numbers or Strings, and the readers below convert them.
     */
    public EnumMap<StockField, Object> fields;
    /**
     * Only asked for a rate when the position's market matches the HGT or SGT code.
     */
    RateSource rateSource;

    public ZxgProfitCalculator(Position position, RateSource rateSource) {
        stock = position;
        this.rateSource = rateSource;
    }

    private float getUnitNav() {
        if (fields != null) {
            Object dwjz = fields.get(StockField.DWJZ);

            if (dwjz == null)
                return 0f;

            // A Number is converted directly and a String is parsed; an unparsable string or any
            // other type gives 0.
            if (dwjz instanceof Number)
                return ((Number) dwjz).floatValue();
            else if (dwjz instanceof String) {
                try {
                    return Float.parseFloat(dwjz.toString());
                } catch (NumberFormatException ne) {
                }
            }
        }

        return 0f;
    }

    /**
     * 运用汇率因子，外币折为人民币
     */
    private BigDecimal getAdjustedPrice() {
        Object pf = fields.get(StockField.PRECISION);
        // The precision defaults to 3 when the PRECISION field is missing or not an integer.
        int precision = 3;
        if (pf != null) {
            try {
                precision = Integer.parseInt(pf.toString());
            } catch (Exception e) { /** ignore */
            }
        }

        // For example, a price of 10.5 with precision 3 gives 10.500, and an HGT rate of 0.9 turns
        // that into 9.4500.
        BigDecimal latestPrice = new BigDecimal(getLatestPrice()).setScale(precision, RoundingMode.HALF_UP);
        if (MarketType.HGT.code.equals(stock.market)) {
            BigDecimal hgtRate = rateSource.getHgtRate();
            // A rate that is zero or negative leaves the price unconverted.
            if (hgtRate.signum() > 0) {
                latestPrice = latestPrice.multiply(hgtRate);
            }
        } else if (MarketType.SGT.code.equals(stock.market)) {
            BigDecimal sgtRate = rateSource.getSgtRate();
            if (sgtRate.signum() > 0) {
                latestPrice = latestPrice.multiply(sgtRate);
            }
        }

        return latestPrice;
    }


    /**
     * 附加信息，直接从行情直接获取
     */
    public final StockItem toHqStock() {
        if (stock == null)
            return null;

        StockItem s = new StockItem();
        s.code = stock.stockCode;
        s.name = fields == null || fields.get(StockField.NAME) == null ? "" : fields.get(StockField.NAME).toString();
        s.marketId = stock.exchangeId;
        try {
            // A missing CLASSID or a value that cannot be parsed throws inside the try, and typeId
            // keeps its default.
            s.typeId = fields == null ? 0 : Integer.parseInt(fields.get(StockField.CLASSID).toString());
        } catch (Exception e) {
        }
        s.extra = stock.secuid;

        return s;
    }

    /**
     * 从行情中获取最新股价
     */
    public final float getLatestPrice() {
        if (fields != null) {
            Object zjcj = fields.get(StockField.ZJCJ);

            float price;
            // A zero or non-numeric last price falls through to the previous close, and if both
            // are unusable the result is 0. For example, a ZJCJ of 0 and a ZRSP of 1234 on a fund
            // where isShFund() is true give 12.34.
            if (zjcj instanceof Number) {
                price = ((Number) zjcj).floatValue();
                if (price != 0) {
                    if (stock.isShFund()) {
                        price /= 100;
                    }
                    return price;
                }
            }

            Object zrsp = fields.get(StockField.ZRSP);
            if (zrsp instanceof Number) {
                price = ((Number) zrsp).floatValue();
                if (price != 0) {
                    if (stock.isShFund()) {
                        price /= 100;
                    }
                    return price;
                }
            }
        }

        return 0f;
    }

    /**
     * 市值
     */
    public final BigDecimal getMarketValue() {
        final BigDecimal value;
        float price = getLatestPrice();
        // With a price, the value is the adjusted price times the quantity, for example 10.500 ×
        // 200 = 2100.00. Without one, it falls back to profitPrice × quantity, for example 8.2 ×
        // 100 = 820.00. A number that cannot be parsed gives 0.00.
        if (price > 0) {
            value = getAdjustedPrice()
                    .multiply(new BigDecimal(stock.stockQty))
                    .setScale(2, RoundingMode.HALF_UP);
        } else {
            try {
                value = new BigDecimal(stock.profitPrice)
                        .multiply(new BigDecimal(stock.stockQty))
                        .setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                return new BigDecimal("0.00");
            }
        }
        return value;
    }

    /**
     * 浮动盈亏
     */
    public final BigDecimal getFloatProfit() {
        // For example, (10.500 − 8.2) × 100 = 230.00. Without a positive price, or when a number
        // cannot be parsed, the result is 0.00, with no fallback.
        float price = getLatestPrice();
        BigDecimal earn = new BigDecimal("0.00");
        if (price > 0) {
            try {
                earn = getAdjustedPrice()
                        .subtract(new BigDecimal(stock.profitPrice))
                        .multiply(new BigDecimal(stock.stockQty))
                        .setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
            }
        }

        return earn;
    }

    /**
     * 净值盈亏
     */
    public final BigDecimal getNavProfit() {
        // The net value is rounded to the quote's precision, then profitPrice is subtracted and
        // the difference multiplied by the quantity. No exchange rate is applied. A net value of 0
        // or less gives 0.00.
        final float nav = getUnitNav();
        BigDecimal navProfit = new BigDecimal("0.00");
        if (nav > 0) {
            Object pf = fields.get(StockField.PRECISION);
            int precision = 3;
            if (pf != null) {
                try {
                    precision = Integer.parseInt(pf.toString());
                } catch (Exception e) { /** ignore */
                }
            }

            try {
                navProfit = new BigDecimal(nav)
                        .setScale(precision, RoundingMode.HALF_UP)
                        .subtract(new BigDecimal(stock.profitPrice))
                        .multiply(new BigDecimal(stock.stockQty))
                        .setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
            }
        }

        return navProfit;
    }

    /**
     * 换算外币汇率的能力
     */
    public interface RateSource {
        BigDecimal getHgtRate(); // 沪港通汇率，最新价 * 汇率 = 换成人民币的价格

        BigDecimal getSgtRate();  // 深港通汇率，最新价 * 汇率 = 换成人民币的价格
    }
}
