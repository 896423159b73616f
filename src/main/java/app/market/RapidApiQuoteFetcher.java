/*
 * Fetches stock and index quotes from a RapidAPI-hosted Yahoo Finance service and parses the JSON
 * with streaming JsonReader loops. fetchQuotes is the shared path: the public methods build a
 * comma-separated symbol list and hand it to fetchQuotes. That list comes from fixed index groups,
 * holdings, a stored watchlist or the movers endpoint. getPrice reads one detailed quote from its
 * own endpoint instead. Network and parse failures are logged and keep whatever was read so far,
 * so callers get empty or partial results rather than exceptions.
 */
package app.market;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import db.PortfolioStore;
import app.drive.StockUtils;
import model.ApiResult;
import model.Holding;
import model.Quote;
import android.text.TextUtils;
import com.telderix.mobile.sei.MyApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RapidApiQuoteFetcher {
	private static final String tag = "RapidApiQuoteFetcher";
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	/**
	 * Used for regularMarketTime in getPrice. Pinning the zone to Asia/Calcutta shows that time in
	 * Indian time whatever the device zone is.
	 */
	private static final SimpleDateFormat indiaDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	static {
		indiaDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
	}

	/**
	 * Any symbol not listed falls through to "United States". That includes US indices such as
	 * ^GSPC and unknown symbols.
	 */
	private static String countryOf(String symbol) {
		switch(symbol) {
			case "^GDAXI":
				return "Germany";
			case "^FCHI":
				return "France";
			case "^BFX":
			case "^STOXX50E":
			case "^N100":
				return "Euro Zone";
			case "^FTSE":
			case "^BUK100P":
				return "United Kingdom";
			case "^N225":
				return "Japan";
			case "^HSI":
				return "Hong Kong";
			case "000001.SS":
			case "399001.SZ":
				return "China";
			case "^STI":
				return "Singapore";
			case "^AORD":
			case "^AXJO":
				return "Australia";
			case "^BSESN":
				return "India";
			case "^JKSE":
				return "Indonesia";
			case "^KLSE":
				return "Malaysia";
			case "^NZ50":
				return "New Zealand";
			case "^KS11":
				return "South Korea";
			case "^TWII":
				return "Taiwan";
			case "^GSPTSE":
				return "Canada";
			case "^BVSP":
				return "Brazil";
			case "^MXX":
				return "Mexico";
			case "IMOEX.ME":
				return "Russia";
		}
		return "United States";

	}
	/**
	 * A JSON null is consumed and turned into "", so callers never get null from here. Any other
	 * token must be readable as a string.
	 */
	private static String readString(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
			return "";
		} else {
			return reader.nextString();
		}
	}

	/**
	 * Accepted shapes: null gives "-". An object gives its fmt or raw member, or "-" when that
	 * member is absent. A bare number is read as its text, so 12.5 gives "12.5", and anything else
	 * is read as a string.
	 */
	private static String readValue(JsonReader reader, boolean withFormat) throws IOException {
		String name = withFormat ? "fmt" : "raw";
		String value = "-";
		JsonToken token = reader.peek();
		if (token != JsonToken.NULL) {
			if (token == JsonToken.BEGIN_OBJECT) {
				reader.beginObject();
				while (reader.hasNext()) {
					// Members other than the chosen one are skipped. With withFormat true, {raw:
					// 12.5, fmt: "12.50"} gives "12.50".
					if (name.equals(reader.nextName())) {
						value = readString(reader);
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} else if (token == JsonToken.NUMBER) {
				value = reader.nextString();
			} else {
				value = reader.nextString();
			}
		} else {
			reader.skipValue();
		}
		return value;
	}
	/**
	 * Every quote field in this class is read through this helper, so all of them come from the
	 * fmt member.
	 */
	private static String readFormattedValue(JsonReader reader) throws IOException {
		return readValue(reader, true);
	}

	/**
	 * Fills indices on the ApiResult taken from MyApplication.getDataStore(). The group code picks
	 * the symbol list.
	 */
	public static ApiResult getIndexGroup(String type) {
		ApiResult r = MyApplication.getDataStore();
		r.indices = fetchQuotes(indexSymbols(type));
		return r;
	}
	private static String indexSymbols(String group) {
		// Any group not matched below, including null, gets the final list. Calling equals on the
		// literal keeps a null group from throwing.
		if ("a".equals(group)) {
			return "^AORD,^ATOI,^ATLI,^AXJO,^AXKO,^AFLI,^AXMD,^AXSO";
		} else if ("g".equals(group)) {
			return "^AXPJ,^AXDJ,^AXSJ,^AXEJ,^AXXJ,^AXFJ,^AXHJ,^AXNJ,^AXIJ,^AXMJ,^AXTJ,^AXUJ";
		} else if ("n".equals(group)) {
			return "^NZ10G,^NZ50,^NZC50,^NZGI,^NZMGC,^NZSCG";
		} else if ("ca".equals(group)) {
			return "^GSPTTCS,^SPTSECP,^SPTSECP3,^GSPTTCD,^GSPTTMN,^SPTTEN,^SPTTFS,^GSPTTHC,^GSPTTIN,^SPTTTK,^GSPTTMT,^GSPTTRE,^GSPTTTS,^GSPTTUT,^SPTSEM,^SPTTGD,^SPTSES,^TV.TO";
		} else if ("cav".equals(group)) {
			return "^SPCDNX,^TV.V";
		} else if ("u".equals(group)) {
			return "^DJI,^DJT,^DJU,^DJA,^IXIC,^NDX,^NYA,^NUS,^NIN,^NWL,^NTM,^OEX,^GSPC,^MID,^SML,^GSPTSE";
		} else if ("uk".equals(group)) {
			return "^FTSE,^FTLC,^FTAI,^FTAS,^FTMC,^FTSC,^FTT1X,NSX.L";
		} else if ("ap".equals(group)) {
			return "^AORD,^HSI,^JKSE,^N225,^NZ50,^STI,^KS11,^TWII";
		}
		return "^ATX,^BFX,^FCHI,^GDAXI,^OSEAX,^OMXSPI,^SSMI,^FTSE,FPXAA.PR,GD.AT";
	}
/**
 * Symbols are sent as stored in each holding, without the toYahooSymbol conversion that getPrice
 * and buildSymbolList apply.
 */
public static List<Quote> getHoldingQuotes(List<Holding> holdings)  {
	StringBuffer sb = new StringBuffer();
	for (Holding h : holdings) {
		sb.append(h.symbol);
		sb.append(",");
	}
	String sList = sb.toString();
	Log.d(tag, "holding =" + sList);

	// Drops the trailing comma, so "A,B," becomes "A,B". No holdings give no quotes.
	if (sList.isEmpty()) return new ArrayList<Quote>();
	return fetchQuotes(sList.substring(0, sList.length()-1));
}
/**
 * Reads the movers endpoint and collects NSE and BSE symbols for one movers list, then resolves
 * them to quotes. type is matched by substring. A type containing "gainers" stops at the first
 * result whose canonicalName contains "GAINERS", and the same holds for "losers" and "LOSERS".
 */
public static ApiResult getMovers(final String type) {
	String canonicalName = "";
	Log.d(tag, "get movers. type=" + type);
	ApiResult r = MyApplication.getDataStore();
	List<Quote> watchlist = new ArrayList<Quote>();
	String url = "";
	String BASE_URL = "https://yahoo-finance127.p.rapidapi.com";
	String moversPath = "/market/v2/get-movers?region=IN&count=25";
	url = BASE_URL
			+ moversPath;
	Log.d(tag, "url=" + url);
	StringBuffer sb = new StringBuffer();
	HttpURLConnection urlConnection = null;
	try {
		urlConnection
				= (HttpURLConnection) new URL(url).openConnection();
		urlConnection.setReadTimeout(15000 /* milliseconds */);
		urlConnection.setConnectTimeout(10000 /* milliseconds */);
		urlConnection.setRequestProperty("x-rapidapi-host", "yahoo-finance127.p.rapidapi.com");
		urlConnection.setRequestProperty("x-rapidapi-key", "YOUR_RAPIDAPI_KEY");
		// connect to the url
		BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		String exchange = "";
		reader.setLenient(true);
		reader.beginObject();

		while (reader.hasNext()) {

			String name = reader.nextName();

			if ("finance".equals(name)) {
				reader.beginObject();
				while (reader.hasNext()) {
					String financeField = reader.nextName();

					if ("result".equals(financeField)) {
						reader.beginArray();

						while (reader.hasNext()) {
							// The buffer restarts for each result. Only the symbols of the result
							// where reading stopped reach the quote lookup; with no matching
							// result, that is the last result read.
							sb = new StringBuffer();
							reader.beginObject();
									while (reader.hasNext()) {

										String resultField = reader.nextName();
										if (resultField.equals("canonicalName")) {
											canonicalName = reader.nextString();
										} else if (resultField.equals("quotes")) {
											reader.beginArray();
											while (reader.hasNext()) {
												reader.beginObject();
												while (reader.hasNext()) {
													String quoteField = reader.nextName();
													if (quoteField.equals("fullExchangeName")) {
														exchange = reader.nextString();
													} else if ("symbol".equals(quoteField)) {
														// exchange holds the latest fullExchangeName read
														// and is not cleared between quotes. The check
														// therefore uses whatever value was seen before this
														// symbol in the stream.
														if ("NSE".equals(exchange) || "BSE".equals(exchange)) {
															sb.append(reader.nextString() + ",");
															Log.d(tag, "LIST=" + sb);
														} else {
															reader.skipValue();
														}
													} else {
														reader.skipValue();
													}
												}
												reader.endObject();
											}
											reader.endArray();


										} else {
											reader.skipValue();
										}
									}

								reader.endObject();
								Log.d(tag, "break................");
								// Breaking here stops before any later results. canonicalName is
								// not reset per result, so a result without it keeps the previous
								// name.
								if (type.indexOf("gainers") > -1 && canonicalName.indexOf("GAINERS") > -1) {
									Log.d(tag, "type=" + type + " BREAK");
									break;
								} else if (type.indexOf("losers") > -1 && canonicalName.indexOf("LOSERS") > -1) {
									Log.d(tag, "type=" + type + " BREAK");
									break;
								}

							}
						reader.endArray();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	} catch (Exception e) {
		Log.e(tag, "Error getting movers info:" + e.getMessage(), e);
	} finally {
		if (urlConnection != null) {
			urlConnection.disconnect();
		}
	}
    Log.d(tag, "Mover type =" + canonicalName + " LIST=" + sb.toString());
    String list = sb.toString();
    // Drops the trailing comma, so "A,B," becomes "A,B". An empty list stays empty.
    if (list.length() > 1) {
        list = list.substring(0, list.length() - 1);
    }
	// The repository lookup is tried first. When it yields no quotes, the same list goes to
	// fetchQuotes over the network.
	r.quotes = QuoteRepository.fetchQuotesBySymbols(list);
    if (r.quotes.isEmpty()) {
        r.quotes = fetchQuotes(list);
    }
	return r;
}
	/**
	 * Accepts null, an object with a raw member, or a bare number, each in seconds; 60 becomes
	 * 60000. Null, or an object without raw, gives null.
	 */
	private static Long readTimestamp(JsonReader reader) throws IOException { // milliseconds
		Long ts = null;
		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
		} else if (reader.peek() == JsonToken.BEGIN_OBJECT) {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if ("raw".equals(name)) {
					ts = reader.nextLong() * 1000;
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} else {
			ts = reader.nextLong() * 1000;
		}
		return ts;
	}

	/**
	 * Items are joined with '+' and all turned into commas at the end. If toYahooSymbol returns A
	 * and B, the result is "^BSESN,^NSEI,USDINR=X,BZ=F,GC=F,A,B". With no stored symbols, removing
	 * the last character drops the comma after GC=F instead.
	 */
	private static String buildSymbolList(String watchlistCode) {
		StringBuffer sb = new StringBuffer();
		PortfolioStore store = new PortfolioStore(MyApplication.getAppContext());
		try {
			sb.append("^BSESN+^NSEI+USDINR=X+BZ=F+GC=F,");
			// The store is opened only after the fixed prefix is added. The finally block closes
			// it even when reading the symbols fails.
			store.open();
			for (String s : store.getSymbols(watchlistCode)) {
				sb.append(StockUtils.toYahooSymbol(s));
				sb.append("+");
			}
			String sList = sb.toString();
			sList = sList.substring(0, sList.length()-1);
			return sList.replaceAll("\\+", ",");
		} finally {
			store.close();
		}
	}

	/**
	 * The response is read as one object whose members are quote objects. Member names are
	 * ignored, and each member becomes one Quote, in response order. The whole symbol list is
	 * URL-encoded, so commas go out as %2C. On failure the quotes parsed so far are returned,
	 * possibly none, never null.
	 */
	public static List<Quote> fetchQuotes(String symbols) {

		String url;
		List<Quote> quotes = new ArrayList<Quote>();
		Log.d(tag, "getQuotes...");
		HttpURLConnection urlConnection = null;
		try {
			String BASE_URL = "https://yahoo-finance127.p.rapidapi.com/multi-quote/";
			url = BASE_URL
					+ URLEncoder.encode(symbols, "UTF-8");
			Log.d(tag, "url=" + url);
			urlConnection =
					(HttpURLConnection) new URL(url).openConnection();
			urlConnection.setReadTimeout(15000 /* milliseconds */);
			urlConnection.setConnectTimeout(10000 /* milliseconds */);
			urlConnection.setRequestProperty("X-RapidAPI-Host", "yahoo-finance127.p.rapidapi.com");
			urlConnection.setRequestProperty("X-RapidAPI-Key", "YOUR_RAPIDAPI_KEY");
			// connect to the url
			BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
			JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
			reader.setLenient(true);
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				// A fresh Quote per member. Fields absent from the response keep the Quote
				// defaults.
				Quote quote = new Quote();

				reader.beginObject();

				while (reader.hasNext()) {
					String field = reader.nextName();
					if ("symbol".equals(field)) {
						quote.symbol = readString(reader);
					} else if ("shortName".equals(field)) {
						quote.name = readString(reader);
					} else if ("exchange".equals(field)) {
						quote.exchange = readString(reader);
					} else if ("regularMarketPrice".equals(field)) {
						quote.lastPrice = readFormattedValue(reader);
					} else if ("regularMarketChange".equals(field)) {
						quote.change = readFormattedValue(reader);
					} else if ("regularMarketChangePercent".equals(field)) {
						quote.changePercent = readFormattedValue(reader);
					} else if ("regularMarketVolume".equals(field)) {
						quote.volume = readFormattedValue(reader);
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				quotes.add(quote);
			}

			reader.endObject();
		} catch (Exception e) {
			Log.e(tag, "Err:" + e.getMessage(), e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return quotes;
	}
	/**
	 * Sorts the given list in place by name, ignoring case, and returns that same list.
	 */
	private static List<Quote> sortByName(List<Quote> quotes) {
		Collections.sort(quotes, new Comparator<Quote>() {
			@Override
			public int compare(Quote first, Quote second) {
				return first.name.compareToIgnoreCase(second.name);
			}
		});
		return quotes;
	}
	/**
	 * Overwrites country on each quote in place, from its symbol.
	 */
	private static List<Quote> assignCountries(List<Quote> quotes) {
		for (Quote q : quotes) {
			q.country = countryOf(q.symbol);
		}
		return quotes;
	}

	/**
	 * The list always starts with the five fixed symbols from buildSymbolList, then the watchlist
	 * symbols; sorting by name mixes them together.
	 */
	public static ApiResult getSortedQuotes(String watchlistCode) {
		ApiResult r = MyApplication.getDataStore();
		List<Quote> q = fetchQuotes(buildSymbolList(watchlistCode));
		r.quotes = sortByName(q);
		return r;
	}

	/**
	 * r.quotes always holds exactly one Quote, even when the request fails. Fields not in the
	 * response, or not reached, keep their defaults. The converted symbol is appended to the path
	 * without URL encoding.
	 */
	public static ApiResult getPrice(String symbol){
		ApiResult r = MyApplication.getDataStore();
		Quote q = new Quote();
		String longName = "";
		StockUtils.toYahooSymbol(symbol);
		String BASE_URL = "https://yahoo-finance127.p.rapidapi.com/price/";

			String url = BASE_URL
					+ StockUtils.toYahooSymbol(symbol);
			Log.d(tag, "url=" + url);
			HttpURLConnection urlConnection = null;
			try {
				urlConnection
						= (HttpURLConnection) new URL(url).openConnection();
				urlConnection.setReadTimeout(15000 /* milliseconds */);
				urlConnection.setConnectTimeout(10000 /* milliseconds */);
				urlConnection.setRequestProperty("x-rapidapi-host", "yahoo-finance127.p.rapidapi.com");
				urlConnection.setRequestProperty("x-rapidapi-key", "YOUR_RAPIDAPI_KEY");
				// connect to the url
				BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
				JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
				reader.setLenient(true);
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					// The name is set only for a non-empty longName. A blank longName therefore
					// leaves any shortName already read in place.
					if ("longName".equals(name)) {
						longName = readString(reader);
						if (!TextUtils.isEmpty(longName)) {
							q.name = longName;
						}
					} else if ("shortName".equals(name)) {
						// the short name is only used when no long name was given
						if (TextUtils.isEmpty(q.name)) {
							q.name = readString(reader);
						} else {
							reader.skipValue();
						}
					} else if ("symbol".equals(name)) {
						q.symbol = readString(reader);
					} else if ("regularMarketOpen".equals(name)) {
						q.open = readFormattedValue(reader);
					} else if ("regularMarketDayHigh".equals(name)) {
						q.dayHigh = readFormattedValue(reader);
					} else if ("regularMarketDayLow".equals(name)) {
						q.dayLow = readFormattedValue(reader);
					} else if ("fiftyTwoWeekHigh".equals(name)) {
						q.yearHigh = readFormattedValue(reader);
					} else if ("fiftyTwoWeekLow".equals(name)) {
						q.yearLow = readFormattedValue(reader);
					} else if ("regularMarketPreviousClose".equals(name)) {
						q.previousClose = readFormattedValue(reader);
					} else if ("regularMarketVolume".equals(name)) {
						q.volume = readFormattedValue(reader);
					} else if ("averageDailyVolume3Month".equals(name)) {
						q.averageVolume = readFormattedValue(reader);
					} else if ("marketCap".equals(name)) {
						q.marketCap = readFormattedValue(reader);
					} else if ("trailingPE".equals(name)) {
						q.peRatio = readFormattedValue(reader);
					} else if ("trailingEps".equals(name)) {
						q.eps = readFormattedValue(reader);
					} else if ("regularMarketPrice".equals(name)) {
						q.lastPrice = readFormattedValue(reader);
					} else if ("regularMarketChange".equals(name)) {
						q.change = readFormattedValue(reader);
					} else if ("regularMarketChangePercent".equals(name)) {
						q.changePercent = readFormattedValue(reader);
					} else if ("regularMarketTime".equals(name)) {
						// time is cleared first, so a null or raw-less timestamp gives "" rather
						// than the Quote default.
						q.time = "";
						Long ts = readTimestamp(reader);
						if (null != ts) {
							Date d = new Date(ts);
							q.time = indiaDateFormat.format(d);
						}
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} catch (Exception e) {
				Log.e(tag, "Es:" + e.getMessage(), e);
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		List<Quote> quotes = new ArrayList<Quote>();
		quotes.add(q);
		r.quotes = quotes;
		return r;
	}
	/**
	 * Builds a new ApiResult instead of using MyApplication.getDataStore(), so only indices is set
	 * on it. Countries come from countryOf; a symbol it does not list, such as ^IPSA, is labelled
	 * "United States".
	 */
	public static ApiResult getMainIndices() {
		ApiResult r = new ApiResult();
		List<Quote> idx = fetchQuotes("^GSPC,^DJI,^IXIC,^NYA,^XAX,^BUK100P,^RUT,^VIX,^FTSE,^GDAXI,^FCHI,^STOXX50E,^N100,^BFX,IMOEX.ME,^N225,^HSI,000001.SS,399001.SZ,^STI,^AXJO,^AORD,^BSESN,^JKSE,^KLSE,^NZ50,^KS11,^TWII,^GSPTSE,^BVSP,^MXX,^IPSA");
		r.indices = assignCountries(idx);
		return r;
	}
}
