/*
 * Builds two static lookup tables from the raw exchange_list resource when the class loads, and
 * turns them into display strings. Exchange lines of kind "E" fill codeMap first. Symbol lines of
 * kind "S" then join their company name with the exchange name looked up in codeMap, so the two
 * init calls must run in this order.
 */
package app.market;

import android.util.Log;

import com.telderix.mobile.sei.MyApplication;
import com.telderix.mobile.sei.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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
        List<String> displayNames = new ArrayList<>();
        for (Map.Entry<String, String> e : nameMap.entrySet()) {
            // Only the text before the first '|' is used: key "FOO" with value "Foo Ltd|Bar" gives
            // "Foo Ltd - FOO". The order follows HashMap iteration, so it is not sorted.
            displayNames.add(e.getValue().split("\\|", -1)[0] + " - " + e.getKey());
        }
        return  displayNames.toArray(new String[displayNames.size()]);
    }
    private static void initExchanges() {
        // exchange suffix -> exchange name
        for (String[] parts : readEntries("E")) codeMap.put(parts[1], parts[2]);
    }
    private static void initSymbols() {
        // symbol -> "company name|exchange name"
        for (String[] parts : readEntries("S")) nameMap.put(parts[1], parts[2] + "|" + codeMap.get(parts[3]));
    }
    /**
     * The lines of the list shipped in res/raw/exchange_list that start with the given kind,
     * split on '|'.
     */
    private static List<String[]> readEntries(String kind) {
        List<String[]> entries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(MyApplication.getAppContext()
                .getResources().openRawResource(R.raw.exchange_list), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit -1 keeps trailing empty fields, so a line ending in '|' still yields
                // its empty last part.
                String[] parts = line.split("\\|", -1);
                if (parts[0].equals(kind)) entries.add(parts);
            }
        } catch (IOException e) {
            // On a read error the entries gathered so far are still returned, and the class still
            // loads.
            Log.e("ExchangeList", "exchange list: " + e.getMessage());
        }
        return entries;
    }
}
