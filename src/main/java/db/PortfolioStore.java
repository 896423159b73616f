package db;

import android.content.Context;
import android.content.SharedPreferences;

import com.telderix.mobile.sei.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.WatchlistStore;

/**
 * The stocks of each watchlist ("portfolio"), as "key|name" entries in the order they were
 * added; the key is the stock's symbol. Kept in SharedPreferences, so open and close have nothing
 * to do. add (unless given a watchlist), remove and contains work on the watchlist selected in
 * MyApplication.
 */
public class PortfolioStore {
    private final SharedPreferences prefs;

    public PortfolioStore(Context context) {
        prefs = context.getSharedPreferences("portfolio", Context.MODE_PRIVATE);
    }

    public void open() {
    }

    public void close() {
    }

    private static String current() {
        return MyApplication.watchlistCode == null ? WatchlistStore.DEFAULT_CODE : MyApplication.watchlistCode;
    }

    private List<String> entries(String code) {
        String s = prefs.getString(code, "");
        return s.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(s.split("\n")));
    }

    private void save(String code, List<String> entries) {
        prefs.edit().putString(code, String.join("\n", entries)).apply();
    }

    private static String keyOf(String entry) {
        return entry.split("\\|", -1)[0];
    }

    public void addStock(String key, String name) {
        addStock(current(), key, name);
    }

    /**
     * Adds the stock to the watchlist of the given code, once.
     */
    public void addStock(String code, String key, String name) {
        if (key == null || getSymbols(code).contains(key)) return;
        List<String> entries = entries(code);
        entries.add(key + "|" + (name == null ? key : name));
        save(code, entries);
    }

    public void remove(String key) {
        List<String> entries = entries(current());
        for (int i = 0; i < entries.size(); i++) {
            if (keyOf(entries.get(i)).equals(key)) entries.remove(i--);
        }
        save(current(), entries);
    }

    public boolean contains(String key) {
        for (String e : entries(current())) {
            if (keyOf(e).equals(key)) return true;
        }
        return false;
    }

    /**
     * The keys of the stocks in the given watchlist.
     */
    public List<String> getSymbols(String code) {
        List<String> keys = new ArrayList<>();
        for (String e : entries(code == null ? current() : code)) keys.add(keyOf(e));
        return keys;
    }

    /**
     * The portfolios are the watchlists: "code|name" entries.
     */
    public List<String> getPortfolios() {
        return WatchlistStore.getAll();
    }

    public void clear(String code) {
        prefs.edit().remove(code).apply();
    }
}
