/*
 * Scrapes market breadth figures through a YQL html query over a finance page and parses the
 * returned markup with Jsoup. The figures fill a MarketStats object that is set on the
 * application's shared result store. Rows are chosen by their position among the table rows that
 * have at least two cells, not by their labels.
 */
package app.market;

import app.drive.UrlTextFetcher;
import model.ApiResult;
import model.MarketStats;

import com.telderix.mobile.sei.MyApplication;

import java.net.URLEncoder;

import org.jsoup.select.Elements;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class HkAdvancesFetcher {

	public static ApiResult fetchHkAdvances(String region) {

        // Get result store object from application
		ApiResult apiResult = MyApplication.getDataStore();
		
			// Any failure is swallowed and leaves marketStats on the store as it was. This covers
			// a fetch error and also a cell with no '(', where indexOf gives -1 and substring
			// throws.
			try {
				String xpath = "//div[@id=\"yfiadvdec\"]";
				String yqlQuery = "select * from html where url='https://hk.finance.yahoo.com/advances' and xpath='" + xpath + "'";
				// The whole YQL statement, quotes included, is URL-encoded and sent as the q
				// parameter.
				String url = "https://query.yahooapis.com/v1/public/yql?q=" + URLEncoder.encode(yqlQuery, "UTF-8");

				String result = UrlTextFetcher.fetchText(url);

				Element page = Jsoup.parse(result);

				int idx = 0;
				MarketStats marketStats = new MarketStats();
				Elements elements = page.select("tr");
				for (Element elem : elements) {
					Elements tds = elem.select("td");
					if (tds.size() > 1) {
						// idx counts only rows with at least two cells, so positions 1-3 and 10
						// refer to those rows, not raw tr order.
						idx++;
						String data = tds.get(1).text().trim();
						switch (idx) {
							case 1:
								// Keeps only the text before the first '(', so a cell reading
								// 812(40%) becomes 812.
								data = data.substring(0, data.indexOf("("));
								marketStats.up = data;
								break;
							case 2:
								data = data.substring(0, data.indexOf("("));
								marketStats.down = data;
								break;
							case 3:
								data = data.substring(0, data.indexOf("("));
								marketStats.unchanged = data;
								break;
							case 10:
								// Removes every occurrence of " 1" from the trimmed volume cell
								// text.
								data = data.replace(" 1", "");
								marketStats.volume = data;
								break;
						}
					}
				}

				apiResult.marketStats = marketStats;
			} catch (Exception ex) {
			}

        return apiResult;
	}

}
