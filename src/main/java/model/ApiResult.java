package model;

import java.util.List;

/**
 * The result of a fetch, also the shared data store (MyApplication.getDataStore()).
 */
public class ApiResult {
    public List<Quote> quotes;
    public List<Quote> indices;
    public List<Quote> marketTable;
    public List<Quote> sortedQuotes;
    public List<Quote> searchResults;
    public List<Quote> holdingQuotes;
    /** The one stock's details, news, messages and dividends; never null. */
    public Quote quote = new Quote();
    public MarketStats marketStats;
    /** StockTwits cursor: the newest message id received. */
    public long lastId;

    public List<Holding> holdings;
    // portfolio totals
    public double marketValue;
    public double unrealizedGainLoss;
    /** unrealizedGainLoss over investedAmount, a ratio such as 0.05. */
    public double unrealizedGainLossPercent;
    public double todayGainLoss;
    public double dayChangeRatio;
    public double dividendReceived;
    public double investedAmount;
}
