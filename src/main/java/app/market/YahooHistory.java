/*
 * Downloads price history for a symbol from a chart JSON endpoint and turns it into either time
 * series or table rows. fetchHistory streams the response with JsonReader into a Chart that holds
 * parallel lists of timestamps, opens, highs, lows, closes and volumes; it swallows errors and
 * returns whatever was read. fetchHistoryQuotes and fetchHistoryRows write series or formatted
 * rows onto the application's shared result store. The public fetchers only choose the range and
 * interval passed down. All formatting goes through static SimpleDateFormat and DecimalFormat
 * instances that every call shares.
 */
package app.market;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import model.ApiResult;
import model.Chart;
import model.Quote;

import com.telderix.mobile.sei.MyApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Fetch time based prices and volumes from yahoo
 */
public class YahooHistory {
	
	private static final String LOG_TAG = "YahooHistory";

    /**
     * Three fixed decimals with no grouping, so 12.3456 becomes 12.346. It formats prices and also
     * the scaled volume in the row table.
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("###0.000");
    private static final DecimalFormat volumeFormat = new DecimalFormat("#,###,###");
    /**
     * Day-only label for table rows, formatted in the device's default time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Parses back the text produced by timestampFormat. Because it keeps the default zone, it
     * causes the time shift described in fetchHistoryQuotes.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    static {
        // Only this formatter gets a fixed zone; every other date format keeps the device default.
        timestampFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
    }

    public static ApiResult fetchFiveDayHistory(String symbol) {
        // Fifteen-minute bars over five days. Only closes, volumes and dates are filled.
        return fetchHistoryQuotes(symbol, "5d", "15m");
    }

    public static Chart fetchSixMonthChart(String symbol) {
        // Daily bars over six months, returned as the raw Chart without touching the store.
        return fetchHistory(symbol, "6mo", "1d");
    }

    private static Chart fetchHistory(String symbol, String range, String interval) {
        // range and interval go into the query as given, and the remaining parameters are fixed.
        String url = "https://query1.finance.yahoo.com/v8/finance/chart/" + symbol
                        + "?range=" + range + "&includePrePost=false&interval=" + interval
                        + "&corsDomain=in.finance.yahoo.com&.tsrc=finance";

        Chart chart = new Chart();
        HttpURLConnection conn = null;
        try {
            URL chartUrl = new URL(url);
            conn = (HttpURLConnection) chartUrl.openConnection();
            conn.setReadTimeout(15000); // milliseconds
            conn.setConnectTimeout(10000); // milliseconds
            // The request carries a desktop browser User-Agent string instead of the platform
            // default.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");

            BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
            JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            // Lenient mode lets the reader accept JSON that is not strictly well-formed instead of
            // failing on it.
            jsonReader.setLenient(true);
            // The walk expects chart.result[].timestamp and chart.result[].indicators.quote[]
            // holding series arrays. Every other key at each level is consumed with skipValue so
            // the reader stays aligned with the stream.
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if ("chart".equals(name)) {
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        String chartField = jsonReader.nextName();
                        if ("result".equals(chartField)) {
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                // Null entries in the result array are skipped. Every non-null
                                // result appends to the same Chart lists, so two results would
                                // concatenate their series.
                                if (jsonReader.peek() != JsonToken.NULL) {
                                    jsonReader.beginObject();  // 0 result's object
                                    while (jsonReader.hasNext()) {
                                        String resultField = jsonReader.nextName();
                                        if ("timestamp".equals(resultField)) {
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                long timestamp = readLong(jsonReader);
                                                // Timestamps arrive in seconds, and multiplying by
                                                // 1000 gives the milliseconds Date expects:
                                                // 1500000000 becomes 1500000000000.
                                                chart.timestamps.add(new Date(timestamp * 1000L));
                                            }
                                            jsonReader.endArray();
                                        } else if ("indicators".equals(resultField)) {
                                            jsonReader.beginObject();  // indicators
                                            while (jsonReader.hasNext()) {
                                                String indicatorField = jsonReader.nextName();
                                                if ("quote".equals(indicatorField)) {
                                                    jsonReader.beginArray();  //quote's array
                                                    while (jsonReader.hasNext()) {
                                                        if (jsonReader.peek() != JsonToken.NULL) {
                                                            jsonReader.beginObject(); //0 quote's object

                                                            while (jsonReader.hasNext()) {
                                                                String seriesField = jsonReader.nextName();
                                                                if ("high".equals(seriesField)) {
                                                                    jsonReader.beginArray();
                                                                    while (jsonReader.hasNext()) {
                                                                        // readFloat turns a null entry into 0, so positions
                                                                        // in each series stay aligned with the JSON array
                                                                        // even where the source has gaps.
                                                                        chart.highs.add(readFloat(jsonReader));
                                                                    }
                                                                } else if ("low".equals(seriesField)) {
                                                                    jsonReader.beginArray();
                                                                    while (jsonReader.hasNext()) {
                                                                        chart.lows.add(readFloat(jsonReader));
                                                                    }
                                                                } else if ("close".equals(seriesField)) {
                                                                    jsonReader.beginArray();
                                                                    while (jsonReader.hasNext()) {
                                                                        chart.closes.add(readFloat(jsonReader));
                                                                    }
                                                                } else if ("volume".equals(seriesField)) {
                                                                    jsonReader.beginArray();
                                                                    while (jsonReader.hasNext()) {
                                                                        chart.volumes.add(readFloat(jsonReader));
                                                                    }
                                                                } else if ("open".equals(seriesField)) {
                                                                    jsonReader.beginArray();
                                                                    while (jsonReader.hasNext()) {
                                                                        chart.opens.add(readFloat(jsonReader));
                                                                    }
                                                                } else {
                                                                    jsonReader.skipValue();
                                                                    // skipValue has already consumed the whole value, so
                                                                    // continue jumps past the endArray below. That
                                                                    // endArray would fail here because no array was
                                                                    // opened.
                                                                    continue;
                                                                }
                                                                jsonReader.endArray();
                                                            }
                                                            jsonReader.endObject();
                                                        } else {
                                                            jsonReader.skipValue();
                                                        }
                                                    }
                                                    jsonReader.endArray();
                                                } else {
                                                    jsonReader.skipValue();
                                                }
                                            }
                                            jsonReader.endObject();  // end indicators
                                        } else {
                                            jsonReader.skipValue();
                                        }
                                    }
                                    jsonReader.endObject();
                                } else {
                                    jsonReader.skipValue();
                                }
                            }
                            jsonReader.endArray();
                        } else {
                            jsonReader.skipValue();
                        }
                    }
                    jsonReader.endObject();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Always disconnect even in case of an exception above
            if (conn != null) {
                conn.disconnect();
            }
        }

        return chart;
    }

    /**
     * Returns the next number, or 0 for a JSON null. The null must still be consumed with
     * skipValue, or the calling hasNext loop would keep peeking at the same token forever.
     */
    private static Long readLong(JsonReader jsonReader) throws IOException{
        Long value = 0L;
        if (jsonReader.peek() != JsonToken.NULL) {
            value = jsonReader.nextLong();
        } else {
            value = 0L;
            jsonReader.skipValue();
        }

        return value;
    }

    /**
     * Handles nulls the same way as readLong. The double is narrowed to float, which keeps about
     * seven significant digits.
     */
    private static Float readFloat(JsonReader jsonReader) throws IOException {
        Float value = 0.0f;
        if (jsonReader.peek() != JsonToken.NULL) {
            value = (float) jsonReader.nextDouble();
        } else {
            value = 0.0f;
            jsonReader.skipValue();
        }

        return value;
    }

    /**
     * The loop runs over the volume count and assumes timestamps and closes are at least as long.
     * A short list throws inside the try, is logged, and that index is skipped in both dates and
     * closes, so the two stay the same length.
     */
    private static ApiResult fetchHistoryQuotes(String symbol, String range, String interval) {
        // Get result store object from application
        ApiResult apiResult = MyApplication.getDataStore();
        // fetchHistory never throws to its caller, so this method always goes on with whatever the
        // Chart holds.
        Chart chart = fetchHistory(symbol, range, interval);

        // closes and dates are new lists on each call. The volumes list created here is at once
        // replaced by the Chart's own list.
        apiResult.quote.closes = new ArrayList<Float>();
        apiResult.quote.volumes = new ArrayList<Float>();
        apiResult.quote.dates = new ArrayList<Date>();
        apiResult.quote.volumes = chart.volumes;

        // Carries the last positive close forward, so closes 10, 0, 12 are stored as 10, 10, 12.
        // Zero or negative closes before the first positive one are stored as 0.
        float lastClosePrice = 0;
        for (int inx = 0; inx < apiResult.quote.volumes.size(); inx ++) {
            try {
                // Formats in the Asia/Calcutta zone and parses in the default zone, so the stored
                // Date shows Calcutta wall-clock time when read in the device zone. For example, a
                // bar at 09:00 UTC formats as 14:30:00, and on a device set to UTC it is stored as
                // 14:30 UTC.
                String newDate = timestampFormat.format(chart.timestamps.get(inx));
                // Read before the date is added, so a missing close skips the date too.
                Float close = chart.closes.get(inx);
                apiResult.quote.dates.add(dateTimeFormat.parse(newDate));
                if (close > 0) {
                    apiResult.quote.closes.add(close);
                    lastClosePrice = close;
                } else {
                    apiResult.quote.closes.add(lastClosePrice);
                }
            } catch (Throwable t) {
                Log.e(LOG_TAG, t.getMessage());
            }
        }

        return apiResult;
    }


    public static ApiResult fetchHistoryByPeriod(String symbol, int timePeriod) {
        ApiResult apiResult = null;
        // Codes 1 to 6 pick longer ranges with coarser bars. Any other code falls back to the same
        // one-day, two-minute request as code 1.
        switch(timePeriod) {
            case 1:
                apiResult = fetchHistoryQuotes(symbol, "1d", "2m");
                break;
            case 2:
                apiResult = fetchHistoryQuotes(symbol, "1mo", "1d");
                break;
            case 3:
                apiResult = fetchHistoryQuotes(symbol, "6mo", "1d");
                break;
            case 4:
                apiResult = fetchHistoryQuotes(symbol, "ytd", "1d");
                break;
            case 5:
                apiResult = fetchHistoryQuotes(symbol, "5y", "1wk");
                break;
            case 6:
                apiResult = fetchHistoryQuotes(symbol, "max", "1mo");
                break;
            default:
                apiResult = fetchHistoryQuotes(symbol, "1d", "2m");
        }
        return apiResult;
    }

    public static ApiResult fetchHistoryRows(String symbol) {
        // Unlike fetchHistoryQuotes, this also reads highs and lows, and it writes only
        // historicPrices on the store.
        ApiResult apiResult = MyApplication.getDataStore();
        Chart chart = fetchSixMonthChart(symbol);

        int inx = 0;
        List<Quote> quotes = new ArrayList<Quote>();
        // The loop is driven by the timestamps. The volume, high, low and close lists must hold at
        // least as many entries, because a shorter list throws out of this method with no catch.
        for (Date date : chart.timestamps) {
            // Volume is divided by 10000 and shown with priceFormat, so 1234567 becomes 123.4567
            // and then the text 123.457.
            Float volume = chart.volumes.get(inx) / 10000;

            Quote quote = new Quote();
            quote.date = dateFormat.format(date);
            quote.dayHigh = priceFormat.format(chart.highs.get(inx));
            quote.dayLow = priceFormat.format(chart.lows.get(inx));
            // openClose carries the close price.
            quote.openClose = priceFormat.format(chart.closes.get(inx));
            quote.volume = priceFormat.format(volume);

            quotes.add(quote);
            inx++;
        }

        // Reversed so the rows run opposite to the order they were received, with the last
        // timestamp first.
        Collections.reverse(quotes);
        apiResult.quote.historicPrices = quotes;

        return apiResult;
    }

    public static ApiResult fetchOneDayHistory(String symbol) {
        // Sends the same request as fetchHistoryByPeriod with code 1.
        return fetchHistoryQuotes(symbol, "1d", "2m");
    }
}
