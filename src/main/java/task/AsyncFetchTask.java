/*
 * Maps a request code to a single fetcher call on the background thread, then passes the ApiResult
 * that comes back, unchanged, to the callback on the main thread. Codes 7 and 12 share the profile
 * fetch, and 16, 17 and 18 share the statements helper, differing only in the statement type. When
 * no case matches or a fetch throws, the shared object from MyApplication.getDataStore() is
 * returned instead. So an unknown code or a failure still reaches the callback, carrying whatever
 * that shared store holds.
 */
package task;

import android.os.AsyncTask;
import android.util.Log;

import app.drive.StockUtils;
import app.listener.DataCallback;
import app.market.CommodityQuotes;
import app.market.DividendScraper;
import app.market.HkAdvancesFetcher;
import app.market.PortfolioHelper;
import app.market.RapidApiQuoteFetcher;
import app.market.QuoteRepository;
import app.market.QuoteSourceRouter;
import app.market.StockTwitsFeed;
import app.market.YahooHistory;
import model.ApiResult;

import com.telderix.mobile.sei.MyApplication;

/**
 * Runs one request in the background and hands its result to the caller's onDataLoaded on the
 * main thread. params[0] is the request code, the rest its arguments.
 */
public class AsyncFetchTask extends AsyncTask<String, Void, ApiResult> {
    private static final String TAG = "AsyncFetchTask";
    /** The currency pairs CurrencyAdapter knows, each against the rupee. */
    private static final String CURRENCIES = "USDINR=X,GBPINR=X,EURINR=X,JPYINR=X,CADINR=X,AUDINR=X,NZDINR=X,HKDINR=X,CNYINR=X,SGDINR=X,MYRINR=X,THBINR=X";
    private final DataCallback callback;

    public AsyncFetchTask(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ApiResult doInBackground(String... params) {
        // A request carrying only a code gets "" as its argument.
        String arg = params.length > 1 ? params[1] : "";
        try {
            switch (params[0]) {
                case "1": return RapidApiQuoteFetcher.getSortedQuotes(arg);
                case "2": return RapidApiQuoteFetcher.getPrice(arg);
                case "3": return QuoteRepository.fetchScreenerSymbols(arg);
                case "4": return QuoteSourceRouter.getQuotes(arg);
                case "5": return PortfolioHelper.computeHoldings(arg);
                case "6": return PortfolioHelper.listHoldings(arg);
                case "7":
                // Profile, key statistics and statements pass the code through
                // StockUtils.toYahooSymbol first; the other fetchers get it exactly as given.
                case "12": return QuoteRepository.fetchCompanyProfile(StockUtils.toYahooSymbol(arg));
                case "11": return HkAdvancesFetcher.fetchHkAdvances(arg);
                case "13": return DividendScraper.fetchDividends(arg);
                case "14": return QuoteRepository.fetchKeyStatistics(StockUtils.toYahooSymbol(arg));
                case "15": return YahooHistory.fetchHistoryRows(arg);
                case "16": return statements(arg, "is", params);
                case "17": return statements(arg, "bs", params);
                case "18": return statements(arg, "cf", params);
                case "20":
                    // Fills the quotes of the shared store object itself, so its other fields keep
                    // whatever earlier requests left there.
                    ApiResult r = MyApplication.getDataStore();
                    r.quotes = RapidApiQuoteFetcher.fetchQuotes(CURRENCIES);
                    return r;
                case "21": return StockTwitsFeed.getMessages(arg, params.length > 2 ? params[2] : "");
                case "22": return CommodityQuotes.fetchCommodityQuotes(arg);
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, and the callback is still called, with the
            // shared store.
            Log.e(TAG, "request " + params[0] + " failed: " + e.getMessage(), e);
        }
        return MyApplication.getDataStore();
    }

    /** Statements: params[2] "1" quarterly, "2" (the default) annual. */
    private static ApiResult statements(String symbol, String type, String[] params) {
        // For example, ("16", "X.NS", "1") asks QuoteRepository for type "is" with period "1", the
        // quarterly statements.
        return QuoteRepository.fetchFinancialStatements(StockUtils.toYahooSymbol(symbol), type, params.length > 2 ? params[2] : "2");
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        // Runs on the main thread; the callback is held strongly for as long as the task lives.
        callback.onDataLoaded(result);
    }
}
