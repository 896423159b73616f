package app.market;

import model.ApiResult;

public class QuoteSourceRouter {

    /**
     * "w" and "c" pick fixed sources. Any other code, including null, is passed on as an index
     * group key.
     */
    public static ApiResult getQuotes(String q) {
        ApiResult apiResult = null;
        if("w".equals(q)) apiResult = RapidApiQuoteFetcher.getMainIndices();
        else if("c".equals(q)) apiResult = MarketTableScraper.fetchMarketTable(q);
        else apiResult = RapidApiQuoteFetcher.getIndexGroup(q);

        return(apiResult);
    }

}
