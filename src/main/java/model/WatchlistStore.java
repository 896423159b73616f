package model;

import android.content.Context;
import android.content.SharedPreferences;

import com.telderix.mobile.sei.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The watchlists, as "code|name" entries ordered by their numeric code. The default watchlist
 * "1" always exists and can't be deleted. Kept in SharedPreferences.
 */
public class WatchlistStore {
    public static final String DEFAULT_CODE = "1";
    private static final String DEFAULT_NAME = "My Watchlist";

    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences("watchlists", Context.MODE_PRIVATE);
    }

    private static TreeMap<Integer, String> load() {
        TreeMap<Integer, String> lists = new TreeMap<>();
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            lists.put(Integer.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        return lists;
    }

    /**
     * Creates the default watchlist when there is none, and selects it when none is selected.
     */
    public static void init() {
        TreeMap<Integer, String> lists = load();
        if (!lists.containsKey(1)) {
            prefs().edit().putString(DEFAULT_CODE, DEFAULT_NAME).apply();
            lists.put(1, DEFAULT_NAME);
        }
        if (MyApplication.watchlistCode == null || !lists.containsKey(Integer.valueOf(MyApplication.watchlistCode))) {
            MyApplication.watchlistCode = DEFAULT_CODE;
            MyApplication.watchlistName = lists.get(1);
        }
    }

    public static List<String> getAll() {
        List<String> items = new ArrayList<>();
        for (Map.Entry<Integer, String> e : load().entrySet()) {
            items.add(e.getKey() + "|" + e.getValue());
        }
        return items;
    }

    public static void add(String name) {
        TreeMap<Integer, String> lists = load();
        int code = lists.isEmpty() ? 1 : lists.lastKey() + 1;
        prefs().edit().putString(String.valueOf(code), name).apply();
    }

    public static void update(String code, String name) {
        prefs().edit().putString(code, name).apply();
        if (code.equals(MyApplication.watchlistCode)) MyApplication.watchlistName = name;
    }

    /**
     * Deletes a watchlist with its stocks; the default one stays. Deleting the selected one selects
     * the default.
     */
    public static void delete(Integer code) {
        if (code == 1) return;
        prefs().edit().remove(String.valueOf(code)).apply();
        new db.PortfolioStore(MyApplication.getAppContext()).clear(String.valueOf(code));
        if (String.valueOf(code).equals(MyApplication.watchlistCode)) {
            MyApplication.watchlistCode = null;
            init();
        }
    }
}
