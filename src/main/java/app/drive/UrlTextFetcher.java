/*
 * Opens an HttpURLConnection, reads the whole response body into memory in 8 KB chunks and decodes
 * it as UTF-8. The connection is disconnected afterwards even when reading throws.
 */
package app.drive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the body of a GET request as UTF-8 text.
 */
public class UrlTextFetcher {
    public static String fetchText(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are in milliseconds, 15 s to read and 10 s to connect; when either runs
        // out, an IOException reaches the caller.
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
