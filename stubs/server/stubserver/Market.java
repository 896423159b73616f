// Part of the stand-in server for the app's web services (see StubServer): reads the small data set
// in stubs/data (exchanges, instruments, companies, dividends, news, StockTwits messages, tweets) and
// computes from it each instrument's daily and intraday price history and its quote.
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class Market {
    /** The stand-in's clock: a Saturday morning in India, when every market's Friday session is over. */
    static final ZonedDateTime NOW = ZonedDateTime.of(2024, 6, 29, 10, 0, 0, 0, ZoneId.of("Asia/Kolkata"));
    /** Trading days of daily history per instrument (a little over six years). */
    static final int DAYS = 1600;

    static final class Exch { String code, name, region, currency; ZoneId zone; LocalTime open, close; }

    static final class Company { String code, sector, industry, website, summary, officers; int employees; double revenue, growth, gross, net; }

    static final class Bar { long t; LocalDate day; double o, h, l, c; long v; }

    static final class Inst {
        String symbol, name, type, scrip;
        Exch ex;
        double price, volatility;
        long shares;
        Company co;
        List<Bar> hist;

        /** The listing's code without the exchange suffix, shared by the NSE and BSE listings of a company. */
        String code() {
            int i = symbol.indexOf('.');
            return "E".equals(type) && i > 0 ? symbol.substring(0, i) : symbol;
        }

        int dec() { return "C".equals(type) || price < 10 ? 4 : 2; }

        String currency() { return "C".equals(type) ? symbol.substring(3, 6) : ex.currency; }

        String typeName() {
            switch (type) {
                case "E": return "EQUITY";
                case "I": return "INDEX";
                case "C": return "CURRENCY";
                default: return "FUTURE";
            }
        }
    }

    static final class Quote { double price, prev, open, high, low, chg, pct, hi52, lo52, avg50, avg200, ch52; long vol, avg3m, avg10d, time; }

    static final Map<String, Exch> EXCH = new HashMap<>();
    static final Map<String, Inst> INST = new LinkedHashMap<>();
    static final Map<String, Company> COS = new HashMap<>();
    static final List<String[]> DIVIDENDS = csv("dividends.csv"), NEWS = csv("news.csv"),
            TWITS = csv("stocktwits.csv"), TWEETS = csv("tweets.csv");

    static {
        for (String[] r : csv("exchanges.csv")) {
            Exch e = new Exch();
            e.code = r[0]; e.name = r[1]; e.zone = ZoneId.of(r[2]); e.open = LocalTime.parse(r[3]);
            e.close = LocalTime.parse(r[4]); e.region = r[5]; e.currency = r[6];
            EXCH.put(e.code, e);
        }
        for (String[] r : csv("companies.csv")) {
            Company c = new Company();
            c.code = r[0]; c.sector = r[1]; c.industry = r[2]; c.website = r[3]; c.employees = Integer.parseInt(r[4]);
            c.revenue = Double.parseDouble(r[5]) * 1e6; c.growth = Double.parseDouble(r[6]) / 100;
            c.gross = Double.parseDouble(r[7]) / 100; c.net = Double.parseDouble(r[8]) / 100; c.summary = r[9]; c.officers = r[10];
            COS.put(c.code, c);
        }
        for (String[] r : csv("instruments.csv")) {
            Inst i = new Inst();
            i.symbol = r[0]; i.name = r[1]; i.type = r[2]; i.ex = EXCH.get(r[3]); i.scrip = r[4];
            i.price = Double.parseDouble(r[5]); i.volatility = Double.parseDouble(r[6]); i.shares = Long.parseLong(r[7]) * 1_000_000L;
            i.co = COS.get(i.code());
            INST.put(i.symbol.toUpperCase(), i);
        }
    }

    /** Rows of a data file without its header; lines starting with '#' are comments. */
    static List<String[]> csv(String name) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", name), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String[]> rows = new ArrayList<>();
        boolean header = true;
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (header) { header = false; continue; }
            List<String> fields = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            boolean quoted = false;
            for (int k = 0; k < line.length(); k++) {
                char c = line.charAt(k);
                if (quoted) {
                    if (c != '"') sb.append(c);
                    else if (k + 1 < line.length() && line.charAt(k + 1) == '"') sb.append(line.charAt(++k));
                    else quoted = false;
                } else if (c == '"') quoted = true;
                else if (c == ',') { fields.add(sb.toString()); sb.setLength(0); }
                else sb.append(c);
            }
            fields.add(sb.toString());
            rows.add(fields.toArray(new String[0]));
        }
        return rows;
    }

    /** By symbol; "540101.BO" names a BSE listing by its scrip number, as Yahoo allows. */
    static Inst find(String symbol) {
        if (symbol == null) return null;
        String s = symbol.trim().toUpperCase();
        return s.matches("[0-9]{6}\\.BO") ? byScrip(s.substring(0, 6)) : INST.get(s);
    }

    /** The BSE listing with this scrip number. */
    static Inst byScrip(String scrip) {
        for (Inst i : INST.values()) if (scrip.equals(i.scrip) && "BSE".equals(i.ex.code)) return i;
        return null;
    }

    static List<Inst> equities() {
        List<Inst> l = new ArrayList<>();
        for (Inst i : INST.values()) if ("E".equals(i.type)) l.add(i);
        return l;
    }

    static boolean weekend(LocalDate d) { return d.getDayOfWeek().getValue() >= 6; }

    /**
     * Weekends are the only days skipped here, so exchange holidays still get a bar, unlike a real
     * market's history. The last session is the weekday on or before the fixed clock's date, and
     * nothing depends on the real time.
     */
    static LocalDate lastDay() {
        LocalDate d = NOW.toLocalDate();
        while (weekend(d)) d = d.minusDays(1);
        return d;
    }

    /** Daily bars, oldest first, ending on lastDay(): a random walk seeded by the code, ending at the listed price. */
    static List<Bar> history(Inst in) {
        synchronized (in) {
            if (in.hist != null) return in.hist;
            // The prices are invented, not recorded. The seed comes from code(), so the NSE and
            // BSE listings of one company draw the same random numbers. cum is shifted by its last
            // value so that the final close is exactly the listed price.
            Random r = new Random(in.code().hashCode());
            double v = in.volatility / 100, drift = (r.nextDouble() - 0.4) * v / 8;
            double[] cum = new double[DAYS];
            for (int k = 1; k < DAYS; k++) cum[k] = cum[k - 1] + drift + v * r.nextGaussian();
            LocalDate[] days = new LocalDate[DAYS];
            LocalDate d = lastDay();
            for (int k = DAYS - 1; k >= 0; k--) {
                days[k] = d;
                do d = d.minusDays(1); while (weekend(d));
            }
            double base = "E".equals(in.type) ? in.shares / 400.0 : "I".equals(in.type) ? 3e8 : "F".equals(in.type) ? 1.5e5 : 0;
            int dec = in.dec();
            List<Bar> h = new ArrayList<>();
            double prev = 0;
            for (int k = 0; k < DAYS; k++) {
                Bar b = new Bar();
                b.day = days[k];
                b.t = days[k].atTime(in.ex.open).atZone(in.ex.zone).toEpochSecond();
                b.c = round(in.price * Math.exp(cum[k] - cum[DAYS - 1]), dec);
                b.o = k == 0 ? b.c : round(prev * Math.exp(v / 4 * r.nextGaussian()), dec);
                b.h = round(Math.max(b.o, b.c) * (1 + v / 3 * Math.abs(r.nextGaussian())), dec);
                b.l = round(Math.min(b.o, b.c) * (1 - v / 3 * Math.abs(r.nextGaussian())), dec);
                b.v = Math.round(base * Math.exp(0.35 * r.nextGaussian()));
                prev = b.c;
                h.add(b);
            }
            return in.hist = h;
        }
    }

    /** Bars of the given minutes over the sessions of the last days, each a bridge from the day's open to its close. */
    static List<Bar> intraday(Inst in, int days, int minutes) {
        List<Bar> h = history(in), out = new ArrayList<>();
        int dec = in.dec();
        int n = Math.max(1, (int) (Duration.between(in.ex.open, in.ex.close).toMinutes() / minutes));
        for (Bar d : h.subList(h.size() - days, h.size())) {
            // Intraday bars are made up from the daily bar rather than recorded. The seed joins
            // the code with the epoch day, so a repeated request for the same day gives identical
            // bars.
            Random r = new Random(in.code().hashCode() * 31L + d.day.toEpochDay());
            double[] w = new double[n + 1];
            for (int k = 1; k <= n; k++) w[k] = w[k - 1] + r.nextGaussian();
            // The bridge is scaled so that the path just reaches the day's high or low.
            double amp = Double.MAX_VALUE, last = d.o;
            for (int k = 1; k < n; k++) {
                double x = w[k] - w[n] * k / n, base = d.o + (d.c - d.o) * k / n;
                if (x != 0) amp = Math.min(amp, ((x > 0 ? d.h : d.l) - base) / x);
            }
            for (int k = 1; k <= n; k++) {
                Bar b = new Bar();
                b.day = d.day;
                b.t = d.t + (k - 1) * minutes * 60L;
                b.o = last;
                b.c = last = round(d.o + (d.c - d.o) * k / n + (n == 1 ? 0 : (w[k] - w[n] * k / n) * amp), dec);
                b.h = Math.max(b.o, b.c);
                b.l = Math.min(b.o, b.c);
                b.v = Math.round(d.v / n * (0.5 + r.nextDouble()));
                out.add(b);
            }
        }
        return out;
    }

    /** The bars of a Yahoo chart range ("1d", "5d", "1mo".."10y", "ytd", "max") at an interval ("2m".."1h", "1d", "1wk", "1mo"). */
    static List<Bar> bars(Inst in, String range, String interval) {
        List<Bar> h = history(in), d = new ArrayList<>();
        LocalDate last = h.get(h.size() - 1).day;
        int num = range.replaceAll("\\D", "").isEmpty() ? 1 : Integer.parseInt(range.replaceAll("\\D", ""));
        LocalDate from = range.endsWith("mo") ? last.minusMonths(num) : range.endsWith("y") ? last.minusYears(num)
                : range.equals("ytd") ? LocalDate.of(last.getYear(), 1, 1).minusDays(1) : range.equals("max") ? LocalDate.MIN
                : h.get(Math.max(0, h.size() - 1 - num)).day;
        for (Bar b : h) if (b.day.isAfter(from)) d.add(b);
        int minutes = interval.matches("\\d+m") ? Integer.parseInt(interval.replace("m", ""))
                : interval.matches("\\d+h") ? 60 * Integer.parseInt(interval.replace("h", "")) : 0;
        if (minutes > 0) return intraday(in, Math.min(d.size(), 60), minutes);
        if (interval.equals("1wk") || interval.equals("1mo") || interval.equals("3mo")) {
            List<Bar> g = new ArrayList<>();
            Object key = null;
            Bar cur = null;
            for (Bar b : d) {
                Object k = interval.equals("1wk") ? b.day.with(DayOfWeek.MONDAY) : YearMonth.from(b.day);
                if (interval.equals("3mo")) k = b.day.getYear() * 4 + (b.day.getMonthValue() - 1) / 3;
                if (!k.equals(key)) {
                    key = k;
                    cur = new Bar();
                    cur.day = b.day; cur.t = b.t; cur.o = b.o; cur.h = b.h; cur.l = b.l; cur.c = b.c; cur.v = b.v;
                    g.add(cur);
                } else {
                    cur.h = Math.max(cur.h, b.h); cur.l = Math.min(cur.l, b.l); cur.c = b.c; cur.v += b.v;
                }
            }
            return g;
        }
        return d;
    }

    /** The quote: the last daily bar, its change from the previous close, and figures over the last year. */
    static Quote quote(Inst in) {
        List<Bar> h = history(in);
        int n = h.size();
        Bar b = h.get(n - 1);
        Quote q = new Quote();
        q.price = b.c; q.prev = h.get(n - 2).c; q.open = b.o; q.high = b.h; q.low = b.l; q.vol = b.v;
        q.chg = round(q.price - q.prev, in.dec());
        q.pct = round(q.chg / q.prev * 100, 4);
        q.hi52 = b.h; q.lo52 = b.l;
        // No holidays are skipped, so 252 weekday bars reach back about 50 calendar weeks, not a
        // full year. hi52, lo52 and ch52 (measured against the close 253 bars back) therefore
        // cover slightly less than a year.
        for (Bar y : h.subList(n - 252, n)) { q.hi52 = Math.max(q.hi52, y.h); q.lo52 = Math.min(q.lo52, y.l); }
        q.ch52 = q.price / h.get(n - 253).c - 1;
        q.avg50 = round(avg(h, n, 50, false), in.dec());
        q.avg200 = round(avg(h, n, 200, false), in.dec());
        q.avg3m = Math.round(avg(h, n, 63, true));
        q.avg10d = Math.round(avg(h, n, 10, true));
        q.time = b.day.atTime(in.ex.close).atZone(in.ex.zone).toEpochSecond();
        return q;
    }

    private static double avg(List<Bar> h, int n, int k, boolean volume) {
        double s = 0;
        for (Bar b : h.subList(n - k, n)) s += volume ? b.v : b.c;
        return s / k;
    }

    static double round(double v, int dec) {
        double p = Math.pow(10, dec);
        return Math.round(v * p) / p;
    }

    /** A JSON number: at most six decimals, no exponent. */
    static String num(double d) {
        return BigDecimal.valueOf(d).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static String fmt(double v, int dec, boolean group) {
        String p = (group ? "#,##0" : "0") + (dec > 0 ? "." + "0".repeat(dec) : "");
        return new DecimalFormat(p, DecimalFormatSymbols.getInstance(Locale.US)).format(v);
    }

    /** Short form of a large number: 1.23k, 4.56M, 7.89B, 1.01T. */
    static String big(double v) {
        double a = Math.abs(v);
        return a >= 1e12 ? fmt(v / 1e12, 2, false) + "T" : a >= 1e9 ? fmt(v / 1e9, 2, false) + "B"
                : a >= 1e6 ? fmt(v / 1e6, 2, false) + "M" : a >= 1e3 ? fmt(v / 1e3, 2, false) + "k" : fmt(v, 0, false);
    }

    static String pct(double v) { return fmt(v, 2, false) + "%"; }
}
