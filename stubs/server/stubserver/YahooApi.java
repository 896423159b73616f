// Part of the stand-in server for the app's web services (see StubServer). Stands in for the Yahoo
// Finance JSON services (query1/query2.finance.yahoo.com: v7 quote, v8 chart, v10 quoteSummary
// modules, v1 search and predefined screeners; in.finance.yahoo.com market time), the RapidAPI
// "yahoo-finance127" service (multi-quote, price, movers) and the Google Finance "info" feed.
// Every answer is computed from Market's data.
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Market.big;
import static stubserver.Market.fmt;
import static stubserver.Market.pct;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.Market.Company;
import stubserver.Market.Exch;
import stubserver.Market.Inst;
import stubserver.Market.Quote;
import stubserver.StubServer.Resp;

final class YahooApi {
    /** query1/query2.finance.yahoo.com */
    static Resp query(String path, Map<String, String> p) {
        if (path.equals("/v7/finance/quote")) {
            List<Object> res = new ArrayList<>();
            for (String s : p.getOrDefault("symbols", "").split(",")) {
                Inst i = Market.find(s);
                if (i != null) res.add(quote(i));
            }
            return Resp.json(200, obj("quoteResponse", obj("result", res, "error", null)));
        }
        if (path.startsWith("/v8/finance/chart/")) return chart(Market.find(path.substring(18)), p);
        if (path.matches("/v1[01]/finance/quoteSummary/.+")) return summary(path.substring(path.indexOf("Summary/") + 8), p.getOrDefault("modules", ""));
        if (path.equals("/v1/finance/search")) return search(p);
        if (path.equals("/v1/finance/screener/predefined/saved")) return screener(p);
        return Resp.notFound();
    }

    /** yahoo-finance127.p.rapidapi.com */
    static Resp rapid(String path, Map<String, String> p) {
        if (path.startsWith("/multi-quote/")) {
            Map<String, Object> res = obj();
            for (String s : path.substring(13).split(",")) {
                Inst i = Market.find(s);
                if (i != null) res.put(i.symbol, quote(i));
            }
            return Resp.json(200, res);
        }
        if (path.startsWith("/price/")) {
            Inst i = Market.find(path.substring(7));
            if (i == null) return Resp.json(404, obj("message", "Symbol not found"));
            return Resp.json(200, quote(i));
        }
        if (path.equals("/market/v2/get-movers")) {
            String region = p.getOrDefault("region", "US");
            int count = Integer.parseInt(p.getOrDefault("count", "6"));
            List<Object> blocks = new ArrayList<>();
            for (String id : new String[] {"day_gainers", "day_losers", "most_actives"}) {
                List<Object> quotes = new ArrayList<>();
                for (Inst i : screen(id, i -> i.ex.region.equals(region), count)) {
                    quotes.add(obj("language", "en-US", "region", region, "quoteType", "EQUITY", "exchange", i.ex.code,
                            "fullExchangeName", i.ex.name, "symbol", i.symbol));
                }
                blocks.add(obj("id", id, "title", title(id), "canonicalName", id.toUpperCase(), "count", quotes.size(), "quotes", quotes));
            }
            return Resp.json(200, obj("finance", obj("result", blocks, "error", null)));
        }
        return Resp.json(404, obj("message", "Endpoint '" + path + "' does not exist"));
    }

    /** in.finance.yahoo.com: whether the Indian market is open at the stand-in's clock. */
    static Resp marketTime(String path) {
        if (!path.endsWith("/finance.market-time")) return Resp.notFound();
        Exch e = Market.EXCH.get("NSI");
        ZonedDateTime now = Market.NOW.withZoneSameInstant(e.zone);
        LocalTime t = now.toLocalTime();
        boolean day = !Market.weekend(now.toLocalDate());
        String status = "YFT_MARKET_CLOSED", msg = "Indian markets closed";
        if (day && t.isBefore(e.open)) {
            status = "YFT_MARKET_WILL_OPEN";
            msg = "Indian markets open in " + span(t, e.open);
        } else if (day && t.isBefore(e.close)) {
            status = "YFT_MARKET_WILL_CLOSE";
            msg = "Indian markets close in " + span(t, e.close);
        }
        return Resp.json(200, obj("meta", obj("url", path), "data", obj("status", status, "message", msg,
                "time", now.toOffsetDateTime().toString(), "timezone", List.of(obj("short_name", "IST", "gmtoffset", 19800)))));
    }

    private static String span(LocalTime from, LocalTime to) {
        long m = java.time.Duration.between(from, to).toMinutes();
        return (m >= 60 ? m / 60 + " hrs " : "") + m % 60 + " mins";
    }

    /** www.google.com/finance/info?q=NSE:CODE,BOM:CODE_OR_SCRIP: a JSON array after a "// " prefix. */
    static Resp googleInfo(String path, Map<String, String> p) {
        if (!path.equals("/finance/info")) return Resp.notFound();
        List<Object> res = new ArrayList<>();
        for (String s : p.getOrDefault("q", "").split(",")) {
            Inst i = byExchangeCode(s);
            if (i == null) continue;
            Quote q = Market.quote(i);
            int d = i.dec();
            res.add(obj("id", i.scrip, "t", i.code(), "e", i.ex.code.equals("NSI") ? "NSE" : "BOM", "l", fmt(q.price, d, true),
                    "l_fix", fmt(q.price, d, false), "lt", DateTimeFormatter.ofPattern("MMM d, h:mma 'GMT+5:30'", Locale.US)
                            .format(Instant.ofEpochSecond(q.time).atZone(i.ex.zone)), "c", (q.chg >= 0 ? "+" : "") + fmt(q.chg, d, false),
                    "c_fix", fmt(q.chg, d, false), "cp", fmt(q.pct, 2, false), "cp_fix", fmt(q.pct, 2, false),
                    "pcls_fix", fmt(q.prev, d, false), "name", i.name, "type", "Company", "op", fmt(q.open, d, true),
                    "hi", fmt(q.high, d, true), "lo", fmt(q.low, d, true), "vo", big(q.vol), "avvo", big(q.avg3m),
                    "hi52", fmt(q.hi52, d, true), "lo52", fmt(q.lo52, d, true), "mc", big(q.price * i.shares),
                    "pe", i.co == null ? "" : fmt(q.price / eps(i), 2, false), "eps", i.co == null ? "" : fmt(eps(i), 2, false),
                    "shares", big(i.shares)));
        }
        return new Resp(200, "text/javascript; charset=utf-8", ("\n// " + Json.write(res)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** "NSE:CODE" is the NSE listing, "BOM:CODE" or "BOM:SCRIP" the BSE listing. */
    static Inst byExchangeCode(String s) {
        String[] a = s.trim().split(":", 2);
        if (a.length < 2) return null;
        if (a[0].equalsIgnoreCase("NSE")) return Market.find(a[1] + ".NS");
        if (!a[0].equalsIgnoreCase("BOM")) return null;
        Inst i = Market.find(a[1] + ".BO");
        return i != null ? i : Market.byScrip(a[1]);
    }

    // ---- quotes

    static Map<String, Object> rf(double raw, String fmt) { return obj("raw", raw, "fmt", fmt); }

    static Map<String, Object> rf(long raw, String fmt) { return obj("raw", raw, "fmt", fmt); }

    private static Map<String, Object> px(Inst i, double v) { return rf(v, fmt(v, i.dec(), !"C".equals(i.type))); }

    private static Map<String, Object> n(double v) { return rf(Math.round(v), big(v)); }

    private static Map<String, Object> ratio(double v) { return rf(Market.round(v, 4), fmt(v, 2, false)); }

    private static Map<String, Object> part(double v) { return rf(Market.round(v, 4), pct(v * 100)); }

    private static Map<String, Object> date(LocalDate d) { return rf(d.atStartOfDay(ZoneOffset.UTC).toEpochSecond(), d.toString()); }

    private static String time(Inst i, long t) {
        return DateTimeFormatter.ofPattern("h:mma z", Locale.US).format(Instant.ofEpochSecond(t).atZone(i.ex.zone));
    }

    /** A v7 quote; also each member of the RapidAPI multi-quote and its price answer. */
    static Map<String, Object> quote(Inst i) {
        Quote q = Market.quote(i);
        Map<String, Object> m = obj("language", "en-US", "region", "US", "quoteType", i.typeName(), "currency", i.currency(),
                "exchange", i.ex.code, "shortName", i.name, "longName", i.name, "fullExchangeName", i.ex.name,
                "marketState", "CLOSED", "exchangeTimezoneName", i.ex.zone.getId());
        m.putAll(price(i, q));
        m.put("regularMarketTime", rf(q.time, time(i, q.time)));
        m.put("fiftyTwoWeekHigh", px(i, q.hi52));
        m.put("fiftyTwoWeekLow", px(i, q.lo52));
        m.put("averageDailyVolume3Month", n(q.avg3m));
        if (i.co != null) {
            m.put("trailingPE", ratio(q.price / eps(i)));
            m.put("epsTrailingTwelveMonths", ratio(eps(i)));
            m.put("trailingEps", ratio(eps(i)));
        }
        m.put("symbol", i.symbol);
        return m;
    }

    /** The fields of the quoteSummary price module; regularMarketTime is bare seconds there. */
    private static Map<String, Object> price(Inst i, Quote q) {
        Map<String, Object> m = obj("regularMarketPrice", px(i, q.price), "regularMarketChange", rf(q.chg, fmt(q.chg, i.dec(), false)),
                "regularMarketChangePercent", rf(q.pct, pct(q.pct)), "regularMarketTime", q.time,
                "regularMarketOpen", px(i, q.open), "regularMarketDayHigh", px(i, q.high), "regularMarketDayLow", px(i, q.low),
                "regularMarketPreviousClose", px(i, q.prev), "regularMarketVolume", n(q.vol));
        if (i.co != null) m.put("marketCap", n(q.price * i.shares));
        return m;
    }

    // ---- chart

    static Resp chart(Inst i, Map<String, String> p) {
        if (i == null) return Resp.json(404, obj("chart", obj("result", null, "error", obj("code", "Not Found",
                "description", "No data found, symbol may be delisted"))));
        // Only range and interval are read here, so period1 and period2, which Yahoo's chart
        // service accepts in place of range, are ignored and such a request gets the default
        // one-month range.
        String range = p.getOrDefault("range", "1mo"), interval = p.getOrDefault("interval", "1d");
        List<Object> t = new ArrayList<>(), o = new ArrayList<>(), h = new ArrayList<>(), l = new ArrayList<>(), c = new ArrayList<>(), v = new ArrayList<>();
        for (Market.Bar b : Market.bars(i, range, interval)) {
            t.add(b.t); o.add(b.o); h.add(b.h); l.add(b.l); c.add(b.c); v.add(b.v);
        }
        Quote q = Market.quote(i);
        Map<String, Object> meta = obj("currency", i.currency(), "symbol", i.symbol, "exchangeName", i.ex.code,
                "instrumentType", i.typeName(), "regularMarketTime", q.time, "regularMarketPrice", q.price,
                "previousClose", q.prev, "exchangeTimezoneName", i.ex.zone.getId(), "dataGranularity", interval, "range", range);
        return Resp.json(200, obj("chart", obj("result", List.of(obj("meta", meta, "timestamp", t,
                "indicators", obj("quote", List.of(obj("open", o, "high", h, "low", l, "close", c, "volume", v))))), "error", null)));
    }

    // ---- quoteSummary

    static Resp summary(String sym, String modules) {
        Inst i = Market.find(sym);
        if (i == null) return Resp.json(404, obj("quoteSummary", obj("result", null, "error", obj("code", "Not Found",
                "description", "Quote not found for ticker symbol: " + sym))));
        Map<String, Object> r = obj();
        for (String m : modules.split(",")) {
            Object v = module(i, m.trim());
            if (v != null) r.put(m.trim(), v);
        }
        return Resp.json(200, obj("quoteSummary", obj("result", List.of(r), "error", null)));
    }

    private static Object module(Inst i, String m) {
        Quote q = Market.quote(i);
        Company c = i.co;
        switch (m) {
            case "price": {
                Map<String, Object> p = obj("maxAge", 1, "symbol", i.symbol, "shortName", i.name, "longName", i.name,
                        "exchange", i.ex.code, "exchangeName", i.ex.name, "quoteType", i.typeName(), "currency", i.currency());
                p.putAll(price(i, q));
                return p;
            }
            case "summaryDetail": {
                double tick = "C".equals(i.type) ? 0.0001 : 0.05;
                // bid and ask are fixed one tick either side of the last price in this stub, not
                // the live quotes Yahoo gives.
                Map<String, Object> s = obj("maxAge", 1, "previousClose", px(i, q.prev), "open", px(i, q.open),
                        "dayLow", px(i, q.low), "dayHigh", px(i, q.high), "bid", px(i, q.price - tick), "ask", px(i, q.price + tick),
                        "volume", n(q.vol), "averageVolume", n(q.avg3m), "averageVolume10days", n(q.avg10d),
                        "fiftyTwoWeekLow", px(i, q.lo52), "fiftyTwoWeekHigh", px(i, q.hi52),
                        "fiftyDayAverage", px(i, q.avg50), "twoHundredDayAverage", px(i, q.avg200), "currency", i.currency());
                if (c != null) {
                    double eps = eps(i), rate = dividends(i, 1), pe = q.price / eps;
                    s.putAll(obj("marketCap", n(q.price * i.shares), "trailingPE", ratio(pe), "forwardPE", ratio(pe / (1 + c.growth)),
                            "priceToSalesTrailing12Months", ratio(q.price * i.shares / ttm(i)),
                            "dividendRate", ratio(rate), "dividendYield", part(rate / q.price),
                            "trailingAnnualDividendRate", ratio(rate), "trailingAnnualDividendYield", part(rate / q.price),
                            "fiveYearAvgDividendYield", ratio(dividends(i, 5) / 5 / q.price * 100), "payoutRatio", part(rate / eps)));
                }
                return s;
            }
            case "secFilings":
                // Always an empty list of filings here, unlike Yahoo, which lists a company's SEC
                // filings.
                return obj("filings", List.of(), "maxAge", 86400);
        }
        if (c == null) return null;
        switch (m) {
            case "assetProfile": {
                List<Object> officers = new ArrayList<>();
                for (String o : c.officers.split(";")) {
                    String[] a = o.split("\\|");
                    officers.add(obj("maxAge", 1, "name", a[0], "age", Integer.parseInt(a[2]),
                            "title", a[1], "yearBorn", Market.NOW.getYear() - Integer.parseInt(a[2])));
                }
                return obj("industry", c.industry, "sector", c.sector, "website", c.website, "fullTimeEmployees", c.employees,
                        "longBusinessSummary", c.summary, "companyOfficers", officers, "maxAge", 86400);
            }
            case "incomeStatementHistory": return statements(i, "incomeStatementHistory", false);
            case "incomeStatementHistoryQuarterly": return statements(i, "incomeStatementHistory", true);
            case "cashflowStatementHistory": return statements(i, "cashflowStatements", false);
            case "cashflowStatementHistoryQuarterly": return statements(i, "cashflowStatements", true);
            case "balanceSheetHistory": return statements(i, "balanceSheetStatements", false);
            case "balanceSheetHistoryQuarterly": return statements(i, "balanceSheetStatements", true);
            case "defaultKeyStatistics": {
                double r = ttm(i), ni = r * c.net, eq = 0.58 * annual(i), cash = 0.15 * annual(i), debt = 0.29 * annual(i);
                double mcap = q.price * i.shares, ev = mcap + debt - cash, pe = q.price / eps(i);
                double ins = 0.3 + 0.3 * frac(i, 1), inst = 0.15 + 0.3 * frac(i, 2), sh = "IN".equals(i.ex.region) ? 0 : i.shares * 0.02 * frac(i, 3);
                Quote sp = Market.quote(Market.find("^GSPC"));
                return obj("maxAge", 1, "enterpriseValue", n(ev), "forwardPE", ratio(pe / (1 + c.growth)), "profitMargins", part(c.net),
                        "floatShares", n(i.shares * (1 - ins)), "sharesOutstanding", n(i.shares), "sharesShort", n(sh),
                        "sharesShortPriorMonth", n(sh * 0.95), "heldPercentInsiders", part(ins), "heldPercentInstitutions", part(inst),
                        "shortRatio", ratio(sh / Math.max(1, q.avg3m)), "shortPercentOfFloat", part(sh / (i.shares * (1 - ins))),
                        "beta", ratio(0.6 + i.volatility / 3), "bookValue", ratio(eq / i.shares), "priceToBook", ratio(mcap / eq),
                        "lastFiscalYearEnd", date(ends(i, false).get(0)), "nextFiscalYearEnd", date(ends(i, false).get(0).plusYears(1)),
                        "mostRecentQuarter", date(ends(i, true).get(0)), "earningsQuarterlyGrowth", part(c.growth),
                        "revenueQuarterlyGrowth", part(c.growth), "netIncomeToCommon", n(ni), "trailingEps", ratio(eps(i)),
                        "forwardEps", ratio(eps(i) * (1 + c.growth)), "pegRatio", ratio(pe / (c.growth * 100)),
                        "lastSplitFactor", null, "lastSplitDate", obj(),
                        "enterpriseToRevenue", ratio(ev / r), "enterpriseToEbitda", ratio(ev / ebitda(i)),
                        "52WeekChange", part(q.ch52), "SandP52WeekChange", part(sp.ch52), "lastDividendValue", ratio(lastDividend(i)));
            }
            case "financialData": {
                double r = ttm(i), a = annual(i), op = r * c.net / 0.75 + 0.005 * r;
                double opcf = r * c.net + 0.04 * r, fcf = opcf - 0.06 * r, target = q.avg200 * (1 + c.growth);
                return obj("maxAge", 86400, "currentPrice", px(i, q.price), "targetHighPrice", px(i, target * 1.2),
                        "targetLowPrice", px(i, target * 0.8), "targetMeanPrice", px(i, target), "targetMedianPrice", px(i, target),
                        "recommendationMean", ratio(target > q.price ? 2.1 : 2.9), "recommendationKey", target > q.price ? "buy" : "hold",
                        "totalCash", n(0.15 * a), "totalCashPerShare", ratio(0.15 * a / i.shares), "ebitda", n(ebitda(i)),
                        "totalDebt", n(0.29 * a), "quickRatio", ratio(0.27 / 0.21), "currentRatio", ratio(0.39 / 0.21),
                        "totalRevenue", n(r), "debtToEquity", ratio(0.29 / 0.58 * 100), "revenuePerShare", ratio(r / i.shares),
                        "returnOnAssets", part(r * c.net / (1.10 * a)), "returnOnEquity", part(r * c.net / (0.58 * a)),
                        "grossProfits", n(r * c.gross), "freeCashflow", n(fcf), "operatingCashflow", n(opcf),
                        "earningsGrowth", part(c.growth), "revenueGrowth", part(c.growth), "grossMargins", part(c.gross),
                        "ebitdaMargins", part(ebitda(i) / r), "operatingMargins", part(op / r), "financialCurrency", i.currency());
            }
            case "calendarEvents": {
                LocalDate next = ends(i, true).get(0).plusMonths(4).plusDays(14);
                String[] d = lastDividendRow(i);
                double e = eps(i) / 4 * (1 + c.growth / 4), rq = ttm(i) / 4 * (1 + c.growth / 4);
                return obj("maxAge", 1, "earnings", obj("earningsDate", List.of(date(next)), "earningsAverage", ratio(e),
                        "earningsLow", ratio(e * 0.9), "earningsHigh", ratio(e * 1.1), "revenueAverage", n(rq),
                        "revenueLow", n(rq * 0.95), "revenueHigh", n(rq * 1.05)),
                        "exDividendDate", d == null ? obj() : date(LocalDate.parse(d[2])), "dividendDate", d == null ? obj() : date(LocalDate.parse(d[3])));
            }
        }
        return null;
    }

    /** A number in [0, 1) that stays the same for a company and a use. */
    private static double frac(Inst i, int k) { return new java.util.Random(i.code().hashCode() + k).nextDouble(); }

    // ---- fundamentals: the company's latest annual revenue grows by its growth rate each year

    static double eps(Inst i) { return ttm(i) * i.co.net / i.shares; }

    /** Fiscal year ends (March in India, December elsewhere) or quarter ends, newest first, each reported before the last day. */
    static List<LocalDate> ends(Inst i, boolean quarterly) {
        LocalDate d = Market.lastDay().minusDays(quarterly ? 45 : 60).withDayOfMonth(1);
        int fy = "IN".equals(i.ex.region) ? 3 : 12;
        while (quarterly ? d.getMonthValue() % 3 != 0 : d.getMonthValue() != fy) d = d.minusMonths(1);
        List<LocalDate> l = new ArrayList<>();
        for (int k = 0; k < 4; k++) {
            LocalDate e = d.minusMonths(quarterly ? 3L * k : 12L * k);
            l.add(e.withDayOfMonth(e.lengthOfMonth()));
        }
        return l;
    }

    /** Revenue of the year (or quarter) ending on that day. */
    static double revenue(Inst i, LocalDate end, boolean quarterly) {
        double years = java.time.temporal.ChronoUnit.DAYS.between(ends(i, false).get(0), end) / 365.25;
        double r = i.co.revenue * Math.pow(1 + i.co.growth, years);
        return quarterly ? r / 4 * (1 + 0.04 * Math.sin(end.getMonthValue())) : r;
    }

    private static double ttm(Inst i) {
        double s = 0;
        for (LocalDate e : ends(i, true)) s += revenue(i, e, true);
        return s;
    }

    /** Annual revenue at the latest quarter end: the scale of the latest balance sheet. */
    private static double annual(Inst i) { return revenue(i, ends(i, true).get(0), false); }

    private static double ebitda(Inst i) { double r = ttm(i); return r * i.co.net / 0.75 + 0.055 * r; }

    private static Map<String, Object> statements(Inst i, String key, boolean quarterly) {
        List<Object> l = new ArrayList<>();
        for (LocalDate e : ends(i, quarterly)) {
            double r = revenue(i, e, quarterly), a = revenue(i, e, false), ni = r * i.co.net;
            if (key.startsWith("income")) {
                double pbt = ni / 0.75, interest = 0.015 * r, other = 0.01 * r, ebit = pbt + interest, op = ebit - other, gp = r * i.co.gross, opex = gp - op;
                l.add(obj("maxAge", 1, "endDate", date(e), "totalRevenue", n(r), "costOfRevenue", n(r - gp), "grossProfit", n(gp),
                        "researchDevelopment", n(0.2 * opex), "sellingGeneralAdministrative", n(0.6 * opex), "nonRecurring", obj(),
                        "otherOperatingExpenses", n(0.2 * opex), "totalOperatingExpenses", n(r - op), "operatingIncome", n(op),
                        "totalOtherIncomeExpenseNet", n(other - interest), "ebit", n(ebit), "interestExpense", n(-interest),
                        "incomeBeforeTax", n(pbt), "incomeTaxExpense", n(pbt - ni), "minorityInterest", obj(),
                        "netIncomeFromContinuingOps", n(ni), "discontinuedOperations", obj(), "extraordinaryItems", obj(),
                        "effectOfAccountingCharges", obj(), "otherItems", obj(), "netIncome", n(ni),
                        "netIncomeApplicableToCommonShares", n(ni)));
            } else if (key.startsWith("balance")) {
                l.add(obj("maxAge", 1, "endDate", date(e), "cash", n(0.10 * a), "shortTermInvestments", n(0.05 * a),
                        "netReceivables", n(0.12 * a), "inventory", n(0.09 * a), "otherCurrentAssets", n(0.03 * a),
                        "totalCurrentAssets", n(0.39 * a), "longTermInvestments", n(0.08 * a), "propertyPlantEquipment", n(0.55 * a),
                        "goodWill", n(0.04 * a), "intangibleAssets", n(0.03 * a), "deferredLongTermAssetCharges", n(0.01 * a),
                        "totalAssets", n(1.10 * a), "accountsPayable", n(0.11 * a), "shortLongTermDebt", n(0.04 * a),
                        "otherCurrentLiab", n(0.06 * a), "totalCurrentLiabilities", n(0.21 * a), "longTermDebt", n(0.25 * a),
                        "otherLiab", n(0.03 * a), "deferredLongTermLiab", n(0.02 * a), "minorityInterest", n(0.01 * a),
                        "totalLiab", n(0.52 * a), "commonStock", n(0.02 * a), "retainedEarnings", n(0.48 * a), "treasuryStock", obj(),
                        "capitalSurplus", n(0.08 * a), "totalStockholderEquity", n(0.58 * a), "netTangibleAssets", n(0.51 * a)));
            } else {
                double ops = ni + 0.04 * r - 0.01 * r - 0.008 * r + 0.004 * r, inv = -0.06 * r - 0.015 * r + 0.003 * r;
                double paid = -Math.min(0.3 * ni, dividends(i, 1) * i.shares * (quarterly ? 0.25 : 1)), fin = paid + 0.01 * r - 0.004 * r;
                l.add(obj("maxAge", 1, "endDate", date(e), "netIncome", n(ni), "depreciation", n(0.04 * r),
                        "changeToAccountReceivables", n(-0.01 * r), "changeToInventory", n(-0.008 * r),
                        "changeToOperatingActivities", n(0.004 * r), "totalCashFromOperatingActivities", n(ops),
                        "capitalExpenditures", n(-0.06 * r), "investments", n(-0.015 * r),
                        "totalCashflowsFromInvestingActivities", n(inv), "dividendsPaid", n(paid), "netBorrowings", n(0.01 * r),
                        "otherCashflowsFromFinancingActivities", n(-0.004 * r), "totalCashFromFinancingActivities", n(fin),
                        "effectOfExchangeRate", n(0.001 * r), "changeInCash", n(ops + inv + fin + 0.001 * r)));
            }
        }
        return obj(key, l, "maxAge", 86400);
    }

    // ---- dividends (dividends.csv: code,type,exDate,payDate,amount)

    /** Sum of the dividends gone ex in the last given years. */
    static double dividends(Inst i, int years) {
        LocalDate from = Market.lastDay().minusYears(years);
        double s = 0;
        for (String[] d : Market.DIVIDENDS) {
            if (d[0].equals(i.code()) && LocalDate.parse(d[2]).isAfter(from)) s += Double.parseDouble(d[4]);
        }
        return s;
    }

    private static String[] lastDividendRow(Inst i) {
        String[] last = null;
        for (String[] d : Market.DIVIDENDS) if (d[0].equals(i.code()) && (last == null || d[2].compareTo(last[2]) > 0)) last = d;
        return last;
    }

    private static double lastDividend(Inst i) {
        String[] d = lastDividendRow(i);
        return d == null ? 0 : Double.parseDouble(d[4]);
    }

    // ---- search and screeners

    static Resp search(Map<String, String> p) {
        String query = p.getOrDefault("q", "").trim().toUpperCase();
        int max = Integer.parseInt(p.getOrDefault("quotesCount", "6")), maxNews = Integer.parseInt(p.getOrDefault("newsCount", "0"));
        List<Inst> hits = new ArrayList<>();
        for (Inst i : Market.INST.values()) {
            if (!query.isEmpty() && (i.symbol.toUpperCase().startsWith(query) || i.name.toUpperCase().contains(query))) hits.add(i);
        }
        hits.sort(Comparator.comparingInt((Inst i) -> i.code().equalsIgnoreCase(query) ? 0 : i.symbol.toUpperCase().startsWith(query) ? 1 : 2)
                .thenComparing(i -> i.symbol));
        List<Object> quotes = new ArrayList<>(), news = new ArrayList<>();
        for (Inst i : hits.subList(0, Math.min(max, hits.size()))) {
            Map<String, Object> m = obj("exchange", i.ex.code, "shortname", i.name, "quoteType", i.typeName(), "symbol", i.symbol,
                    "index", "quotes", "typeDisp", i.typeName().charAt(0) + i.typeName().substring(1).toLowerCase(),
                    "longname", i.name, "exchDisp", i.ex.name, "isYahooFinance", true);
            if (i.co != null) { m.put("sector", i.co.sector); m.put("industry", i.co.industry); }
            quotes.add(m);
        }
        for (String[] n : Pages.news(query, null)) {
            if (news.size() < maxNews) news.add(obj("uuid", n[0], "title", n[5], "publisher", n[4], "link", Pages.link(n),
                    "providerPublishTime", Instant.parse(n[1]).getEpochSecond(), "type", "STORY"));
        }
        return Resp.json(200, obj("explains", List.of(), "count", quotes.size() + news.size(), "quotes", quotes, "news", news,
                "nav", List.of(), "lists", List.of(), "totalTime", 1));
    }

    private static String title(String id) {
        switch (id) {
            case "day_gainers": return "Day Gainers";
            case "day_losers": return "Day Losers";
            case "most_actives": return "Most Actives";
            case "undervalued_large_caps": return "Undervalued Large Caps";
            default: return "Small Cap Gainers";
        }
    }

    /** Market capitalisation in US dollars, at the rate of the USD pair of the listing currency. */
    private static double usdCap(Inst i) {
        Inst fx = Market.find("USD" + i.currency() + "=X");
        return Market.quote(i).price * i.shares / (fx == null ? 1 : Market.quote(fx).price);
    }

    /** The equities a predefined screener picks, in its order; null for an unknown screener. */
    static List<Inst> screen(String id, Predicate<Inst> among, int count) {
        List<Inst> l = new ArrayList<>();
        List<Double> caps = new ArrayList<>();
        for (Inst i : Market.equities()) caps.add(usdCap(i));
        caps.sort(null);
        double median = caps.isEmpty() ? 0 : caps.get(caps.size() / 2);
        Comparator<Inst> up = Comparator.comparingDouble(i -> Market.quote(i).pct);
        Comparator<Inst> order;
        Predicate<Inst> keep;
        switch (id) {
            case "day_gainers": keep = i -> Market.quote(i).pct > 0; order = up.reversed(); break;
            case "day_losers": keep = i -> Market.quote(i).pct < 0; order = up; break;
            case "most_actives": keep = i -> true; order = Comparator.comparingLong((Inst i) -> Market.quote(i).vol).reversed(); break;
            case "undervalued_large_caps": {
                keep = i -> usdCap(i) >= median;
                order = Comparator.comparingDouble(i -> Market.quote(i).price / eps(i));
                break;
            }
            case "small_cap_gainers": {
                keep = i -> usdCap(i) < median && Market.quote(i).pct > 0;
                order = up.reversed();
                break;
            }
            default: return null;
        }
        for (Inst i : Market.equities()) if (among.test(i) && keep.test(i)) l.add(i);
        l.sort(order);
        return l.subList(0, Math.min(count, l.size()));
    }

    static Resp screener(Map<String, String> p) {
        String id = p.getOrDefault("scrIds", "");
        int start = Integer.parseInt(p.getOrDefault("start", "0")), count = Integer.parseInt(p.getOrDefault("count", "25"));
        List<Inst> all = screen(id, i -> true, Integer.MAX_VALUE);
        if (all == null) return Resp.json(400, obj("finance", obj("result", null, "error", obj("code", "Bad Request",
                "description", "Invalid predefined screener id: " + id))));
        List<Object> quotes = new ArrayList<>();
        for (Inst i : all.subList(Math.min(start, all.size()), Math.min(start + count, all.size()))) quotes.add(quote(i));
        return Resp.json(200, obj("finance", obj("result", List.of(obj("id", id, "title", title(id), "canonicalName", id.toUpperCase(),
                "start", start, "count", quotes.size(), "total", all.size(), "quotes", quotes)), "error", null)));
    }
}
