/*
 * Scrapes a market data web page into a list of Quote objects and puts it on the shared data store
 * result. fetchMarketTable picks one table by position, skips its header rows and hands each data
 * row's cells to parseRow; the q argument is not read.
 */
package app.market;

import model.ApiResult;
import model.Quote;

import com.telderix.mobile.sei.MyApplication;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.List;

public class MarketTableScraper {

    public static ApiResult fetchMarketTable(String q) {
        ApiResult api = MyApplication.getDataStore();
        List<Quote> marketTable = new ArrayList<Quote>();
        try {
            Document doc = Jsoup.connect("http://www.indexq.org/").timeout(10000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .get();

            Elements table = doc.select("table[class=marketdatatable]");
            // Takes the seventh table with this class. If there are fewer, get throws and the
            // catch returns the result with its market table unchanged.
            Elements rows = table.get(6).select("tr");

            int index = 1;
            for(Element tr : rows) {
                // the first two rows are headers
                if(index++ > 2) {
                    Elements tds = tr.select("td");
                    String[] fields = new String[14];
                    int n = 0;
                    for(Element td : tds) {
                        fields[n++] = td.text();
                        // A quote is built once per row, when the fifth cell has been read, so
                        // rows with fewer than five cells add nothing.
                        if(n == 5) {
                            Quote quote = parseRow(fields);
                            marketTable.add(quote);
                        }
                    }
                }
            }

            // Set only when the whole scrape succeeds, so a failure returns the previous market
            // table rather than an empty or partial one.
            api.marketTable = marketTable;
        } catch(Exception ex) {
        }
        return(api);
    }

    private static Quote parseRow(String[] fields) {
        Quote quote = new Quote();
        // The first cell serves as symbol, exchange and name alike; only the first four fields are
        // read.
        quote.symbol = quote.exchange = quote.name = fields[0];
        quote.lastPrice = fields[1];
        quote.change = fields[2];
        quote.changePercent = fields[3];
        return(quote);
    }
}
