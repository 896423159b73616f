/*
 * Reads and writes holding data in the transaction database, and computeHoldings prices every
 * holding against live quotes to fill per-holding figures and portfolio totals on the shared data
 * store result. Each database use opens a TrxDatabase, reads or writes, then closes it.
 * computeHoldings fetches quotes for all holdings in one call, indexes them by symbol, then walks
 * the holdings adding up cost, market value, gain, day change and dividends before writing the
 * totals.
 */
package app.market;

import android.util.Log;

import db.TrxDatabase;
import model.ApiResult;
import model.Holding;
import model.HoldingRecord;
import model.Quote;

import com.telderix.mobile.sei.MyApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioHelper {

    private static final String logTag = "PortfolioHelper";

    /**
     * Loads the holding of the given stock without fetching quotes. The shared data store
     * object is changed and returned, not a new result.
     */
    public static ApiResult listHoldings(String stockCode) {
        ApiResult api = MyApplication.getDataStore();
        TrxDatabase tdb = new TrxDatabase(MyApplication.getAppContext());
        tdb.open();
        List<Holding> listHoldings = tdb.getHoldingsFor(false, stockCode);
        tdb.close();

        api.holdings = listHoldings;
        return(api);
    }

    public static ApiResult computeHoldings(String hideZero) {
        ApiResult api = MyApplication.getDataStore();

        double total = 0, totalValue = 0, totalGain = 0, totalYield = 0, dayChange, dayChangeTotal = 0, gain = 0;

        TrxDatabase tdb = new TrxDatabase(MyApplication.getAppContext());
        tdb.open();
        // Only "Y", in either case, passes true; null or any other value passes false.
        List<Holding> listHoldings = tdb.getHoldings("Y".equalsIgnoreCase(hideZero));
        tdb.close();
        try {
            // Totals are zeroed first so an empty list, or an exception before they are written,
            // leaves zeros rather than a previous run's figures.
            api.investedAmount = 0;
            api.marketValue = 0;
            api.unrealizedGainLoss = 0;
            api.unrealizedGainLossPercent = 0;
            api.todayGainLoss = 0;
            api.dayChangeRatio = 0;
            api.dividendReceived = 0;

            if (listHoldings.size() > 0) {
                api.holdingQuotes = YahooChartNews.fetchQuotesFor(listHoldings);
                // fall back to the second quote source when the first returns nothing
                if (api.holdingQuotes.isEmpty()) api.holdingQuotes = RapidApiQuoteFetcher.getHoldingQuotes(listHoldings);
                Map<String,Quote> quotes = new HashMap<>();
                // If two quotes share a symbol, the later one wins.
                for(Quote q : api.holdingQuotes) quotes.put(q.symbol, q);
                for(Holding h : listHoldings) {
                    Quote q = quotes.get(h.symbol);
                    // Without a matching quote, q.lastPrice throws, so price and day change stay
                    // 0: market value is 0 and the whole cost counts as loss. Commas are stripped
                    // from the price, so quantity 10 at "1,234.50" gives a market value of
                    // 12345.0. If only the change fails to parse, the price is kept and the day
                    // change is 0.
                    Double nPrice = 0.0;
                    try {
                        nPrice = Double.valueOf(q.lastPrice.replace(",", ""));
                        dayChange = Double.valueOf(q.change );
                    } catch(Exception ex) {
                        Log.e(logTag, "ex="+ex.getMessage());
                        dayChange = 0;
                    }
                    h.marketValue = h.quantity * nPrice;
                    total += h.cost;
                    totalValue +=  h.marketValue;
                    gain = h.marketValue - h.cost;
                    h.unrealizedGainLoss = gain;
                    totalGain += gain;
                    h.dayChange = h.quantity * dayChange;
                    dayChangeTotal += h.dayChange;
                    // Ratios are over cost: a day change of 20 on cost 1000 gives 0.02. Zero cost
                    // gives ratios of 0 instead of dividing.
                    if(h.cost!=0) {
                        h.dayChangeRatio = h.dayChange/h.cost;
                        h.gainRatio = gain/h.cost;
                    } else {
                        h.dayChangeRatio = h.gainRatio = 0;
                    }
                    // The display text fields are left untouched when no quote was found.
                    if (q != null) {
                        h.lastPriceText = q.lastPrice;
                        h.changeText = q.change;
                        h.changePercentText = q.changePercent;
                        h.exchange = q.exchange;
                    }
                    totalYield += h.dividendReceived;
                }

                // total is the sum of holding costs, so unrealizedGainLossPercent is gain over cost: cost 1000
                // and gain 50 give 0.05.
                api.investedAmount = total;
                api.marketValue = totalValue;
                api.unrealizedGainLoss = totalGain;
                api.todayGainLoss = dayChangeTotal;
                api.dividendReceived = totalYield;
                if(total != 0) {
                    api.unrealizedGainLossPercent = totalGain / total;
                    // The day change ratio uses the same cost total, so 20 of day change on 1000
                    // invested gives 0.02.
                    api.dayChangeRatio = dayChangeTotal / total;
                } else {
                    api.unrealizedGainLossPercent = 0;
                    api.dayChangeRatio = 0;
                }
            }

        } catch(Exception ex) {
            // An exception mid-loop leaves the totals at zero while earlier holdings keep their
            // computed fields; the list is still stored below.
            Log.e(logTag, "holding. err="+ex.getMessage());
        }
        api.holdings = listHoldings;
        return(api);
    }

    public static HoldingRecord findById(Long id) {
        HoldingRecord record = new HoldingRecord();

        TrxDatabase tdb = new TrxDatabase(MyApplication.getAppContext());
        tdb.open();
        // The result is whatever getRecord returns for the id.
        record = tdb.getRecord(id);
        tdb.close();
        return(record);
    }

    public static HoldingRecord save(HoldingRecord record) {
        TrxDatabase tdb = new TrxDatabase(MyApplication.getAppContext());
        tdb.open();
        try {
            // A null or non-positive id means a new record to insert; the finally block closes the
            // database even when the write throws.
            if (record.id != null && record.id > 0) tdb.update(record);
            else tdb.insert(record);
        } finally {
            tdb.close();
        }
        return(record);
    }
}
