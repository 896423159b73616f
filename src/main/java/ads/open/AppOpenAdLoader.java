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
    public final AdRequest adRequest;

    public AppOpenAdLoader(Context context, String adUnitId, AdRequest adRequest,
                    int orientation, AppOpenAd.AppOpenAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.orientation = orientation;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // An IllegalStateException from building the request or starting the load goes to
        // the log under the tag "AppOpenAd.load" instead of leaving run(); other exceptions
        // propagate.
        try {
            AppOpenAd.load(context, adUnitId, adRequest, orientation, callback);
        } catch (IllegalStateException e) {
            Log.w("AppOpenAd.load", e);
        }
    }
}
