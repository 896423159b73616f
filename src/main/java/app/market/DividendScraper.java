/*
 * Scrapes a stock's dividend history from a web page table and stores it on the shared data store
 * result. fetchDividends reads each long enough row of the first matching table into a
 * DividendRecord, passing only the ex-date through reformatDate. On any exception the rows read so
 * far are kept and still stored.
 */
package app.market;

import android.util.Log;

import app.drive.StockUtils;
import model.ApiResult;
import model.DividendRecord;

import com.telderix.mobile.sei.MyApplication;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DividendScraper {

    private static final String logTag = "DividendScraper";

    /**
     * Ex-dates arrive as day/month/two-digit-year text; in an English locale, 05/03/21 parses and
     * is written back as 05, Mar 2021.
     */
    static SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yy");
    static SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd, MMM yyyy");

    public static ApiResult fetchDividends(String symbol) {
        ApiResult apiResult = MyApplication.getDataStore();
        List<DividendRecord> list = new ArrayList<>();
        try {
            String url = "http://www.proactiveinvestors.co.uk/LON:"+StockUtils.symbolCode(symbol)+"/index/financials/dividends";
            Document doc = Jsoup.connect(url).timeout(10000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .get();

            // If no table matches, first returns null and the next call throws, so the catch
            // leaves the list empty.
            Element table = doc.select("table.news").first();
            Elements rows = table.select("tr");
            for(Element tr : rows) {
                Elements tds = tr.select("td");
                // Only rows with at least six cells become records, so rows holding only header
                // cells are skipped and cells past the sixth are ignored.
                if(tds.size() > 5) {
                    DividendRecord dr = new DividendRecord();
                    dr.type = tds.get(0).text();
                    dr.exDate = reformatDate(tds.get(1).text());
                    dr.payDate = tds.get(2).text();
                    dr.amount = tds.get(3).text();
                    dr.currency = tds.get(4).text();
                    dr.annual = tds.get(5).text();
                    list.add(dr);
                }
            }
        } catch(Exception ex) {
            Log.e(logTag, "err ex"+ex.getMessage());
        }
        // This assignment sits outside the try, so the shared result's quote must already be
        // non-null.
        apiResult.quote.dividends = list;
        return(apiResult);
    }

    /**
     * Returns the input unchanged when it cannot be parsed, so a non-date cell stays as scraped
     * text.
     */
    private static String reformatDate(String dt) {
        String newDate = dt;
        try {
            Date date = inputDateFormat.parse(dt);
            newDate = outputDateFormat.format(date);
        } catch(Exception ignored) {}
        return(newDate);
    }

}
