/*
 * Downloads quote data for symbols as a JSON array and maps each element onto a Quote. Symbols
 * move between a suffix form such as ABC.NS or ABC.BO and an exchange-prefixed form such as
 * NSE:ABC. fetchQuoteResult converts to the prefixed form before fetching, and fetchQuotes
 * converts the reply's symbol back to the suffix form using its exchange field. Text fields that
 * are JSON null or empty become "--". Network and parse failures are logged, and the quotes
 * gathered so far are returned.
 */
package app.market;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import model.ApiResult;
import model.Quote;

import com.telderix.mobile.sei.MyApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class QuoteFetcher {
    private static final String TAG = "QuoteFetcher";

    public static Map<String, String> symbolNames = new HashMap<String, String>();
    private static DateFormat dateFormat = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
    private static DateFormat timestampFormat = new SimpleDateFormat("dd MM yyyy HH:mm:ss");


    static {
        // Fixes dateFormat at an offset of six and a half hours ahead of GMT instead of the device
        // zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+6:30"));
    }

    /**
     * A JSON null is consumed with skipValue so the reader advances past it. Both null and an
     * empty string yield "--". nextString also returns a JSON number in string form.
     */
    private static String readOptionalString(JsonReader reader) throws IOException {
        String val = "--";
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else {
            String text = reader.nextString();
            if (!TextUtils.isEmpty(text)) {
                val = text;
            }
        }
        return val;
    }


    /**
     * Only an exact "NS" after the last dot maps to NSE, and every other suffix maps to BOM. With
     * no dot, the whole symbol is compared, so "ABC" gives BOM.
     */
    private static String exchangeOf(String symbol) {
        String exchange = symbol.substring(symbol.lastIndexOf(".") + 1);
        if ("NS".equals(exchange)) {
            return "NSE";
        } else {
            return "BOM";
        }

    }

    public static List<Quote> fetchQuotes(String symbol) {
        List<Quote> quotes = new ArrayList<Quote>();

        HttpURLConnection urlConnection = null;
        try {
            // The symbol is URL-encoded as UTF-8, so "NSE:ABC" is sent as "NSE%3AABC".
            URL url = new URL("http://www.google.com/finance/info?infotype=infoquoteall&q=" + URLEncoder.encode(symbol, "utf-8"));
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(10000);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            // Skip the first three bytes of the response before the JSON array
            in.read(new byte[3], 0, 3);
            JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            // Lenient mode lets the reader accept input that strict JSON parsing would reject.
            reader.setLenient(true);
            reader.beginArray();
            while (reader.hasNext()) {
                // A Throwable while reading one array element is logged, and that element is not
                // added to the list. The value the reader stopped at is skipped, so the loop moves
                // on.
                try {
                    Quote quote = new Quote();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String fieldName = reader.nextName();
                        if ("t".equalsIgnoreCase(fieldName)) {
                            // The raw ticker is stored in both symbol and exchangeSymbol. The
                            // exchange suffix is added after the object has been read.
                            quote.exchangeSymbol = quote.symbol = readOptionalString(reader);
                        } else if ("e".equalsIgnoreCase(fieldName)) {
                            quote.exchange = readOptionalString(reader);
                        } else if ("l_fix".equalsIgnoreCase(fieldName)) {
                            quote.lastPrice = readOptionalString(reader);
                        } else if ("lt".equalsIgnoreCase(fieldName)) {
                            quote.time = readOptionalString(reader);
                        } else if ("c_fix".equalsIgnoreCase(fieldName)) {
                            quote.change = readOptionalString(reader);
                        } else if ("cp_fix".equalsIgnoreCase(fieldName)) {
                            String pct = readOptionalString(reader);
                            // "--" (missing or empty) becomes "0.00%", and any other value gets
                            // "%" appended, so "1.25" becomes "1.25%". If the field is absent,
                            // changePercent is left unset.
                            quote.changePercent = (("--".equals(pct)) ? "0.00" : pct) + "%";
                        } else if ("name".equalsIgnoreCase(fieldName)) {
                            quote.name = readOptionalString(reader);
                        } else if ("op".equalsIgnoreCase(fieldName)) {
                            quote.open = readOptionalString(reader);
                        } else if ("pcls_fix".equalsIgnoreCase(fieldName)) {
                            quote.previousClose = readOptionalString(reader);
                        } else if ("hi".equalsIgnoreCase(fieldName)) {
                            quote.dayHigh = readOptionalString(reader);
                        } else if ("lo".equalsIgnoreCase(fieldName)) {
                            quote.dayLow = readOptionalString(reader);
                        } else if ("hi52".equalsIgnoreCase(fieldName)) {
                            quote.yearHigh = readOptionalString(reader);
                        } else if ("lo52".equalsIgnoreCase(fieldName)) {
                            quote.yearLow = readOptionalString(reader);
                        } else if ("vo".equalsIgnoreCase(fieldName)) {
                            quote.volume = readOptionalString(reader);
                        } else if ("avvo".equalsIgnoreCase(fieldName)) {
                            quote.averageVolume = readOptionalString(reader);
                        } else if ("mc".equalsIgnoreCase(fieldName)) {
                            quote.marketCap = readOptionalString(reader);
                        } else if ("pe".equalsIgnoreCase(fieldName)) {
                            quote.peRatio = readOptionalString(reader);
                        } else if ("eps".equalsIgnoreCase(fieldName)) {
                            quote.eps = readOptionalString(reader);
                        } else {
                            // Unrecognised fields are skipped whole so the reader stays aligned on
                            // the next name.
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    // NSE adds ".NS" and BOM adds ".BO", so ticker ABC on NSE becomes "ABC.NS".
                    // Any other exchange leaves the ticker unchanged.
                    if ("NSE".equals(quote.exchange)) {
                        quote.exchangeSymbol = quote.exchangeSymbol + ".NS";
                    } else if ("BOM".equals(quote.exchange)) {
                        quote.exchangeSymbol = quote.exchangeSymbol + ".BO";
                    }
                    // symbol and exchangeSymbol end up equal, both in the suffixed form.
                    quote.symbol = quote.exchangeSymbol;
                    quotes.add(quote);
                } catch (Throwable th) {
                    Log.e(TAG, "quote err:" + th.getMessage(), th);
                    reader.skipValue();
                }
            }
            reader.endArray();


        } catch (Exception e) {
            // This catches URL encoding, connection and array-level read errors. Only the message
            // is logged, and the list built so far is still returned.
            Log.e(TAG, "Err downloading. " + e.getMessage());
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return quotes;
    }

    /**
     * For example, "ABC.BO" is fetched as "BOM:ABC", and the resulting list replaces quotes on the
     * shared data-store result.
     */
    public static ApiResult fetchQuoteResult(String symbol) {
        ApiResult result = MyApplication.getDataStore();
        result.quotes = fetchQuotes(toExchangeSymbol(symbol));
        return result;
    }


    /**
     * Only the last dot separates the suffix, so "A.B.NS" gives "NSE:A.B". A symbol with no dot is
     * kept whole, so "ABC" gives "BOM:ABC".
     */
    public static String toExchangeSymbol(String symbol) {
        String exchange = exchangeOf(symbol);
        int i = symbol.lastIndexOf(".");
        if (i > -1) {
            return exchange + ':' + symbol.substring(0, i);
        } else {
            return exchange + ':' + symbol;
        }
    }

}
