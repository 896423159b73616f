// Stand-in for the web services the app reads (Yahoo Finance, RapidAPI yahoo-finance127, Google
// Finance and Google News, StockTwits, Twitter, indexq.org, proactiveinvestors.co.uk, YQL, BSE
// India, Yahoo chart images), for tests and runs on the host. start() serves them on 127.0.0.1 from
// the data set in stubs/data and installs a java.net.URL handler that sends the http and https
// requests for those hosts to it, over plain http with the service's host kept in the request line
// and the Host header. Every other URL keeps the JDK's own handlers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class StubServer {
    /** The hosts served here. */
    static final Set<String> HOSTS = Set.of("query1.finance.yahoo.com", "query2.finance.yahoo.com",
            "yahoo-finance127.p.rapidapi.com", "in.finance.yahoo.com", "finance.yahoo.com", "uk.finance.yahoo.com",
            "chart.finance.yahoo.com", "query.yahooapis.com", "www.google.com", "news.google.com", "api.stocktwits.com",
            "avatars.stocktwits.com", "api.twitter.com", "pbs.twimg.com", "www.indexq.org", "www.proactiveinvestors.co.uk",
            "www.bseindia.com");

    record Resp(int status, String type, byte[] body) {
        static Resp of(int status, String type, String body) { return new Resp(status, type, body.getBytes(StandardCharsets.UTF_8)); }

        static Resp json(int status, Object o) { return of(status, "application/json; charset=utf-8", Json.write(o)); }

        static Resp notFound() { return of(404, "text/plain; charset=utf-8", "Not found"); }
    }

    private StubServer() {}

    /**
     * Starts the server once per JVM on an ephemeral port of 127.0.0.1, sets the system property
     * stub.server to "127.0.0.1:PORT", points the served hosts at it and returns the port.
     */
    public static synchronized int start() {
        String running = System.getProperty("stub.server");
        if (running != null) return Integer.parseInt(running.substring(running.lastIndexOf(':') + 1));
        Market.INST.size(); // reads the data set now, so that a missing one fails here
        try {
            System.setProperty("java.awt.headless", "true");
            InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            HttpServer server = HttpServer.create(new InetSocketAddress(local, 0), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            int port = server.getAddress().getPort();
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(local, port));
            // URLs made before the factory is set keep the JDK's handlers; new URL(context, spec)
            // of the same protocol reuses the context's handler.
            URL http = new URL("http://127.0.0.1/"), https = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(p -> p.equals("http") ? new Handler(http, http, proxy, 80)
                    : p.equals("https") ? new Handler(https, http, proxy, 443) : null);
            System.setProperty("stub.server", "127.0.0.1:" + port);
            return port;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Opens served hosts as plain http through the server (as an http proxy), everything else with the JDK's handler. */
    private static final class Handler extends URLStreamHandler {
        private final URL jdk, plain;
        private final Proxy proxy;
        private final int port;

        Handler(URL jdk, URL plain, Proxy proxy, int port) {
            this.jdk = jdk;
            this.plain = plain;
            this.proxy = proxy;
            this.port = port;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, null);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            if (!HOSTS.contains(u.getHost().toLowerCase())) {
                URL own = new URL(jdk, u.toExternalForm());
                return p == null ? own.openConnection() : own.openConnection(p);
            }
            // Characters that a URI may not hold (e.g. '^' of index symbols) are escaped.
            StringBuilder file = new StringBuilder();
            for (byte b : u.getFile().getBytes(StandardCharsets.UTF_8)) {
                if (b <= 32 || "\"<>\\^`{|}[]".indexOf(b) >= 0) file.append(String.format("%%%02X", b & 0xFF));
                else file.append((char) b);
            }
            return new URL(plain, "http://" + u.getHost().toLowerCase() + file).openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return port;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            URI u = ex.getRequestURI();
            String host = u.getHost() != null ? u.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            r = route(host.toLowerCase(), u.getPath() == null ? "" : u.getPath(), params(u.getRawQuery()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = Resp.of(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> m = new HashMap<>();
        if (query == null) return m;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static Resp route(String host, String path, Map<String, String> p) {
        switch (host) {
            case "query1.finance.yahoo.com":
            case "query2.finance.yahoo.com": return YahooApi.query(path, p);
            case "yahoo-finance127.p.rapidapi.com": return YahooApi.rapid(path, p);
            case "in.finance.yahoo.com": return YahooApi.marketTime(path);
            case "www.google.com": return YahooApi.googleInfo(path, p);
            case "news.google.com": return Pages.googleNews(path, p);
            case "finance.yahoo.com": return Pages.yahooFinance(path, p);
            case "uk.finance.yahoo.com": return Pages.yahooCategory(path);
            case "www.indexq.org": return Pages.indexq(path);
            case "www.proactiveinvestors.co.uk": return Pages.dividends(path);
            case "query.yahooapis.com": return Pages.yql(path, p);
            case "www.bseindia.com": return Pages.bse(path, p);
            case "api.stocktwits.com": return Social.stocktwits(path, p);
            case "api.twitter.com": return Social.twitter(path, p);
            case "chart.finance.yahoo.com": return Images.chart(path, p);
            case "avatars.stocktwits.com":
            case "pbs.twimg.com": return Images.avatar(path);
            default: return Resp.notFound();
        }
    }
}
