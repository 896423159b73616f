package ads.open;

import android.content.Context;

import com.google.android.gms.internal.ads.ka0;
import com.google.android.gms.internal.ads.sn;

import ads.AdRequest;

/**
 * Runnable that builds the request and starts an app-open ad load with the arguments captured at
 * construction.
 */
public final class AppOpenAdLoader implements Runnable {
    public final OpenAd.LoadCallback callback;
    public final Context context;
    public final String adUnitId;
    public final int orientation;
    public final AdRequest requestFactory;

    public AppOpenAdLoader(Context context, String adUnitId, AdRequest requestFactory,
                    int orientation, OpenAd.LoadCallback callback) {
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
        final OpenAd.LoadCallback callback = this.callback;
        // An IllegalStateException from building the request or starting the load goes to
        // ka0.c(context) under the tag "AppOpenAd.load" instead of leaving run(); other exceptions
        // propagate.
        try {
            new sn(context, adUnitId, requestFactory.build(), orientation, callback).a();
        } catch (IllegalStateException e) {
            ka0.c(context).a(e, "AppOpenAd.load");
        }
    }
}
