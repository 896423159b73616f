// Part of the stand-in server for the app's web services (see StubServer). Stands in for the
// StockTwits symbol streams (api.stocktwits.com) and the Twitter v1.1 user timelines and tweet
// search (api.twitter.com) that the Twitter Kit replacement asks for. Messages and tweets come from
// stubs/data/stocktwits.csv and tweets.csv; pages are cut by the cursor parameters.
package stubserver;

import static stubserver.Json.obj;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Market.Inst;
import stubserver.StubServer.Resp;

final class Social {
    /** Rows whose id (column 0) is above since and at most max, newest first, at most count of them. */
    private static List<String[]> page(List<String[]> rows, Map<String, String> p, String sinceKey, String maxKey, int count) {
        long since = Long.parseLong(p.getOrDefault(sinceKey, "0")), max = Long.parseLong(p.getOrDefault(maxKey, "" + Long.MAX_VALUE));
        List<String[]> l = new ArrayList<>();
        for (String[] r : rows) {
            long id = Long.parseLong(r[0]);
            if (id > since && id <= max) l.add(r);
        }
        l.sort((a, b) -> Long.compare(Long.parseLong(b[0]), Long.parseLong(a[0])));
        return l.subList(0, Math.min(count, l.size()));
    }

    private static int count(Map<String, String> p, String key, int dflt, int most) {
        return Math.max(1, Math.min(most, Integer.parseInt(p.getOrDefault(key, "" + dflt))));
    }

    /** api.stocktwits.com/api/2/streams/symbol/SYMBOL.json[?since=ID|max=ID|limit=N] (stocktwits.csv: id,time,code,username,body). */
    static Resp stocktwits(String path, Map<String, String> p) {
        Matcher m = Pattern.compile("/api/2/streams/symbol/([^/]+)\\.json").matcher(path);
        if (!m.matches()) return Resp.json(404, obj("response", obj("status", 404), "errors", List.of(obj("message", "Page not found"))));
        String code = m.group(1).toUpperCase().replaceAll("\\..*", "");
        Inst inst = null;
        for (Inst i : Market.INST.values()) if (i.code().equals(code) && inst == null) inst = i;
        if (inst == null) return Resp.json(404, obj("response", obj("status", 404), "errors", List.of(obj("message", "Symbol not found"))));
        List<String[]> mine = new ArrayList<>();
        for (String[] r : Market.TWITS) if (r[2].equals(code)) mine.add(r);
        List<String[]> all = page(mine, p, "since", "max", Integer.MAX_VALUE), pg = all.subList(0, Math.min(all.size(), count(p, "limit", 30, 30)));
        List<Object> msgs = new ArrayList<>();
        for (String[] r : pg) {
            String avatar = "avatars.stocktwits.com/production/" + r[3] + "/thumb.png";
            msgs.add(obj("id", Long.parseLong(r[0]), "body", r[4], "created_at", r[1],
                    "user", obj("id", Math.abs((long) r[3].hashCode()), "username", r[3], "name", r[3],
                            "avatar_url", "http://" + avatar, "avatar_url_ssl", "https://" + avatar, "official", false),
                    "source", obj("id", 1, "title", "StockTwits", "url", "https://stocktwits.com"),
                    "symbols", List.of(obj("id", Math.abs((long) code.hashCode()), "symbol", code, "title", inst.name))));
        }
        return Resp.json(200, obj("response", obj("status", 200),
                "symbol", obj("id", Math.abs((long) code.hashCode()), "symbol", code, "title", inst.name),
                "cursor", obj("more", all.size() > pg.size(), "since", pg.isEmpty() ? null : Long.parseLong(pg.get(0)[0]),
                        "max", pg.isEmpty() ? null : Long.parseLong(pg.get(pg.size() - 1)[0])),
                "messages", msgs));
    }

    private static final DateTimeFormatter TWEET_TIME = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss '+0000' yyyy", Locale.US).withZone(ZoneOffset.UTC);

    /** A tweet of tweets.csv (id,time,screen_name,name,text). */
    private static Map<String, Object> tweet(String[] r) {
        List<Object> tags = new ArrayList<>(), cashtags = new ArrayList<>();
        Matcher m = Pattern.compile("([#$])(\\w+)").matcher(r[4]);
        while (m.find()) {
            (m.group(1).equals("#") ? tags : cashtags).add(obj("text", m.group(2), "indices", List.of(m.start(), m.end())));
        }
        String image = "pbs.twimg.com/profile_images/" + r[2] + "_normal.png";
        long uid = Math.abs((long) r[2].hashCode());
        // user_mentions and urls are always empty in this stub, even when the text holds mentions
        // or links, unlike Twitter, which fills these entity lists from the text.
        return obj("created_at", TWEET_TIME.format(Instant.parse(r[1])), "id", Long.parseLong(r[0]), "id_str", r[0], "text", r[4],
                "truncated", false, "entities", obj("hashtags", tags, "symbols", cashtags, "user_mentions", List.of(), "urls", List.of()),
                "user", obj("id", uid, "id_str", "" + uid, "name", r[3], "screen_name", r[2],
                        "profile_image_url", "http://" + image, "profile_image_url_https", "https://" + image, "verified", false),
                "retweet_count", Long.parseLong(r[0]) % 40, "favorite_count", Long.parseLong(r[0]) % 90, "lang", "en");
    }

    /** api.twitter.com/1.1/statuses/user_timeline.json and /1.1/search/tweets.json. */
    static Resp twitter(String path, Map<String, String> p) {
        List<String[]> rows = new ArrayList<>();
        if (path.equals("/1.1/statuses/user_timeline.json")) {
            for (String[] r : Market.TWEETS) if (r[2].equalsIgnoreCase(p.getOrDefault("screen_name", ""))) rows.add(r);
            // Any screen name without rows in tweets.csv gets the 404 error here; Twitter gives
            // that only for an account that does not exist and answers an empty array for an
            // account with no tweets.
            if (rows.isEmpty()) return Resp.json(404, obj("errors", List.of(obj("code", 34, "message", "Sorry, that page does not exist."))));
            List<Object> l = new ArrayList<>();
            for (String[] r : page(rows, p, "since_id", "max_id", count(p, "count", 20, 200))) l.add(tweet(r));
            return Resp.json(200, l);
        }
        if (path.equals("/1.1/search/tweets.json")) {
            // Only a plain substring match on the text, after one leading $ or # is dropped;
            // Twitter's search also applies its query operators, such as OR and from:, which this
            // stub treats as literal text.
            String q = p.getOrDefault("q", "").trim().replaceFirst("^[$#]", "").toLowerCase();
            for (String[] r : Market.TWEETS) if (!q.isEmpty() && r[4].toLowerCase().contains(q)) rows.add(r);
            List<Object> l = new ArrayList<>();
            List<String[]> pg = page(rows, p, "since_id", "max_id", count(p, "count", 15, 100));
            for (String[] r : pg) l.add(tweet(r));
            return Resp.json(200, obj("statuses", l, "search_metadata", obj("count", l.size(), "query", p.getOrDefault("q", ""),
                    "max_id", pg.isEmpty() ? 0 : Long.parseLong(pg.get(0)[0]))));
        }
        return Resp.json(404, obj("errors", List.of(obj("code", 34, "message", "Sorry, that page does not exist."))));
    }
}
