/*
 * Shares one compiled regular expression for six consecutive digits as a constant.
 */
package market;

import java.util.regex.Pattern;

public class QuotePatterns {
    private static final String className = QuotePatterns.class.getName();
    public static final Pattern numberPattern = Pattern.compile("[0-9]{6}");


}
