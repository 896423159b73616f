package app.market;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeList {
    private static final Map<String,String> nameMap = new HashMap<>();
    private static final Map<String,String> codeMap = new HashMap<>();
    static {
        initExchanges();
        initSymbols();
    }
    public static String[] getDisplayNames() {
        List<String> strs = new ArrayList<>();
        for (Map.Entry<String, String> e : nameMap.entrySet()) {
            // The limit of -1 keeps empty fields. Key K with value "N|x" gives "N - K". The order
            // follows HashMap iteration, which is unspecified.
            String str = e.getValue().split("\\|", -1)[0] + " - " + e.getKey();
            strs.add(str);
        }
        return  strs.toArray(new String[strs.size()]);
    }
    private static void initExchanges() {

    }
    private static void initSymbols() {

    }
}
