/*
 * Downloads chart images and headline lists for a symbol, and fetches quotes for a single symbol
 * or for a list of holdings. Chart URLs are built from a group type, with a size letter picked
 * from the screen width, and the image is decoded into a Bitmap. Headline and single-symbol
 * results are written onto the application's shared result store. Quotes for holdings are returned
 * directly from QuoteRepository.
 */
package app.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.drive.StockUtils;
import model.ApiResult;
import model.Headline;
import model.Holding;
import model.Quote;

import com.telderix.mobile.sei.MyApplication;
import com.telderix.mobile.sei.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Fetch charts and headlines from yahoo
 */
public class YahooChartNews {

    private static final String LOG_TAG = "YahooChartNews";

    private static final Pattern callbackPattern = Pattern.compile("YAHOO\\.util\\.ScriptNodeDataSource\\.callbacks\\((\\{.*?\\})\\)");

    public static Bitmap fetchChart(String groupType, String symbol) throws IOException {
        // Passes index "0", so a group-3 chart uses the first entry of the chart code array.
        return downloadChart(groupType, symbol, "0");
    }

    public static Bitmap downloadChart(String groupType, String symbol, String index) throws IOException {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        // Errors in building the URL, connecting or decoding are swallowed and give a null Bitmap.
        // Only an IOException from closing the stream reaches the caller.
        try {
            URL url = new URL(buildChartUrl(groupType, StockUtils.encodeSymbol(symbol), index));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000 /* milliseconds */);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.connect();
            inputStream = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception ex) {
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return bitmap;
    }

    /**
     * Group 1 ignores the symbol and returns a fixed chart URL. Group 2 puts the encoded symbol
     * into the query. Group 3 prepends the entry at position index of the chart_dropdown_code
     * array. Any other group returns the symbol itself, which is then used as the URL.
     */
    private static String buildChartUrl(String groupType, String symbol, String index) {
        String chartSize;
        if ("1".equals(groupType)) {
            // A width of 320 or more picks size l. Narrower screens get m here and s in group 2.
            if (StockUtils.screenWidth(MyApplication.getAppContext()) >= 320) {
                chartSize = "l";
            } else {
                chartSize = "m";
            }
            symbol = "http://chart.finance.yahoo.com/z?s=%5EFTSE&t=1d&q=1&l=on&z=" + chartSize + "&a=v";
        } else if ("2".equals(groupType)) {
            if (StockUtils.screenWidth(MyApplication.getAppContext()) >= 320) {
                chartSize = "l";
            } else {
                chartSize = "s";
            }
            symbol = "http://chart.finance.yahoo.com/z?s=" + symbol + "&t=1d&l=on&z=" + chartSize + "&a=v";
        } else if ("3".equals(groupType)) {
            Context context = MyApplication.getAppContext();
            String[] chartCodes = context.getResources().getStringArray(R.array.chart_dropdown_code);
            // A non-numeric or out-of-range index throws here, and downloadChart turns that into a
            // null Bitmap.
            int inx = Integer.parseInt(index);
            symbol = chartCodes[inx] + symbol;
        }
        return symbol;
    }

    /**
     * Errors are only logged. quote.headlines is replaced on the shared data store in every
     * case.
     */
    public static ApiResult fetchHeadlines(String symbol) {
        // Starts empty, so a failed fetch still stores an empty list in place of the previous
        // headlines.
        List<Headline> headlines = new ArrayList<Headline>();

        // Get result store object from application
        ApiResult apiResult = MyApplication.getDataStore();

        try {
            String url = "https://finance.yahoo.com/rss/headline?s=" + symbol;
            headlines = YahooRssNews.parseRssFeed(url);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Err parsing yahoo news:" + ex.getMessage(), ex);
        }

        apiResult.quote.headlines = headlines;
        return apiResult;
    }

    /**
     * Joins the symbols with '+', e.g. holdings AAA and BBB give "AAA+BBB". An empty list gives no
     * quotes.
     */
    public static List<Quote> fetchQuotesFor(List<Holding> holdings) {
        if (holdings.isEmpty()) return new ArrayList<Quote>();
        // add all tickers held in portfolio
        StringBuffer buff = new StringBuffer();
        for (Holding holding : holdings) {
            buff.append(holding.symbol).append("+");
        }
        // remove last '+' and fetch quotes for tickers;
        String tickers = buff.toString();
        // The empty-list guard above ensures the buffer ends in at least one '+', so this cut
        // never gets a negative end index.
        tickers = tickers.substring(0, tickers.length() - 1);
        return QuoteRepository.fetchQuotesBySymbols(tickers);
    }

    public static ApiResult fetchSymbolQuotes(String symbol) {
        ApiResult apiResult = MyApplication.getDataStore();
        // The list replaces sortedQuotes on the shared store, and all other fields are left as
        // they were.
        List<Quote> quoteList = QuoteRepository.fetchSingleQuote(symbol);
        apiResult.sortedQuotes = quoteList;
        return apiResult;
    }

}
