package setup;

import android.app.Application;

import model.WatchlistStore;

/**
 * Sets going what the app needs at start: the default watchlist, selected before any screen
 * reads MyApplication.watchlistCode.
 */
public class AppInitializer {
    public static void init(Application application) {
        WatchlistStore.init();
    }
}
