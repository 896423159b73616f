package model;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One quote, or one row of a price history. Every display value is the text the source gave.
 * symbol is the Yahoo-style code ("XXX.NS", "XXX.BO", "^BSESN"), also the watchlist key.
 */
public class Quote {
    public String symbol;
    public String exchangeSymbol;
    public String name;
    public String exchange;
    public String country;
    public String lastPrice;
    public String change;
    public String changePercent;
    public String volume;
    public String averageVolume;
    public String open;
    public String previousClose;
    public String dayHigh;
    public String dayLow;
    public String yearHigh;
    public String yearLow;
    public String marketCap;
    public String peRatio;
    public String eps;
    public String bid;
    public String ask;
    public String time;
    // a row of a price history
    public String date;
    public String openClose;
    // chart series
    public List<Float> closes;
    public List<Float> volumes;
    public List<Date> dates;
    public List<Quote> historicPrices;
    // company profile, statistics and statements
    public String background;
    public String homepage;
    public List<Officer> officers;
    public Map<String, List<FinancialRatio>> financialRatios = new HashMap<>();
    public List<FinancialRatio> financialRows;
    // news, messages and dividends of the stock
    public List<Headline> headlines;
    public List<StockMessage> messages;
    public List<DividendRecord> dividends;
}
