// Stand-in for Google Mobile Ads' MobileAds (play-services-ads, served by no registry): there is no
// ad service to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Nothing to start: the stand-in serves no ads.
    }
}
