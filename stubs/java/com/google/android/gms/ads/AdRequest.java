// Stand-in for Google Mobile Ads' AdRequest (play-services-ads, served by no registry): a request
// with no targeting, which the stand-in never fills.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The answer of every load: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
