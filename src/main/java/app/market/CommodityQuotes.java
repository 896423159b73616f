/*
 * Maps a one-letter category code to a comma-separated list of futures tickers, fetches quotes for
 * that list, and stores them on the application's shared result object, which is then returned.
 */
package app.market;

import model.ApiResult;

import com.telderix.mobile.sei.MyApplication;

public class CommodityQuotes {

    public static ApiResult fetchCommodityQuotes(String category) {

        String tickers = symbolsForCategory(category);
        ApiResult apiResult = MyApplication.getDataStore();
        apiResult.quotes = RapidApiQuoteFetcher.fetchQuotes(tickers);
        return apiResult;
    }

    private static String symbolsForCategory(String category) {
        String tickers = "";
        // Codes are compared case-sensitively. Any other code, including null, leaves the list
        // empty, and that empty string is still passed to the fetcher.
        if ("m".equals(category)) {
            tickers = "GC=F,ZG=F,SI=F,ZI=F,PL=F,HG=F,PA=F";
        } else if ("e".equals(category)) {
            tickers = "CL=F,HO=F,NG=F,RB=F,BZ=F";
        } else if ("g".equals(category)) {
            tickers = "C=F,O=F,KW=F,RR=F,SM=F,BO=F,S=F";
        } else if ("l".equals(category)) {
            tickers = "FC=F,LH=F,LC=F";
        } else if ("s".equals(category)) {
            tickers = "CC=F,KC=F,CT=F,LB=F,OJ=F,SB=F";
        }
        return tickers;
    }

}
