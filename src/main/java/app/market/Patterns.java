package app.market;

import java.util.regex.Pattern;

public class Patterns {
    private static final String className = Patterns.class.getName();
    /**
     * Six ASCII digits; find() also matches inside a longer digit run, while matches() requires
     * exactly six.
     */
    public static final Pattern sixDigitPattern = Pattern.compile("[0-9]{6}");


}
