// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, served by no registry):
// a banner slot that takes its unit id, size and request but shows nothing, since no ad is served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {

    BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        // No ad service: the unit id names nothing to load.
    }

    public void setAdSize(AdSize adSize) {
        // The slot stays empty, so it keeps no size.
    }

    public void loadAd(AdRequest adRequest) {
        // No ad is served: the view stays empty.
    }
}
