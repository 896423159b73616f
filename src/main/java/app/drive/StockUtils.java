package app.drive;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.telderix.mobile.sei.MyApplication;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Number and date formats, symbol conversions and theme helpers shared by the screens.
 * Symbols are kept in the Yahoo form: "XXX.NS" (NSE), "XXX.BO" (BSE), "^BSESN" (index).
 */
public class StockUtils {
    private static final DecimalFormatSymbols US = DecimalFormatSymbols.getInstance(Locale.US);
    public static final DecimalFormat quantityFormat = new DecimalFormat("#,##0", US);
    public static final DecimalFormat priceFormat = new DecimalFormat("#,##0.000", US);
    public static final DecimalFormat currencyFormat = new DecimalFormat("#,##0.00", US);
    public static final DecimalFormat amountFormat = new DecimalFormat("#,##0.00", US);
    public static final DecimalFormat gainLossFormat = new DecimalFormat("+#,##0.00;-#,##0.00", US);
    public static final DecimalFormat percentFormat = new DecimalFormat("#,##0.00%", US);
    public static final DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

    public static boolean isBlank(EditText input) {
        return input.getText().toString().trim().isEmpty();
    }

    /** The dark theme is on ("screen_theme" setting). */
    public static boolean isNightMode() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getBoolean("screen_theme", false);
    }

    public static void applyTheme(Activity activity) {
        AppCompatDelegate.setDefaultNightMode(isNightMode() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** Image loading in a list is never held during a fling. */
    public static boolean isScrollingLocked() {
        return false;
    }

    /** A change such as "+1,234.50"; 0 when it is not a number ("--"). */
    public static double parseChange(String change) {
        try {
            return Double.parseDouble(change.replace(",", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    public static int screenWidth(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static float toPixels(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, MyApplication.getAppContext().getResources().getDisplayMetrics());
    }

    /** The code without its exchange suffix: "RELIANCE.NS" gives "RELIANCE". */
    public static String symbolCode(String symbol) {
        int dot = symbol.lastIndexOf('.');
        return dot > 0 ? symbol.substring(0, dot) : symbol;
    }

    public static String formatStockCode(String symbol) {
        return symbolCode(symbol);
    }

    /** The exchange suffix ("NS", "BO"), or null without one. */
    public static String getExchange(String symbol) {
        int dot = symbol == null ? -1 : symbol.lastIndexOf('.');
        return dot > 0 ? symbol.substring(dot + 1) : null;
    }

    public static String toBseCode(String symbol) {
        return symbolCode(symbol);
    }

    /** The watchlist key of a ticker: the ticker itself, in capitals. */
    public static String toKey(String ticker) {
        return ticker.trim().toUpperCase(Locale.US);
    }

    /** "NSE:X" gives "X.NS", "BOM:X", "BSE:X" or a BSE scrip number X gives "X.BO"; a Yahoo symbol stays. */
    public static String toYahooSymbol(String symbol) {
        String s = symbol.trim();
        if (s.startsWith("NSE:")) return s.substring(4) + ".NS";
        if (s.startsWith("BOM:") || s.startsWith("BSE:")) return s.substring(4) + ".BO";
        if (s.matches("[0-9]{6}")) return s + ".BO";
        return s;
    }

    /** StockTwits names Indian stocks "X.NSE" / "X.BSE". */
    public static String toStockTwitsSymbol(String symbol) {
        String exchange = getExchange(symbol);
        if ("NS".equals(exchange)) return symbolCode(symbol) + ".NSE";
        if ("BO".equals(exchange)) return symbolCode(symbol) + ".BSE";
        return symbol;
    }

    /** For a URL query: "^FTSE" gives "%5EFTSE". */
    public static String encodeSymbol(String symbol) {
        return symbol.replace("^", "%5E");
    }
}
