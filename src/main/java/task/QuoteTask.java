package task;

import android.os.AsyncTask;

import app.drive.StockUtils;
import app.listener.DataListener;
import app.market.YahooHistory;
import model.ApiResult;

/**
 * Fetches a stock's chart series ("1", symbol, period) in the background and hands it to
 * onChartData on the main thread. Periods 0..5 are 1 day, 5 days, 1 month, 6 months, 1 year and
 * 5 years.
 */
public class QuoteTask extends AsyncTask<String, Void, ApiResult> {
    private final DataListener listener;

    public QuoteTask(DataListener listener) {
        this.listener = listener;
    }

    @Override
    protected ApiResult doInBackground(String... params) {
        String symbol = StockUtils.toYahooSymbol(params[1]);
        int period = Integer.parseInt(params[2]);
        if (period == 0) return YahooHistory.fetchOneDayHistory(symbol);
        if (period == 1) return YahooHistory.fetchFiveDayHistory(symbol);
        return YahooHistory.fetchHistoryByPeriod(symbol, period);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        listener.onChartData(result);
    }
}
