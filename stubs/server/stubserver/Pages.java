// Part of the stand-in server for the app's web services (see StubServer). Stands in for the news
// feeds (news.google.com RSS, finance.yahoo.com headline RSS and news pages, uk.finance.yahoo.com
// category RSS) and for the pages the app scrapes (www.indexq.org market tables,
// www.proactiveinvestors.co.uk dividends, the query.yahooapis.com YQL query of the Hong Kong
// advances, www.bseindia.com scrip lookup). Every answer is computed from Market's data.
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Market.Inst;
import stubserver.Market.Quote;
import stubserver.StubServer.Resp;

final class Pages {
    // ---- news (news.csv: id,time,category,symbols,source,title,summary)

    /** News items newest first: those naming the instrument, else those containing the text, else all. */
    static List<String[]> news(String text, Inst inst) {
        List<String[]> l = new ArrayList<>();
        String t = text == null ? "" : text.trim().toLowerCase();
        for (String[] n : Market.NEWS) {
            boolean names = Arrays.asList(n[3].split(" ")).contains(inst == null ? t.toUpperCase() : inst.code());
            if (inst != null ? names : t.isEmpty() || names || (n[5] + " " + n[6]).toLowerCase().contains(t)) l.add(n);
        }
        l.sort((a, b) -> b[1].compareTo(a[1]));
        return l;
    }

    static String link(String[] n) {
        return "https://finance.yahoo.com/news/" + n[5].toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "") + "-" + n[0] + ".html";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Resp rss(String title, String link, List<String[]> items) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(esc(title)).append("</title><link>").append(esc(link)).append("</link><description>").append(esc(title))
                .append("</description><language>en-us</language>\n");
        DateTimeFormatter f = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
        for (String[] n : items) {
            sb.append("<item><title>").append(esc(n[5])).append("</title><link>").append(esc(link(n)))
                    .append("</link><guid isPermaLink=\"false\">").append(n[0]).append("</guid><pubDate>")
                    .append(f.format(Instant.parse(n[1]))).append("</pubDate><description>").append(esc(n[6]))
                    .append("</description><source>").append(esc(n[4])).append("</source></item>\n");
        }
        return Resp.of(200, "application/rss+xml; charset=utf-8", sb.append("</channel></rss>\n").toString());
    }

    /** news.google.com: q is "NSE:CODE", "BOM:CODE", "BOM:SCRIP" or words. */
    static Resp googleNews(String path, Map<String, String> p) {
        if (!path.equals("/news") && !path.startsWith("/rss")) return Resp.notFound();
        String q = p.get("q");
        Inst i = q == null ? null : YahooApi.byExchangeCode(q);
        if (q != null && q.contains(":") && i == null) return rss("\"" + q + "\" - Google News", "https://news.google.com/", List.of());
        // Only q is read here, so the hl, gl and ceid locale parameters that Google News takes
        // have no effect on the feed.
        return rss((q == null ? "Top stories" : "\"" + q + "\"") + " - Google News", "https://news.google.com/", news(q, i));
    }

    /** finance.yahoo.com: headline RSS of symbols (s=A,B) and the news pages the items link to. */
    static Resp yahooFinance(String path, Map<String, String> p) {
        if (path.equals("/rss/headline")) {
            List<String[]> l = new ArrayList<>();
            for (String s : p.getOrDefault("s", "").split(",")) {
                Inst i = Market.find(s);
                if (i != null) for (String[] n : news(null, i)) if (!l.contains(n)) l.add(n);
            }
            l.sort((a, b) -> b[1].compareTo(a[1]));
            return rss("Yahoo! Finance: " + p.getOrDefault("s", "") + " News", "https://finance.yahoo.com/", l);
        }
        if (path.startsWith("/news/") && path.endsWith(".html")) {
            for (String[] n : Market.NEWS) {
                if (path.equals(link(n).substring(25))) {
                    // The article page holds only the headline, the source, the time and the
                    // summary, not the full story page that Yahoo Finance serves.
                    return Resp.of(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + esc(n[5])
                            + "</title></head><body><article><h1>" + esc(n[5]) + "</h1><p>" + esc(n[4]) + " - " + n[1]
                            + "</p><p>" + esc(n[6]) + "</p></article></body></html>");
                }
            }
        }
        return Resp.notFound();
    }

    /** uk.finance.yahoo.com/news/category-NAME/?format=rss: the items of that category. */
    static Resp yahooCategory(String path) {
        if (!path.matches("/news/category-[a-z]+/?")) return Resp.notFound();
        String cat = path.replaceAll("/news/category-|/", "");
        List<String[]> l = new ArrayList<>();
        for (String[] n : news(null, null)) if (n[2].equals(cat)) l.add(n);
        return rss("Yahoo Finance UK - " + cat, "https://uk.finance.yahoo.com/news/category-" + cat + "/", l);
    }

    // ---- scraped pages

    private static String row(String cell, String... cells) {
        StringBuilder sb = new StringBuilder("<tr>");
        for (String c : cells) sb.append('<').append(cell).append('>').append(esc(c)).append("</").append(cell).append('>');
        return sb.append("</tr>\n").toString();
    }

    /** The site's own codes of the indices, which the seventh table gives in its first cell. */
    private static final Map<String, String> TABLE_CODES = new HashMap<>();
    static {
        for (String p : ("^BSESN=SENSEX,^GSPC=.INX,^FTSE=UKX,^GDAXI=DAX,^FCHI=PX1,^STOXX50E=SX5E,IMOEX.ME=MICEXINDEXCF,^N225=NI225,"
                + "^HSI=HSI,000001.SS=000001,^STI=STI,^AXJO=XJO,^JKSE=IDX Composite,^KLSE=BURSA,^KS11=KOSPI,^TWII=TAIEX,"
                + "^GSPTSE=OSPTX,^BVSP=IBOV,^MXX=IPC,^ATX=ATX,^SSMI=SMI").split(",")) {
            TABLE_CODES.put(p.split("=")[0], p.split("=")[1]);
        }
    }

    /**
     * www.indexq.org: seven market tables; the seventh holds, by its code, the first index of each
     * country that has one.
     */
    static Resp indexq(String path) {
        if (!path.equals("/") && !path.isEmpty()) return Resp.notFound();
        String[][] groups = {{"Americas", "US CA BR MX CL"}, {"Europe", "GB DE FR BE EU AT NO SE CH CZ GR RU"},
                {"Asia Pacific", "JP HK CN SG AU NZ KR TW ID MY"}, {"India", "IN"}, {"Currencies", ""}, {"Commodities", ""}, {"World", ""}};
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><title>Stock market indices</title></head><body>\n");
        List<String> seen = new ArrayList<>();
        for (int g = 0; g < groups.length; g++) {
            sb.append("<h2>").append(groups[g][0]).append("</h2><table class=\"marketdatatable\">\n")
                    .append("<tr><th colspan=\"5\">").append(groups[g][0]).append("</th></tr>\n")
                    .append(row("th", "Name", "Last", "Change", "Change %", "Date"));
            for (Inst i : Market.INST.values()) {
                boolean in = g == 4 ? "C".equals(i.type) : g == 5 ? "F".equals(i.type) : "I".equals(i.type)
                        && (g == 6 ? !seen.contains(i.ex.region) && TABLE_CODES.containsKey(i.symbol) : Arrays.asList(groups[g][1].split(" ")).contains(i.ex.region));
                if (!in) continue;
                if (g == 6) seen.add(i.ex.region);
                Quote q = Market.quote(i);
                sb.append(row("td", g == 6 ? TABLE_CODES.get(i.symbol) : i.name, Market.fmt(q.price, i.dec(), true), Market.fmt(q.chg, i.dec(), false),
                        Market.pct(q.pct), Market.history(i).get(Market.DAYS - 1).day.toString()));
            }
            sb.append("</table>\n");
        }
        return Resp.of(200, "text/html; charset=utf-8", sb.append("</body></html>\n").toString());
    }

    /** www.proactiveinvestors.co.uk/LON:CODE/index/financials/dividends (dividends.csv: code,type,exDate,payDate,amount). */
    static Resp dividends(String path) {
        String code = path.replaceAll("^/LON:([^/]+)/index/financials/dividends/?$", "$1");
        Inst inst = null;
        for (Inst i : Market.equities()) if (i.code().equalsIgnoreCase(code) && inst == null) inst = i;
        if (inst == null || code.equals(path)) return Resp.notFound();
        List<String[]> l = new ArrayList<>();
        for (String[] d : Market.DIVIDENDS) if (d[0].equals(inst.code())) l.add(d);
        l.sort((a, b) -> b[2].compareTo(a[2]));
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yy");
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><title>").append(esc(inst.name))
                .append(" dividends</title></head><body><h1>").append(esc(inst.name)).append("</h1><table class=\"news dividends\">\n")
                .append(row("th", "Type", "Ex-date", "Pay date", "Amount", "Currency", "Annual"));
        for (String[] d : l) {
            LocalDate ex = LocalDate.parse(d[2]);
            double year = 0;
            for (String[] e : l) if (!LocalDate.parse(e[2]).isAfter(ex) && LocalDate.parse(e[2]).isAfter(ex.minusMonths(11))) year += Double.parseDouble(e[4]);
            sb.append(row("td", d[1], f.format(ex), f.format(LocalDate.parse(d[3])), Market.fmt(Double.parseDouble(d[4]), 2, false),
                    inst.currency(), d[1].equals("Final") ? Market.fmt(year, 2, false) : ""));
        }
        return Resp.of(200, "text/html; charset=utf-8", sb.append("</table></body></html>\n").toString());
    }

    /** query.yahooapis.com YQL of hk.finance.yahoo.com/advances: the breadth of the Hong Kong listings. */
    static Resp yql(String path, Map<String, String> p) {
        if (!path.equals("/v1/public/yql") || !p.getOrDefault("q", "").contains("hk.finance.yahoo.com/advances")) {
            return Resp.of(400, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<error><description>Query not supported</description></error>");
        }
        int[] count = new int[3];
        long[] vol = new long[3];
        int highs = 0, lows = 0, n = 0;
        double turnover = 0;
        for (Inst i : Market.equities()) {
            if (!i.ex.code.equals("HKG")) continue;
            Quote q = Market.quote(i);
            int k = q.chg > 0 ? 0 : q.chg < 0 ? 1 : 2;
            count[k]++;
            vol[k] += q.vol;
            if (q.high >= q.hi52) highs++;
            if (q.low <= q.lo52) lows++;
            turnover += q.price * q.vol;
            n++;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"1\" yahoo:created=\"")
                .append(Market.NOW.toInstant()).append("\" yahoo:lang=\"en-US\"><results><div id=\"yfiadvdec\"><table>\n");
        String[] names = {"Advances", "Declines", "Unchanged"};
        for (int k = 0; k < 3; k++) sb.append(row("td", names[k], count[k] + " (" + Market.pct(n == 0 ? 0 : 100.0 * count[k] / n) + ")"));
        for (int k = 0; k < 3; k++) sb.append(row("td", names[k] + " volume", Market.big(vol[k])));
        sb.append(row("td", "New 52-week highs", String.valueOf(highs))).append(row("td", "New 52-week lows", String.valueOf(lows)))
                .append(row("td", "Total issues", String.valueOf(n))).append(row("td", "Turnover (HKD)", Market.big(turnover)));
        return Resp.of(200, "text/xml; charset=utf-8", sb.append("</table></div></results></query>\n").toString());
    }

    /** www.bseindia.com/SiteCache/1D/GetQuoteData.aspx?Type=EQ&text=CODE: the matching BSE listings with their scrip numbers. */
    static Resp bse(String path, Map<String, String> p) {
        if (!path.equalsIgnoreCase("/SiteCache/1D/GetQuoteData.aspx")) return Resp.notFound();
        String query = p.getOrDefault("text", "").trim().toUpperCase();
        List<Inst> l = new ArrayList<>();
        for (Inst i : Market.equities()) {
            if (i.ex.code.equals("BSE") && !query.isEmpty() && (i.code().startsWith(query) || i.name.toUpperCase().contains(query) || i.scrip.equals(query))) l.add(i);
        }
        l.sort((a, b) -> Boolean.compare(!a.code().equals(query), !b.code().equals(query)));
        StringBuilder sb = new StringBuilder();
        for (Inst i : l) sb.append("<li><a>").append(i.code()).append(" | ").append(esc(i.name)).append(" | ").append(i.scrip).append("</a></li>\n");
        return Resp.of(200, "text/html; charset=utf-8", sb.toString());
    }
}
