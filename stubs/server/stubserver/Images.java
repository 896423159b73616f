// Part of the stand-in server for the app's web services (see StubServer). Stands in for the
// chart.finance.yahoo.com chart images, drawn as PNG from the instrument's price history, and for
// the avatar images of StockTwits users and Twitter accounts (pbs.twimg.com). No text is drawn, so
// no font is needed.
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.Market.Bar;
import stubserver.Market.Inst;
import stubserver.StubServer.Resp;

final class Images {
    private static Resp png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Resp(200, "image/png", out.toByteArray());
    }

    /** chart.finance.yahoo.com/z?s=SYMBOL&t=1d|5d|1m|3m|6m|1y|2y|5y|my&z=s|m|l[&a=v]: a line of the closes over t, volume bars with a=v. */
    static Resp chart(String path, Map<String, String> p) {
        Inst in = Market.find(p.get("s"));
        if (!path.equals("/z") || in == null) return Resp.notFound();
        String t = p.getOrDefault("t", "1d");
        List<Bar> bars = t.equals("1d") ? Market.intraday(in, 1, 5) : t.equals("5d") ? Market.intraday(in, 5, 30)
                : Market.bars(in, t.equals("my") ? "max" : t.replace("m", "mo"), t.matches("2y|5y") ? "1wk" : t.equals("my") ? "1mo" : "1d");
        String z = p.getOrDefault("z", "m");
        int w = z.equals("s") ? 200 : z.equals("l") ? 512 : 400, h = z.equals("s") ? 100 : z.equals("l") ? 288 : 220;
        boolean volume = p.getOrDefault("a", "").contains("v");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        int x0 = 6, y0 = 6, pw = w - 12, ph = (int) ((h - 12) * (volume ? 0.75 : 1)), vh = h - 12 - ph;
        g.setColor(new Color(0xE0E0E0));
        for (int k = 0; k <= 4; k++) {
            g.drawLine(x0, y0 + ph * k / 4, x0 + pw, y0 + ph * k / 4);
            g.drawLine(x0 + pw * k / 4, y0, x0 + pw * k / 4, y0 + ph + vh);
        }
        double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE, vmax = 1;
        for (Bar b : bars) { lo = Math.min(lo, b.c); hi = Math.max(hi, b.c); vmax = Math.max(vmax, b.v); }
        if (hi <= lo) { hi = lo + 1; lo = lo - 1; }
        int n = bars.size();
        Path2D line = new Path2D.Double();
        for (int k = 0; k < n; k++) {
            Bar b = bars.get(k);
            double x = x0 + (n == 1 ? pw / 2.0 : pw * k / (n - 1.0)), y = y0 + ph - (b.c - lo) / (hi - lo) * ph;
            if (k == 0) line.moveTo(x, y); else line.lineTo(x, y);
            if (volume) {
                g.setColor(new Color(0x9D9D93));
                int bh = (int) Math.round(vh * 0.9 * b.v / vmax);
                g.fillRect((int) x, y0 + ph + vh - bh, Math.max(1, pw / Math.max(1, n) - 1), bh);
            }
        }
        boolean up = n == 0 || bars.get(n - 1).c >= bars.get(0).c;
        Path2D fill = (Path2D) line.clone();
        if (n > 0) {
            fill.lineTo(x0 + pw, y0 + ph);
            fill.lineTo(x0, y0 + ph);
            fill.closePath();
        }
        g.setColor(up ? new Color(0xD8EFD8) : new Color(0xF5DADA));
        g.fill(fill);
        g.setColor(up ? new Color(0x1B7F2A) : new Color(0xB3261E));
        g.setStroke(new BasicStroke(1.5f));
        g.draw(line);
        g.setColor(Color.GRAY);
        g.drawRect(x0, y0, pw, ph + vh);
        g.dispose();
        return png(img);
    }

    /** An avatar for the name in the path: a light head and shoulders on a colour of its own. */
    static Resp avatar(String path) {
        // Only paths ending in .png get an image. Any other avatar path gets a 404, including the
        // .jpg paths the real avatar host also serves.
        if (!path.endsWith(".png")) return Resp.notFound();
        int s = path.contains("_bigger") ? 73 : 48;
        BufferedImage img = new BufferedImage(s, s, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Instead of the account's photo, a picture is drawn on every request. Its hue comes from
        // the low 16 bits of the path's hash code, so one path always gets the same colour.
        g.setColor(Color.getHSBColor((path.hashCode() & 0xFFFF) / 65536f, 0.55f, 0.7f));
        g.fillRect(0, 0, s, s);
        g.setColor(new Color(255, 255, 255, 200));
        g.fillOval(s * 3 / 10, s / 6, s * 2 / 5, s * 2 / 5);
        g.fillOval(s / 6, s * 3 / 5, s * 2 / 3, s * 2 / 3);
        g.dispose();
        return png(img);
    }
}
