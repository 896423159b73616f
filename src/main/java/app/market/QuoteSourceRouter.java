/*
 * Picks a quote source by group code: "w" gives the main indices, "c" the scraped market table,
 * any other code, null included, an index group.
 */
package app.market;

import model.ApiResult;

public class QuoteSourceRouter {

    public static ApiResult getQuotes(String groupCode) {
        ApiResult apiResult = null;
        if("w".equals(groupCode)) apiResult = RapidApiQuoteFetcher.getMainIndices();
        else if("c".equals(groupCode)) apiResult = MarketTableScraper.fetchMarketTable(groupCode);
        else apiResult = RapidApiQuoteFetcher.getIndexGroup(groupCode);

        return(apiResult);
    }

}
