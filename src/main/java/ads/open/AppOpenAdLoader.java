package ads.open;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Runnable that builds the request and starts an app-open ad load with the arguments captured at
 * construction.
 */
public final class AppOpenAdLoader implements Runnable {
    public final AppOpenAd.AppOpenAdLoadCallback callback;
    public final Context context;
    public final String adUnitId;
    public final int orientation;
    public final AdRequest requestFactory;

    public AppOpenAdLoader(Context context, String adUnitId, AdRequest requestFactory,
                    int orientation, AppOpenAd.AppOpenAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.requestFactory = requestFactory;
        this.orientation = orientation;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context = this.context;
        int orientation = this.orientation;
        String adUnitId = this.adUnitId;
        AdRequest requestFactory = this.requestFactory;
        final AppOpenAd.AppOpenAdLoadCallback callback = this.callback;
        // An IllegalStateException from building the request or starting the load goes to
        // the log under the tag "AppOpenAd.load" instead of leaving run(); other exceptions
        // propagate.
        try {
            AppOpenAd.load(context, adUnitId, requestFactory, orientation, callback);
        } catch (IllegalStateException e) {
            Log.w("AppOpenAd.load", e);
        }
    }
}
